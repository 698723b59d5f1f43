package com.ixdenix.jni;

/**
 * Stand-in for the native RTMP pusher library (not to be had): it connects nowhere, reports
 * STATUS_FAILED on start and drops the data it is given.
 */
public class RTMPusher {
    public static final int STATUS_FAILED = -1;

    private final StatusListener listener;

    public RTMPusher(StatusListener listener) {
        this.listener = listener;
    }

    public void start(String url, int frameRate) {
        listener.onStatus(STATUS_FAILED);
    }

    public void sendH264Data(byte[] data, int offset, int length) {
    }

    public void close() {
    }

    public interface StatusListener {
        void onStatus(int status);
    }
}
