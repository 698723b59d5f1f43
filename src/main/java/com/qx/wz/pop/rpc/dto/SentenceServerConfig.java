/*
 * Configures one named item for a client: its level, a sample frequency and an upload frequency,
 * upload and insert switches, a network condition code and an extra map. AlgServerConfig holds a
 * list of these. It is a mutable bean with only the implicit constructor, so flags start false,
 * numbers at 0, and the name and map null.
 */
package com.qx.wz.pop.rpc.dto;

import java.util.Map;

public class SentenceServerConfig extends BaseServerConfig {

    private String name;
    private int level;
    /**
     * Frequencies are float, so fractional values such as 0.5 are kept; no unit or range is
     * enforced.
     */
    private float sampleFrequency;
    private float uploadFrequency;
    private boolean needUpload;
    private boolean needInsert;
    private int networkCondition;
    private Map<String, Object> extra;

    public Map<String, Object> getExtra() {
        return extra;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getNetworkCondition() {
        return networkCondition;
    }

    public float getSampleFrequency() {
        return sampleFrequency;
    }

    public float getUploadFrequency() {
        return uploadFrequency;
    }

    public boolean isNeedInsert() {
        return needInsert;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }

    /**
     * Writes the same needUpload field as setNeedUpload, so either setter works and the later call
     * wins. It also adds a write-only bean property named isUpload alongside needUpload.
     */
    public void setIsUpload(boolean upload) {
        needUpload = upload;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedInsert(boolean needInsert) {
        this.needInsert = needInsert;
    }

    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    public void setNetworkCondition(int networkCondition) {
        this.networkCondition = networkCondition;
    }

    public void setSampleFrequency(float sampleFrequency) {
        this.sampleFrequency = sampleFrequency;
    }

    public void setUploadFrequency(float uploadFrequency) {
        this.uploadFrequency = uploadFrequency;
    }

    @Override
    public String toString() {
        // Prints the extra map through its own toString, so a large map makes long output.
        return "SentenceServerConfig{" +
                "name='" + name + '\'' +
                ", level=" + level +
                ", sampleFrequency=" + sampleFrequency +
                ", uploadFrequency=" + uploadFrequency +
                ", needUpload=" + needUpload +
                ", needInsert=" + needInsert +
                ", networkCondition=" + networkCondition +
                ", extra=" + extra +
                '}';
    }
}
