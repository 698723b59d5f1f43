/*
 * Holds connection settings: host, port, mount point, correction format, credentials, and a group
 * of third-party identity fields. Instances come from the public constructors or from
 * WzNtripSettingBuilder. The constructors fill host, port, mount point and format either from
 * arguments or from the WzSdkSwitcher singleton's defaults. The builder edits a private working
 * instance and hands out copies. After construction every field stays editable through the plain
 * setters, so an instance is never fixed once built.
 */
package com.qx.wz.ntrip;

import com.cyrenex.android.net.WzSdkSwitcher;

public class WzNtripSetting {

    private String host;
    private int port;//端口
    private String mountPoint;//挂点
    private String format;//差分格式
    private String user;
    private String password;
    /**
     * Only the copy constructor sets this field, so it stays 0 until setNtripUserId is called.
     */
    private long ntripUserId;
    //第三方信息
    private String sdkType;
    private String sdkVersion;
    private boolean startThirdSetting = false;//是否启用第三方设置
    private String clientId;
    private String serviceInfo;
    private String deviceInfo;
    private String clientInfo;
    private String accountInfo;
    private String timestamp;
    private String signature;

    public String getAccountInfo() {
        return accountInfo;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getFormat() {
        return format;
    }

    public String getHost() {
        return host;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public long getNtripUserId() {
        return ntripUserId;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getSdkType() {
        return sdkType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public String getSignature() {
        return signature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUser() {
        return user;
    }

    public boolean isStartThirdSetting() {
        return startThirdSetting;
    }

    public void setAccountInfo(String accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public void setNtripUserId(long ntripUserId) {
        this.ntripUserId = ntripUserId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStartThirdSetting(boolean startThirdSetting) {
        this.startThirdSetting = startThirdSetting;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Has builder setters only for format, mount point, SDK type and version, and service, device
     * and client info. Host and port keep the switcher defaults, startThirdSetting stays false,
     * ntripUserId stays 0, and the remaining fields stay null.
     */
    public static final class WzNtripSettingBuilder {
        /**
         * The working instance is created once per builder through the default constructor, so it
         * starts with the switcher defaults; each builder setter writes its field directly and
         * bypasses the public setters.
         */
        private WzNtripSetting setting;

        public WzNtripSettingBuilder() {
            this.setting = new WzNtripSetting();
        }

        /**
         * Returns the builder itself so that calls can be chained.
         */
        public final WzNtripSettingBuilder setFormat2(String format) {
            //差分格式
            this.setting.format = format;

            return this;
        }

        /**
         * Copies the working instance through the private copy constructor, so each build returns
         * a separate object and later builder calls do not change objects already built.
         */
        public final WzNtripSetting build() {
            return new WzNtripSetting(setting);
        }

        public final WzNtripSettingBuilder setMountPoint2(String mountPoint) {
            //挂载点
            this.setting.mountPoint = mountPoint;
            return this;
        }

        public final WzNtripSettingBuilder setSdkType2(String sdkType) {
            //sdktype
            this.setting.sdkType = sdkType;
            return this;
        }

        public final WzNtripSettingBuilder setSdkVersion2(String sdkVersion) {
            //sdkversion
            this.setting.sdkVersion = sdkVersion;
            return this;
        }

        public final WzNtripSettingBuilder setServiceInfo2(String serviceInfo) {
            this.setting.serviceInfo = serviceInfo;
            return this;
        }

        public final WzNtripSettingBuilder setDeviceInfo2(String deviceInfo) {
            //设备信息
            this.setting.deviceInfo = deviceInfo;
            return this;
        }

        public final WzNtripSettingBuilder setClientInfo2(String clientInfo) {
            this.setting.clientInfo = clientInfo;
            return this;
        }
    }

    /**
     * Reads host, port, mount point and format from the WzSdkSwitcher singleton; user, password
     * and the third-party fields stay null.
     */
    public WzNtripSetting() {
        this.host = WzSdkSwitcher.getInstance().getDefault_host();
        this.port = WzSdkSwitcher.getInstance().getDefault_port();
        this.startThirdSetting = false;
        this.mountPoint = WzSdkSwitcher.getInstance().getDefault_mountpoint();
        this.format = WzSdkSwitcher.getInstance().getDefault_format();
    }

    /**
     * Copies all seventeen fields one by one; string fields end up referring to the same String
     * objects as the source.
     */
    private WzNtripSetting(WzNtripSetting wzNtripSetting) {
        this.host = wzNtripSetting.host;
        this.port = wzNtripSetting.port;
        this.mountPoint = wzNtripSetting.mountPoint;
        this.format = wzNtripSetting.format;
        this.user = wzNtripSetting.user;
        this.password = wzNtripSetting.password;
        this.ntripUserId = wzNtripSetting.ntripUserId;
        this.sdkType = wzNtripSetting.sdkType;
        this.sdkVersion = wzNtripSetting.sdkVersion;
        this.startThirdSetting = wzNtripSetting.startThirdSetting;
        this.clientId = wzNtripSetting.clientId;
        this.serviceInfo = wzNtripSetting.serviceInfo;
        this.deviceInfo = wzNtripSetting.deviceInfo;
        this.clientInfo = wzNtripSetting.clientInfo;
        this.accountInfo = wzNtripSetting.accountInfo;
        this.timestamp = wzNtripSetting.timestamp;
        this.signature = wzNtripSetting.signature;
    }

    /**
     * Takes all four connection values from the caller with no defaults; user and password stay
     * null.
     */
    public WzNtripSetting(String host, int port, String mountPoint, String format) {
        this.host = host;
        this.port = port;
        this.mountPoint = mountPoint;
        this.format = format;
        this.startThirdSetting = false;
    }

    /**
     * Same as the four-argument form plus user and password; ntripUserId still stays 0.
     */
    public WzNtripSetting(String host, int port, String mountPoint, String format, String user, String password) {
        this.host = host;
        this.port = port;
        this.mountPoint = mountPoint;
        this.format = format;
        this.user = user;
        this.password = password;
        this.startThirdSetting = false;
    }

    /**
     * The only constructor that lets the caller enable startThirdSetting at construction, because
     * every other public constructor sets it to false.
     */
    @Deprecated
    public WzNtripSetting(String host, int port, String mountPoint, String format, String user, String password, boolean startThirdSetting) {
        this.host = host;
        this.port = port;
        this.mountPoint = mountPoint;
        this.format = format;
        this.user = user;
        this.password = password;
        this.startThirdSetting = startThirdSetting;
    }

    /**
     * Takes host and port from the switcher defaults; format is used as given, even when it is
     * null or empty.
     */
    public WzNtripSetting(String mountPoint, String format) {
        this.host = WzSdkSwitcher.getInstance().getDefault_host();
        this.port = WzSdkSwitcher.getInstance().getDefault_port();
        this.startThirdSetting = false;
        this.mountPoint = mountPoint;
        this.format = format;
        // Falls back to the default mount point for null or empty input, so new WzNtripSetting("",
        // fmt) ends up with getDefault_mountpoint(). The null test has to come first, or length()
        // would throw on null.
        if (mountPoint == null || mountPoint.length() <= 0) {
            this.mountPoint = WzSdkSwitcher.getInstance().getDefault_mountpoint();
        }
    }

    @Override
    public String toString() {
        // Lists all seventeen fields in declaration order; the mount point appears under the
        // lowercase label mountpoint.
        return "WzNtripSetting{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", mountpoint='" + mountPoint + '\'' +
                ", format='" + format + '\'' +
                ", user='" + user + '\'' +
                ", password='" + password + '\'' +
                ", ntripUserId=" + ntripUserId +
                ", sdkType='" + sdkType + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", startThirdSetting=" + startThirdSetting +
                ", clientId='" + clientId + '\'' +
                ", serviceInfo='" + serviceInfo + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", clientInfo='" + clientInfo + '\'' +
                ", accountInfo='" + accountInfo + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
