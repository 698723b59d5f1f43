package app.stream;

/**
 * Addresses of a wireless link: the RTSP stream URLs, the RC's and the camera's host:port.
 */
public class WirelessParam {
    private String videoUrl;
    private String secondVideoUrl;
    private String remoteAddress;
    private String cameraAddress;

    /**
     * Returns what setVideoUrl stored; null until it is called.
     */
    public String getRtspUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * The second stream's URL, given to the manager as its "rcUrl".
     */
    public String getSecondRtspUrl() {
        return secondVideoUrl;
    }

    /**
     * Feeds getSecondRtspUrl, not getRcUrl.
     */
    public void setRcUrl(String rcUrl) {
        this.secondVideoUrl = rcUrl;
    }

    /**
     * The RC's host:port, given to the manager as its remote address.
     */
    public String getRcUrl() {
        return remoteAddress;
    }

    /**
     * Feeds getRcUrl.
     */
    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    /**
     * The camera's host:port, given to the manager as its "rtspAddress".
     */
    public String getCameraUrl() {
        return cameraAddress;
    }

    /**
     * Feeds getCameraUrl, not getRtspUrl.
     */
    public void setRtspAddress(String rtspAddress) {
        this.cameraAddress = rtspAddress;
    }
}
