/*
 * Prepares control messages by filling in a shared header, a three-byte command and an optional
 * payload, which subclasses serialize in toBytes. Each static maker, and makeQueryCommand, takes a
 * protocol object and overwrites its ack flag, flag2, sequence, command code and payload, then
 * returns that same object. A value set earlier with setValue is kept, because the makers change
 * only the command code. The header must already exist: the base class leaves it null, and
 * RCProtocol and RemoteControlProtocol create one in their constructors.
 */
package remote.protocol;

import com.selrevio.imagetransmission.log.Logcat;

/**
 * SDK协议基类
 *
 */
public abstract class BaseRCProtocol extends Message2 {
    /**
     * Null until a subclass constructor assigns its own header type; while it is null, hasAck
     * reports false.
     */
    protected ProtocolHeader header;
    protected ProtocolCommand command = new ProtocolCommand();
    /**
     * Null means the packet carries no bytes between the command and the trailing checksum.
     */
    protected byte[] payload = null;

    /**
     * Sets up an ack request with sequence 0, command code 0x48 and no payload.
     */
    public static Message2 makeClassCommand(BaseRCProtocol protocolMsg) {
        // The header is used directly, so a protocol whose header is still null throws
        // NullPointerException here.
        ProtocolHeader header = protocolMsg.getHeader();
        header.setFlag2(false);
        header.setAck(true);
        header.setSequence(0);
        protocolMsg.setHeader(header);
        ProtocolCommand command = protocolMsg.getCommand();
        command.setCode(0x48);
        protocolMsg.setCommand(command);
        protocolMsg.setPayload(null);
        return protocolMsg;
    }


    /**
     * Sets up an ack request with sequence 1, command code 0x2c and payload {0x01}.
     */
    public static Message2 makeFinalCommand(BaseRCProtocol protocolMsg) {
        ProtocolHeader header = protocolMsg.getHeader();
        header.setFlag2(false);
        header.setAck(true);
        header.setSequence(1);
        protocolMsg.setHeader(header);
        ProtocolCommand command = protocolMsg.getCommand();
        command.setCode(0x2c);
        protocolMsg.setCommand(command);
        protocolMsg.setPayload(new byte[]{0x01});
        return protocolMsg;
    }


    /**
     * Sets up an ack request with sequence 1, command code 0x2b and payload {0x01}.
     */
    public static Message2 makeGotoCommand(BaseRCProtocol protocolMsg) {
        ProtocolHeader header = protocolMsg.getHeader();
        header.setFlag2(false);
        header.setAck(true);
        header.setSequence(1);
        protocolMsg.setHeader(header);
        ProtocolCommand command = protocolMsg.getCommand();
        command.setCode(0x2b);
        protocolMsg.setCommand(command);
        protocolMsg.setPayload(new byte[]{0x01});
        return protocolMsg;
    }

    public void setCommand(ProtocolCommand command) {
        this.command = command;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public ProtocolCommand getCommand() {
        return command;
    }


    @Override
    public boolean hasAck() {
        if (header != null) {
            return header.isAck();
        }
        return false;
    }


    @Override
    public void setValue(int value) {
        if (command != null) {
            command.setValue(value);
        } else {
            // A missing command is only logged, and the value is not stored anywhere.
            Logcat.d("BaseRCProtocol", "Protocol command = null!");
        }
    }

    /**
     * Sets up a request without ack, sequence 4, command code 0x2f and a fixed payload.
     * Returns null if the message is not a BaseRCProtocol.
     */
    @Override
    public  Message2 makeQueryCommand(Message2 protocolMsg) {
        // Works on the argument rather than on this object; any other Message2 type gives null
        // rather than an exception.
        if (protocolMsg instanceof BaseRCProtocol) {
            BaseRCProtocol protocol = (BaseRCProtocol) protocolMsg;
            ProtocolHeader header = protocol.getHeader();
            header.setFlag2(false);
            header.setAck(false);
            header.setSequence(4);
            protocol.setHeader(header);
            ProtocolCommand command = protocol.getCommand();
            command.setCode(0x2f);
            protocol.setCommand(command);
            protocol.setPayload(new byte[]{0x63, 0x01, 0x02, 0x02});
            return protocol;
        }
        return null;
    }

    /**
     * Holds the ack flag, flag2 and sequence, while each subclass decides their byte layout in
     * toBytes.
     */
    public abstract static class ProtocolHeader {
        protected boolean ack = false;
        protected boolean flag2 = false;
        protected int sequence = 0;


        public ProtocolHeader() {
            this.ack = false;
            this.flag2 = false;
            this.sequence = 0;
        }

        public abstract byte[] toBytes();

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public boolean isAck() {
            return ack;
        }

        public void setFlag2(boolean flag2) {
            this.flag2 = flag2;
        }

        public void setAck(boolean ack) {
            this.ack = ack;
        }
    }

    public static class ProtocolCommand {
        private int code = 0;
        private int value = 0;


        public void setCode(int code) {
            this.code = code;
        }

        public void setValue(int value) {
            this.value = value;
        }

        /**
         * Example: value 0x1234 with code 0x2f gives {0x34, 0x12, 0x2f}. Bits of value above 16
         * and bits of code above 8 are dropped.
         */
        public byte[] toBytes() {

            byte[] bytes = new byte[3];

            // value as little-endian 16 bit, then the command code
            bytes[0] = (byte) ((value) & 0xFF);
            bytes[1] = (byte) ((value >>> 8) & 0xFF);
            bytes[2] = (byte) ((code) & 0xFF);


            return bytes;
        }
    }

    public ProtocolHeader getHeader() {
        return header;
    }

    public void setHeader(ProtocolHeader header) {
        this.header = header;
    }
}
