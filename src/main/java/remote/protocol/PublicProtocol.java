package remote.protocol;

/**
 * SDK协议类
 *
 */
public class PublicProtocol extends RemoteControlProtocol {

    /**
     * Sets up an ack request with sequence 0, command code 0x80 and no payload.
     */
    public static Message2 makePublicCommand(BaseRCProtocol protocolMsg) {
        // Same mutate-and-return pattern as the builders in BaseRCProtocol, with command code
        // 0x80.
        ProtocolHeader header = protocolMsg.getHeader();
        header.setFlag2(false);
        header.setAck(true);
        header.setSequence(0);
        protocolMsg.setHeader(header);
        ProtocolCommand command = protocolMsg.getCommand();
        command.setCode(0x80);
        protocolMsg.setCommand(command);
        protocolMsg.setPayload(null);
        return protocolMsg;
    }
}
