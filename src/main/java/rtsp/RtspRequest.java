/*
 * Serializes an RTSP request as a method, URI and version line, then the header lines and a
 * closing blank line, encoded as UTF-8.
 */
package rtsp;

import java.nio.charset.StandardCharsets;

public class RtspRequest extends RtspMessage {
    private String method;
    private String uri;

    public RtspRequest(String method, String uri) {
        this.method = method;
        this.uri = uri;
    }

    /**
     * With method DESCRIBE, uri u, version RTSP/1.0 and a CSeq 2 header, this yields DESCRIBE u
     * RTSP/1.0, CSeq: 2 and an empty line, each ended by CRLF.
     */
    protected String serializeHead() {
        return method + " " + uri + " " + version + "\r\n" + head.serialize() + "\r\n";
    }

    @Override
    public byte[] toBytes() {
        return serializeHead().getBytes(StandardCharsets.UTF_8);
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "RtspRequest{" +
                "mMethod='" + method + '\'' +
                ", mUri='" + uri + '\'' +
                ", mRtspHead=" + head +
                ", mVersion='" + version + '\'' +
                '}';
    }
}
