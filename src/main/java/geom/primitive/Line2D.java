package geom.primitive;

/**
 * Line represented by normal form X * normalX + Y * normalY + offset = 0
 */
public class Line2D
{
    public double normalX, normalY, offset;

    /**
     * Constructor
     * @param normalX normal X
     * @param normalY normal Y
     * @param offset offset
     */

    public Line2D(double normalX, double normalY, double offset)
    {
        this.normalX = normalX;
        this.normalY = normalY;
        this.offset = offset;
    }

    /**
     * Constructor - create line with given slope angle to X axis through given point
     * @param inclinationAngle angle
     * @param b point to go through
     */

    public Line2D(double inclinationAngle, ScreenPoint b)
    {
        // The normal (sin a, -cos a) is perpendicular to the direction (cos a, sin a) and has unit
        // length.
        normalX = Math.sin(inclinationAngle);
        normalY = -Math.cos(inclinationAngle);

        // The offset is chosen so that b satisfies the line equation.
        offset = -(b.x * normalX + b.y * normalY);
    }

    /**
     * Constructor - create line through 2 points
     * @param a point 1
     * @param b point 2
     */

    public Line2D(ScreenPoint a, ScreenPoint b) // line through 2 points :
    {
        // The normal is the direction b - a turned by a quarter turn. Example: a=(0,0), b=(1,0)
        // gives normal (0,-1) and offset 0, the line y=0. When a equals b, all three values are
        // zero.
        normalX = b.y - a.y;
        normalY = a.x - b.x;

        offset = b.x * a.y - a.x * b.y;
    }

    /**
     * Intersects with another line
     * @param l other line
     * @return intersection point or null if parallel
     */

    public ScreenPoint intersect(Line2D l)
    {
        // This is the determinant of the two normals. Only an exact zero counts as parallel, so
        // nearly parallel lines yield very large coordinates.
        double denominator = normalX * l.normalY - normalY * l.normalX;

        if (denominator == 0)
            return null; // parallel !

        // Cramer's rule solves X*nx + Y*ny = -offset for both lines at once.
        return new ScreenPoint((normalY * l.offset - offset * l.normalY) / denominator, (normalX * l.offset - offset * l.normalX) / -denominator);
    }

    /**
     * Line parallel to this one and going through given point
     * @param pt point to go through
     * @return parallel line
     */

    public Line2D parallelThrough(ScreenPoint pt)
    {
        // The normal is kept and only the offset changes, so pt lies on the result.
        return new Line2D(normalX, normalY, -(pt.x * normalX + pt.y * normalY));
    }

    /**
     * Line perpendicular to this one and going through given point
     * @param pt point to go through
     * @return perpendicular line
     */

    public Line2D perpendicularThrough(ScreenPoint pt)
    {
        // (normalY, -normalX) runs along this line, so using it as the new normal makes the result
        // perpendicular. The offset puts pt on it.
        return new Line2D(normalY, -normalX, -normalY * pt.x + normalX * pt.y);
    }

    /**
     * Computes intersection with a segment
     * @param s other line. If it does not intersect this line, null is returned
     * @return intersection point
     */

    public ScreenPoint intersectSegment(PlaneSegment s)
    {
        // This multiplies the line equation evaluated at both endpoints. A non-positive product
        // means the endpoints lie on opposite sides or one lies on the line.
        var v1 = (s.start.x * normalX + s.start.y * normalY + offset) *
            (s.end.x * normalX + s.end.y * normalY + offset);

        if (v1 > 0) return null;  // versez sont du meme cote, pas d'intersection

        return intersect(s);
    }

    /**
     * Projects a given point onto this line
     * @param p point to be projected
     * @return the projected point or the same point if this line to project to is undefined
     */

    public ScreenPoint nearestPoint(ScreenPoint p)
    {
        // A line with a zero normal yields a zero-normal perpendicular, so intersect returns null
        // and p comes back unchanged.
        var l = perpendicularThrough(p);
        var i = l.intersect(this);

        return (i != null) ? i : p;
    }
}
