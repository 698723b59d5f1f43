/*
 * Four log severities, each carrying a fixed value that rises from 1 (DEBUG) to 4 (ERROR).
 */
package com.qx.wz.dataservice.common;

public enum CloudLogLevel {
    DEBUG(1), INFO(2), WARNING(3), ERROR(4);

    private int value;

    private CloudLogLevel(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
