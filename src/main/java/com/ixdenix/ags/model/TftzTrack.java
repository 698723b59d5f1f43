/*
 * Holds one immutable track point as longitude, latitude and an optional height.
 */
package com.ixdenix.ags.model;

/**
 * 作业轨迹点
 */
public final class TftzTrack {
    //经度
    private final double lng;
    //纬度
    private final double lat;
    //高度
    private final Double height;

    public TftzTrack(double lng, double lat, Double height) {
        this.lng = lng;
        this.lat = lat;
        this.height = height;
    }

    /**
     * Height is a boxed Double and may be null when a point has no height.
     */
    public final Double getHeight() {
        return this.height;
    }

    public final double getLat() {
        return this.lat;
    }

    public final double getLng() {
        return this.lng;
    }
}
