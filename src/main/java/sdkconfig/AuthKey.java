/*
 * Builds an immutable set of sign-in values in one pass. Callers set fields on Builder in any
 * order, and build copies them into final fields, so later changes to the Builder do not reach a
 * key already built. Strings left unset stay null.
 */
package sdkconfig;

import sdktypes.KeyType;

/**
 * The account an RTCM SDK session signs in with: the key type, the key and its secret, and the
 * device's id and type.
 */
public final class AuthKey {
    /**
     * Starts as AK from the Builder, so it is null only if setKeyType(null) was called.
     */
    private final KeyType keyType;
    private final String key;
    private final String secret;
    private final String devId;
    private final String devType;

    private AuthKey(Builder b) {
        keyType = b.keyType;
        key = b.key;
        secret = b.secret;
        devId = b.devId;
        devType = b.devType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public KeyType getKeyType() {
        return keyType;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevType() {
        return devType;
    }

    /**
     * A Builder can be reused; each build makes a new AuthKey from its current values.
     */
    public static final class Builder {
        private KeyType keyType = KeyType.QXWZ_SDK_KEY_TYPE_AK;
        private String key;
        private String secret;
        private String devId;
        private String devType;

        public Builder setKeyType(KeyType keyType) {
            this.keyType = keyType;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setDevId(String devId) {
            this.devId = devId;
            return this;
        }

        public Builder setDevType(String devType) {
            this.devType = devType;
            return this;
        }

        /**
         * No field is checked here, so a key missing its key or secret builds without error.
         */
        public AuthKey build() {
            return new AuthKey(this);
        }
    }
}
