package com.cyrenex.android.common.beans;

/**
 * Location technologies, each with an integer id and a name equal to its constant name.
 */
public enum WzLocationTech {
    FINGERPRINT(2, "FINGERPRINT"),
    INERTIAL(3, "INERTIAL"),
    SERVER(4, "SERVER"),
    RANDOM(7, "RANDOM"),
    /**
     * Ids do not follow declaration order: GNSS has ordinal 4 but id 1, so store getId, not
     * ordinal().
     */
    GNSS(1, "GNSS"),
    CHIP_DIFF(5, "CHIP_DIFF"),
    SDK_DIFF(6, "SDK_DIFF"),
    RTK(8, "RTK"),
    WALKINERTIAL(9, "WALKINERTIAL");

    private int id;
    private String name;

    WzLocationTech(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public final int getId() {

        return this.id;
    }
}
