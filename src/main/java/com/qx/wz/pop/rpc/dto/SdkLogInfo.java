/*
 * Carries one SDK log entry together with the device and app it came from. It holds an id, log
 * type and time, device id, system version and model, the log content, app key, package name and
 * version, a track id and an extra string. It is a mutable bean with only the implicit no-argument
 * constructor, so each instance is filled field by field through setters. There is no toString
 * override, so printing an instance shows only Object's default class-and-hash form.
 */
package com.qx.wz.pop.rpc.dto;

public class SdkLogInfo {

    /**
     * Starts at 0 until set; nothing here assigns or checks ids.
     */
    private long id;
    private String logType;
    private long logTime;
    private String deviceId;
    private String deviceSysVersion;
    private String model;
    private String logContent;
    private String appKey;
    private String appPackName;
    private String appVersion;
    private long trackId;
    /**
     * Free-form text, the same kind of extra slot that CloudLog and NetworkFlow carry.
     */
    private String extras;

    public String getAppKey() {
        return appKey;
    }

    public String getAppPackName() {
        return appPackName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceSysVersion() {
        return deviceSysVersion;
    }

    public String getExtras() {
        return extras;
    }

    public long getId() {
        return id;
    }

    public String getLogContent() {
        return logContent;
    }

    public long getLogTime() {
        return logTime;
    }

    public String getLogType() {
        return logType;
    }

    public String getModel() {
        return model;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppPackName(String appPackName) {
        this.appPackName = appPackName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSysVersion(String deviceSysVersion) {
        this.deviceSysVersion = deviceSysVersion;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }
}
