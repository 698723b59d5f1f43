package app.geometry;

/**
 * Functions for geometry.
 */
public final class GeometryMath {

    /**
     * Calculate the distance between two points.
     *
     * @param x1 Point1X.
     * @param y1 Point1Y.
     * @param x2 Point2X.
     * @param y2 Point2Y.
     * @return distance between two points.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        // hypot avoids overflow in the intermediate squares before the result is cast to float.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Linearly interpolate between two values.
     *
     * @param a first.
     * @param b last.
     * @param t control.
     * @return interpolated value.
     */
    public static float lerp(float a, float b, float t) {
        // t is not clamped; t = 0 gives a, t = 1 gives b, and values outside 0..1 extrapolate.
        return a * (1.0f - t) + b * t;
    }

    /**
     * Largest distance from the point (x, y) to any corner of the given rectangle.
     */
    public static float maxCornerDistance(float x, float y, float left, float top, float right, float bottom) {
        float d1 = distance(x, y, left, top);
        float d2 = distance(x, y, right, top);
        float d3 = distance(x, y, right, bottom);
        float d4 = distance(x, y, left, bottom);
        return maxOfFour(d1, d2, d3, d4);
    }

    /**
     * On ties a later argument wins; e.g. all four equal returns d, which has the same value.
     */
    private static float maxOfFour(float a, float b, float c, float d) {
        if (a > b && a > c && a > d) return a;
        if (b > c && b > d) return b;
        if (c > d) return c;
        return d;
    }
}
