package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a SiYi radio controller on the UART (a device, not rebuilt): the far end of the
 * serial port stand-in ({@code ags.serial}), a TCP server on loopback. It carries the drone's
 * radio link: once the app opens the line it connects to the drone stand-in as its radio, passes
 * what the app writes to the drone as it is, and hands the drone's bytes to the app in the
 * controller's frames ({@code 55 66 01 len16 seq16 58 body crc16}, little-endian, CRC-16/XMODEM).
 */
public class UartStandIn implements Runnable {

    private final ServerSocket server;
    private final String drone;
    private volatile boolean running = true;
    private volatile Socket app;
    private int sequence;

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
                for (int n; (n = in.read(buffer)) > 0; ) out.write(frame(buffer, n));
            } catch (IOException e) {
                // the line or the drone's link closed
            }
        }
    }

    /** What the app writes goes to the drone unchanged. */
    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) to.getOutputStream().write(buffer, 0, n);
        } catch (IOException e) {
            // closed
        }
        close(to);
    }

    private byte[] frame(byte[] body, int length) {
        byte[] out = new byte[length + 10];
        out[0] = 0x55;
        out[1] = 0x66;
        out[2] = 1;
        out[3] = (byte) length;
        out[4] = (byte) (length >> 8);
        out[5] = (byte) sequence;
        out[6] = (byte) (sequence++ >> 8);
        out[7] = 58;
        System.arraycopy(body, 0, out, 8, length);
        int crc = 0;
        for (int i = 0; i < length + 8; i++) {
            crc ^= (out[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        out[length + 8] = (byte) crc;
        out[length + 9] = (byte) (crc >> 8);
        return out;
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
