/*
 * Immutable holder pairing a sortie id and drone id with a list of TftzTrack entries; the
 * constructor keeps the given list reference and getDroneInfos returns that same reference.
 */
package com.ixdenix.ags.model;

import java.util.List;

public final class TrackBrief {
    private final long sortieId;

    private final String droneId;
    private final List<TftzTrack> droneInfos;

    public TrackBrief(long sortieId, String droneId, List<TftzTrack> droneInfos) {
        this.sortieId = sortieId;
        this.droneId = droneId;
        this.droneInfos = droneInfos;
    }

    public final String getDroneId() {
        return this.droneId;
    }

    public final List<TftzTrack> getDroneInfos() {
        return this.droneInfos;
    }

    public final long getSortieId() {
        return this.sortieId;
    }
}
