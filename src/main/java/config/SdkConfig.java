package config;

import com.melvelia.sdk.core.IRtcmSDKCallback;

import format.BdsFormat;
import sdkconfig.AuthKey;

/**
 * What RtcmSDKManager.init needs: the account and the callback that receives the SDK's results.
 * validate() refuses a config without either; prepare() lays the account out for the native
 * init.
 */
public final class SdkConfig {
    private final AuthKey authKey;
    private final IRtcmSDKCallback callback;
    /**
     * Not final: it is made after build(), by prepare() or on first use in getAuthKeyBuilder.
     */
    private AuthKeyBuilder authKeyBuilder;

    private SdkConfig(Builder b) {
        authKey = b.authKey;
        callback = b.callback;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Throws IllegalArgumentException on the first missing part. build() itself checks nothing.
     */
    public void validate() {
        if (authKey == null) {
            throw new IllegalArgumentException("SDK auth key can not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("SDK callback can not be null.");
        }
    }

    /**
     * Each call replaces the layout with a fresh one. AuthKeyBuilder reads the key type, so
     * authKey must be set: call this after validate().
     */
    public void prepare() {
        authKeyBuilder = new AuthKeyBuilder(authKey, getBdsFormat());
    }

    /** No caller sets a BDS format, so the service's default stands. */
    public BdsFormat getBdsFormat() {
        // Null makes AuthKeyBuilder use QXWZ_SDK_BDS_FORMAT_DEFAULT.
        return null;
    }

    public IRtcmSDKCallback getCallback() {
        return callback;
    }

    /** A later init skips prepare(), so the layout is also made here when it is missing. */
    public AuthKeyBuilder getAuthKeyBuilder() {
        if (authKeyBuilder == null) {
            prepare();
        }
        return authKeyBuilder;
    }

    public static final class Builder {
        private AuthKey authKey;
        private IRtcmSDKCallback callback;

        public Builder setAuthKey(AuthKey authKey) {
            this.authKey = authKey;
            return this;
        }

        public Builder setCallback(IRtcmSDKCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Builds even with the key or callback missing; validate() is where that is caught.
         */
        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
