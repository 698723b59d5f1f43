/*
 * Holds one immutable ground photo record: device id, timestamp, position and file path. The
 * device id and path are rejected if null.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * 地面拍照
 */
public final class SortiePhoto {
    // 设备ID
    private final String droneId;
    // 时间戳
    private final long timestamp;
    // 经纬度
    private final double lng;
    /**
     * Latitude, paired with lng above; it is stored as given with no range check.
     */
    private final double lat;
    // 照片路径
    private final String path;

    /**
     * Takes longitude before latitude. Since both are doubles, swapped arguments compile without
     * error and misplace the photo.
     */
    public SortiePhoto(String droneId, long timestamp, double lng, double lat, String path) {
        Intrinsics.checkNotNullParameter(droneId, "droneId");
        Intrinsics.checkNotNullParameter(path, "path");
        this.droneId = droneId;
        this.timestamp = timestamp;
        this.lng = lng;
        this.lat = lat;
        this.path = path;
    }

    public final String getDroneId() {
        return droneId;
    }

    public final double getLat() {
        return lat;
    }

    public final double getLng() {
        return lng;
    }

    public final String getPath() {
        return path;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
