package android.serialport;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for Android-SerialPort-API's port (native code; not served here). The device's serial
 * line runs to a device stand-in on loopback TCP, at the address of the system property
 * {@code ags.serial} (host:port, default {@code 127.0.0.1:14561}); line settings are taken, not
 * applied. As on a real line, the port opens whether or not anything is at the far end: with
 * nothing there, or once it has gone, reads wait until the port is closed and writes are lost.
 */
public class SerialPort {

    public static final String ADDRESS_PROPERTY = "ags.serial";

    private final Object lock = new Object();
    private volatile Socket socket;
    private volatile boolean open = true;

    private SerialPort() {
        String[] address = System.getProperty(ADDRESS_PROPERTY, "127.0.0.1:14561").split(":");
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 2000);
            s.setTcpNoDelay(true);
            socket = s;
        } catch (IOException e) {
            // nothing at the far end of the line
        }
    }

    /**
     * The device path and baud rate are ignored. The real library opens that device file at that
     * rate; this stub always dials the ags.serial address.
     */
    public static Builder newBuilder(String device, int baudrate) {
        return new Builder();
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() {
        open = false;
        Socket s = socket;
        socket = null;
        try {
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private final InputStream input = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            Socket s = socket;
            int n = s == null ? -1 : s.getInputStream().read(b, off, len);
            if (n >= 0) return n;
            // the line is silent
            synchronized (lock) {
                try {
                    while (open) lock.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            throw new IOException("port closed");
        }

        @Override
        public void close() {
            SerialPort.this.close();
        }
    };

    private final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            Socket s = socket;
            if (s == null) return;
            try {
                s.getOutputStream().write(b, off, len);
            } catch (IOException e) {
                if (open) socket = null;
                else throw e;
            }
        }

        @Override
        public void close() {
            SerialPort.this.close();
        }
    };

    public static final class Builder {
        public Builder flags(int flags) {
            return this;
        }

        public Builder parity(int parity) {
            return this;
        }

        public Builder dataBits(int dataBits) {
            return this;
        }

        public Builder stopBits(int stopBits) {
            return this;
        }

        public Builder flowCon(int flowCon) {
            return this;
        }

        public Builder fifoSize(int fifoSize) {
            return this;
        }

        public SerialPort build() {
            return new SerialPort();
        }
    }
}
