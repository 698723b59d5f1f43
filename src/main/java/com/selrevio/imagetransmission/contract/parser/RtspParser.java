/*
 * Receives RTP packets, reassembles frames through an RtpParser and hands each frame with a
 * rescaled timestamp to a DecoderWrapper. Until startStream runs, parse only counts packets. A
 * background watchdog thread counts packets in 3-second windows and tells the stall listener the
 * connection is broken when a window passes with none. release tears down the wrapper, the RTP
 * parser and the watchdog thread.
 */
package com.selrevio.imagetransmission.contract.parser;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.stream.Connection;
import com.selrevio.imagetransmission.config.SettingsConfig;
import com.selrevio.imagetransmission.decoder.DecodeConfig;
import com.selrevio.imagetransmission.decoder.DecoderWrapper;
import com.selrevio.imagetransmission.decoder.VideoDecoder;
import com.selrevio.imagetransmission.log.Logcat;
import remote.protocol.Message2;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Built-in RTSP protocol parser
 */
public class RtspParser extends RCDecoderParser {
    private static final String TAG = "RtspParser";

    private RtpParser rtpParser;
    private DecoderWrapper decoderWrapper;
    private Connection stallListener;
    private WatchdogThread watchdog;

    /**
     * Called by rtpParser for each complete frame; the timestamp is multiplied by 9 and then
     * divided by 10 in integer arithmetic, so 1000 becomes 900 and 15 becomes 13. Frames arriving
     * after release are dropped because decoderWrapper is null.
     */
    private RtpParser.OnFrameListener frameListener = new RtpParser.OnFrameListener() {


        @Override
        public void onFrame(byte[] frame, int timestamp) {
            //scale timestamp by 9/10
            int scaledTimestamp = timestamp * 9 / 10;
            if (decoderWrapper != null) {
                decoderWrapper.decodeFrame(frame, scaledTimestamp);
            }
        }
    };

    /**
     * Runs its own looper so the 3-second packet check is scheduled off the caller's thread;
     * packetCount is incremented by the parse caller and read and reset on the handler thread,
     * hence the atomic counter.
     */
    private static class WatchdogThread extends HandlerThread {
        private RtspParser owner;
        private Handler handler;
        private AtomicInteger packetCount;

        public WatchdogThread(String name, WeakReference<RtspParser> reference) {
            super(name);
            owner = reference.get();
            packetCount = new AtomicInteger();
        }

        void stopWatchdog() {
            if (null != handler) {
                handler.removeMessages(100);
                handler.removeMessages(101);
            }
            // After quit no more messages are handled; release nulls the watchdog field right
            // after, so parse no longer calls onPacketReceived on this cleared counter.
            quit();
            packetCount = null;
        }

        void onPacketReceived() {
            packetCount.incrementAndGet();
            // Arms the check only if none is pending, so a burst of packets schedules a single
            // check 3000 ms later instead of one per packet.
            if (!handler.hasMessages(100)) {
                handler.sendEmptyMessageDelayed(100, 3000);
            }
        }

        void onStalled() {
            if (owner != null) {
                owner.notifyStall();
            }
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // The handler is created here because the looper exists only once the thread has
            // started; the RtspParser constructor starts the thread immediately.
            handler = new WatchdogHandler(new WeakReference<>(this), getLooper());
            handler.removeMessages(101);
            handler.sendEmptyMessageDelayed(101, 3000);
        }

        void resetPacketCount() {
            packetCount.set(0);
        }

        static class WatchdogHandler extends Handler {


            WatchdogThread owner;

            WatchdogHandler(WeakReference<WatchdogThread> reference, Looper looper) {
                super(looper);
                owner = reference.get();
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 100:
                        if (owner != null) {
                            int count = owner.packetCount.get();
                            Logcat.d(TAG, "package count: " + count);
                            // Zero packets in the last window reports a stall and stops
                            // rescheduling; the next packet re-arms the check through
                            // onPacketReceived. Otherwise, e.g. 40 packets counted, the count goes
                            // back to 0 and another check runs 3000 ms later.
                            if (count == 0) {
                                owner.onStalled();
                            } else {
                                owner.resetPacketCount();
                                removeMessages(100);
                                sendEmptyMessageDelayed(100, 3000);
                            }
                        }
                        break;

                }
            }
        }
    }

    private void notifyStall() {
        if (stallListener != null) {
            stallListener.onConnectionBroken();
        }
    }

    public RtspParser(Context context) {
        super(context, false);
        watchdog = new WatchdogThread("RtspParser", new WeakReference<>(this));
        watchdog.start();
    }

    /**
     * init rtsp parser while streaming
     *
     * @param mimeType    : mime type
     * @param payloadType : payload type
     */
    public void startStream(int mimeType, int payloadType) {
        // The decoder is initialised from the stored settings before the wrapper is built on
        // mDecoder; any previous RTP parser is released and any previous wrapper stopped first, so
        // calling startStream again replaces the stream state.
        initDecoder(SettingsConfig.getDecodeType(mContext), mimeType);
        if (rtpParser != null) {
            rtpParser.release();
        }
        rtpParser = new RtpParser(mimeType, payloadType);
        Logcat.d(TAG, "RtspParser, mRtpParser: " + rtpParser + ", mime type: " + mimeType + ", payload: " + payloadType);
        rtpParser.setFrameListener(frameListener);

        if (decoderWrapper != null) {
            decoderWrapper.stopDecoding();
        }
        decoderWrapper = new DecoderWrapper(mDecoder, 2);
        Logcat.d(TAG, "RtspParser, mDecoderWrapper: " + decoderWrapper);
        decoderWrapper.setDecodeConfig(new DecodeConfig());
    }

    @Override
    public long getLossCount() {
        // Reports the wrapper's delay value as the loss figure, or 0 before startStream or after
        // release.
        return (decoderWrapper != null ? decoderWrapper.getDelay() : 0);
    }

    @Override
    public int getSeq() {
        return (decoderWrapper != null ? decoderWrapper.getLastSeq() : 0);
    }

    /**
     * set stall listener, it will be notified when no packet arrives for a while
     *
     * @param listener : stall listener
     */
    public void setStallListener(Connection listener) {
        this.stallListener = listener;
    }

    /**
     * Swaps the decoder inside the current wrapper instead of building a new one; before
     * startStream there is no wrapper and the update is ignored.
     */
    @Override
    protected void onDecoderUpdated(VideoDecoder decoder) {
        if (decoderWrapper != null) {
            decoderWrapper.setDecoder(decoder);
        }
    }

    @Override
    public Message2 parse(byte[] buffer) {
        // Each packet goes to the RTP parser, whose frame callback drives decoding, and is then
        // counted for the watchdog; the return is always null, so nothing is sent back.
        if (rtpParser != null) {
            rtpParser.parse(buffer);
        }
        if (watchdog != null) {
            watchdog.onPacketReceived();
        }
        return null;
    }


    @Override
    public void release() {
        super.release();
        if (decoderWrapper != null) {
            decoderWrapper.stopDecoding();
            decoderWrapper = null;
        }
        if (rtpParser != null) {
            rtpParser.release();
        }

        watchdog.stopWatchdog();
        watchdog = null;

        stallListener = null;
    }

}
