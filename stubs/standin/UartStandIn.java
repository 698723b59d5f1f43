package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a SiYi radio controller on the UART (a device, not rebuilt): the far end of the
 * serial port stand-in ({@code ags.serial}), a TCP server on loopback. It carries the drone's
 * radio link: once the app opens the line it connects to the drone stand-in as its radio, passes
 * what the app writes to the drone as it is, and hands the drone's bytes to the app in the
 * controller's frames ({@code 55 66 01 len16 seq16 58 body crc16}, little-endian, CRC-16/XMODEM).
 * The app's own frames to the controller (telemetry.SiyiProtocol's) are taken out of that stream:
 * a heartbeat is answered, the version and the settings ("pdt=0,rtk=1,gps=1") are answered in a
 * frame of their type, a command "name=value" sets one, a reset brings back the defaults, and the
 * body of a frame of type 58 goes to the drone.
 */
public class UartStandIn implements Runnable {

    private final ServerSocket server;
    private final String drone;
    private volatile boolean running = true;
    private volatile Socket app;
    private int sequence;
    private final Map<String, String> settings = new LinkedHashMap<>(DEFAULTS);
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();
    static {
        DEFAULTS.put("pdt", "0");
        DEFAULTS.put("rtk", "1");
        DEFAULTS.put("gps", "1");
    }
    /** The controller's firmware version, as it answers it. */
    public static final String VERSION = "UART stand-in 1.0";

    /** Listens on {@code port} (0 picks a free one); {@code droneAddress} is the drone stand-in's host:port. */
    public UartStandIn(int port, String droneAddress) throws IOException {
        drone = droneAddress;
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "uart-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** "host:port", the value for {@code ags.serial}. */
    public String getAddress() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** The controller's settings as the app's commands left them. */
    public synchronized Map<String, String> getSettings() {
        return new LinkedHashMap<>(settings);
    }

    public void stop() {
        running = false;
        close(app);
        close(server);
    }

    @Override
    public void run() {
        while (running) {
            String[] address = drone.split(":");
            try (Socket a = server.accept(); Socket d = new Socket()) {
                app = a;
                d.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 2000);
                Thread up = new Thread(() -> pump(a, d), "uart-stand-in-up");
                up.setDaemon(true);
                up.start();
                InputStream in = d.getInputStream();
                OutputStream out = a.getOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) send(out, 58, java.util.Arrays.copyOf(buffer, n));
            } catch (IOException e) {
                // the line or the drone's link closed
            }
        }
    }

    /**
     * What the app writes: the controller's frames are taken out and handled, the other bytes go to
     * the drone unchanged. A frame still arriving is held until it is whole.
     */
    private void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream drone = to.getOutputStream();
            byte[] buffer = new byte[1024];
            byte[] data = new byte[0];
            for (int n; (n = in.read(buffer)) > 0; ) {
                byte[] joined = java.util.Arrays.copyOf(data, data.length + n);
                System.arraycopy(buffer, 0, joined, data.length, n);
                data = joined;
                int i = 0;
                while (i < data.length) {
                    int start = i;
                    while (start < data.length && !(data[start] == 0x55 && (start + 1 == data.length || data[start + 1] == 0x66))) start++;
                    drone.write(data, i, start - i);
                    i = start;
                    if (start == data.length) break;
                    int length = data.length - start < 5 ? -1 : (data[start + 3] & 0xFF) | (data[start + 4] & 0xFF) << 8;
                    if (length < 0 || (length <= 4096 && data.length - start < length + 10)) break;
                    if (length <= 4096 && crc(data, start, length + 8) == ((data[start + length + 8] & 0xFF) | (data[start + length + 9] & 0xFF) << 8)) {
                        handle(from.getOutputStream(), drone, data[start + 7] & 0xFF, java.util.Arrays.copyOfRange(data, start + 8, start + 8 + length));
                        i = start + length + 10;
                    } else {
                        drone.write(data, start, 1);
                        i = start + 1;
                    }
                }
                data = java.util.Arrays.copyOfRange(data, i, data.length);
            }
        } catch (IOException e) {
            // closed
        }
        close(to);
    }

    /** One of the app's frames to the controller. */
    private void handle(OutputStream app, OutputStream drone, int type, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.US_ASCII);
        switch (type) {
            case 0:
                send(app, 0, new byte[0]);
                break;
            case 1:
                send(app, 1, VERSION.getBytes(StandardCharsets.US_ASCII));
                break;
            case 2:
                StringBuilder all = new StringBuilder();
                for (Map.Entry<String, String> e : getSettings().entrySet())
                    all.append(all.length() == 0 ? "" : ",").append(e.getKey()).append('=').append(e.getValue());
                send(app, 2, all.toString().getBytes(StandardCharsets.US_ASCII));
                break;
            case 3:
                synchronized (this) {
                    settings.clear();
                    settings.putAll(DEFAULTS);
                }
                break;
            case 4:
                synchronized (this) {
                    if (settings.containsKey(text.split("=")[0]) && text.contains("="))
                        settings.put(text.split("=")[0], text.substring(text.indexOf('=') + 1));
                }
                break;
            case 58:
                drone.write(body);
                break;
            default:
                // 5, the end of the session: nothing to answer
                break;
        }
    }

    private synchronized void send(OutputStream app, int type, byte[] body) throws IOException {
        int length = body.length;
        byte[] out = new byte[length + 10];
        out[0] = 0x55;
        out[1] = 0x66;
        out[2] = 1;
        out[3] = (byte) length;
        out[4] = (byte) (length >> 8);
        out[5] = (byte) sequence;
        out[6] = (byte) (sequence++ >> 8);
        out[7] = (byte) type;
        System.arraycopy(body, 0, out, 8, length);
        int crc = crc(out, 0, length + 8);
        out[length + 8] = (byte) crc;
        out[length + 9] = (byte) (crc >> 8);
        app.write(out);
    }

    private static int crc(byte[] data, int from, int length) {
        int crc = 0;
        for (int i = from; i < from + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
