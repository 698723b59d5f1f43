/*
 * Immutable feature made of a string id, an int length and a list of MFGeometry entries; MFGraph
 * wraps one such feature. The list is stored by reference, so later changes to it show through
 * getGeometry.
 */
package com.ixdenix.ags.repo.net.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MFFeature {
    private final List<MFGeometry> geometry;
    private final String id;
    private final int length;

    public MFFeature(String id, int length, List<MFGeometry> geometry) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(geometry, "geometry");
        this.id = id;
        this.length = length;
        this.geometry = geometry;
    }

    public final List<MFGeometry> getGeometry() {
        return this.geometry;
    }

    public final String getId() {
        return this.id;
    }

    public final int getLength() {
        return this.length;
    }
}
