package nativelib;

import com.selrevio.imagetransmission.contract.parser.RtpParser;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in for the native RTP depacketizer behind the SDK's RtpParser (its library is not to be
 * had). Takes RTSP interleaved data ('$', channel, length, packet; RTP on channel 0) in pieces of
 * any size, or one bare RTP packet per call, and rebuilds H.264 (mode 1: single NAL, STAP-A, FU-A)
 * or H.265 (mode 2: single NAL, AP, FU) access units with 4-byte start codes. A unit closes on the
 * marker bit or a new timestamp. Each frame handed on ends with a 16-bit little-endian number that
 * grows by one per frame plus the packets lost before it, so the decoder wrapper counts the loss
 * from the gap. A packet older than the one expected (late or repeated) is dropped; a unit that
 * lost a packet is dropped whole. The listener's second argument is the time since the previous
 * frame in milliseconds (90 kHz clock).
 */
public class RtpDepacketizer {
    private final int mode;
    private final int payloadType;
    private RtpParser.OnFrameListener listener;
    private byte[] pending;
    private final ByteArrayOutputStream unit = new ByteArrayOutputStream();
    private ByteArrayOutputStream fragment;
    private boolean broken;
    private int expectedSeq = -1;
    private long unitTimestamp = -1;
    private long lastFrameTimestamp = -1;
    private int lost;
    private int frameNumber;

    public RtpDepacketizer(int mode, int payloadType) {
        this.mode = mode;
        this.payloadType = payloadType;
    }

    public void setFrameListener(RtpParser.OnFrameListener listener) {
        this.listener = listener;
    }

    public synchronized int parse(byte[] data, int count) {
        if (count <= 0) return 0;
        if (pending == null && (data[0] & 0xC0) == 0x80) {
            onPacket(data, 0, count);
            return count;
        }
        byte[] buf = pending == null ? Arrays.copyOf(data, count) : concat(pending, data, count);
        int pos = 0;
        while (true) {
            while (pos < buf.length && buf[pos] != '$') pos++;
            if (buf.length - pos < 4) break;
            int channel = buf[pos + 1] & 0xFF;
            if (channel > 1) {
                pos++;
                continue;
            }
            int len = u16(buf, pos + 2);
            if (buf.length - pos - 4 < len) break;
            if (channel == 0) onPacket(buf, pos + 4, len);
            pos += 4 + len;
        }
        pending = pos < buf.length ? Arrays.copyOfRange(buf, pos, buf.length) : null;
        return count;
    }

    public synchronized void release() {
        pending = null;
        fragment = null;
        unit.reset();
        listener = null;
    }

    private void onPacket(byte[] buf, int off, int len) {
        if (len < 12 || (buf[off] & 0xC0) != 0x80 || (buf[off + 1] & 0x7F) != payloadType) return;
        int header = 12 + 4 * (buf[off] & 0x0F);
        if ((buf[off] & 0x10) != 0 && len >= header + 4) header += 4 + 4 * u16(buf, off + header + 2);
        int end = off + len;
        if ((buf[off] & 0x20) != 0) end -= buf[end - 1] & 0xFF;
        if (off + header >= end) return;
        int seq = u16(buf, off + 2);
        long timestamp = ((long) u16(buf, off + 4) << 16) | u16(buf, off + 6);
        if (expectedSeq >= 0) {
            int gap = (seq - expectedSeq) & 0xFFFF;
            if (gap >= 0x8000) return;
            if (gap > 0) {
                lost += gap;
                broken = true;
                fragment = null;
            }
        }
        expectedSeq = (seq + 1) & 0xFFFF;
        if (timestamp != unitTimestamp && unit.size() > 0) flush();
        unitTimestamp = timestamp;
        if (mode == 2) depacketizeH265(buf, off + header, end); else depacketizeH264(buf, off + header, end);
        if ((buf[off + 1] & 0x80) != 0) flush();
    }

    private void depacketizeH264(byte[] buf, int p, int end) {
        int type = buf[p] & 0x1F;
        if (type == 24) {
            aggregate(buf, p + 1, end);
        } else if (type == 28 && end - p > 2) {
            fragment(buf[p + 1], new byte[]{(byte) ((buf[p] & 0xE0) | (buf[p + 1] & 0x1F))}, buf, p + 2, end);
        } else if (type >= 1 && type <= 23) {
            addNal(buf, p, end);
        }
    }

    private void depacketizeH265(byte[] buf, int p, int end) {
        if (end - p < 3) return;
        int type = (buf[p] >> 1) & 0x3F;
        if (type == 48) {
            aggregate(buf, p + 2, end);
        } else if (type == 49) {
            byte first = (byte) ((buf[p] & 0x81) | ((buf[p + 2] & 0x3F) << 1));
            fragment(buf[p + 2], new byte[]{first, buf[p + 1]}, buf, p + 3, end);
        } else if (type < 48) {
            addNal(buf, p, end);
        }
    }

    private void aggregate(byte[] buf, int p, int end) {
        while (p + 2 <= end) {
            int size = u16(buf, p);
            p += 2;
            if (p + size > end) break;
            addNal(buf, p, p + size);
            p += size;
        }
    }

    private void fragment(byte fuHeader, byte[] nalHeader, byte[] buf, int p, int end) {
        if ((fuHeader & 0x80) != 0) {
            fragment = new ByteArrayOutputStream();
            fragment.write(nalHeader, 0, nalHeader.length);
        } else if (fragment == null) {
            broken = true;
            return;
        }
        fragment.write(buf, p, end - p);
        if ((fuHeader & 0x40) != 0) {
            byte[] nal = fragment.toByteArray();
            fragment = null;
            addNal(nal, 0, nal.length);
        }
    }

    private void addNal(byte[] buf, int from, int to) {
        unit.write(0);
        unit.write(0);
        unit.write(0);
        unit.write(1);
        unit.write(buf, from, to - from);
    }

    private void flush() {
        if (!broken && unit.size() > 0) {
            frameNumber = (frameNumber + 1 + lost) & 0xFFFF;
            lost = 0;
            int delay = lastFrameTimestamp < 0 ? 0 : (int) (((unitTimestamp - lastFrameTimestamp) & 0xFFFFFFFFL) / 90);
            lastFrameTimestamp = unitTimestamp;
            unit.write(frameNumber & 0xFF);
            unit.write(frameNumber >> 8);
            if (listener != null) listener.onFrame(unit.toByteArray(), delay);
        }
        unit.reset();
        fragment = null;
        broken = false;
    }

    private static int u16(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    private static byte[] concat(byte[] a, byte[] b, int count) {
        byte[] out = Arrays.copyOf(a, a.length + count);
        System.arraycopy(b, 0, out, a.length, count);
        return out;
    }
}
