/*
 * Holds a base station id and its coordinates, and builds a text line describing the connection
 * for display.
 */
package com.ixdenix.ags.model;

import android.content.Context;

import ui.FormatUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * 基站信息
 */
public final class StationInfo {
    private final String bid;
    private final double lat;
    private final double lng;

    public StationInfo(String bid, double lat, double lng) {
        Intrinsics.checkNotNullParameter(bid, "bid");
        this.bid = bid;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Joins the id and both coordinates, latitude first, each formatted through
     * FormatUtils.formatDecimal with 6 as its second argument. The context is only null-checked.
     */
    public final String format(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return "连接基站" + bid + "\n基站坐标：" + FormatUtils.formatDecimal(lat, 6) + ", " + FormatUtils.formatDecimal(lng, 6);
    }

    public final String getBid() {
        return bid;
    }

    public final double getLat() {
        return lat;
    }

    public final double getLng() {
        return lng;
    }
}
