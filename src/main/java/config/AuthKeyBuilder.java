package config;

import format.BdsFormat;
import sdkconfig.AuthKey;
import sdktypes.KeyType;

/**
 * The arguments of the native initSDK call, laid out from an AuthKey: an AK account fills the
 * app key and secret beside the device id; a DSK account is the device's own key, so its key
 * and secret go in the device id and device secret.
 */
public final class AuthKeyBuilder {
    private final BdsFormat bdsFormat;
    private String appKey;
    private String appSecret;
    private String deviceId;
    private String deviceSecret;

    public AuthKeyBuilder(AuthKey authKey, BdsFormat bdsFormat) {
        // A null format falls back to the service default, so getBdsFormat never returns null.
        this.bdsFormat = bdsFormat == null ? BdsFormat.QXWZ_SDK_BDS_FORMAT_DEFAULT : bdsFormat;
        // Every key type other than DSK is laid out as an AK account. A DSK account leaves the app
        // key and app secret null.
        if (authKey.getKeyType() == KeyType.QXWZ_SDK_KEY_TYPE_DSK) {
            deviceId = authKey.getKey();
            deviceSecret = authKey.getSecret();
        } else {
            appKey = authKey.getKey();
            appSecret = authKey.getSecret();
            deviceId = authKey.getDevId();
        }
    }

    public BdsFormat getBdsFormat() {
        return bdsFormat;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }
}
