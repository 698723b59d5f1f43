package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the serial camera (a device, not rebuilt): the far end of the serial port stand-in
 * ({@code ags.serial}), a TCP server on loopback. While the app holds the line open it sends the
 * camera stand-in's raw H.264 stream (160x120), 25 frames a second, over and over, and reads the
 * control lines of the VKProtocol stand-in ("CAM 1", "CAM 0", "RESET"): it keeps the selected
 * camera (0, the front one, at the start) and records each command.
 */
public class SerialCameraStandIn implements Runnable {

    private final List<byte[]> frames = new CameraStandIn("127.0.0").getFrames();
    private final ServerSocket server;
    private volatile boolean running = true;
    private volatile Socket app;
    private volatile int framesSent;
    private volatile int camera;
    private final List<String> commands = new CopyOnWriteArrayList<>();

    /** Listens on {@code port} (0 picks a free one). */
    public SerialCameraStandIn(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "serial-camera-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** "host:port", the value for {@code ags.serial}. */
    public String getAddress() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public int getFramesSent() {
        return framesSent;
    }

    /** The selected camera: 1 the attached one, 0 the front one. */
    public int getCamera() {
        return camera;
    }

    /** The control lines received, in order. */
    public List<String> getCommands() {
        return commands;
    }

    /** Whether the app has the line open. */
    public boolean isConnected() {
        return app != null;
    }

    public void stop() {
        running = false;
        try {
            server.close();
            if (app != null) app.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        while (running) {
            try (Socket a = server.accept()) {
                app = a;
                Thread control = new Thread(() -> readCommands(a), "serial-camera-control");
                control.setDaemon(true);
                control.start();
                OutputStream out = a.getOutputStream();
                for (int i = 0; running; i = (i + 1) % frames.size()) {
                    out.write(frames.get(i));
                    out.flush();
                    framesSent++;
                    Thread.sleep(1000 / CameraStandIn.FRAMES);
                }
            } catch (IOException | InterruptedException e) {
                // the app closed the line
            }
            app = null;
        }
    }

    private void readCommands(Socket a) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(a.getInputStream(), StandardCharsets.US_ASCII));
            for (String line; (line = in.readLine()) != null; ) {
                commands.add(line);
                if (line.startsWith("CAM ")) camera = Integer.parseInt(line.substring(4).trim());
            }
        } catch (IOException | NumberFormatException e) {
            // the app closed the line
        }
    }
}
