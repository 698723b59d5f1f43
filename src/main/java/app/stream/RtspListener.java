/*
 * Callbacks an RTSP session reports: the OPTIONS reply, failed requests with status and method,
 * SDP, session id and state changes.
 */
package app.stream;

import rtsp.RtspResponse;
import rtsp.SdpInfo;

public interface RtspListener {
    void onBeforeReconnect();

    void onOptions();

    void onFailed(int statusCode, String method, RtspResponse rtspResponse);

    void onDescribe(SdpInfo sdpInfo);

    void onStarted();

    void onPaused();

    void onSessionId(String sessionId);
}
