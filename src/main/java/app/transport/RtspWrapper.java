/*
 * Drives an RTSP exchange over a StreamChannel. sendRequest queues a request in a reused
 * RtspSession and records its method. Each received chunk is parsed as a text response to that
 * method until a PLAY succeeds; after that, chunks go straight to the parser as stream data. A
 * response is split with three regexes for status line, headers and header end, and a 200 is
 * dispatched to the listener callback that matches the recorded method. Chunks too short for a
 * response are held and prefixed to the next one.
 */
package app.transport;

import app.stream.RtspListener;

import android.text.TextUtils;

import com.selrevio.imagetransmission.contract.parser.RtspParser;
import com.selrevio.imagetransmission.log.Logcat;

import usb.StreamChannel;
import support.ByteUtils;
import remote.protocol.Message2;
import rtsp.RtspHead;
import rtsp.RtspRequest;
import rtsp.RtspResponse;
import rtsp.RtspSession;
import rtsp.SdpInfo;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RtspWrapper extends BaseWrapper {
    
    private static final String TAG = "RtspWrapper";
    
    private RtspListener listener;
    /**
     * Compiled once and shared by all instances; Matcher objects are created per call, so sharing
     * the patterns across threads is fine.
     */
    private static Pattern responsePattern = Pattern.compile(RtspResponse.statusLineRegex());
    private static Pattern headerPattern = Pattern.compile(RtspHead.getHeaderPattern());
    private static Pattern bodyPattern = Pattern.compile(RtspResponse.headerEndRegex());
    
    /**
     * Selects stream data over text parsing in parseMessage; set by PLAY, cleared by PAUSE and
     * TEARDOWN.
     */
    private volatile boolean streaming = false;

    /**
     * Each response is paired with the method of the latest sendRequest call, so the pairing
     * assumes one request outstanding at a time.
     */
    private volatile String lastMethod = null;

    /**
     * Set only when the joined data is still shorter than the response header length;
     * handleReceived prefixes it to the next chunk.
     */
    private byte[] pendingBytes;


    public RtspWrapper(RtspParser parser, StreamChannel sc) {
        super(parser, sc);
    }

    @Override
    public void enqueuePacket(Message2 msg) {
        super.enqueuePacket(msg);
    }

    @Override
    protected Message2 createPacket() {
        return new RtspSession();
    }

    @Override
    protected void handleReceived(byte[] buffer) {
        if (buffer == null) {
            Logcat.d(TAG, "buff = null !!! ");
            return;
        }
        
        if (pendingBytes != null) {
            buffer = ByteUtils.concat(pendingBytes, buffer);
            pendingBytes = null;
        }
        
        parseMessage(buffer);
    }
    
    private void parseMessage(byte[] data) {
        if (streaming) {
            parser.parse(data);
        } else {
            // Short data is kept whole to be joined with the next chunk; data long enough but with
            // no status line match is dropped without a callback.
            if (data.length < RtspResponse.getResponseHeaderLength()) {
                pendingBytes = data;
                return;
            }
            
            String str = new String(data, StandardCharsets.UTF_8);
            Logcat.d(TAG, "packagingData, str: " + str + ", >>>>end...");
            Matcher matcher = responsePattern.matcher(str);
            if (matcher.find()) {
                String header = matcher.group();
                RtspResponse response;
                if (header != null) {
                    response = new RtspResponse();
                    RtspResponse.parseStatusLine(response, header);
                } else {
                    if (listener != null) {
                        listener.onFailed(101, lastMethod, null);
                    }
                    return;
                }
                
                Matcher matcherHeader = headerPattern.matcher(str);
                if (matcherHeader.find()) {
                    String head = matcherHeader.group();
                    Logcat.d(TAG, "get heard: " + head);
                    RtspResponse.parseHeaders(response, head);

                    // cut the a=fmtp line out of the message
                    int fmtpIndex = str.indexOf("a=fmtp");
                    // A match at index 0 is ignored. For "...\r\na=fmtp...\r\nX", the prefix stops
                    // before the '\n' preceding a=fmtp and the rest resumes at the '\n' ending
                    // that line, giving "...\r\nX".
                    if (fmtpIndex > 0) {
                        int endIndex = str.indexOf("\r\n", fmtpIndex);
                        String substring = str.substring(0, fmtpIndex - 1);
                        if (endIndex != -1) {
                            str = substring + str.substring(endIndex + 1);
                        } else {
                            str = substring;
                        }
                    }
                    
                    // The header-end match runs on the trimmed text; headers were already parsed
                    // from the untrimmed string.
                    Matcher matcher1 = bodyPattern.matcher(str);
                    if (matcher1.find()) {
                        String bodyStr = matcher1.group(0);
                        Logcat.d(TAG, "bodyStr: " + bodyStr);
                        RtspResponse.parseSessionId(response, bodyStr);
                    }
                    // Dispatched even when no header end matched, so the session id may stay
                    // unset.
                    handleResponse(response);
                } else {
                    Logcat.d(TAG, "head not found....");
                    if (listener != null) {
                        listener.onFailed(102, lastMethod, response);
                    }
                }
            }
        }
    }

    public void setListener(RtspListener listener) {
        this.listener = listener;
    }
    
    /**
     * Nothing is reported while no request has been sent; any code other than 200 goes to onFailed
     * with the method and response.
     */
    private void handleResponse(RtspResponse response) {
        Logcat.d(TAG, "mWriteMethod: " + lastMethod);
        if (lastMethod != null) {
            int code = response.getCode();
            if (code == 200) {
                Logcat.d(TAG, "get Response: " + response);
                switch (lastMethod) {
                    case "OPTIONS":
                        if (listener != null) {
                            listener.onOptions();
                        }
                        break;
                    case "SETUP":
                        // Drops parameters after the first semicolon, e.g. "abc123;timeout=60"
                        // becomes "abc123"; without a listener the header is not even read.
                        String sessionId = "";
                        if (listener != null) {
                            sessionId = response.getHeaderValue("Session");
                            if (!TextUtils.isEmpty(sessionId)) {
                                if (sessionId.contains(";")) {
                                    String[] split = sessionId.split(";");
                                    if (split.length > 0) {
                                        sessionId = split[0];
                                    }
                                }
                            }
                            listener.onSessionId(sessionId);
                        }
                        break;
                    case "DESCRIBE":
                        if (listener != null) {
                            SdpInfo sdpInfo = RtspResponse.parseSdp(response);
                            listener.onDescribe(sdpInfo);
                        }
                        break;
                    case "PLAY":
                        if (listener != null) {
                            listener.onStarted();
                        }
                        // Keeps the session alive every 5000 ms while playing; PAUSE leaves this
                        // heartbeat running and only TEARDOWN stops it.
                        startHeartbeat(5000);
                        // From the next chunk on, data bypasses the regex parsing and goes to the
                        // parser.
                        streaming = true;
                        break;
                    case "PAUSE":
                        if (listener != null) {
                            listener.onPaused();
                        }
                        streaming = false;
                        break;
                    case "TEARDOWN":
                        if (listener != null) {
                            listener.onBeforeReconnect();
                        }
                        stopHeartbeat();
                        streaming = false;
                        break;
                }
            } else {
                if (listener != null) {
                    listener.onFailed(code, lastMethod, response);
                }
            }
        }
    }

    public void sendRequest(RtspRequest msg) {
        if (msg == null) {
            return;
        }

        // nextPacket may return a recycled packet of another type; only an RtspSession is reused.
        Message2 packet = nextPacket();
        RtspSession tp;
        if (packet instanceof RtspSession) {
            tp = (RtspSession) packet;
        } else {
            tp = new RtspSession();
        }
        
        tp.setMessage(msg);

        enqueuePacket(tp);
        lastMethod = msg.getMethod();
    }
    
    @Override
    public void release() {
        // The base release runs first so the tasks are flagged to stop before the parse state is
        // cleared.
        super.release();
        
        pendingBytes = null;
        listener = null;
        lastMethod = null;
    }
}
