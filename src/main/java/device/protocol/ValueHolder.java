/*
 * Mutable int box whose first value is set in the constructor.
 */
package device.protocol;

public class ValueHolder {
    public int value;

    public ValueHolder(int value) {
        this.value = value;
    }
}
