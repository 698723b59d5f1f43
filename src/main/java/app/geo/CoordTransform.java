/*
 * Converts latitude/longitude in degrees into several derived forms: a region test with a
 * polynomial offset for points inside a set of boxes, Web Mercator meters and map tile indices at
 * a zoom level, an ellipsoidal distance in meters, and a flat local projection around an origin.
 * tileIndexOf chains toMercator, m2pix and pix2tile. shiftToChina applies calcOffset only when
 * isInChina accepts the point. metersToDegrees and PixelProjector both measure geodesicDistance
 * over a 1e-4 degree step to get meters per degree. Static state is read-only; the only changing
 * state is the lazily set origin of each PixelProjector.
 */
package app.geo;

import java.util.Collection;

import geom.primitive.ScreenPoint;

public class CoordTransform {

    /**
     * Inclusion boxes in {north, west, south, east} degrees; a point qualifies only if it lies
     * strictly inside at least one of them.
     */
    private static double[][] chinaBounds = {
            {49.2204, 79.4462, 42.8899, 96.33},
            {54.1415, 109.6872, 39.3742, 135.0002},
            {42.8899, 73.1246, 29.5297, 124.143255},
            {29.5297, 82.9684, 26.7186, 97.0352},
            {29.5297, 97.0253, 20.414096, 124.367395},
            {20.414096, 107.975793, 17.871542, 111.744104}};

    /**
     * Boxes cut out of the inclusion area; a point inside any of these is rejected even when an
     * inclusion box also contains it.
     */
    private static double[][] excludedBounds = {
            {25.398623, 119.921265, 21.785006, 122.497559},
            {22.284, 101.8652, 20.0988, 106.665},
            {21.5422, 106.4525, 20.4878, 108.051},
            {55.8175, 109.0323, 50.3257, 119.127},
            {55.8175, 127.4568, 49.5574, 137.0227},
            {44.8922, 131.2662, 42.5692, 137.0227}};

    /**
     * Half the Web Mercator world width in meters; projected x and y range over plus or minus this
     * value.
     */
    private static final double HALF_EARTH_CIRCUM = 2.0037508342789244E07;
    private static final double PIX_PER_TIL = 256.0;
    /**
     * Meters per pixel at zoom 0: twice HALF_EARTH_CIRCUM divided by 256 pixels, so at zoom 0 the
     * whole world is one tile.
     */
    private static final double INIT_RESOLUTION = 156543.03392804097;

    /**
     * Moves the Mercator origin to the south-west corner, then divides by the zoom's resolution.
     * Example at zoom 0: x = 0 gives (0 + 20037508.34) / 156543.03 = 128, the middle of the
     * 256-pixel world.
     */
    private static ScreenPoint m2pix(ScreenPoint mer, int zoom) {
        double res = resolutionAt(zoom);
        double px = (mer.x + HALF_EARTH_CIRCUM) / res;
        double py = (mer.y + HALF_EARTH_CIRCUM) / res;
        return new ScreenPoint(px, py);
    }

    /**
     * Outside the boxes the point is returned unchanged; inside, the offset evaluated at the input
     * point itself is subtracted. Either way a new object is returned, not the argument.
     */
    public static LatLng2 shiftToChina(double lat, double lng) {
        if (isInChina(lat, lng)) {
            LatLng2 offset = calcOffset(lat, lng);
            return new LatLng2(lat - offset.lat, lng - offset.lng);
        }
        return new LatLng2(lat, lng);
    }

    /**
     * Pixel y grows northward because m2pix starts it at the south edge, while tile rows are
     * counted from the north, hence 2^zoom minus the row. ceil(...) - 1 puts a pixel lying exactly
     * on a 256 boundary into the lower tile: px = 256 gives tx = 0, and px = 0 gives -1.
     */
    private static TileIndex pix2tile(ScreenPoint pix, int zoom) {
        int tx = (int) Math.ceil(pix.x / PIX_PER_TIL) - 1;
        int ty = (1 << zoom) - (int) Math.ceil(pix.y / PIX_PER_TIL) - 1 + 1;
        return new TileIndex(tx, ty);
    }

