package com.qx.wz.sdk.rtcm;

/**
 * Interface definition for a callback to be invoked when rtcm changed.
 */
public interface WzRtcmListener {
    /**
     * Called when rtcm data changed.
     *
     * @param rtcmSnippet rtcm data
     */
    void onRtcmDatachanged(RtcmSnippet rtcmSnippet);

    /**
     * 状态变更的回调方法.
     *
     * @param status  Ntrip状态码
     * @param message Ntrip状态信息
     */
    void onStatusChanaged(int status, String message);
}
