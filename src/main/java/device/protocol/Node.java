/*
 * Mutable node with start, end and depth ints and a per-instance codeword list that starts empty.
 */
package device.protocol;

import java.util.ArrayList;
import java.util.List;

public class Node {

    public int start;
    public int end;
    public int depth;
    public List<Codeword> children = new ArrayList<>();
}
