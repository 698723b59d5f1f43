/*
 * Plain triple of double components with no behaviour.
 */
package device.protocol;

public class Vector3
{
    public double valueX;
    public double valueY;
    public double valueZ;
}
