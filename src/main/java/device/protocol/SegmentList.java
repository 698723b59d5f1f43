/*
 * RecordList over a caller's scan lines, kept by reference as records.
 */
package device.protocol;

import java.util.List;

public class SegmentList extends RecordList {

    public SegmentList(List<ScanLine> segments) {
        this.records = segments;
    }
}
