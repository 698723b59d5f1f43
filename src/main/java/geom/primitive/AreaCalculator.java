/*
 * Computes the area, winding and point containment of a polygon held as an ordered vertex array.
 * The edge from the last vertex back to the first closes the polygon, and each method starts its
 * walk with that edge, so every method needs at least one vertex.
 */
package geom.primitive;

import java.util.List;

/**
 * Various calculations on a polygon simple
 */

public class AreaCalculator
{
    /**
     * Zero means not yet computed; a zero signed sum leaves it at zero, so the sum is redone on
     * every call.
     */
    private int orientation = 0;  // 1: clockwise; 2: counterclockwise

    public ScreenPoint[] vertices;

    /**
     * Constructor
     * @param points vertices list
     */

    public AreaCalculator(List<ScreenPoint> points)
    {
        vertices = new ScreenPoint[points.size()];
        int i = 0;

        for (var pt: points)
            vertices[i++] = pt;
    }

    public double area()
    {
        var prev = vertices[vertices.length-1];
        double area = 0;

        for (var pt: vertices)
        {
            area += prev.x * pt.y - pt.x * prev.y;
            prev = pt;
        }

        // Shoelace formula: for the square (0,0),(1,0),(1,1),(0,1) the terms add up to 2, giving
        // an area of 1.
        return Math.abs(area)/2;
    }

    /**
     *
     * @return orientation 1: clockwise, 2: counterclockwise
     */

    public int computeOrientation()
    {
        if (orientation > 0)
            return orientation;

        var prev = vertices[vertices.length-1];
        var signedArea = 0.0;

        for (var pt: vertices) {
            signedArea += (pt.x - prev.x) * (pt.y + prev.y);
            prev = pt;
        }

        // A positive sum yields 1, and a negative sum yields 2.
        if (signedArea > 0)
            orientation = 1;
        else if (signedArea < 0)
            orientation = 2;

        return orientation;
    }

    public boolean containsPoint(ScreenPoint pt)
    {
        var prev = vertices[vertices.length-1];
        var c = false;

        for (var other: vertices) {

            // Ray casting: each edge that crosses the horizontal through pt to its left flips the
            // result. The half-open test on y counts a shared vertex only once.
            if ((other.y < pt.y && prev.y >= pt.y) || (prev.y < pt.y && other.y >= pt.y))
                if (other.x <= pt.x || prev.x <= pt.x)
                    if (other.x + (pt.y - other.y) / (prev.y - other.y) * (prev.x - other.x) < pt.x)
                        c = !c;

            prev = other;
        }

        return c;
    }
}
