/*
 * Holds one shared set of connection settings: an API server host, plus a default host, port,
 * mountpoint and format. Each value is picked from four built-in tables by a configuration type
 * from 1 to 4, which starts at 1. Every getter writes its pick into a cached field before
 * returning it, so a value from a setter lasts only until the next getter call for that setting,
 * except a host set while the type is 1. For a type outside 1 to 4, a getter returns whatever the
 * field already holds, and the string getters fall back to the release value when it is null or
 * empty.
 */
package com.cyrenex.android.net;

import android.text.TextUtils;

public class WzSdkSwitcher {

    /**
     * These are the values accepted by setDevelopConfigType and by the int overloads of the
     * getters; the switches below test the same numbers as literals.
     */
    public static final int CONFIG_DEVELOP = 4;
    public static final int CONFIG_PREVIEW = 3;
    public static final int CONFIG_RELEASE = 1;
    public static final int CONFIG_TEST = 2;
    /**
     * This is read only while the instance's fields are initialized, so it must be set before the
     * first getInstance call; changing it later leaves SERVERHOST_RELEASE as it was.
     */
    public static boolean isOldGatway;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    public static WzSdkSwitcher mWzSdkSwitcher = null;
    /**
     * These cached fields are written by both the getters and the setters, and are shared by the
     * no-argument and int overloads of each getter.
     */
    private String default_format;
    private String default_host;
    private String default_mountpoint;
    private int default_port;
    private String serverHost;
    private String SERVERHOST_RELEASE = !isOldGatway ? "openapi.service.example" : "api.service.example";
    private String SERVERHOST_DEVELOP = "203.0.113.10";
    private String SERVERHOST_PREVIEW = "203.0.113.11";
    private String SERVERHOST_TEST = "203.0.113.12";
    private String DEFAULT_HOST_RELEASE = "ntrip.service.example";
    private int DEFAULT_PORT_RELEASE = 8002;
    private String DEFAULT_MOUNTPOINT_RELEASE = "RTCM32_GGB_1019";
    private String DEFAULT_FORMAT_RELEASE = "RTCMV32";
    private String DEFAULT_HOST_DEVELOP = "203.0.113.20";
    private int DEFAULT_PORT_DEVELOP = 8002;
    private String DEFAULT_MOUNTPOINT_DEVELOP = "RTCM32_GGB_1019";
    private String DEFAULT_FORMAT_DEVELOP = "RTCMV32";
    private String DEFAULT_HOST_PREVIEW = "203.0.113.21";
    private int DEFAULT_PORT_PREVIEW = 8002;
    private String DEFAULT_MOUNTPOINT_PREVIEW = "RTCM32_GGB_1019";
    private String DEFAULT_FORMAT_PREVIEW = "RTCMV32";
    private String DEFAULT_HOST_TEST = "203.0.113.22";
    private int DEFAULT_PORT_TEST = 8002;
    private String DEFAULT_MOUNTPOINT_TEST = "RTCM32_GGB_1019";
    private String DEFAULT_FORMAT_TEST = "RTCMV32";
    /**
     * The field is public, so it can be read or written directly as well as through isLogSave and
     * setLogSave.
     */
    public boolean logSave = false;
    /**
     * Starts at release (1); setDevelopConfigType stores any int without checking its range.
     */
    private int mConfigType = 1;

    public static WzSdkSwitcher getInstance() {
        if (mWzSdkSwitcher == null) {
            mWzSdkSwitcher = new WzSdkSwitcher();
        }
        return mWzSdkSwitcher;
    }

    public int getConfigType() {
        return this.mConfigType;
    }

    /**
     * Overwrites default_format with the format for mConfigType; for a type outside 1 to 4 it
     * returns the last stored value, or the release format if that is null or empty.
     */
    public String getDefault_format() {
        switch (this.mConfigType) {
            case 1:
                this.default_format = this.DEFAULT_FORMAT_RELEASE;
                break;
            case 2:
                this.default_format = this.DEFAULT_FORMAT_TEST;
                break;
            case 3:
                this.default_format = this.DEFAULT_FORMAT_PREVIEW;
                break;
            case 4:
                this.default_format = this.DEFAULT_FORMAT_DEVELOP;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(this.default_format)) {
            this.default_format = this.DEFAULT_FORMAT_RELEASE;
        }
        return this.default_format;
    }

    /**
     * Works like the no-argument form but chooses by the argument; it still overwrites the shared
     * default_format, which changes what the no-argument form later returns for an out-of-range
     * mConfigType.
     */
    public String getDefault_format(int configType) {
        switch (configType) {
            case 1:
                this.default_format = this.DEFAULT_FORMAT_RELEASE;
                break;
            case 2:
                this.default_format = this.DEFAULT_FORMAT_TEST;
                break;
            case 3:
                this.default_format = this.DEFAULT_FORMAT_PREVIEW;
                break;
            case 4:
                this.default_format = this.DEFAULT_FORMAT_DEVELOP;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(this.default_format)) {
            this.default_format = this.DEFAULT_FORMAT_RELEASE;
        }
        return this.default_format;
    }

    public String getDefault_host() {
        switch (this.mConfigType) {
            case 1:
                // Unlike the other branches, release keeps a host already stored by
                // setDefault_host or by an earlier getter. For example, after setDefault_host("h")
                // with type 1, this returns "h"; only a null or empty host is replaced with
                // DEFAULT_HOST_RELEASE.
                if (TextUtils.isEmpty(this.default_host)) {
                    this.default_host = this.DEFAULT_HOST_RELEASE;
                    break;
                }
                break;
            case 2:
                this.default_host = this.DEFAULT_HOST_TEST;
                break;
            case 3:
                this.default_host = this.DEFAULT_HOST_PREVIEW;
                break;
            case 4:
                this.default_host = this.DEFAULT_HOST_DEVELOP;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(this.default_host)) {
            this.default_host = this.DEFAULT_HOST_RELEASE;
        }
        return this.default_host;
    }

