/*
 * Models an RTSP reply and provides static helpers that fill it in piece by piece: the status
 * line, the header lines, and the body text stored as sessionId. parseSdp runs regexes over that
 * body. It first takes the media block, which runs from the first m= line through its run of a=
 * lines. It then searches only inside that block for the video and audio sections and their
 * control and rtpmap attributes. The patterns are compiled once in the static initializer, and
 * anything missing is logged and leaves the matching SdpInfo field unset.
 */
package rtsp;

import android.text.TextUtils;

import com.selrevio.imagetransmission.log.Logcat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RtspResponse extends RtspMessage {
    private static Pattern videoPattern;
    private static Pattern mediaPattern;
    private static Pattern audioPattern;
    static {
        Pattern.compile(sessionSdpRegex());
        mediaPattern = Pattern.compile(mediaSdpRegex());
        videoPattern = Pattern.compile(videoSdpRegex());
        audioPattern = Pattern.compile(audioSdpRegex());
    }
    private static String audioSdpRegex() {
        return "m=audio.+\r\n(.+\r\n)+a=.+\r\n";
    }
    private static String videoSdpRegex() {
        // The [^m] class stops the match before the next line that starts with m, so it covers
        // only the video section; the audio pattern has no such limit.
        return "m=video.+\r\n([^m].+\r\n)*a=.+\r\n";
    }

    public static SdpInfo parseSdp(RtspResponse response) {
        // Returns null when there is no body text; otherwise it always returns an SdpInfo,
        // possibly with every field unset.
        if (response == null || TextUtils.isEmpty(response.getSessionId())) {
            return null;
        }

        String responseContent = response.getSessionId();
        SdpInfo info = new SdpInfo();
        // find media info
        Matcher mediaMatcher = mediaPattern.matcher(responseContent);
        if (mediaMatcher.find()) {
            String mediaInfoStr = mediaMatcher.group();
            Logcat.d("RtspResponse", "mediaInfo: " + mediaInfoStr);
            Matcher videoMatcher = videoPattern.matcher(mediaInfoStr);
            if (videoMatcher.find()) {
                String videoInfoStr = videoMatcher.group();
                Logcat.d("RtspResponse", "videoInfoStr: " + videoInfoStr);
                // find a=control
                int start = videoInfoStr.indexOf("a=control:");
                Logcat.d("RtspResponse", "controlIndex: " + start);
                if (start != -1) {
                    // The value ends before the line separator. Like the rtpmap value below, it is
                    // trimmed.
                    int end = videoInfoStr.indexOf(System.lineSeparator(), start);
                    String videoTrack = videoInfoStr.substring(start + "a=control:".length(), end).trim();
                    Logcat.d("RtspResponse", "videoTrack: " + videoTrack);
                    info.setVideoTrack(videoTrack);
                } else {
                    Logcat.d("RtspResponse", "a=control: not found in audio info");
                }

                // find a=rtpmap
                int mapStart = videoInfoStr.indexOf("a=rtpmap:");
                if (mapStart != -1) {
                    mapStart += "a=rtpmap:".length();
                    int mapEnd = videoInfoStr.indexOf(System.lineSeparator(), mapStart);
                    String rtpMap = videoInfoStr.substring(mapStart, mapEnd).trim();
                    Logcat.d("RtspResponse", "rtpMap: " + rtpMap);
                    if (!TextUtils.isEmpty(rtpMap)) {
                        String[] rtpSegments = rtpMap.split(" ");
                        int segmentLen = rtpSegments.length;
                        SdpInfo.RtpMap rtp = new SdpInfo.RtpMap();
                        if (segmentLen > 0) {
                            rtp.setPayloadType(Integer.parseInt(rtpSegments[0]));
                        }
                        if (segmentLen > 1) {
                            String[] mimeAndSampleArray = rtpSegments[1].split("/");
                            int secondSegmentLen = mimeAndSampleArray.length;
                            if (secondSegmentLen > 0) {
                                rtp.setMime(mimeAndSampleArray[0]);
                            }
                            if (secondSegmentLen > 1) {
                                rtp.setSampleRate(Long.parseLong(mimeAndSampleArray[1]));
                            }
                        }

                        info.setRtpMap(rtp);
                    }
                }
            } else {
                Logcat.d("RtspResponse", "video info not found!!!");
            }

            // find audio info
            Matcher audioMatcher = audioPattern.matcher(mediaInfoStr);
            if (audioMatcher.find()) {
                String audioInfoStr = audioMatcher.group();
                // The audio section is searched in the media block independently of the video
                // result, so a reply with audio only still yields an audio track.
                int start = audioInfoStr.indexOf("a=control:");
                if (start != -1) {
                    int end = audioInfoStr.indexOf(System.lineSeparator(), start);
                    String audioTrack = audioInfoStr.substring(start + "a=control:".length(), end).trim();
                    Logcat.d("RtspResponse", "audioTrack: " + audioTrack);
                    info.setAudioTrack(audioTrack);
                } else {
                    Logcat.d("RtspResponse", "a=control: not found in audio info");
                }
            } else {
                Logcat.d("RtspResponse", "audio info not found!!!");
            }
        } else {
            Logcat.d("RtspResponse", "media info not found!!!");
        }

        Logcat.d("RtspResponse", "parsed sdpInfo: " + info);
        return info;
    }
    private static String sessionSdpRegex() {
        return "(o=.+)";
    }
    private int code;
    private String phrase;

    /**
     * Group 1 captures the numeric status code, such as 200 in RTSP/1.0 200 OK.
     */
    public static String statusLineRegex() {
        return "RTSP/\\d.\\d (\\d+) .+";
    }
    /**
     * Splits on single spaces, so RTSP/1.0 404 Not Found sets version RTSP/1.0, code 404 and
     * phrase Not, because only the third word is kept. A non-numeric code throws
     * NumberFormatException.
     */
    public static void parseStatusLine(RtspResponse response, String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }

        String[] segments = line.split(" ");
        int segmentLen = segments.length;
        if (segmentLen > 0) {
            if (response == null) {
                response = new RtspResponse();
            }
            response.setVersion(segments[0]);
        }

        if (segmentLen > 1) {
            response.setCode(Integer.parseInt(segments[1]));
        }

        if (segmentLen > 2) {
            response.setPhrase(segments[2]);
        }
    }
    public static void parseSessionId(RtspResponse response, String field) {
        if (TextUtils.isEmpty(field)) {
            return;
        }
        response.setSessionId(field);
    }

    /**
     * Each line is split at ': ' and only the first two pieces are used. Lines without that
     * separator, such as the status line, are skipped, and a value that contains ': ' keeps only
     * the text before it.
     */
    public static void parseHeaders(RtspResponse response, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        String[] headers = text.split(System.lineSeparator());
        for (String header: headers) {
            String[] parts = header.split(": ");
            if (parts.length > 1) {
                response.addHeader(parts[0], parts[1].trim());
            }
        }
    }
    /**
     * Matches the blank line that ends the headers together with the non-empty CRLF lines after
     * it, which is the body.
     */
    public static String headerEndRegex() {
        return "\r\n\r\n(.+\r\n)+";
    }

    /**
     * Byte count, in the default charset, of a fixed sample status line plus RtspHead's sample
     * CSeq header.
     */
    public static int getResponseHeaderLength() {
        int length = "RTSP/1.0 200 OK\\r\\n".getBytes().length;
        return length + RtspHead.getCseqHeaderLength();
    }
    public static String mediaSdpRegex() {
        // (a=.+\r\n)+在这里表示有多个a子项
        return "m=.+\r\n(.+\r\n)*(a=.+\r\n)+";
    }
    public void setCode(int code) {
        this.code = code;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }
    @Override
    public byte[] toBytes() {
        // Uses the platform default charset, unlike RtspRequest, which encodes as UTF-8.
        return this.serialize().getBytes();
    }
    /**
     * Writes version, code and phrase as the status line, then the headers and the blank line that
     * ends them; the body text is not included.
     */
    protected String serialize() {
        return version + " " + code + " " + phrase + "\r\n" + head.serialize() + "\r\n";
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        return "RtspResponse{" +
                "mCode=" + code +
                ", mPhrase='" + phrase + '\'' +
                ", mRtspHead=" + head +
                ", mVersion='" + version + '\'' +
                '}';
    }
}
