package standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Stand-in for the drone's camera and its radio link (a device), on loopback addresses that copy
 * the camera network: NETWORK.25:8554 and NETWORK.26:8554 answer RTSP (OPTIONS, DESCRIBE with an
 * SDP, SETUP, PLAY, PAUSE, TEARDOWN) and then send, interleaved on the RTSP connection, RTP
 * packets of a small H.264 stream built here (160x120, 25 frames a second, a square moving over
 * the picture); NETWORK.12:5864 is the RC, which answers the link query and reports the 5.8G link
 * with its signal level; NETWORK.25:37256 is the camera's control port, which answers the
 * status query with the recording status; NETWORK.25:8080 is the Galbedex camera's HTTP side:
 * GET /live.h264 streams the same H.264 (Annex B, 25 frames a second), GET /camera?index=N selects
 * camera N and GET /light toggles the light, each command recorded. Point the app at it with
 * SettingsConfig.setCameraNetwork(context, "127.0.0").
 */
public class CameraStandIn {
    public static final int WIDTH = 160;
    public static final int HEIGHT = 120;
    public static final int FRAMES = 25;
    private static final int PAYLOAD_TYPE = 96;

    private final String network;
    private final List<byte[]> frames = encodeStream();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    private final List<String> rtspRequests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Integer> rcCommands = Collections.synchronizedList(new ArrayList<Integer>());
    private volatile int signal = 80;
    private volatile int recordStatus = 0;
    private volatile int framesSent;
    private final List<String> httpCommands = Collections.synchronizedList(new ArrayList<String>());
    private volatile int camera;
    private volatile boolean light;

    public CameraStandIn(String network) {
        this.network = network;
    }

    public synchronized void start() throws IOException {
        serve(network + ".25", 8554, 0);
        serve(network + ".26", 8554, 0);
        serve(network + ".12", 5864, 1);
        serve(network + ".25", 37256, 2);
        serve(network + ".25", 8080, 3);
    }

    /** The path of each command request on the HTTP side, in order. */
    public List<String> getHttpCommands() {
        return new ArrayList<>(httpCommands);
    }

    /** The camera selected on the HTTP side: 0 the front one (at the start), 1 the attached one. */
    public int getCamera() {
        return camera;
    }

    public boolean isLightOn() {
        return light;
    }

