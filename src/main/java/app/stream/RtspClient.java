/*
 * Plays an RTSP stream over one TCP socket, with RTP interleaved on the same connection. The
 * constructor parses the URL with Address and connects on the task executor, then builds parser,
 * stream channel and wrapper, with this object listening to both. Requests follow replies:
 * OPTIONS, then DESCRIBE on onOptions, SETUP for the track from onDescribe, and PLAY on
 * onSessionId. OPTIONS goes out only once authenticated, and message 100 repeats it each second
 * until it is answered. A break posts message 101, whose reconnect tears the session down and runs
 * a once-a-second retry loop. Surface and decode listener wait in fields while no parser exists.
 */
package app.stream;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.selrevio.imagetransmission.connection.ConnAttribute;
import com.selrevio.imagetransmission.connection.ConnectionListener;
import com.selrevio.imagetransmission.contract.parser.RtspParser;
import com.selrevio.imagetransmission.decoder.IDecodeConfigListener;
import com.selrevio.imagetransmission.log.Logcat;

import app.transport.RtspWrapper;
import usb.StreamChannel;
import support.ConnectionRegistry;
import rtsp.RtspHead;
import rtsp.RtspRequest;
import rtsp.RtspResponse;
import rtsp.SdpInfo;
import rtsp.SdpInfo.RtpMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.Executor;

public class RtspClient implements ConnectionControl, RtspListener, Connection {
    private Socket socket;

    private RtspParser rtspParser;
    private RtspWrapper rtspWrapper;
    private StreamChannel streamChannel;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Set by onSessionId and sent with PLAY and PAUSE, including the retries in onFailed.
     */
    private String sessionId;
    /**
     * Built by onFailed from a 401 reply to DESCRIBE, and added to DESCRIBE, SETUP and PLAY
     * whenever it is non-empty.
     */
    private String authorization;
    /**
     * Created lazily by getConnectionInfo and cleared by reset.
     */
    private ConnAttribute connectionInfo;
    /**
     * connectServer sets this on an executor thread while the retry loop reads it as its stop
     * condition, so it is volatile.
     */
    private volatile boolean connected = false;
    private String trackName;
    /**
     * Holds a surface while no parser exists, including the parser's own surface saved by
     * onConnectionBroken, so initSession can hand it to the next parser.
     */
    private Surface cachedSurface;
    /**
     * Kept only until a parser exists; initSession passes it on.
     */
    private IDecodeConfigListener decodeConfigListener;
    /**
     * The retry loop, created on the first reconnect and executed again on later ones.
     */
    private RtspReconnectTask keepAliveTask;
    private RtspHandler handler;
    private ConnectionListener listener;
    private Executor executor;
    private Address address;
    private WeakReference<Context> contextRef;
    /**
     * Gate for sendOptions, set by onAuthenticated or markAuthenticated and never cleared in this
     * class.
     */
    private boolean authenticated = false;

