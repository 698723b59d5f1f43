package geom.primitive;

/**
 * Definition of line portion (segment) between two 2D points
 */

public class PlaneSegment extends Line2D
{
    public ScreenPoint start, end;  // vertices

    /**
     * Constructor
     * @param start start point
     * @param end end point
     */
    public PlaneSegment(ScreenPoint start, ScreenPoint end)
    {
        // The superclass sets normal and offset for the carrier line through start and end.
        super(start, end);
        this.start = start;
        this.end = end;
    }

    /**
     * Computes distance to given point
     * @param pt point to check
     * @return distance to the point
     */
    public double distanceTo(ScreenPoint pt)
    {
        var ab = ScreenPoint.subtract(end, start);
        var ad = ScreenPoint.subtract(pt, start);

        // A negative dot product means pt lies behind start, past the segment, so the nearest
        // endpoint distance is used.
        if (ab.dot(ad) < 0)
            return Math.min(pt.distanceTo(start), pt.distanceTo(end));

        var ba = ScreenPoint.subtract(start, end);
        var bc = ScreenPoint.subtract(pt, end);

        // The same test from the end side.
        if (ba.dot(bc) < 0)
            return Math.min(pt.distanceTo(start), pt.distanceTo(end));

        return pt.distanceToLine(this);
    }

    /**
     * Computes the intersection point with given line (exchange roles then intersection with given segment)
     * @param l line to intersect (before having exchanged roles)
     * @return the point of intersection exists
     */

    @Override
    public ScreenPoint intersect(Line2D l) { return l.intersectSegment(this); }

    /**
     * Computes the intersection with given segment
     * @param s segment
     * @return the point of intersection if any
     */

    @Override
    public ScreenPoint intersectSegment(PlaneSegment s)
    {
        // The endpoints of s are tested against this segment's line.
        var v1 = (s.start.x * normalX + s.start.y * normalY + offset) *
            (s.end.x * normalX + s.end.y * normalY + offset);

        if (v1 > 0)
            return null;  // versez sont du meme cote, pas d'intersection

        // This segment's endpoints are tested against the line of s. Only when both tests pass do
        // the segments straddle each other.
        var v2 = (s.normalX * start.x + s.normalY * start.y + s.offset) *
            (s.normalX * end.x + s.normalY * end.y + s.offset);

        if (v2 > 0)
            return null;

        // super skips this class's intersect override and solves line against line directly.
        return super.intersect(s);
    }
}
