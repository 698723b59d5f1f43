package rtk.standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A line-based TCP server on loopback, the ground the RTK stand-ins stand on. */
abstract class LoopbackServer implements Closeable {
    private final ServerSocket server = new ServerSocket();
    final List<Client> clients = new CopyOnWriteArrayList<>();

    LoopbackServer(int port) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        start(this::accept);
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "rtk-standin");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Client c = new Client(server.accept());
                clients.add(c);
                start(c::read);
            } catch (IOException e) {
                return;
            }
        }
    }

    abstract void onLine(Client client, String line);

    /** Closes every client's link, as a server that drops them; it keeps listening. */
    public void dropClients() {
        for (Client c : clients) {
            c.close();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        dropClients();
    }

    final class Client {
        private final Socket socket;
        private final OutputStream out;
        /** The lines of the request, until the client is signed in. */
        final List<String> header = new ArrayList<>();
        /** Who the client signed in as; null until then. */
        volatile String name;
        volatile boolean ready;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        private void read() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1))) {
                String line;
                while ((line = in.readLine()) != null) {
                    onLine(this, line);
                }
            } catch (IOException ignored) {
                // the link is gone
            } finally {
                close();
            }
        }

        synchronized void write(String text) {
            write(text.getBytes(StandardCharsets.ISO_8859_1));
        }

        synchronized void write(byte[] data) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
