package sdktypes;

/**
 * How an RTCM SDK account is keyed: by an app key and secret (AK), or by a device secret key
 * and its secret (DSK).
 */
public enum KeyType {
    /**
     * Also the builder's default when no key type is set.
     */
    QXWZ_SDK_KEY_TYPE_AK,
    QXWZ_SDK_KEY_TYPE_DSK
}
