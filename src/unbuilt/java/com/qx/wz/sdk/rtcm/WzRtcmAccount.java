/*
 * Holds one service account: the app and device it belongs to, the device and service types, the
 * Ntrip username and password, and an expiry time. Fields are filled through setters. The expiry
 * goes in as a raw long but comes out of its getter as a formatted string, so the getter and
 * setter pair do not share a type.
 */
package com.qx.wz.sdk.rtcm;

import com.qx.wz.util.internal.TimestampFormatter;

/**
 * 服务账户信息，包含应用、设备和Ntrip用户名、密码等信息.
 */
public class WzRtcmAccount {

    /**
     * 到期时间.
     */
    private long expireTime;

    /**
     * 应用标识.
     */
    private String wzAppkey;

    /**
     * 设备标识.
     */
    private String wzDeviceID;

    /**
     * 设备类型.
     */
    private String wzDeviceType;

    /**
     * 服务类型.
     */
    private String wzServiceType;

    /**
     * ntrip数据服务账号.
     */
    private String wzNtripUserName;

    /**
     * ntrip数据服务密码.
     */
    private String wzNtripPassword;

    /**
     * 获取格式化后的到期时间字符串.
     * @return 到期时间
     */
    public String getExpireTime() {
        // Formats the raw value with TimestampFormatter on every call. If setExpireTime was never
        // called, the field is 0 and that 0 is what gets formatted.
        return TimestampFormatter.format(expireTime);
    }

    public String getWzAppkey() {
        return wzAppkey;
    }

    public String getWzDeviceID() {
        return wzDeviceID;
    }

    public String getWzDeviceType() {
        return wzDeviceType;
    }

    public String getWzNtripPassword() {
        return wzNtripPassword;
    }

    public String getWzNtripUserName() {
        return wzNtripUserName;
    }

    public String getWzServiceType() {
        return wzServiceType;
    }

    /**
     * Only the raw long is stored. The getter returns the formatted text and toString shows the
     * number as is.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setWzAppkey(String wzAppkey) {
        this.wzAppkey = wzAppkey;
    }

    public void setWzDeviceID(String wzDeviceID) {
        this.wzDeviceID = wzDeviceID;
    }

    public void setWzDeviceType(String wzDeviceType) {
        this.wzDeviceType = wzDeviceType;
    }

    public void setWzNtripPassword(String wzNtripPassword) {
        this.wzNtripPassword = wzNtripPassword;
    }

    public void setWzNtripUserName(String wzNtripUserName) {
        this.wzNtripUserName = wzNtripUserName;
    }

    public void setWzServiceType(String wzServiceType) {
        this.wzServiceType = wzServiceType;
    }

    @Override
    public String toString() {
        // Prints every field, including the Ntrip password, and shows expireTime as the raw long
        // rather than the formatted form that getExpireTime returns.
        return "WzRtcmAccount{" +
                "wzAppkey='" + wzAppkey + '\'' +
                ", wzDeviceID='" + wzDeviceID + '\'' +
                ", wzDeviceType='" + wzDeviceType + '\'' +
                ", wzServiceType='" + wzServiceType + '\'' +
                ", wzNtripUserName='" + wzNtripUserName + '\'' +
                ", wzNtripPassword='" + wzNtripPassword + '\'' +
                ", expireTime=" + expireTime +
                '}';
    }
}
