/*
 * Wraps an RtpDepacketizer: the constructor creates it with a mode and payload type, parse feeds
 * it byte arrays, and reassembled frames come back through an OnFrameListener set on it. release
 * passes straight through to it.
 */
package com.selrevio.imagetransmission.contract.parser;

import com.selrevio.imagetransmission.log.Logcat;

import nativelib.RtpDepacketizer;
import rtsp.SdpInfo;

/**
 * describe Rtp parser
 */
public class RtpParser {
    private static final String TAG = "NativeRtpParser";

    public RtpParser() {
        // Defaults to mode 1 and the default payload type from SdpInfo.RtpMap.
        this(1, SdpInfo.RtpMap.DEFAULT_PAYLOAD_TYPE);
    }

    public RtpParser(int mode, int payloadType) {
        nativeSetup(mode, payloadType);
        Logcat.d(TAG, "mNativeObj: " + mNativeObj);
    }

    public void parse(byte[] data) {
        // A null array is ignored; otherwise the whole array is parsed, and the depacketizer's
        // return value is discarded.
        if (data == null) return;
        nativeParser(data, data.length);
    }

    public void release() {
        nativeRelease();
    }

    public void setFrameListener(OnFrameListener listener) {
        // A null listener is ignored, leaving any earlier one in place.
        if (listener != null) nativeSetFrameListener(listener);
    }

    long mNativeObj;

    // The native library is not to be had: these run its stand-in in stubs/.
    private RtpDepacketizer depacketizer;

    private void nativeSetup(int mode, int payloadType) { depacketizer = new RtpDepacketizer(mode, payloadType); }

    private int nativeParser(byte[] data, int count) { return depacketizer.parse(data, count); }

    private void nativeRelease() { depacketizer.release(); }

    private void nativeSetFrameListener(OnFrameListener listener) { depacketizer.setFrameListener(listener); }

    public interface OnFrameListener {
        void onFrame(byte[] data, int count);
    }
}
