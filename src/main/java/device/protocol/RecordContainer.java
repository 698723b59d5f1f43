/*
 * Wraps a list of parameter records, keeping the reference the constructor receives.
 */
package device.protocol;

import java.util.List;

/**
 * Record container.
 */
public class RecordContainer {

    public List<ParamRecord> records;

    public RecordContainer(List<ParamRecord> records) {
        this.records = records;
    }
}
