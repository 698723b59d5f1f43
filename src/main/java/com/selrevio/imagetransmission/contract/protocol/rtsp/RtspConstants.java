/*
 * Holds fixed endpoint strings and timing and index constants used for the RTSP video streams and
 * the camera and remote-controller connections. Stream URLs carry a scheme, host, port and path,
 * while the camera and controller entries are bare host:port strings with no scheme.
 */
package com.selrevio.imagetransmission.contract.protocol.rtsp;

/**
 * @Description RTSP 相关常量
 */
public class RtspConstants {

    // 默认视频云台数据流地址
    public static final String DEFAULT_RTSP_VIDEO_URL1 = "rtsp://192.168.144.25:8554/main.264";
    /**
     * Same host and port as the first stream URL, with a different stream path.
     */
    public static final String DEFAULT_RTSP_VIDEO_URL2 = "rtsp://192.168.144.25:8554/second.264";

    // 默认吊舱、遥控器使用的 ip
    public static final String DEFAULT_CAMERA_URL = "192.168.144.25:37256";
    /**
     * Host:port pairs for the controller; the AP-mode entries below share one host and differ only
     * in port.
     */
    public static final String DEFAULT_RC_URL = "192.168.144.12:5864";
    // USB 摄像头和遥控器的 ap 模式 ip
    public static final String AP_USB_CAMERA_URL = "192.168.42.1:37256";
    public static final String AP_USB_RC_URL = "192.168.42.1:5864";
    public static final String AP_USB_RC_HOST = "192.168.42.1";
    public static final String VICE_RC_URL = "192.168.144.13:5864";

    // URL 校验正则
    public static final String URL_REGEX = "rtsp://(\\S+.)+(:\\d+)*/.+";

    /**
     * Version token in the form that RTSP request and response lines carry.
     */
    public static final String RTSP_VERSION = "RTSP/1.0";

    /**
     * Both reconnect values are 1000; no unit is stated here, so check the caller before changing
     * either one.
     */
    public static final int RECONNECT_INTERVAL = 1000;
    public static final int RECONNECT_DELAY = 1000;

    /**
     * Camera indices start at 1, not 0.
     */
    public static final int CAMERA_INDEX_FIRST = 1;
    public static final int CAMERA_INDEX_SECOND = 2;

    /**
     * Further stream paths on the same host and port as the first two URLs.
     */
    public static final String DEFAULT_RTSP_VIDEO_URL3 = "rtsp://192.168.144.25:8554/profile0";
    public static final String DEFAULT_RTSP_VIDEO_URL4 = "rtsp://192.168.144.25:8554/profile1";
    public static final String DEFAULT_RTSP_VIDEO_URL5 = "rtsp://192.168.144.25:8554/ch01.264";

}
