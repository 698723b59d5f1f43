/*
 * Drives a DroneProtocol over a local stream socket run by ControlThread, and exchanges raw
 * payloads with a loopback UDP peer through RadioThread. connect and autoConnect both start the
 * two threads and ignore their arguments, while disconnect asks both threads to stop. Bytes passed
 * to write are queued for the control thread, which sends them between reads. Bytes read from the
 * socket go to the protocol, while UDP datagrams go straight to the listener as packets.
 */
package app.link;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import telemetry.Drone;
import telemetry.DroneProtocol;
import app.usb.Link;

public final class RadioBridge extends BaseController implements Link.Sink, Link.ByteHandler {

  private final DroneProtocol controller;

  /**
   * Created by startThreads; write, sendPayload and disconnect expect connect or autoConnect to
   * have run first.
   */
  private RadioThread radioThread;
  private ControlThread controlThread;

  public RadioBridge(Drone.Reporter listener) {
    super(listener);

    controller = new DroneProtocol(this, listener);
    }

    /**
     * Each call makes new threads and replaces the fields without stopping the earlier ones.
     */
    private final void startThreads() {
        radioThread = new RadioThread();
        radioThread.start();
        controlThread = new ControlThread();
        controlThread.start();
    }

    @Override public void sendCommand(String cmd, String result) {
        controller.sendCommand(cmd, result);
    }

    @Override public void endSession() {
        controller.endSession();
    }

    @Override public void startSession() {
        controller.startSession();
    }

    @Override public byte[] receive(byte[] buffer) {
        controller.receive(buffer);
        return null;
    }

    @Override public void requestStatus() {
        controller.requestStatus();
    }

    @Override public void requestVersion() {
        controller.requestVersion();
    }

    @Override public void requestSettings() {
        controller.requestSettings();
    }

    /**
     * Queued rather than written here, so any thread may call it; the control thread sends the
     * bytes after its next read attempt.
     */
    @Override public void write(byte[] packet) {
        controlThread.enqueueWrite(packet);
    }

    @Override public void connect(Context context, String protocol, String address) {
        this.startThreads();
    }

    @Override public void disconnect() {
        radioThread.requestStop();
        controlThread.requestStop();
    }

    @Override public void resetSettings() {
        controller.resetSettings();
    }

    /**
     * Bypasses the protocol: the bytes go to the UDP peer as one datagram, and code is ignored.
     */
    @Override public void sendPayload(int code, byte[] packet) {
        radioThread.send(packet);
    }

    @Override public void forwardRtcm(byte[] rtcmQueue) {
        controller.forwardRtcm(rtcmQueue);
    }

    @Override public void sendRtcm(byte[] buffer) {
        controller.sendRtcm(buffer);
    }

    @Override public void autoConnect(Context context) {
        this.startThreads();
    }

    private final class ControlThread extends StreamThread {
        private LocalSocket socket;

        ControlThread() {

            // With a 512-byte read buffer, each onData chunk holds at most 512 bytes.
            super(512);
        }

        @Override
        public void onClose() {
            try {
                socket.close();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void onOpen() {
            try {
                socket = new LocalSocket(1);
                // A single-string LocalSocketAddress uses the abstract namespace; the socket binds
                // its own name before it connects to the endpoint.
                socket.bind(new LocalSocketAddress("uart3app"));
                socket.connect(new LocalSocketAddress("uart3endpoint"));
                InputStream inputStream = socket.getInputStream();
                setInput(inputStream);
                OutputStream outputStream = socket.getOutputStream();
                setOutput(outputStream);

                // The 50 ms read timeout makes blocking reads return, so the loop can send queued
                // writes and notice a stop request.
                socket.setSoTimeout(50);
                // Status 2 is reported and the session is started only after both streams are set.
                getListener().onStatus("connection", 2);
                DroneProtocol protocol = controller;
                protocol.startSession();
            } catch (IOException e) {
                // On failure the partly opened socket is closed and the original exception is
                // rethrown; run calls onOpen outside its loop, so the thread then ends.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                        // The original failure is rethrown below.
                    }
                }
                throw sneakyThrow(e);
            }
        }

        @Override
        public void onData(byte[] buffer) {
            controller.receive(buffer);
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // Erasure turns this cast into a no-op, so the checked exception is thrown without
            // being declared; the RuntimeException return type lets callers write throw
            // sneakyThrow(e).
            throw (T) thrown;
        }
    }

    private final class RadioThread extends UdpThread {
        RadioThread() {
            // Binds local UDP port 13551, sends to port 13552 on loopback and receives into a
            // 1024-byte buffer.
            super(13551, 13552, 1024);
        }

        @Override
        public void onReceive(byte[] data) {
            // Datagrams skip the protocol and reach the listener directly, tagged 0.
            getListener().onPacket(0, data);
        }
    }
}
