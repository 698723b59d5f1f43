/*
 * Adds a replaceable list of cities, which starts empty, to the area id and name kept by Area.
 */
package com.ixdenix.ags.model;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * 省份列表
 */
public final class Province extends Area {
    //城市列表
    private List<City> cities = CollectionsKt.emptyList();

    /**
     * The null checks here run only after the Area constructor has already received both
     * arguments.
     */
    public Province(String areaId, String areaName) {
        super(areaId, areaName);
        Intrinsics.checkNotNullParameter(areaId, "areaId");
        Intrinsics.checkNotNullParameter(areaName, "areaName");
    }

    public final List<City> getCities() {
        return this.cities;
    }

    public final void setCities(List<City> cities) {
        Intrinsics.checkNotNullParameter(cities, "<set-?>");
        this.cities = cities;
    }
}
