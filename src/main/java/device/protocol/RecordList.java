/*
 * Package-private base whose getters return the end or weight of a scan line by 1-based number,
 * giving 0 when number exceeds the list size.
 */
package device.protocol;

import java.util.List;

class RecordList {

    public List<ScanLine> records;

    public int getIndex(int number) {
        if (number <= records.size()) {
            return records.get(number - 1).end;
        }
        return 0;
    }

    public float getValue(int number) {
        if (number <= records.size()) {
            return records.get(number - 1).weight;
        }
        return 0;
    }
}
