package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the drone and its radio controller (a device that is not rebuilt here). It listens
 * on loopback TCP; the app reaches it through the USB serial port stand-in (system property
 * {@code ags.device}, host:port). It speaks the controller's text frames ("fengyingdianzi:" cmd
 * len body sum) to say which drone is selected, and streams the selected drone's flight
 * controller frames (FE len seq 0 addr type payload crc16) with its position, attitude and
 * battery every 100 ms.
 */
public class DroneStandIn implements Runnable {

    /** One drone's state as the stand-in reports it. */
    public static class DroneState {
        public double latitude;
        public double longitude;
        public float altitude;
        /** Attitude: roll, pitch, yaw in degrees. */
        public float roll;
        public float pitch;
        public float yaw;
        public float voltage;
        public int battery;

        public DroneState(double latitude, double longitude, float altitude, float voltage, int battery) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.voltage = voltage;
            this.battery = battery;
        }
    }

    private static final byte[] HEADER = "fengyingdianzi:".getBytes(StandardCharsets.US_ASCII);

    public final DroneState[] drones;
    private final ServerSocket server;
    private volatile Socket client;
    private volatile int selected = 0;
    private volatile boolean running = true;
    private int sequence = 0;

    public DroneStandIn(int port, DroneState... drones) throws IOException {
        this.drones = drones;
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "drone-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Two drones a little apart, on port {@code port} (0 picks a free one). */
    public static DroneStandIn start(int port) throws IOException {
        return new DroneStandIn(port,
                new DroneState(30.5, 114.3, 20f, 50.4f, 90),
                new DroneState(30.6, 114.4, 25f, 48.0f, 60));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** "host:port", the value for {@code ags.device}. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    /** The pilot selects another drone on the controller. */
    public void selectDrone(int index) {
        selected = index;
        send(selectFrame(index));
    }

    /** The cable is pulled: the link closes; the stand-in waits for the next connection. */
    public void dropLink() {
        Socket c = client;
        client = null;
        closeQuietly(c);
    }

    public void stop() {
        running = false;
        dropLink();
        closeQuietly(server);
    }

    @Override
    public void run() {
        while (running) {
            try (Socket c = server.accept()) {
                client = c;
                c.setSoTimeout(100);
                send(selectFrame(selected));
                InputStream in = c.getInputStream();
                byte[] buffer = new byte[1024];
                while (running && client == c) {
                    try {
                        if (in.read(buffer) < 0) break;
                    } catch (java.net.SocketTimeoutException e) {
                        // nothing from the app this time
                    }
                    DroneState d = drones[selected];
                    send(concat(telemetryFrame(d), batteryFrame(d)));
                }
            } catch (IOException e) {
                // the link dropped or the stand-in stopped
            }
            client = null;
        }
    }

    private synchronized void send(byte[] bytes) {
        Socket c = client;
        if (c == null) return;
        try {
            OutputStream out = c.getOutputStream();
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // the link dropped
        }
    }

    /** Controller frame 0xAC: four drone slots, the selected one marked 3. */
    public static byte[] selectFrame(int index) {
        byte[] body = new byte[4];
        body[index] = 3;
        return textFrame(0xAC, body);
    }

    static byte[] textFrame(int cmd, byte[] body) {
        byte[] frame = new byte[HEADER.length + 2 + body.length + 1];
        System.arraycopy(HEADER, 0, frame, 0, HEADER.length);
        frame[HEADER.length] = (byte) cmd;
        frame[HEADER.length + 1] = (byte) body.length;
        System.arraycopy(body, 0, frame, HEADER.length + 2, body.length);
        byte sum = 0;
        for (int i = 0; i < frame.length - 1; i++) sum += frame[i];
        frame[frame.length - 1] = sum;
        return frame;
    }

    /** Flight controller frame: FE len seq 0 addr type payload crc16 (X.25, little-endian). */
    public byte[] vkFrame(int type, byte[] payload) {
        byte[] frame = new byte[payload.length + 8];
        frame[0] = (byte) 0xFE;
        frame[1] = (byte) payload.length;
        frame[2] = (byte) sequence++;
        frame[5] = (byte) type;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        int crc = crc16(frame, payload.length + 6);
        frame[payload.length + 6] = (byte) crc;
        frame[payload.length + 7] = (byte) (crc >> 8);
        return frame;
    }

    static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            int tmp = (data[i] & 0xFF) ^ (crc & 0xFF);
            tmp = (tmp ^ (tmp << 4)) & 0xFF;
            crc = ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
        }
        return crc;
    }

    /** Message 3: attitude (tenths of a degree), altitude, position (1e-7 degrees). */
    public byte[] telemetryFrame(DroneState d) {
        ByteBuffer b = ByteBuffer.allocate(80).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) Math.round(d.roll * 10));
        b.putShort((short) Math.round(d.pitch * 10));
        b.putShort((short) Math.round(d.yaw * 10));
        b.putShort((short) 0);                          // speed
        b.putShort((short) 0).putShort((short) 0);      // rates
        b.putShort((short) Math.round(d.altitude));
        b.putShort((short) 0);
        b.putShort((short) 3);                          // fix type
        b.putInt(0);
        b.put((byte) 0).put((byte) 12);                 // mode, satellites
        b.putShort((short) 0);
        b.put(new byte[6]);
        b.putShort((short) 0);
        b.put((byte) 0);
        b.putInt((int) Math.round(d.longitude * 1e7));
        b.putInt((int) Math.round(d.latitude * 1e7));
        return vkFrame(3, b.array());
    }

    /** Message 8, version 2 layout: one battery record, voltage in hundredths, charge in percent. */
    public byte[] batteryFrame(DroneState d) {
        ByteBuffer b = ByteBuffer.allocate(3 + 1 + 1 + 20 + 4 + 4 + 2 + 4 + 1 + 2 + 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'V').put((byte) 'K').put((byte) '1');
        b.put((byte) 1);                                // records
        b.put((byte) 0);                                // coefficients
        byte[] name = new byte[20];
        byte[] text = "battery".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, name, 0, text.length);
        b.put(name);
        b.putInt(d.battery);
        b.putInt(Math.round(d.voltage * 100));
        b.putShort((short) 0);
        b.putInt(0);
        b.put((byte) 0);
        b.putShort((short) 0).putShort((short) 0);
        return vkFrame(8, b.array());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        DroneStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 14560);
        System.out.println("drone stand-in on " + standIn.getAddress());
        Thread.currentThread().join();
    }
}
