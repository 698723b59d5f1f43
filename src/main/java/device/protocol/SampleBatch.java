/*
 * Wraps a list of SensorSample values. The constructor keeps only the list reference and ignores
 * its channel and subType arguments.
 */
package device.protocol;

import java.util.List;

public class SampleBatch {
    public List<SensorSample> samples;
    public SampleBatch(byte channel, byte subType, List<SensorSample> data){
        super();
        samples = data;
    }
}
