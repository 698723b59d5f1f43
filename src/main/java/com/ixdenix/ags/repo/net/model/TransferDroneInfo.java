/*
 * Immutable request naming a drone id and a long user id. Only droneId is null-checked, and userId
 * is stored unchecked.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class TransferDroneInfo {
    private final String droneId;
    private final long userId;

    public TransferDroneInfo(String droneId, long userId) {
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        this.droneId = droneId;
        this.userId = userId;
    }

    public final String getDroneId() {
        return this.droneId;
    }

    public final long getUserId() {
        return this.userId;
    }
}
