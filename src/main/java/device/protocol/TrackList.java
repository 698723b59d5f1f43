/*
 * RecordList built from the given scan lines, stored by reference as records.
 */
package device.protocol;

import java.util.List;

public class TrackList extends RecordList {

    public TrackList(List<ScanLine> segments) {
        this.records = segments;
    }
}
