package geom.primitive;

/**
 * On-screen 2D point
 */
public class ScreenPoint
{
    /**
     * Fields are public and mutable. scale, normalize, rotate90, addInPlace and divideInPlace
     * change this instance and return it, while add and subtract return new points.
     */
    public double x, y;

    /**
     * Constructor
     * @param x x coordinate
     * @param y y coordinate
     */
    public ScreenPoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Subtracts two points (vector difference)
     * @param a point 1
     * @param b point 2 to be subtracted from 1
     * @return subtraction result
     */

    public static ScreenPoint subtract(ScreenPoint a, ScreenPoint b)
    {
        return new ScreenPoint(a.x - b.x, a.y - b.y);
    }

    /**
     * Sum of two points (vectors)
     * @param a point 1
     * @param b point 2
     * @return sum
     */

    public static ScreenPoint add(ScreenPoint a, ScreenPoint b)
    {
        return new ScreenPoint(a.x + b.x, a.y + b.y);
    }

    /**
     * Scales this point by multiplying its components
     * @param f scale factor
     * @return this scaled point
     */
    public ScreenPoint scale(double f)
    {
        x *= f; y *= f;
        return this;
    }

    /**
     * Finds distance to other point
     * @param other other point
     * @return distance
     */

    public double distanceTo(ScreenPoint other)
    {
        var dx = x - other.x;
        var dy = y - other.y;

        return Math.sqrt(dx*dx + dy*dy);
    }

    /**
     * Normalizes this vector in place
     * @return this vector normalized
     */

    public ScreenPoint normalize()
    {
        // A zero vector has length 0 and leaves x and y as NaN.
        var len = Math.sqrt(x*x + y*y);
        x /= len;  y /= len;

        return this;
    }

    /**
     * Rotates by 90 degrees in place
     * @param direction true of counterclockwise
     * @return this vector rotated
     */

    public ScreenPoint rotate90(boolean direction)
    {
        // The old x is kept because x is overwritten first. Example: (1,0) with true becomes
        // (0,1).
        var c = x;

        if (direction) {
            x = -y;
            y = c;
        } else {
            x = y;
            y = -c;
        }

        return this;
    }

    /**
     * Translates in place
     * @param other vector to translate to
     * @return this vector translated
     */

    public ScreenPoint addInPlace(ScreenPoint other) { x += other.x; y += other.y; return this; }

    /**
     * Compute signed distance to given line (> 0: above, < 0: below)
     * @param l line
     * @return signed distance
     */

    public double signedDistance(Line2D l)
    {
        // Dividing by the normal length turns the equation value into a distance; the sign follows
        // the normal's side. Example: the line through (0,0) and (1,0) has normal (0,-1), so (0,2)
        // gives -2. A zero normal gives NaN or infinity.
        return (l.normalX * x + l.normalY * y + l.offset) /
            Math.sqrt(l.normalX * l.normalX + l.normalY * l.normalY);
    }

    /**
     * Equality testing
     * @param obj a screen point
     * @return true if it represents the same point
     */

    @Override
    public boolean equals(Object obj)
    {
        // Each coordinate is compared within 1e-8, so (0,0) equals (5e-9,0).
        if (obj instanceof ScreenPoint other)
            return Math.abs(x - other.x) < 1e-8 && Math.abs(y - other.y) < 1e-8;

        return false;
    }

    /**
     * Angle between x axis and position vector
     * @return the angle
     */

    public double angle() { return Math.atan2(y, x); }

    /**
     * Divides this vector in place with a scalar
     * @param divisor scalar
     * @return divided vector
     */

    public ScreenPoint divideInPlace(double divisor)
    {
        // A zero divisor gives infinities or NaN.
        x /= divisor; y /= divisor;
        return this;
    }

    /**
     * Cross product with another vector
     * @param other vector
     * @return n value of cross product
     */

    public double cross(ScreenPoint other) { return x * other.y - y * other.x; }

    /**
     * Dot product with other vector
     * @param other other vector
     * @return result
     */

    public double dot(ScreenPoint other) { return x * other.x + y * other.y; }

    /**
     * Descriptive string
     * @return the point as (x,y)
     */

    @Override
    public String toString()
    {
        return "(" + x + "," + y + ")";
    }

    /**
     * Computes the distance between this point and a given line
     * @param l line
     * @return distance between the two
     */

    public double distanceToLine(Line2D l)
    {
        return Math.abs(signedDistance(l));
    }
}
