package telemetry;

import app.usb.Link;

abstract class ByteFrameParser implements Link.ByteHandler {

    // Parses the input and returns the bytes that were not taken up by a frame, or null if there are none
    @Override
    public byte[] receive(byte[] data) {
        parse(data);
        if (bufferLength > 0) {
            byte[] received = new byte[bufferLength];
            System.arraycopy(buffer, 0, received, 0, bufferLength);
            bufferLength = 0;
            return received;
        }
        return null;
    }

    abstract void parse(byte[] data);

    int count = 0, state = 0;
    byte[] payload;
    private byte[] buffer = new byte[4096];
    private int bufferLength = 0;

    ByteFrameParser(int maxFrameLength) {
        payload = new byte[maxFrameLength];
    }

    private byte[] grow(byte[] original, int keepBytes) {
        byte[] grown = new byte[original.length * 2];
        System.arraycopy(original, 0, grown, 0, keepBytes);
        return grown;
    }

    // Moves the bytes collected for the current frame into the pass-through buffer
    private void reserve() {
        if (bufferLength + count + 1 > buffer.length)
            buffer = grow(buffer, bufferLength);
        if (count > 0) {
            System.arraycopy(payload, 0, buffer, bufferLength, count);
            bufferLength += count;
        }
    }

    void startFrame(byte firstByte, int nextState) {
        reserve();
        count = 1;
        payload[0] = firstByte;
        state = nextState;
    }

    void storeByte(byte b) {
        state++;
        payload[count++] = b;
    }

    void appendByte(byte b) {
        reserve();
        count = 0;
        buffer[bufferLength++] = b;
        state = 0;
    }

    void endFrame() {
        reserve();
        count = 0;
        state = 0;
    }
}
