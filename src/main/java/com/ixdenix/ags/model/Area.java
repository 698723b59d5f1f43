/*
 * Immutable id and name pair, both required non-null, usable as a picker entry: getPickerViewText
 * returns the name as its display text. City extends it with a county list.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

import picker.PickerItem;

public class Area implements PickerItem {
    private final String areaId;
    private final String areaName;

    public Area(String areaId, String areaName) {
        Intrinsics.checkNotNullParameter(areaId, "areaId");
        Intrinsics.checkNotNullParameter(areaName, "areaName");
        this.areaId = areaId;
        this.areaName = areaName;
    }

    public final String getAreaId() {
        return this.areaId;
    }

    public final String getAreaName() {
        return this.areaName;
    }

    @Override
    public String getPickerViewText() {
        return this.areaName;
    }
}
