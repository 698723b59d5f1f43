/*
 * Holds RTSP header fields as an ordered list of name/value nodes and writes them back out in
 * insertion order as Name: Value lines. Duplicate names are kept, but getValue only sees the
 * earliest node with a matching name. RtspMessage owns one instance per message and appends the
 * blank line that ends the header block.
 */
package rtsp;

import android.text.TextUtils;

import java.util.LinkedList;

public class RtspHead {
    LinkedList<HeadNode> nodes = new LinkedList<>();
    public static int getCseqHeaderLength() {
        return "CSeq: 1\\r\\n".getBytes().length;
    }
    /**
     * Matches one or more non-blank Name: value lines, each ending in CRLF, followed by the empty
     * CRLF line that closes the block.
     */
    public static String getHeaderPattern() {
       return "(\\S+:.+\r\n)+\r\n";
    }
    public String serialize() {
        StringBuilder result = new StringBuilder();
        int nodeCount = nodes.size();
        for (int i = 0; i < nodeCount; i++) {
            HeadNode node = nodes.get(i);
            result.append(node.getName());
            result.append(": ");
            result.append(node.getValue());
            result.append("\r\n");
        }
        return result.toString();
    }

    public void addNode(HeadNode node) {
        nodes.add(node);
    }

    public String getValue(String headerName) {
        if (TextUtils.isEmpty(headerName)) {
            return null;
        }

        for (HeadNode node: nodes) {
            String curName = node.getName();
            // The comparison is case-sensitive, so looking up cseq does not find a CSeq node.
            if (curName.equals(headerName)) {
                return node.getValue();
            }
        }
        return null;
    }

    /**
     * Index 0 puts the node first in the output, and an index above the list size throws
     * IndexOutOfBoundsException.
     */
    public void insertNode(HeadNode node, int index) {
        if (index == 0) {
            nodes.addFirst(node);
        } else {
            nodes.add(index, node);
        }
    }

    @Override
    public String toString() {
        return "RtspHead{" +
                "mNodeList=" + nodes +
                '}';
    }

    public static class HeadNode {
        private String name;
        private String value;

        public HeadNode(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Node{" +
                    "mName='" + name + '\'' +
                    ", mValue='" + value + '\'' +
                    '}';
        }
    }

    /**
     * Returns the live list, so changes made through it alter what serialize writes.
     */
    public LinkedList<HeadNode> getNodes() {
        return nodes;
    }
}