    /**
     * Halves for each zoom level; 1 << zoom equals 2^zoom only for zoom 0 to 30, so zoom must stay
     * in that range.
     */
    private static double resolutionAt(int zoom) {
        return INIT_RESOLUTION / (1 << zoom);
    }

    /**
     * Latitude part of the offset series. Longitude comes first, and both arguments must already
     * be shifted by -105 and -35 degrees, as calcOffset does. calcOffset divides the result by a
     * meridian radius to turn it into degrees.
     */
    private static double transformLatitude(double lng, double lat) {
        return (((lng * 2.0) - 100.0) + (lat * 3.0)) + (0.2 * lat * lat) + ((0.1 * lng) * lat) + (0.2 * Math.sqrt(Math.abs(lng))) + ((((20.0 * Math.sin((6.0 * lng) * 3.141592653589793d)) + (20.0 * Math.sin((lng * 2.0) * 3.141592653589793d))) * 2.0) / 3.0) + ((((20.0 * Math.sin(lat * 3.141592653589793d)) + (40.0 * Math.sin((lat / 3.0) * 3.141592653589793d))) * 2.0) / 3.0) + ((((160.0 * Math.sin((lat / 12.0) * 3.141592653589793d)) + (320.0 * Math.sin((lat * 3.141592653589793d) / 30.0))) * 2.0) / 3.0);
    }

    /**
     * Goes from degrees to a tile index in three steps: Mercator meters, global pixels at this
     * zoom, then the 256-pixel tile column and the north-counted row.
     */
    public static TileIndex tileIndexOf(LatLng2 loc, int zoom) {
        ScreenPoint mer = toMercator(loc);
        ScreenPoint pix = m2pix(mer, zoom);
        return pix2tile(pix, zoom);
    }

    // bounds are {north, west, south, east}
    private static boolean inBox(double[] bounds, double lat, double lng) {
        // Comparisons are strict, so a point on any edge is outside the box. West must be less
        // than east, so no box can cross the antimeridian.
        return lat < bounds[0] && lat > bounds[2] && lng > bounds[1] && lng < bounds[3];
    }

    /**
     * Longitude part of the series, with the same argument order and pre-shift as
     * transformLatitude; calcOffset scales it by the radius of the parallel to get degrees.
     */
    private static double transformLongitude(double lng, double lat) {
        return ((((lng + 300.0) + (2.0 * lat)) + (0.1 * lng * lng)) + (0.1 * lng * lat)) + (0.1 * Math.sqrt(Math.abs(lng))) + ((((20.0 * Math.sin((6.0 * lng) * 3.141592653589793d)) + (20.0 * Math.sin((lng * 2.0) * 3.141592653589793d))) * 2.0) / 3.0) + ((((20.0 * Math.sin(lng * 3.141592653589793d)) + (40.0 * Math.sin((lng / 3.0) * 3.141592653589793d))) * 2.0) / 3.0) + ((((150.0 * Math.sin((lng / 12.0) * 3.141592653589793d)) + (300.0 * Math.sin((lng / 30.0) * 3.141592653589793d))) * 2.0) / 3.0);
    }

    private static double toRadians(double degree) {
        return (3.141592653589793d * degree) / 180.0d;
    }

