/*
 * Base for RTSP requests and responses. It shares a header list, a version string and a sessionId
 * text field, and each subclass serializes them after its own start line. RtspResponse.parseSdp
 * reads sessionId as the SDP text it parses.
 */
package rtsp;

public abstract class RtspMessage {
    private String sessionId;
    protected String version;
    protected RtspHead head = new RtspHead();

    public abstract byte[] toBytes();

    public String getSessionId() {
        return sessionId;
    }

    public RtspHead getHead() {
        return head;
    }

    public void addHeader(String key, String value) {
        head.addNode(new RtspHead.HeadNode(key, value));
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getHeaderValue(String headerName) {
        return head.getValue(headerName);
    }

    public void insertHeader(String key, String value, int index) {
        head.insertNode(new RtspHead.HeadNode(key, value), index);
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
