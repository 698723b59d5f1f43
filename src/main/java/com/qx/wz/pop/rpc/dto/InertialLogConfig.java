/*
 * Holds limits for inertial log capture and upload: a total log time, an upload frequency,
 * before-error and after-error counts, and a cap on error uploads per hour. It only carries these
 * numbers, extends the shared empty config supertype and is nested in AlgServerConfig.
 */
package com.qx.wz.pop.rpc.dto;

public class InertialLogConfig extends BaseServerConfig {

    private long totalLogTime;
    private long uploadFrequency;
    private int beforeErrorCount;
    private int afterErrorCount;
    private int maxUploadCountPerHourError;

    /**
     * All five values start at 0 until set.
     */
    public InertialLogConfig() {

    }

    /**
     * beforeErrorCount, afterErrorCount and maxUploadCountPerHourError are three ints in a row,
     * and totalLogTime and uploadFrequency are two longs, so transposed arguments compile
     * silently.
     */
    public InertialLogConfig(long totalLogTime, long uploadFrequency, int beforeErrorCount, int afterErrorCount, int maxUploadCountPerHourError) {
        this.totalLogTime = totalLogTime;
        this.uploadFrequency = uploadFrequency;
        this.beforeErrorCount = beforeErrorCount;
        this.afterErrorCount = afterErrorCount;
        this.maxUploadCountPerHourError = maxUploadCountPerHourError;
    }

    public int getAfterErrorCount() {
        return afterErrorCount;
    }

    public int getBeforeErrorCount() {
        return beforeErrorCount;
    }

    public int getMaxUploadCountPerHourError() {
        return maxUploadCountPerHourError;
    }

    public long getTotalLogTime() {
        return totalLogTime;
    }

    public long getUploadFrequency() {
        return uploadFrequency;
    }

    public void setAfterErrorCount(int afterErrorCount) {
        this.afterErrorCount = afterErrorCount;
    }

    public void setBeforeErrorCount(int beforeErrorCount) {
        this.beforeErrorCount = beforeErrorCount;
    }

    public void setMaxUploadCountPerHourError(int maxUploadCountPerHourError) {
        this.maxUploadCountPerHourError = maxUploadCountPerHourError;
    }

    public void setTotalLogTime(long totalLogTime) {
        this.totalLogTime = totalLogTime;
    }

    public void setUploadFrequency(long uploadFrequency) {
        this.uploadFrequency = uploadFrequency;
    }
}
