/*
 * Plain pair of public float coordinates with no behaviour.
 */
package device.protocol;

public class PointF2
{
    public float pointX;
    public float pointY;
}
