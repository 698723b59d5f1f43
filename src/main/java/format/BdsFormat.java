package format;

/**
 * The BeiDou message format that the RTCM SDK asks of the correction service; the native layer
 * takes it as getValue().
 */
public enum BdsFormat {
    /** The service's own format, used when the config names none. */
    QXWZ_SDK_BDS_FORMAT_DEFAULT(0);

    /**
     * Renumbering a constant changes what the native layer is sent.
     */
    private final int value;

    BdsFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
