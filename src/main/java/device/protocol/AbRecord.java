/*
 * Mutable holder of one short, two doubles and two floats; toString writes them as one
 * comma-separated line after the prefix "AB:".
 */
package device.protocol;

import java.util.Locale;

public class AbRecord {

    public short shortValue;
    public double firstDouble;
    public double secondDouble;
    public float firstFloat;
    public float secondFloat;

    @Override
    public String toString() {
        return String.format(Locale.US, "AB:%d,%.7f,%.7f,%.1f,%.1f", shortValue, firstDouble, secondDouble,
                firstFloat, secondFloat);
    }
}
