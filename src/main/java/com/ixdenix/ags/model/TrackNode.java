/*
 * Immutable record of one track point: time, position, attitude, speeds, spray figures, GPS and
 * location codes, an airborne flag and a warning code, all fixed at construction. toString is its
 * only logic and turns the point into one comma-separated line in constructor order. Each field
 * has a plain getter, and no field is checked or converted on the way in.
 */
package com.ixdenix.ags.model;

import java.util.Arrays;
import java.util.Locale;

/**
 * 轨迹点数据。
 */
public final class TrackNode {
    private final long timestamp;
    private final double lat;
    private final double lng;
    private final float alt;
    private final float height;
    private final float hvel;
    private final float vvel;
    private final float yaw;
    private final float pitch;
    private final float roll;
    private final int ftime;
    private final float area;
    private final float flow;
    private final float dose;
    private final int gps;
    private final int locType;
    /**
     * Held as a boolean but written by toString as the integer 1 or 0.
     */
    private final boolean onAir;
    private final int warning;

    public TrackNode(long timestamp, double lat, double lng, float alt, float height, float hvel, float vvel, float yaw, float pitch, float roll, int ftime, float area, float flow, float dose, int gps, int locType, boolean onAir, int warning) {
        this.timestamp = timestamp;
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
        this.height = height;
        this.hvel = hvel;
        this.vvel = vvel;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.ftime = ftime;
        this.area = area;
        this.flow = flow;
        this.dose = dose;
        this.gps = gps;
        this.locType = locType;
        this.onAir = onAir;
        this.warning = warning;
    }

    public final float getAlt() {
        return this.alt;
    }

    public final float getArea() {
        return this.area;
    }

    public final float getDose() {
        return this.dose;
    }

    public final float getFlow() {
        return this.flow;
    }

    public final int getFtime() {
        return this.ftime;
    }

    public final int getGps() {
        return this.gps;
    }

    public final float getHeight() {
        return this.height;
    }

    public final float getHvel() {
        return this.hvel;
    }

    public final double getLat() {
        return this.lat;
    }

    public final double getLng() {
        return this.lng;
    }

    public final int getLocType() {
        return this.locType;
    }

    public final boolean getOnAir() {
        return this.onAir;
    }

    public final float getPitch() {
        return this.pitch;
    }

    public final float getRoll() {
        return this.roll;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final float getVvel() {
        return this.vvel;
    }

    public final int getWarning() {
        return this.warning;
    }

    public final float getYaw() {
        return this.yaw;
    }

    /**
     * Builds one CSV line with 18 values in constructor order; Locale.US forces '.' as the decimal
     * mark, so a comma locale cannot add separators inside numbers. Lat and lng keep 7 decimals,
     * alt, height, hvel, vvel, area, flow and dose keep 2, and yaw, pitch and roll keep 1. For
     * example lat 30.12345678 prints as 30.1234568, yaw 12.36 prints as 12.4, and onAir true
     * prints as 1. The array holds exactly 18 entries, one for each format specifier.
     */
    @Override
    public String toString() {
        String format = String.format(Locale.US, "%d,%.7f,%.7f,%.2f,%.2f,%.2f,%.2f,%.1f,%.1f,%.1f,%d,%.2f,%.2f,%.2f,%d,%d,%d,%d", Arrays.copyOf(new Object[]{Long.valueOf(this.timestamp), Double.valueOf(this.lat), Double.valueOf(this.lng), Float.valueOf(this.alt), Float.valueOf(this.height), Float.valueOf(this.hvel), Float.valueOf(this.vvel), Float.valueOf(this.yaw), Float.valueOf(this.pitch), Float.valueOf(this.roll), Integer.valueOf(this.ftime), Float.valueOf(this.area), Float.valueOf(this.flow), Float.valueOf(this.dose), Integer.valueOf(this.gps), Integer.valueOf(this.locType), Integer.valueOf(this.onAir ? 1 : 0), Integer.valueOf(this.warning)}, 18));
        return format;
    }
}
