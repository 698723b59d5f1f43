/*
 * Pairs a field name with an integer code, so each constant gives the key and value for one choice
 * of collection method, indoor or outdoor location, location source, or device type. Codes restart
 * at 1 within each field name.
 */
package com.cyrenex.android.common.util;

public enum LocationEnum {
    COLLECT_METHOD_FOOT("collectionMethod", 1),
    COLLECT_METHOD_MACHINE("collectionMethod", 2),
    COLLECT_METHOD_MASS("collectionMethod", 3),
    LOCATION_INDOOR("locationType", 1),
    LOCATION_OUTDOOR("locationType", 2),
    LOCATION_SOURCE_MAP("locationSource", 1),
    LOCATION_SOURCE_GNSS("locationSource", 2),
    LOCATION_SOURCE_INDOOR("locationSource", 3),
    DEVICETYPE_BT("deviceType", 1),
    DEVICETYPE_WIFI("deviceType", 2);
    private String type;
    private int value;

    LocationEnum(String type, int value) {
        this.type = type;
        this.value = value;
    }

    /**
     * @return the type
     */
    public final String getType() {
        return type;
    }

    /**
     * @return the value
     */
    public final int getValue() {
        return value;
    }


}
