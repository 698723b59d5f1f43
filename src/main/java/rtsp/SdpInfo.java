/*
 * Holds what RtspResponse.parseSdp extracts from an SDP body: the video and audio control track
 * values and the video rtpmap entry. Any field the parser did not find stays null.
 */
package rtsp;

public class SdpInfo {
    private String sessionId;
    /** 视频轨道 */
    private String videoTrack;

    /** 音频轨道 */
    private String audioTrack;

    private RtpMap rtpMap;

    public RtpMap getRtpMap() {
        return rtpMap;
    }

    public static class SdpAttribute {
        protected String fieldName;
    }
    /**
     * One rtpmap attribute split into payload type, encoding name and clock rate; the constructor
     * tags it with the field name rtpmap.
     */
    public static class RtpMap extends SdpAttribute {
        /**
         * Stays in effect until setPayloadType is called, just as the sample rate stays 0 and the
         * mime stays null until they are set.
         */
        public static int DEFAULT_PAYLOAD_TYPE = 96;
        private int payloadType = DEFAULT_PAYLOAD_TYPE;
        private String mime;
        private long sampleRate;

        public RtpMap() {
            fieldName = "rtpmap";
        }

        public String getMime() {
            return mime;
        }

        public void setSampleRate(long sampleRate) {
            this.sampleRate = sampleRate;
        }

        public void setPayloadType(int payloadType) {
            this.payloadType = payloadType;
        }

        public void setMime(String mime) {
            this.mime = mime;
        }

        @Override
        public String toString() {
            return "RtpMap{" +
                    "mFieldName='" + fieldName + '\'' +
                    ", mPayloadType=" + payloadType +
                    ", mMime='" + mime + '\'' +
                    ", mSampleRate=" + sampleRate +
                    '}';
        }

        public int getPayloadType() {
            return payloadType;
        }
    }

    public void setAudioTrack(String audioTrack) {
        this.audioTrack = audioTrack;
    }

    public void setRtpMap(RtpMap map) {
        rtpMap = map;
    }


    public String getVideoTrack() {
        return videoTrack;
    }

    public void setVideoTrack(String videoTrack) {
        this.videoTrack = videoTrack;
    }

    @Override
    public String toString() {
        return "SDPInfo{" +
                "mSessionId='" + sessionId + '\'' +
                ", mVideoTrack='" + videoTrack + '\'' +
                ", mAudioTrack='" + audioTrack + '\'' +
                ", mRtpMap='" + rtpMap + '\'' +
                '}';
    }
}