    public String getDefault_host(int configType) {
        switch (configType) {
            case 1:
                // Here release always overwrites the stored host, so getDefault_host(1) discards a
                // host set by setDefault_host, and later no-argument calls with type 1 return
                // DEFAULT_HOST_RELEASE.
                this.default_host = this.DEFAULT_HOST_RELEASE;
                break;
            case 2:
                this.default_host = this.DEFAULT_HOST_TEST;
                break;
            case 3:
                this.default_host = this.DEFAULT_HOST_PREVIEW;
                break;
            case 4:
                this.default_host = this.DEFAULT_HOST_DEVELOP;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(this.default_host)) {
            this.default_host = this.DEFAULT_HOST_RELEASE;
        }
        return this.default_host;
    }

    public String getDefault_mountpoint() {
        switch (this.mConfigType) {
            case 1:
                this.default_mountpoint = this.DEFAULT_MOUNTPOINT_RELEASE;
                break;
            case 2:
                this.default_mountpoint = this.DEFAULT_MOUNTPOINT_TEST;
                break;
            case 3:
                this.default_mountpoint = this.DEFAULT_MOUNTPOINT_PREVIEW;
                break;
            case 4:
                this.default_mountpoint = this.DEFAULT_MOUNTPOINT_DEVELOP;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(this.default_mountpoint)) {
            this.default_mountpoint = this.DEFAULT_MOUNTPOINT_RELEASE;
        }
        return this.default_mountpoint;
    }

    public String getDefault_mountpoint(int configType) {
        switch (configType) {
            case 1:
                this.default_mountpoint = this.DEFAULT_MOUNTPOINT_RELEASE;
                break;
            case 2:
                this.default_mountpoint = this.DEFAULT_MOUNTPOINT_TEST;
                break;
            case 3:
                this.default_mountpoint = this.DEFAULT_MOUNTPOINT_PREVIEW;
                break;
            case 4:
                this.default_mountpoint = this.DEFAULT_MOUNTPOINT_DEVELOP;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(this.default_mountpoint)) {
            this.default_mountpoint = this.DEFAULT_MOUNTPOINT_RELEASE;
        }
        return this.default_mountpoint;
    }

    /**
     * No empty fallback applies to the int: for a type outside 1 to 4 this returns the last port
     * stored, which is 0 if neither a setter nor an earlier getter has written one.
     */
    public int getDefault_port() {
        switch (this.mConfigType) {
            case 1:
                this.default_port = this.DEFAULT_PORT_RELEASE;
                break;
            case 2:
                this.default_port = this.DEFAULT_PORT_TEST;
                break;
            case 3:
                this.default_port = this.DEFAULT_PORT_PREVIEW;
                break;
            case 4:
                this.default_port = this.DEFAULT_PORT_DEVELOP;
                break;
            default:
                break;
        }
        return this.default_port;
    }

    public int getDefault_port(int configType) {
        switch (configType) {
            case 1:
                this.default_port = this.DEFAULT_PORT_RELEASE;
                break;
            case 2:
                this.default_port = this.DEFAULT_PORT_TEST;
                break;
            case 3:
                this.default_port = this.DEFAULT_PORT_PREVIEW;
                break;
            case 4:
                this.default_port = this.DEFAULT_PORT_DEVELOP;
                break;
            default:
                break;
        }
        return this.default_port;
    }

    /**
     * The server host follows mConfigType on every call, so a value from setServerHost is returned
     * only while the type is outside 1 to 4.
     */
    public String getServerHost() {
        switch (this.mConfigType) {
            case 1:
                // SERVERHOST_RELEASE was fixed from isOldGatway when the instance was built.
                this.serverHost = this.SERVERHOST_RELEASE;
                break;
            case 2:
                this.serverHost = this.SERVERHOST_TEST;
                break;
            case 3:
                this.serverHost = this.SERVERHOST_PREVIEW;
                break;
            case 4:
                this.serverHost = this.SERVERHOST_DEVELOP;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(this.serverHost)) {
            this.serverHost = this.SERVERHOST_RELEASE;
        }
        return this.serverHost;
    }

    public String getServerHost(int configType) {
        switch (configType) {
            case 1:
                this.serverHost = this.SERVERHOST_RELEASE;
                break;
            case 2:
                this.serverHost = this.SERVERHOST_TEST;
                break;
            case 3:
                this.serverHost = this.SERVERHOST_PREVIEW;
                break;
            case 4:
                this.serverHost = this.SERVERHOST_DEVELOP;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(this.serverHost)) {
            this.serverHost = this.SERVERHOST_RELEASE;
        }
        return this.serverHost;
    }

    public boolean isLogSave() {
        return this.logSave;
    }

    /**
     * Values set here stay only until the matching getter runs with a type from 1 to 4, which
     * overwrites them; the release host is the exception.
     */
    public void setDefault_format(String default_format) {
        this.default_format = default_format;
    }

    public void setDefault_host(String default_host) {
        this.default_host = default_host;
    }

    public void setDefault_mountpoint(String default_mountpoint) {
        this.default_mountpoint = default_mountpoint;
    }

    public void setDefault_port(int default_port) {
        this.default_port = default_port;
    }

    /**
     * Takes effect on the next getter call; values already returned are not updated.
     */
    public void setDevelopConfigType(int configType) {
        this.mConfigType = configType;
    }

    public void setLogSave(boolean logSave) {
        this.logSave = logSave;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }
}
