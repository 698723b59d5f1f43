/*
 * Decoder wrapper for frames that end in a 2-byte little-endian sequence number. decodeFrame
 * queues each frame with its delay on the base class. decodeFrameTimed strips the trailer, adds
 * sequence gaps to a running lost-packet count, passes the image bytes to the decoder and returns
 * the decode time in milliseconds. getDelay reports that lost count, not a time.
 */
package com.selrevio.imagetransmission.decoder;

import com.selrevio.imagetransmission.log.Logcat;

import support.ByteUtils;

public class DecoderWrapper extends BaseDecoderWrapper {

    /**
     * A value of 0 means no frame has been seen yet, so loss counting starts with the second
     * frame; a real sequence number 0 also skips one comparison.
     */
    private int lastSeq =0;
    private long lostCount =0;

    public DecoderWrapper(VideoDecoder decoder, int decoderType) {
        super(decoder, decoderType);
    }
    public int getLastSeq(){
        return lastSeq;
    }

    /**
     * Forward gap: lastSeq 10 and seq 13 add 2. Wraparound: lastSeq 65530 and seq 3 add 5. A
     * repeated seq adds -1. Only the forward branch reports the count to the decoder.
     */
    private void updateSequence(int seq) {
        Logcat.d("RtspDecoderWrapper", "" + this + ", seq: " + seq +", mSeq: "+lastSeq);
        // 包顺序半循环 mSeq ... 65535 ... seq ，这种情况只有 65535 个包 mSeq 到 seq 的距离
        // 包顺序全循环 seq ... mSeq ... 65535 ，这种情况只有 65535 个包 seq 到 mSeq 的距离
        if (seq < lastSeq) {
            lostCount += 65535 - lastSeq;
        } else {
            lostCount += seq - lastSeq -1;
            if(decoder!=null) {
                decoder.onTimestamp(lostCount);
            }
        }
        // The count is reset to 0 once it reaches Long.MAX_VALUE.
        if(lostCount>=Long.MAX_VALUE){
            lostCount = 0;
        }
    }

    @Override
    public void decodeFrame(byte[] data, int delay) {
        enqueue(new BaseDecoderWrapper.FrameEntry(data, delay));
    }

    @Override
    protected long decodeFrameTimed(byte[] data) {
        int len = data.length;
        // Input needs at least two bytes for the sequence trailer.
        byte[] frameData = ByteUtils.slice(data, 0, len - 2);
        Logcat.d("RtspDecoderWrapper", "data len: " + len + "， image len: " + frameData.length);
        // 末尾两个字节为小端序的包序号
        int seq = (data[len - 2] & 0xff) | (data[len - 1] << 8 & 0xff00);
        if (lastSeq != 0) {
            updateSequence(seq);
        }
        lastSeq = seq;
        // Only the decoder call is timed; with no decoder the result is about 0.
        long start = System.currentTimeMillis();
        if (decoder != null) {
            decoder.onFrame(frameData);
        }
        long elapsed = System.currentTimeMillis() - start;
        return elapsed;
    }

    /**
     * Intentionally empty, so frames reach this wrapper only through decodeFrame.
     */
    @Override
    public void queueFrame(byte[] data, int delay) {

    }

    @Override
    public long getDelay() {
        return lostCount;
    }
}
