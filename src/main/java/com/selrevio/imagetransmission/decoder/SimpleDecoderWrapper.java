/*
 * Decoder wrapper fed through queueFrame, whose second argument is used as the packet sequence
 * number. dispatchPacket updates a running lost-packet count, strips a 4-byte little-endian
 * timestamp trailer, turns the stamp difference from the previous frame into a delay and queues
 * the frame on the base class. decodeFrameTimed later times the decoder call for each frame.
 * getDelay reports the lost count, and decodeFrame does nothing.
 */
package com.selrevio.imagetransmission.decoder;

import com.selrevio.imagetransmission.log.Logcat;

import support.ByteUtils;

public class SimpleDecoderWrapper extends BaseDecoderWrapper {

    private int lastSeq;
    private long lostCount;
    /**
     * Starts at 0, so the first frame's delay equals its full stamp value.
     */
    private int lastStamp;

    public SimpleDecoderWrapper(VideoDecoder decoder) {
        // The base class gets decoder type 0.
        super(decoder, 0);
        lastSeq = 0;
        lostCount = 0;
    }

    /**
     * Forward gap: lastSeq 100 and seq 104 add 3. Wraparound: lastSeq 65534 and seq 2 add 1. A
     * repeated seq lowers the count by one, and only the forward branch notifies the decoder.
     */
    private void updateSequence(int seq) {
        Logcat.d("DecoderProxy", "seq: " + seq +", mSeq: "+lastSeq);
        // 包顺序半循环 mSeq ... 65535 ... seq ，这种情况只有 65535 个包 mSeq 到 seq 的距离
        // 包顺序全循环 seq ... mSeq ... 65535 ，这种情况只有 65535 个包 seq 到 mSeq 的距离
        if (seq < lastSeq) {
            lostCount += 65535 - lastSeq;
        } else {
            lostCount += seq - lastSeq - 1;
            if (decoder != null){
                decoder.onTimestamp(lostCount);
            }

        }
        if(lostCount>=Long.MAX_VALUE){
            lostCount = 0;
        }
    }

    private void dispatchPacket(byte[] data, int seq) {
        // Sequence tracking runs before the payload is sliced, so the count updates even for a
        // frame too short to hold a stamp.
        if (lastSeq != 0) {
            updateSequence(seq);
        }
        lastSeq = seq;

        // The image is everything except the last four bytes.
        byte[] frameData = ByteUtils.slice(data, 0, data.length - 4);

        // 末尾四个字节为小端序的时间戳
        byte[] stampBytes = ByteUtils.slice(data, data.length - 4, 4);
        // Bytes 0x10, 0x27, 0x00, 0x00 assemble to 0x2710, which is 10000; a top byte of 0x80 or
        // more makes the int negative.
        int stamp = ((stampBytes[0] & 0xff) | (stampBytes[1] << 8 & 0xff00)
                | (stampBytes[2] << 16 & 0xff0000)) | (stampBytes[3] << 24 & 0xff000000);
        // A previous stamp of 10000 and a current stamp of 10040 give a delay of 40, which is
        // carried with the frame into the queue.
        int delay = stamp - lastStamp;
        Logcat.d("DecoderProxy", "stamp: " + stamp + ", mSerialStamp: " + lastStamp+ ", stamp diff: " + delay);
        lastStamp = stamp;

        enqueue(new FrameEntry(frameData, delay));
    }

    /**
     * 解码一帧并返回耗时（毫秒）
     * @param data 帧数据
     * @return 解码耗时
     */
    @Override
    protected long decodeFrameTimed(byte[] data) {
        // Only decoder.onFrame is timed, so queueing and slicing time are excluded.
        long start = System.currentTimeMillis();
        if (decoder != null) {
            decoder.onFrame(data);
        }
        long end = System.currentTimeMillis();
        long elapsed = end - start;
        return elapsed;
    }

    @Override
    public void decodeFrame(byte[] data, int delay) {
        // do nothing
    }

    @Override
    public void queueFrame(byte[] data, int delay) {
        // The delay argument is passed on as the sequence number, not as a delay.
        dispatchPacket(data, delay);
    }

    @Override
    public long getDelay() {
        // Returns the lost-packet count rather than a time.
        return lostCount;
    }

}
