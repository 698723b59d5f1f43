package device.protocol;

/** A single value the drone reports (message 1). */
public class ValueReport {
    /**
     * Final, so a report cannot change once passed on.
     */
    public final int value;

    public ValueReport(int value) {
        this.value = value;
    }
}
