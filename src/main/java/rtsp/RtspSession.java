/*
 * Adapts an RtspMessage to the NoResponseProtocol interface. setMessage must be called before
 * setSequence or toBytes, and every reply is normalized into a NullCommand.
 */
package rtsp;

import remote.protocol.Message2;
import remote.protocol.NoResponseProtocol;

public class RtspSession extends NoResponseProtocol {
    private RtspMessage message;

    @Override
    public void setSequence(int cseq) {
        // Adds the number as the first header so CSeq is written first; each call adds another
        // node rather than replacing an earlier one.
        message.insertHeader("CSeq", String.valueOf(cseq), 0);
    }

    public void setMessage(RtspMessage message) {
        this.message = message;
    }

    @Override
    public Message2 normalize(Message2 response) {
        if (response instanceof NullCommand) {
            return response;
        } else {
            return new NullCommand();
        }
    }

    @Override
    public byte[] toBytes() {
        return message.toBytes();
    }
}
