/*
 * Named container that collects byte-array chunks in a list that starts empty, with a timestamp
 * that defaults to 0.
 */
package device.protocol;

import java.util.ArrayList;
import java.util.List;

public class RecordBuffer {
    public String name;          // 名称
    public long timestamp = 0;   // 时间戳
    public List<byte[]> chunks;  // 块

    public RecordBuffer(String name) {
        chunks = new ArrayList<>();
        this.name = name;
    }
}
