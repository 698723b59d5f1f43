/*
 * An Area that also carries a list of counties, starting as Kotlin's empty list.
 */
package com.ixdenix.ags.model;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class City extends Area {

    /**
     * Starts as the read-only emptyList, so counties are supplied by replacing the list through
     * setCounties.
     */
    private List<? extends Area> counties = CollectionsKt.emptyList();

    public City(String areaId, String areaName) {
        super(areaId, areaName);
        Intrinsics.checkNotNullParameter(areaId, "areaId");
        Intrinsics.checkNotNullParameter(areaName, "areaName");
    }

    public final List<Area> getCounties() {
        // The wildcard list is cast to List<Area> and returned as the same object, not a copy.
        return (List<Area>) this.counties;
    }

    public final void setCounties(List<? extends Area> counties) {
        Intrinsics.checkNotNullParameter(counties, "<set-?>");
        this.counties = counties;
    }
}
