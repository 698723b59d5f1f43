/*
 * Computes the distance in metres between two points given in degrees, on a sphere of radius
 * 6378137 m. Each point becomes an angle from the north pole plus a longitude in [0, 2π), then
 * Cartesian coordinates. The chord between them gives the central angle through the law of
 * cosines, and the arc length is that angle times the radius.
 */
package com.cyrenex.android.common.util;

public final class LocUtil {
    //地球半径，单位m
    private static final double EARTH_RADIUS = 6378137;

    //第一个点经纬度，第二个点经纬度，单位度
    //返回两点之间距离，单位m
    public static double lantitudeLongitudeDist(double lon1, double lat1, double lon2,
                                                double lat2) {
        double radLat1 = rad(lat1);
        double radLon1 = rad(lon1);
        double radLat2 = rad(lat2);
        double radLon2 = rad(lon2);

        // Latitude becomes the angle from the north pole: 30° north gives 60°, 30° south gives
        // 120°.
        if (radLat1 < 0)
            radLat1 = Math.PI / 2 + Math.abs(radLat1);// south
        else
            radLat1 = Math.PI / 2 - Math.abs(radLat1);// north
        // -90° becomes 270°, the same direction, so the cosine and sine below are unchanged.
        if (radLon1 < 0)
            radLon1 = Math.PI * 2 - Math.abs(radLon1);// west
        if (radLat2 < 0)
            radLat2 = Math.PI / 2 + Math.abs(radLat2);// south
        else
            radLat2 = Math.PI / 2 - Math.abs(radLat2);// north
        if (radLon2 < 0)
            radLon2 = Math.PI * 2 - Math.abs(radLon2);// west
        double x1 = EARTH_RADIUS * Math.cos(radLon1) * Math.sin(radLat1);
        double y1 = EARTH_RADIUS * Math.sin(radLon1) * Math.sin(radLat1);
        double z1 = EARTH_RADIUS * Math.cos(radLat1);

        double x2 = EARTH_RADIUS * Math.cos(radLon2) * Math.sin(radLat2);
        double y2 = EARTH_RADIUS * Math.sin(radLon2) * Math.sin(radLat2);
        double z2 = EARTH_RADIUS * Math.cos(radLat2);

        double d = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)
                + (z1 - z2) * (z1 - z2));
        // For chord d, cos θ = (2R² − d²) / 2R²; identical points give d = 0 and θ = 0.
        double theta = Math.acos((EARTH_RADIUS * EARTH_RADIUS + EARTH_RADIUS
                * EARTH_RADIUS - d * d)
                / (2 * EARTH_RADIUS * EARTH_RADIUS));
        double dist = theta * EARTH_RADIUS;
        return dist;
    }

    //度角度数转弧度数
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
}
