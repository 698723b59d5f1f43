/*
 * Immutable request pairing a drone id with a droneName. Both strings are null-checked, droneId
 * first, and neither is trimmed or checked for length.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateDroneNameInfo {
    private final String droneId;
    private final String droneName;

    public UpdateDroneNameInfo(String droneId, String droneName) {
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        Intrinsics.checkNotNullParameter(droneName, "droneName");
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
