package app.link;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ConcurrentLinkedDeque;

abstract public class UdpThread extends Thread {

    private final int port;
    private final int remotePort;
    private final ConcurrentLinkedDeque<byte[]> sendQueue;

    public abstract void onReceive(byte[] data);

    /**
     * Each queued array becomes one datagram to the connected peer, sent in FIFO order.
     */
    private void drainSendQueue(DatagramSocket socket) throws IOException {
        byte[] data;

        while ((data = sendQueue.poll()) != null) {
            DatagramPacket packet = new DatagramPacket(data, data.length);
            socket.send(packet);
        }

    }

    public final void send(byte[] data) {
        sendQueue.add(data);
    }

    private boolean stopRequested;
    private final int bufferSize;

    public UdpThread(int port, int remotePort, int bufferSize) {
        this.port = port;
        this.remotePort = remotePort;
        this.bufferSize = bufferSize;
        this.sendQueue = new ConcurrentLinkedDeque<>();
    }

    public final void requestStop() {
        stopRequested = true;
    }

    @Override
    public void run() {
        try {
            DatagramSocket socket = new DatagramSocket(port);
            // Because the socket is connected, sends need no address and only the peer's datagrams
            // are received.
            socket.connect(InetAddress.getByName("127.0.0.1"), remotePort);
            // The 50 ms timeout lets the loop wake up to send queued data and to notice a stop.
            socket.setSoTimeout(50);

            int bufferSize = this.bufferSize;
            byte[] read_buffer = new byte[bufferSize];

            Log.d("jdoe", "udp socket start running");

            while (!stopRequested) {

                try {
                    // A new packet each pass resets the length to the full buffer, because receive
                    // shrinks it to the datagram size; longer datagrams are cut to bufferSize
                    // bytes.
                    DatagramPacket packet = new DatagramPacket(read_buffer, bufferSize);
                    socket.receive(packet);

                    // Empty datagrams are skipped; others are copied out of the reused buffer.
                    if (packet.getLength() > 0) {
                        byte[] allocated = new byte[packet.getLength()];
                        System.arraycopy(read_buffer, 0, allocated, 0, packet.getLength());

                        onReceive(allocated);
                    }

                } catch (Exception e) {
                    // no-op
                }

                // A send failure is not caught here; it leaves the loop and is rethrown below.
                drainSendQueue(socket);
            }

            socket.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
