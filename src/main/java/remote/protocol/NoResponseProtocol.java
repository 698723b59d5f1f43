package remote.protocol;

/**
 * Base protocol for messages that expect no response.
 *
 */
public abstract class NoResponseProtocol extends Message2 {
    @Override
    public boolean hasAck() {
        return false;
    }


}