    /**
     * Finds the first inclusion box that holds the point, then rejects the point if any exclusion
     * box holds it. Example: (23, 121) lies in the fifth inclusion box but also in the first
     * exclusion box, so the result is false; (30, 120) lies in the third inclusion box and in no
     * exclusion box, so the result is true.
     */
    public static boolean isInChina(double lat, double lng) {
        for (double[] box : chinaBounds) {
            if (inBox(box, lat, lng)) {
                for (double[] exclude : excludedBounds) {
                    if (inBox(exclude, lat, lng)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Converts a radius in meters into a latitude span (stored in lat) and a longitude span
     * (stored in lng) by measuring how far a 1e-4 degree step reaches at loc in each direction.
     * Example near the equator: 1e-4 degree of latitude is about 11.06 m, so radius 100 gives
     * about 0.000904 degrees. Longitude spans grow toward the poles as east-west steps shrink.
     */
    public static LatLng2 metersToDegrees(LatLng2 loc, float radius) {
        double deltaDeg = 1E-4d;

        double distWE = geodesicDistance(loc.lat, loc.lng, loc.lat, loc.lng + deltaDeg);
        double distNS = geodesicDistance(loc.lat, loc.lng, loc.lat + deltaDeg, loc.lng);

        return new LatLng2(radius / distNS * deltaDeg, radius / distWE * deltaDeg);
    }

    // GCJ-02 offset on the Krasovsky ellipsoid
    private static LatLng2 calcOffset(double lat, double lng) {
        // The series is evaluated relative to 35 N, 105 E.
        double dlat = transformLatitude(lng - 105.0d, lat - 35.0d);
        double dlng = transformLongitude(lng - 105.0d, lat - 35.0d);
        double radlat = (lat / 180.0d) * 3.141592653589793d;
        double magic = Math.sin(radlat);
        // 1 - e² sin²(lat), using the Krasovsky eccentricity squared; its square root and its 1.5
        // power give the prime-vertical and meridian radii used below.
        double magic2 = 1.0d - ((0.006693421622965943d * magic) * magic);
        double sqrtmagic = Math.sqrt(magic2);
        // Divides the east-west offset by the length of one degree of the parallel (prime-vertical
        // radius times cos(lat) times π/180) to get degrees of longitude.
        double dlng2 = (180.0d * dlng) / ((6.378245E06d / sqrtmagic) * Math.cos(radlat) * 3.141592653589793d);
        // The latitude offset uses the meridian radius a(1 - e²) / (1 - e² sin²)^1.5, whose
        // denominator is built as magic2 * sqrtmagic.
        return new LatLng2((180.0d * dlat) / ((6.335552717000426E06d / (magic2 * sqrtmagic)) * 3.141592653589793d), dlng2);
    }

    /**
     * Spherical Web Mercator. x is linear in longitude. y is ln(tan(45° + lat/2)) converted to
     * degrees and multiplied by meters per degree (HALF_EARTH_CIRCUM / 180). Latitude 0 gives y =
     * 0, and latitude ±90 gives an infinite y.
     */
    private static ScreenPoint toMercator(LatLng2 loc) {
        double x = (loc.lng * HALF_EARTH_CIRCUM) / 180.0d;
        double y = (Math.log(Math.tan(((90.0d + loc.lat) * 3.141592653589793d) / 360.0d)) / (3.141592653589793d / 180.0d)) * 111319.49079327358d;
        return new ScreenPoint(x, y);
    }

    /**
     * Tile column x counted from the west and row y counted from the north, as built by pix2tile.
     */
    public static class TileIndex {
        public int x;
        public int y;

        public TileIndex(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "(" + x + "," + y + ")";
        }
    }

    // Projects lat/lng to local planar meters around an origin
    public static class PixelProjector {
        /**
         * Stays null until the two-argument constructor runs or the first point is projected;
         * reverse conversions return null while it is unset.
         */
        private LatLng2 origin;
        /**
         * Meters per degree of longitude and latitude at the origin, fixed when the origin is set;
         * the projection is flat, so its error grows with distance from the origin.
         */
        private double scaleX;
        private double scaleY;

        public PixelProjector(double lat, double lng) {
            this.origin = null;
            setOrigin(new LatLng2(lat, lng));
        }

        public PixelProjector() {
            this.origin = null;
        }

        /**
         * Measures geodesicDistance over a 1e-4 degree step east and north. Example at the
         * equator: about 11.06 m north over that step gives scaleY of about 110,600 m per degree.
         */
        private void setOrigin(LatLng2 loc) {
            this.origin = loc;
            double deltaDeg = 1E-4d;
            double distWE = CoordTransform.geodesicDistance(loc.lat, loc.lng, loc.lat, loc.lng + deltaDeg);
            double distNS = CoordTransform.geodesicDistance(loc.lat, loc.lng, loc.lat + deltaDeg, loc.lng);
            this.scaleX = distWE / deltaDeg;
            this.scaleY = distNS / deltaDeg;
        }

        /**
         * The output is cleared first, so passing one collection as both arguments empties it
         * before it is read. Entries are null while no origin is set.
         */
        public void pixelsToLatLngs(Collection<ScreenPoint> pixels, Collection<LatLng2> latLngs) {
            latLngs.clear();
            for (ScreenPoint pixel : pixels) {
                latLngs.add(toLatLngFromPixel(pixel));
            }
        }

        /**
         * On a projector with no origin, the first call makes this point the origin and returns
         * (0, 0); later calls return meters east (x) and north (y) of that origin.
         */
        public ScreenPoint toPixelFromDegrees(double lat, double lng) {
            if (origin == null) {
                setOrigin(new LatLng2(lat, lng));
                return new ScreenPoint(0.0d, 0.0d);
            }
            double dx = (lng - this.origin.lng) * this.scaleX;
            double dy = (lat - this.origin.lat) * this.scaleY;
            return new ScreenPoint(dx, dy);
        }

        /**
         * Clears the output and then projects in iteration order; with no origin yet, the first
         * element becomes the origin and maps to (0, 0).
         */
        public void latLngsToPixels(Collection<? extends LatLng2> latLngs, Collection<ScreenPoint> pixels) {
            pixels.clear();
            for (LatLng2 latLng : latLngs) {
                pixels.add(toPixelFromLatLng(latLng));
            }
        }

        public ScreenPoint toPixelFromLatLng(LatLng2 loc) {
            if (origin == null) {
                setOrigin(loc);
                return new ScreenPoint(0.0d, 0.0d);
            }
            double dx = (loc.lng - this.origin.lng) * this.scaleX;
            double dy = (loc.lat - this.origin.lat) * this.scaleY;
            return new ScreenPoint(dx, dy);
        }

        /**
         * Inverts the forward projection by dividing meters by the per-degree scales and adding
         * the origin. Example: dy = 1106 with scaleY = 110,600 gives the origin latitude plus
         * 0.01.
         */
        public LatLng2 toLatLng(double dx, double dy) {
            if (this.origin == null) {
                return null;
            }
            double lat = (dy / this.scaleY) + this.origin.lat;
            double lng = (dx / this.scaleX) + this.origin.lng;
            return new LatLng2(lat, lng);
        }

        /**
         * Same inverse as toLatLng, with the meters read from the point's x and y.
         */
        public LatLng2 toLatLngFromPixel(ScreenPoint pixel) {
            if (this.origin == null) {
                return null;
            }
            double lat = (pixel.y / this.scaleY) + this.origin.lat;
            double lng = (pixel.x / this.scaleX) + this.origin.lng;
            return new LatLng2(lat, lng);
        }
    }

    public static class LatLngAlt extends LatLng2 {
        public double alt;

        public LatLngAlt(double lat, double lng, double alt) {
            super(lat, lng);
            this.alt = alt;
        }

        @Override
        public String toString() {
            return "(" + lat + "," + lng + "," + alt + ")";
        }
    }

    /**
     * Mutable pair of degrees; metersToDegrees also uses it to carry spans rather than a position.
     */
    public static class LatLng2 {
        public double lat;
        public double lng;

        public LatLng2(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        public String toString() {
            return "(" + lat + "," + lng + ")";
        }
    }

    // Vincenty inverse formula on the WGS-84 ellipsoid, result in meters
    public static double geodesicDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLon = toRadians(lng2 - lng1);
        // Reduced latitudes, scaled by the ratio of polar to equatorial radius (1 - f).
        double U1 = Math.atan(0.9966471893352525d * Math.tan(toRadians(lat1)));
        double U2 = Math.atan(0.9966471893352525d * Math.tan(toRadians(lat2)));
        double sinU1 = Math.sin(U1);
        double cosU1 = Math.cos(U1);
        double sinU2 = Math.sin(U2);
        double cosU2 = Math.cos(U2);
        double lambda = dLon;
        // Starting lambdaP at 2π makes the first loop test pass for any ordinary dLon.
        double lambdaP = 2.0d * 3.141592653589793d;
        // The counter is decremented before each pass, so the loop runs at most 19 times; a
        // counter of 0 means lambda never converged.
        double iterLimit = 20.0d;
        double cosSqAlpha = 0.0d;
        double sinAlpha = 0.0d;
        double cosAlpha = 0.0d;
        double sigma = 0.0d;
        double sinSigma = 0.0d;
        double cosSigma = 0.0d;
        double cos2SigmaM = 0.0d;
        while (Math.abs(lambda - lambdaP) > 1.0E-12d && (iterLimit = iterLimit - 1) > 0.0d) {
            double sinLambda = Math.sin(lambda);
            double cosLambda = Math.cos(lambda);
            double sinSqSigma = ((cosU2 * sinLambda) * (cosU2 * sinLambda)) + (((cosU1 * sinU2) - ((sinU1 * cosU2) * cosLambda)) * ((cosU1 * sinU2) - ((sinU1 * cosU2) * cosLambda)));
            sinSigma = Math.sqrt(sinSqSigma);
            // Coincident points: the distance is zero, and the later terms would divide by zero.
            if (sinSigma == 0.0d) {
                return 0.0d;
            }
            cosSigma = (sinU1 * sinU2) + (cosU1 * cosU2 * cosLambda);
            sigma = Math.atan2(sinSigma, cosSigma);
            sinAlpha = Math.asin((cosU1 * cosU2 * sinLambda) / sinSigma);
            cosAlpha = Math.cos(sinAlpha);
            cosSqAlpha = cosAlpha * cosAlpha;
            cos2SigmaM = cosSigma - (((2.0d * sinU1) * sinU2) / cosSqAlpha);
            double C = 0.00020955066654671753d * cosSqAlpha * (4.0d + (0.0033528106647474805d * (4.0d - (3.0d * cosSqAlpha))));
            double lambdaP2 = lambda;
            lambda = dLon + ((1.0d - C) * 0.0033528106647474805d * Math.sin(sinAlpha) * (sigma + (C * sinSigma * (cos2SigmaM + (C * cosSigma) * (((2.0d * cos2SigmaM) * cos2SigmaM) - 1.0d)))));
            lambdaP = lambdaP2;
        }
        // When lambda does not converge, for example for nearly antipodal points, the method
        // returns 0, the same value it gives for coincident points.
        if (iterLimit == 0.0d) {
            return 0.0d;
        }
        double uSq = cosSqAlpha * 2.723316066819453E11d / 4.0408299984087055E13d;
        double A2 = 1.0d + ((uSq / 16384.0d) * (4096.0d + (uSq * ((-768.0d) + (uSq * (320.0d - (175.0d * uSq)))))));
        double B = (uSq / 1024.0d) * (256.0d + (uSq * ((-128.0d) + (uSq * (74.0d - (47.0d * uSq))))));
        double deltaSigma = B * sinSigma * (cos2SigmaM + ((B / 4.0d) * ((cosSigma * (((2.0d * cos2SigmaM) * cos2SigmaM) - 1.0d)) - (((B / 6.0d) * cos2SigmaM) * ((sinSigma * (4.0d * sinSigma)) - 3.0d) * ((4.0d * cos2SigmaM * cos2SigmaM) - 3.0d)))));
        // Multiplies the corrected arc by the WGS-84 polar semi-axis in meters to get a length.
        double s = 6356752.3142d * A2 * (sigma - deltaSigma);
        return s;
    }
}
