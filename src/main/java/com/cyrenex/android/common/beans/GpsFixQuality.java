package com.cyrenex.android.common.beans;

/**
 * Fix quality codes 0 to 9; the int values are what callers store and compare, so keep them fixed
 * when adding entries.
 */
public enum GpsFixQuality {
    /** 0:无效解 */
    INVALID(0),
    /** 1:单点定位固定解 */
    NORMAL(1),
    /** 2:差分定位固定解 */
    DGPS(2),
    /** 3:PPS 固定解 */
    PPS(3),
    /** 4:RTK固定解 */
    RTK(4),
    /** 5:RTK浮点解 */
    FRTK(5),
    /** 6:估算模式解 */
    ESTIMATED(6),
    /** 7:人工输入模式解 */
    MANUAL(7),
    /** 8:仿真模式解 */
    SIMULATED(8),
    /**
     * 9:惯导模式或组合导航模式解
     */
    INERTIAL(9);

    private final int value;

    private GpsFixQuality(int i) {
        this.value = i;
    }

    /**
     * Returns the int value of the fix quality type.
     */
    public final int toInt() {
        return value;
    }

    /**
     * Returns {@link GpsFixQuality} represented by the specified integer value.
     *
     * @param value the integer value of the GPS fix quality type.
     */
    public static GpsFixQuality valueOf(int value) {
        // Linear scan is fine for ten entries.
        GpsFixQuality[] values = GpsFixQuality.values();
        for (GpsFixQuality entry : values) {
            if (entry.toInt() == value) {
                return entry;
            }
        }
        // An unmatched int falls through to the name lookup, which has no entry named by digits
        // and so throws IllegalArgumentException.
        return GpsFixQuality.valueOf(String.valueOf(value));
    }

}
