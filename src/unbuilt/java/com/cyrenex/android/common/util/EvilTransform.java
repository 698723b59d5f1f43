/*
 * Shifts a latitude and longitude by offsets from two polynomial-and-sine series centred on 105°
 * E, 35° N, returning a new Location. The series values are treated as metres along an ellipsoid
 * with the stored semi-major axis and eccentricity, then converted to degrees.
 * transformPopLocation applies the same shift to a clone and to that clone's inner location.
 */
package com.cyrenex.android.common.util;

import android.location.Location;

import com.cyrenex.android.common.location.PopLocation;

public class EvilTransform {
    private static double semiMajorAxis = 6378245.0;
    private static double eccentricitySquared = 0.00669342162296594323;
    private static double pi = 3.14159265358979324;

    /**
     * Returns false for every input, so transform always applies the shift.
     */
    static boolean outOfChina(double latitude, double longitude) {
        return false;
    }

    public static Location transform(double latitude, double longitude) {
        return transform(latitude, longitude, null);
    }

    public static Location transform(double latitude, double longitude, Location location) {
        // Copying the passed Location keeps its other fields, such as time and accuracy, and
        // leaves the input unchanged.
        Location loc = (location != null) ? (new Location(location)) : (new Location("EvilTransform"));
        if (outOfChina(latitude, longitude)) {
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
            return loc;
        }
        // At 35° N, 105° E both arguments are 0, so transformLat gives -100 and transformLon gives
        // 300.
        double dLat = transformLat(longitude - 105.0, latitude - 35.0);
        double dLon = transformLon(longitude - 105.0, latitude - 35.0);
        double radLat = latitude / 180.0 * pi;
        double magic = Math.sin(radLat);
        // magic is 1 − e²·sin²φ; a/√magic is the prime-vertical radius and a(1−e²)/(magic·√magic)
        // the meridian radius.
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the meridian radius times π/180 turns the latitude offset from metres into
        // degrees.
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        // The longitude offset uses the parallel's radius, the prime-vertical radius times cos φ,
        // so the same metres give more degrees nearer the poles.
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = latitude + dLat;
        double mgLon = longitude + dLon;
        loc.setLatitude(mgLat);
        loc.setLongitude(mgLon);
        return loc;
    }

    public static Location transform(Location location) {
        // The passed Location is both the coordinate source and the template copied for the
        // result.
        return transform(location.getLatitude(), location.getLongitude(), location);
    }

    static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    public static PopLocation transformPopLocation(PopLocation location) {
        PopLocation popLocation = (PopLocation) location.clone();
        Location loc = transform(popLocation);
        popLocation.setLatitude(loc.getLatitude());
        popLocation.setLongitude(loc.getLongitude());
        if (location.getInnerLocation() != null) {
            Location inner = popLocation.getInnerLocation();
            // transform returns a new Location, so its coordinates are copied back to shift the
            // inner location in place.
            loc = transform(inner);
            inner.setLatitude(loc.getLatitude());
            inner.setLongitude(loc.getLongitude());
        }
        return popLocation;
    }
}
