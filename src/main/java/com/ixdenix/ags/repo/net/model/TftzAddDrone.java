/*
 * Immutable request holding a list of drone id strings and a start and end date as longs. Nothing
 * is null-checked, so droneIds may be null, and the dates are not compared, so the start may come
 * after the end.
 */
package com.ixdenix.ags.repo.net.model;

import java.util.List;

public final class TftzAddDrone {
    private final long dataEndDate;
    private final long dataStartDate;
    private final List<String> droneIds;

    public TftzAddDrone(List<String> droneIds, long dataStartDate, long dataEndDate) {
        this.droneIds = droneIds;
        this.dataStartDate = dataStartDate;
        this.dataEndDate = dataEndDate;
    }

    public final long getDataEndDate() {
        return this.dataEndDate;
    }

    public final long getDataStartDate() {
        return this.dataStartDate;
    }

    public final List<String> getDroneIds() {
        return this.droneIds;
    }
}