    /**
     * With an empty URL the client returns before connecting, and when Address finds no host it
     * also stays idle.
     */
    public RtspClient(Context context, String url, ConnectionListener listener) {
        contextRef = new WeakReference<>(context);
        address = new Address(url);
        executor = ConnectionRegistry.getInstance().getTaskExecutor();
        this.listener = listener;
        // Built on the constructing thread, so messages 100 and 101 and the posted authentication
        // step run on that thread's Looper.
        handler = new RtspHandler(new WeakReference<>(this));
        Logcat.d("RtspClient", "mAddress: " + address);
        if (TextUtils.isEmpty(address.getUrl())) {
            return;
        }
        if (!TextUtils.isEmpty(address.getHost())) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    connectServer(address.getHost(), address.getPort());
                }
            });
        }
    }

    /**
     * Sequence, loss and byte counters read 0 while no parser or wrapper exists, for example
     * between a reconnect and the next connect.
     */
    private int getSequence() {
        if (rtspParser != null) {
            return rtspParser.getSeq();
        }
        return 0;
    }

    private void sendPause(String sessionId) {
        RtspRequest request = new RtspRequest("PAUSE", address.getUrl());
        request.setVersion(getProtocolVersion());
        request.addHeader("Session", sessionId);
        sendRequest(request);
    }

    /**
     * Used when onAuthenticated arrives before the wrapper exists. It sets the flag after the
     * two-second delay and sends OPTIONS, which starts the message-100 repeat.
     */
    private void markAuthenticated() {
        authenticated = true;
        sendOptions();
    }

    /**
     * Runs on the connecting thread right after the socket opens. The cached surface and decode
     * listener reach the new parser before onDescribe starts its stream. The final sendOptions
     * sends nothing until authenticated is set.
     */
    private void initSession(InputStream inputStream, OutputStream outputStream) {
        rtspParser = new RtspParser(contextRef.get());
        rtspParser.setStallListener(this);
        Logcat.d("RtspClient", "mRtspParser initialized: " + rtspParser + ", mCachedSurface: " + cachedSurface);
        if (cachedSurface != null) {
            rtspParser.onSurfaceCreate(cachedSurface);
        }
        if (decodeConfigListener != null) {
            rtspParser.setDecodeConfigListener(decodeConfigListener);
        }
        streamChannel = new StreamChannel(inputStream, outputStream);
        streamChannel.setListener(this);
        rtspWrapper = new RtspWrapper(rtspParser, streamChannel);
        rtspWrapper.setListener(this);
        sendOptions();
    }

    /**
     * Uses a 5000 ms connect timeout. onConnected fires before the session objects are built.
     */
    private void connectServer(final String host, final int port) {
        Logcat.d("RtspClient", "connectServer, host: " + host + ", port: " + port);
        try {
            socket = new Socket();
            SocketAddress remoteAddress = new InetSocketAddress(host, port);
            socket.connect(remoteAddress, 5000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            connected = true;
            Logcat.d("RtspClient", "mConnectionListener: " + listener);
            if (listener != null) {
                listener.onConnected(2);
            }
            initSession(inputStream, outputStream);
        } catch (IOException e) {
            Logcat.d("RtspClient", "connectServer failed!", e);
            connected = false;
            // On failure the pending message 101 is replaced by one due in a second. If the retry
            // loop is running, reconnect only logs it.
            if (handler != null) {
                handler.removeMessages(101);
                handler.sendEmptyMessageDelayed(101, 1000);
            }
            if (listener != null) {
                listener.onDisconnected(2);
            }
        }
    }

    private long getLossCount() {
        if (rtspParser != null) {
            return rtspParser.getLossCount();
        }
        return 0;
    }

    /**
     * Each send schedules message 100, which calls back here a second later, so OPTIONS repeats
     * until onOptions removes the pending message. A handler dropped by reset is created again
     * here.
     */
    private void sendOptions() {
        Logcat.d("RtspClient", "sendOperation, mAuthenticated: " + authenticated);
        if (authenticated) {
            RtspRequest request = new RtspRequest("OPTIONS", address.getUrl());
            request.setVersion(getProtocolVersion());
            sendRequest(request);
            if (handler == null) {
                handler = new RtspHandler(new WeakReference<>(this));
            }
            handler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    private void sendTeardown() {
        RtspRequest request = new RtspRequest("TEARDOWN", address.getUrl());
        request.setVersion(getProtocolVersion());
        sendRequest(request);
    }

    /**
     * Range "0-" asks for the stream from its start with no end.
     */
    private void sendPlay(String sessionId) {
        RtspRequest request = new RtspRequest("PLAY", address.getUrl());
        request.setVersion(getProtocolVersion());
        request.addHeader("Session", sessionId);
        request.addHeader("Range", "0-");
        request.addHeader("User-Agent", "Sampleplay rtsp player 1.0");
        if (!TextUtils.isEmpty(authorization)) {
            request.addHeader("Authorization", authorization);
        }
        sendRequest(request);
    }

    private void sendSetup(String trackInfo) {
        Logcat.d("RtspClient", "trackInfo:" + trackInfo);
        trackName = trackName = trackInfo.contains(address.getUrl()) ? (trackInfo.length() > address.getUrl().length() ? trackInfo.substring(address.getUrl().length() + 1) : "") : trackInfo;
        RtspRequest request = new RtspRequest("SETUP", (address.getUrl() + File.separator + trackName).trim());
        request.setVersion(getProtocolVersion());
        request.addHeader("User-Agent", "Sampleplay rtsp player 1.0");
        // Asks for RTP and RTCP interleaved on this TCP connection as channels 0 and 1.
        request.addHeader("Transport", "RTP/AVP/TCP;unicast;interleaved=0-1");
        if (!TextUtils.isEmpty(authorization)) {
            request.addHeader("Authorization", authorization);
        }
        sendRequest(request);
    }

    /**
     * Runs on the handler's Looper thread from message 101, and the 50 ms sleep blocks that
     * thread. PAUSE and TEARDOWN go out over the old connection before the parser, channel,
     * wrapper and socket are released. A call made while the loop is running is only logged.
     */
    private void reconnect() {
        if (keepAliveTask == null) {
            sendPause(sessionId);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendTeardown();
            releaseResources();
            closeSocket();
            keepAliveTask = new RtspReconnectTask();
            executor.execute(keepAliveTask);
        } else {
            if (!keepAliveTask.isRunning()) {
                sendPause(sessionId);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendTeardown();
                releaseResources();
                closeSocket();
                executor.execute(keepAliveTask);
            } else {                        
                Logcat.d("RtspClient", "reconnect mechanism is running, ignore!");
            }
        }
    }

    private long getPacketCount() {
        if (rtspWrapper != null) {
            return rtspWrapper.takeReceivedByteCount();
        }
        return 0;
    }

    /**
     * Closes the channel, then releases the parser, then the wrapper, nulling each. Afterwards
     * sendRequest does nothing and the counters read zero.
     */
    private void releaseResources() {
        if (streamChannel != null) {
            streamChannel.close();
            streamChannel = null;
        }
        if (rtspParser != null) {
            rtspParser.release();
            rtspParser = null;
        }
        if (rtspWrapper != null) {
            rtspWrapper.release();
            rtspWrapper = null;
        }
    }

    private String getProtocolVersion() {
        return "RTSP/1.0";
    }

    /**
     * Drops the request when no wrapper exists, such as after reset or before the first connect.
     */
    private void sendRequest(RtspRequest request) {
        Logcat.d("RtspClient", "sendRequest sendRequest: " + request);
        if (rtspWrapper != null) {
            rtspWrapper.sendRequest(request);
        }
    }

    /**
     * Accept application/sdp asks for the session description that onDescribe receives.
     */
    private void sendDescribe() {
        RtspRequest request = new RtspRequest("DESCRIBE", address.getUrl());
        request.setVersion(getProtocolVersion());
        Logcat.d("RtspClient", "sendDescribe, mAuthorization set: " + !TextUtils.isEmpty(authorization));
        if (!TextUtils.isEmpty(authorization)) {
            request.addHeader("Authorization", authorization);
        }
        request.addHeader("User-Agent", "Sampleplay rtsp player 1.0");
        request.addHeader("Accept", "application/sdp");
        sendRequest(request);
    }

    /**
     * Closes input, then output, then the socket. An IOException from one close skips the rest.
     */
    private void closeSocket() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the parser's surface before reconnect releases the parser, so initSession can give it
     * to the next one. The pending message 101 is replaced by one due a second later.
     */
    @Override
    public void onConnectionBroken() {
        Logcat.d("RtspClient", "onConnectionBroken, mCachedSurface: " + cachedSurface);
        if (cachedSurface == null) {
            cachedSurface = rtspParser.getSurface();
            Logcat.d("RtspClient", "onConnectionBroken, get surface from Rtsp parser: " + cachedSurface);
        }
        connected = false;
        if (listener != null) {
            listener.onDisconnected(2);
        }
        if (handler != null) {
            handler.removeMessages(101);
            handler.sendEmptyMessageDelayed(101, 1000);
        }
    }

    /**
     * The rtpmap's MIME sets the parser's decode type and payload type before SETUP; a missing
     * rtpmap falls back to type 1 and the default payload type. With no SDP at all, the session is
     * torn down and restarted from OPTIONS.
     */
    @Override
    public void onDescribe(SdpInfo sdpInfo) {
        Logcat.d("RtspClient", "onDescribe, sdpInfo: " + sdpInfo);
        if (sdpInfo != null) {
            RtpMap rtpMap = sdpInfo.getRtpMap();
            // decode type 2 is H265, 1 is H264
            if (rtpMap != null) {
                if ("H265".equals(rtpMap.getMime())) {
                    rtspParser.startStream(2, rtpMap.getPayloadType());
                } else {
                    rtspParser.startStream(1, rtpMap.getPayloadType());
                }
            } else {
                Logcat.w("RtspClient", "not found decode mime, use default");
                rtspParser.startStream(1, RtpMap.DEFAULT_PAYLOAD_TYPE);
            }
            String trackInfo = TextUtils.isEmpty(sdpInfo.getVideoTrack()) ? "" : sdpInfo.getVideoTrack();
            sendSetup(trackInfo);
        } else {
            sendTeardown();
            sendOptions();
        }
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onStarted() {
    }

    /**
     * Keeps the id for later PAUSE and PLAY retries, and sends PLAY at once.
     */
    @Override
    public void onSessionId(String sessionId) {
        Logcat.d("RtspClient", "sessionId: " + sessionId);
        this.sessionId = sessionId;
        sendPlay(sessionId);
    }

    /**
     * Full shutdown: PAUSE and TEARDOWN go out while the wrapper still exists, then everything is
     * released and the loop cancelled. Every pending message and posted runnable is removed. The
     * session id, the authenticated flag and the cached surface are left as they are.
     */
    @Override
    public void reset() {
        sendPause(sessionId);
        sendTeardown();
        if (streamChannel != null) {
            streamChannel.close();
            streamChannel = null;
        }
        releaseResources();
        closeSocket();
        if (keepAliveTask != null) {
            keepAliveTask.cancel();
            keepAliveTask = null;
        }
        if (handler != null) {
            Logcat.d("RtspClient", "has do reconnection message ? " + handler.hasMessages(101));
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        connected = false;
        connectionInfo = null;
        decodeConfigListener = null;
    }

    @Override
    public String getFileName() {
        if (address != null) {
            return address.getFileName();
        }
        return "";
    }

    /**
     * Falls back to the cached surface while no parser exists.
     */
    @Override
    public Surface getSurface() {
        if (rtspParser != null) {
            return rtspParser.getSurface();
        }
        return cachedSurface;
    }

    @Override
    public void setDecodeType(int decodeType) {
        if (rtspParser != null) {
            rtspParser.onDecodeTypeChanged(decodeType);
        } else {
            Logcat.e("RtspClient", "parser is null!!!");
        }
    }

    /**
     * Reports true while no parser exists.
     */
    @Override
    public boolean isSurfaceAvailable() {
        if (rtspParser != null) {
            return rtspParser.isSurfaceAvailable();
        }
        return true;
    }

    @Override
    public void setDecodeConfigListener(IDecodeConfigListener decodeConfigListener) {
        if (rtspParser != null) {
            rtspParser.setDecodeConfigListener(decodeConfigListener);
        } else {
            this.decodeConfigListener = decodeConfigListener;
        }
    }

    @Override
    public void onSurfaceCreate(Surface surface) {
        Logcat.d("RtspClient", "onSurfaceCreate," + "surface: " + surface + ", mRtspParser: " + rtspParser + ", this: " + this);
        if (rtspParser != null) {
            rtspParser.onSurfaceCreate(surface);
        } else {
            cachedSurface = surface;
        }
    }

    /**
     * cachedSurface is cleared in both cases, so initSession will not pass a destroyed surface
     * from the cache.
     */
    @Override
    public void onSurfaceDestroy(Surface surface) {
        Logcat.d("RtspClient", "onSurfaceDestroy, surface: " + surface);
        if (rtspParser != null) {
            rtspParser.onSurfaceDestroy(surface);
        }
        cachedSurface = null;
    }

    /**
     * Built once with the file name. The byte, loss and sequence counters are refreshed on every
     * call and read zero while no parser or wrapper exists.
     */
    @Override
    public ConnAttribute getConnectionInfo() {
        if (connectionInfo == null) {
            connectionInfo = new ConnAttribute(2);
            connectionInfo.setName(address.getFileName());
        }
        connectionInfo.setByteCount(getPacketCount());
        connectionInfo.setLossCount(getLossCount());
        connectionInfo.setSeq(getSequence());
        return connectionInfo;
    }

    @Override
    public void onBeforeReconnect() {
    }

    /**
     * An answered OPTIONS removes the pending repeat and moves on to DESCRIBE.
     */
    @Override
    public void onOptions() {
        Logcat.d("RtspClient", "onOptions..");
        handler.removeMessages(100);
        sendDescribe();
    }

    /**
     * A failed PLAY, PAUSE, DESCRIBE or TEARDOWN is resent. OPTIONS and SETUP restart from
     * OPTIONS, and other methods are ignored.
     */
    @Override
    public void onFailed(int statusCode, String method, RtspResponse response) {
        Logcat.d("RtspClient", "onFailed, code: " + statusCode + ", method: " + method + ", response: " + response);
        switch (method) {
            case "PLAY":
                if (sessionId != null) {
                    sendPlay(sessionId);
                }
                break;
            case "PAUSE":
                if (sessionId != null) {
                    sendPause(sessionId);
                }
                break;
            case "DESCRIBE":
                // answer the server's authenticate challenge before describing again
                if (statusCode == 401 && response != null) {
                    // Takes the first header whose name contains "Authenticate" and appends
                    // username, uri and response fields to its value. DESCRIBE is resent whether
                    // or not such a header was found.
                    List<RtspHead.HeadNode> list = response.getHead().getNodes();
                    Logcat.d("RtspClient", "list: " + list);
                    for (RtspHead.HeadNode node : list) {
                        if (node.getName().contains("Authenticate")) {
                            authorization = node.getValue() + ", username=\"\"";
                            authorization += ", uri=\"" + address.getUrl() + "\"";
                            authorization += ", response=\"DIGEST_RESPONSE_PLACEHOLDER\"";
                            Logcat.d("RtspClient", "mAuthorization set: " + !TextUtils.isEmpty(authorization));
                            break;
                        }
                    }
                }
                sendDescribe();
                break;
            case "OPTIONS":
            case "SETUP":
                sendOptions();
                break;
            case "TEARDOWN":
                sendTeardown();
                break;
            default:
                break;
        }
    }

    /**
     * With a wrapper the flag is set now and OPTIONS starts two seconds later through message 100.
     * Without one, markAuthenticated runs after the same delay and sets the flag then.
     */
    @Override
    public void onAuthenticated() {
        Logcat.d("RtspClient", "onAuthenticated, mRtspWrapper: " + rtspWrapper);
        if (rtspWrapper != null) {
            authenticated = true;
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 2000);
        } else {
            handler.postDelayed(() -> markAuthenticated(), 2000);
        }
    }

    /**
     * Resolves the weak reference once and calls into that client on the Looper of the thread that
     * built the handler.
     */
    private static class RtspHandler extends Handler {
        private RtspClient client;

        RtspHandler(WeakReference<RtspClient> clientRef) {
            client = clientRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 100: keep-alive OPTIONS, 101: reconnect
            switch (msg.what) {
                case 100:
                    if (client != null) {
                        client.sendOptions();
                    }
                    break;
                case 101:
                    if (client != null) {
                        client.reconnect();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reused across reconnects. running is true while run loops, and reconnect reads it to ignore
     * overlapping calls.
     */
    private class RtspReconnectTask implements Runnable {
        private volatile boolean running;
        private volatile Thread runner;

        /**
         * Clearing running first ends the loop at its next check, even if the sleep's catch has
         * already cleared the interrupt flag.
         */
        void cancel() {
            running = false;
            // Interrupts the loop's thread, if it runs, so a wait between attempts ends at once.
            Thread loop = runner;
            if (loop != null) loop.interrupt();
        }

        boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            running = true;
            runner = Thread.currentThread();
            // Each pass makes one connect and then waits one second. A successful connect sets
            // connected and the loop exits after the wait. Failed connects also post message 101,
            // which reconnect ignores while this loop runs.
            while (!Thread.currentThread().isInterrupted() && !connected && running) {
                running = true;
                connectServer(address.getHost(), address.getPort());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            runner = null;
            running = false;
        }
    }
}
