package device.protocol;

import java.util.List;

/** The PID parameters the drone reports, numbered from 1. */
public class PidInfo extends SegmentList {

    public PidInfo(List<ScanLine> items) {
        super(items);
    }

    /**
     * The number counts from 1 and goes to getIndex unchanged.
     */
    public int valueAt(int number) {
        return getIndex(number);
    }
}
