/*
 * Immutable snapshot of one drone's state: a sortie count as an int, total area as a float, a live
 * value held as an int, and an info string. The constructor throws on a null droneId or info and
 * stores the numeric fields unchecked.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class DroneState {
    private final String droneId;
    private final String info;
    /**
     * An int rather than a boolean, so callers compare it against numbers; the constructor puts no
     * limit on its range.
     */
    private final int live;
    private final int sortie;
    private final float totalArea;

    public DroneState(String droneId, int sortie, float totalArea, int live, String info) {
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        Intrinsics.checkNotNullParameter(info, "info");
        this.droneId = droneId;
        this.sortie = sortie;
        this.totalArea = totalArea;
        this.live = live;
        this.info = info;
    }

    public final String getDroneId() {
        return this.droneId;
    }

    public final String getInfo() {
        return this.info;
    }

    public final int getLive() {
        return this.live;
    }

    public final int getSortie() {
        return this.sortie;
    }

    public final float getTotalArea() {
        return this.totalArea;
    }
}
