/*
 * Immutable pair of drone id and name; the id must be non-null while the name may be null.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

public final class DroneBrief {

    private final String droneId;

    private final String droneName;

    public DroneBrief(String droneId, String droneName) {
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        this.droneId = droneId;
        this.droneName = droneName;
    }

    public final String getDroneId() {
        return this.droneId;
    }

    public final String getDroneName() {
        return this.droneName;
    }
}