    /**
     * The camera goes away: listening stops and every connection is closed.
     */
    public synchronized void stop() {
        for (ServerSocket server : servers) close(server);
        servers.clear();
        synchronized (clients) {
            for (Socket socket : clients) close(socket);
            clients.clear();
        }
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    public int getFramesSent() {
        return framesSent;
    }

    /** "METHOD uri" of each RTSP request, in order. */
    public List<String> getRtspRequests() {
        return new ArrayList<>(rtspRequests);
    }

    /** The command code of each packet the RC or the camera port received. */
    public List<Integer> getRcCommands() {
        return new ArrayList<>(rcCommands);
    }

    /** The encoded stream, one Annex-B access unit per frame; the first is the key frame. */
    public List<byte[]> getFrames() {
        return frames;
    }

    private void serve(String host, int port, final int kind) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        servers.add(server);
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    clients.add(socket);
                    daemon(() -> {
                        try {
                            if (kind == 0) rtsp(socket); else if (kind == 3) http(socket); else rc(socket, kind == 1);
                        } catch (IOException | InterruptedException ignored) {
                        } finally {
                            close(socket);
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private void rtsp(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        Thread streamer = null;
        while (true) {
            int first = in.read();
            if (first < 0) break;
            if (first == '$') {
                byte[] header = new byte[3];
                new DataInputStream(in).readFully(header);
                new DataInputStream(in).readFully(new byte[((header[1] & 0xFF) << 8) | (header[2] & 0xFF)]);
                continue;
            }
            String request = (char) first + readHead(in);
            String[] line = request.split("\r\n")[0].split(" ");
            String method = line[0];
            rtspRequests.add(method + " " + (line.length > 1 ? line[1] : ""));
            String cseq = header(request, "CSeq");
            StringBuilder reply = new StringBuilder("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n");
            String body = "";
            // Each listed method gets 200 whatever the session state. RTSP has 455 for a method
            // not valid in the state, such as PLAY before SETUP.
            switch (method) {
                case "OPTIONS":
                    reply.append("Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN\r\n");
                    break;
                case "DESCRIBE":
                    body = "v=0\r\no=- 0 0 IN IP4 " + socket.getLocalAddress().getHostAddress() + "\r\ns=camera\r\nt=0 0\r\n"
                            + "m=video 0 RTP/AVP " + PAYLOAD_TYPE + "\r\na=rtpmap:" + PAYLOAD_TYPE + " H264/90000\r\n"
                            + "a=control:trackID=0\r\n";
                    reply.append("Content-Type: application/sdp\r\nContent-Length: ").append(body.length()).append("\r\n");
                    break;
                case "SETUP":
                    // This always answers TCP interleaved channels 0-1, whatever Transport the
                    // client asked for. An RTSP server picks from the transports the client
                    // offered.
                    reply.append("Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\nSession: 6B8B4567;timeout=60\r\n");
                    break;
                case "PLAY":
                case "PAUSE":
                case "TEARDOWN":
                    reply.append("Session: 6B8B4567\r\n");
                    break;
                default:
                    reply = new StringBuilder("RTSP/1.0 501 Not Implemented\r\nCSeq: " + cseq + "\r\n");
            }
            write(out, (reply + "\r\n" + body).getBytes(StandardCharsets.UTF_8));
            if (streamer != null && !"OPTIONS".equals(method)) {
                streamer.interrupt();
                streamer = null;
            }
            if ("PLAY".equals(method)) {
                streamer = daemon(() -> stream(out));
            }
        }
        if (streamer != null) streamer.interrupt();
    }

    /**
     * Sends the stream over and over, 25 frames a second, after a pause that lets the PLAY reply
     * arrive on its own.
     */
    private void stream(OutputStream out) {
        // Sequence numbers start at 1, timestamps at 0, and the SSRC is fixed. RTP asks senders to
        // start these at random.
        int seq = 1;
        long timestamp = 0;
        try {
            Thread.sleep(200);
            for (int i = 0; !Thread.currentThread().isInterrupted(); i++) {
                for (byte[] packet : packetize(frames.get(i % FRAMES), seq, timestamp)) {
                    write(out, interleave(packet));
                    seq = (seq + 1) & 0xFFFF;
                }
                framesSent++;
                timestamp += 3600;
                Thread.sleep(40);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /**
     * The RC and the camera port: reads framed packets, answers the link query (0x2F), the
     * status query (0x80), and (the RC) reports the 5.8G link every 200 ms.
     */
    private void rc(Socket socket, boolean remote) throws IOException, InterruptedException {
        InputStream in = socket.getInputStream();
        final OutputStream out = socket.getOutputStream();
        Thread reporter = !remote ? null : daemon(() -> {
            try {
                while (true) {
                    ByteBuffer link = ByteBuffer.allocate(36).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    link.putInt(signal).putInt(20).putInt(1000).putInt(20000).putInt(2000).putInt(40000)
                            .putInt(-60).putInt(5800).putInt(1);
                    write(out, rcPacket(0x83, 0, link.array()));
                    Thread.sleep(200);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        });
        try {
            DataInputStream data = new DataInputStream(in);
            int magic = 0;
            while (true) {
                magic = (magic << 8) | data.readUnsignedByte();
                if (magic != 0x5566AABB) continue;
                byte[] head = new byte[10];
                data.readFully(head);
                int length = (head[1] & 0xFF) | (head[2] & 0xFF) << 8;
                data.readFully(new byte[length + 4]);
                int command = head[5] & 0xFF;
                rcCommands.add(command);
                int flags = (head[0] & 1) != 0 ? 2 : 0;
                if (command == 0x2F) {
                    write(out, rcPacket(0x2F, flags, new byte[]{1}));
                } else if (command == 0x80) {
                    write(out, rcPacket(0x80, flags, new byte[]{(byte) recordStatus}));
                }
            }
        } finally {
            if (reporter != null) reporter.interrupt();
        }
    }

    /**
     * 55 66 AA BB, flags, payload length (LE16), value (LE16), command, CRC-32 of those ten bytes,
     * payload, CRC-32 of all before it; both CRCs little-endian.
     */
    static byte[] rcPacket(int command, int flags, byte[] payload) {
        ByteBuffer packet = ByteBuffer.allocate(18 + payload.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        packet.put(new byte[]{0x55, 0x66, (byte) 0xAA, (byte) 0xBB, (byte) flags});
        packet.putShort((short) payload.length).putShort((short) 0).put((byte) command);
        packet.putInt(crc(packet.array(), 10)).put(payload);
        packet.putInt(crc(packet.array(), 14 + payload.length));
        return packet.array();
    }

    /**
     * RTP packets of one access unit: each NAL unit whole when it fits 1400 bytes, else as FU-A
     * fragments; the marker bit on the unit's last packet.
     */
    public static List<byte[]> packetize(byte[] accessUnit, int seq, long timestamp) {
        List<byte[]> nals = splitNals(accessUnit);
        List<byte[]> packets = new ArrayList<>();
        for (int n = 0; n < nals.size(); n++) {
            byte[] nal = nals.get(n);
            List<byte[]> payloads = new ArrayList<>();
            if (nal.length <= 1400) {
                payloads.add(nal);
            } else {
                for (int p = 1; p < nal.length; p += 1400) {
                    int end = Math.min(nal.length, p + 1400);
                    byte[] fu = new byte[2 + end - p];
                    fu[0] = (byte) ((nal[0] & 0xE0) | 28);
                    fu[1] = (byte) ((nal[0] & 0x1F) | (p == 1 ? 0x80 : 0) | (end == nal.length ? 0x40 : 0));
                    System.arraycopy(nal, p, fu, 2, end - p);
                    payloads.add(fu);
                }
            }
            for (int i = 0; i < payloads.size(); i++) {
                boolean last = n == nals.size() - 1 && i == payloads.size() - 1;
                ByteBuffer rtp = ByteBuffer.allocate(12 + payloads.get(i).length);
                rtp.put((byte) 0x80).put((byte) ((last ? 0x80 : 0) | PAYLOAD_TYPE)).putShort((short) (seq + packets.size()))
                        .putInt((int) timestamp).putInt(0x12345678).put(payloads.get(i));
                packets.add(rtp.array());
            }
        }
        return packets;
    }

    /** '$', channel 0, length, then the packet. */
    public static byte[] interleave(byte[] packet) {
        return ByteBuffer.allocate(4 + packet.length).put((byte) '$').put((byte) 0)
                .putShort((short) packet.length).put(packet).array();
    }

    private static List<byte[]> splitNals(byte[] annexB) {
        List<byte[]> nals = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 2 < annexB.length; i++) {
            if (annexB[i] == 0 && annexB[i + 1] == 0 && annexB[i + 2] == 1) {
                if (start >= 0) nals.add(trim(annexB, start, i));
                start = i + 3;
                i += 2;
            }
        }
        if (start >= 0) nals.add(trim(annexB, start, annexB.length));
        return nals;
    }

    private static byte[] trim(byte[] b, int from, int to) {
        while (to > from && b[to - 1] == 0) to--;
        byte[] out = new byte[to - from];
        System.arraycopy(b, from, out, 0, out.length);
        return out;
    }

    private static List<byte[]> encodeStream() {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        encoder.setKeyInterval(FRAMES);
        List<byte[]> frames = new ArrayList<>();
        for (int f = 0; f < FRAMES; f++) {
            Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
            byte[] y = picture.getPlaneData(0);
            for (int r = 0; r < HEIGHT; r++) {
                for (int c = 0; c < WIDTH; c++) {
                    boolean square = c >= f * 4 && c < f * 4 + 40 && r >= 40 && r < 80;
                    y[r * WIDTH + c] = (byte) (square ? 100 : -60 + r / 2);
                }
            }
            java.util.Arrays.fill(picture.getPlaneData(1), (byte) 20);
            java.util.Arrays.fill(picture.getPlaneData(2), (byte) -30);
            ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
            VideoEncoder.EncodedFrame frame = encoder.encodeFrame(picture, out);
            ByteBuffer data = frame.getData();
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            frames.add(bytes);
        }
        return frames;
    }

    /** One HTTP request: the stream until the app closes it, or a command answered at once. */
    private void http(Socket socket) throws IOException, InterruptedException {
        String head = readHead(socket.getInputStream());
        String[] line = head.split("\r\n")[0].split(" ");
        String path = line.length > 1 ? line[1] : "";
        OutputStream out = socket.getOutputStream();
        if (path.equals("/live.h264")) {
            write(out, "HTTP/1.1 200 OK\r\nContent-Type: video/h264\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            for (int i = 0; !socket.isClosed(); i = (i + 1) % frames.size()) {
                write(out, frames.get(i));
                framesSent++;
                Thread.sleep(1000 / FRAMES);
            }
            return;
        }
        boolean known = true;
        if (path.startsWith("/camera?index=")) camera = Integer.parseInt(path.substring(14));
        else if (path.equals("/light")) light = !light;
        else known = false;
        if (known) httpCommands.add(path);
        write(out, ((known ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            byte[] h = head.toByteArray();
            int n = h.length;
            if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
        }
        return head.toString("UTF-8");
    }

    private static String header(String request, String name) {
        for (String line : request.split("\r\n")) {
            if (line.startsWith(name + ":")) return line.substring(name.length() + 1).trim();
        }
        return "0";
    }

    private static int crc(byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        return (int) crc.getValue();
    }

    private static void write(OutputStream out, byte[] bytes) throws IOException {
        synchronized (out) {
            out.write(bytes);
            out.flush();
        }
    }

    private static Thread daemon(Runnable body) {
        Thread thread = new Thread(body, "camera-stand-in");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
