package com.ixdenix.api.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Stand-in for usb-serial-for-android's port (not served here). The serial line runs to the
 * drone and radio controller stand-in over loopback TCP, at the address of the system property
 * {@code ags.device} (default {@code 127.0.0.1:14560}). Line parameters are kept, not applied.
 */
public class UsbSerialPort {

    public static final String ADDRESS_PROPERTY = "ags.device";

    private final UsbDevice device;
    private Socket socket;
    private int baudRate;

    UsbSerialPort(UsbDevice device) {
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        String[] address = System.getProperty(ADDRESS_PROPERTY, "127.0.0.1:14560").split(":");
        Socket s = new Socket();
        s.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 2000);
        s.setTcpNoDelay(true);
        socket = s;
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) {
        this.baudRate = baudRate;
    }

    /** Returns 0 when nothing came within the timeout; throws once the line is gone. */
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        Socket s = socket;
        if (s == null) throw new IOException("port closed");
        s.setSoTimeout(timeoutMillis);
        try {
            int n = s.getInputStream().read(dest);
            if (n < 0) throw new IOException("device detached");
            return n;
        } catch (SocketTimeoutException e) {
            return 0;
        }
    }

    public void write(byte[] src, int timeoutMillis) throws IOException {
        Socket s = socket;
        if (s == null) throw new IOException("port closed");
        // timeoutMillis is ignored, so a stalled peer blocks here; the library's write fails once
        // the timeout passes.
        s.getOutputStream().write(src);
    }

    public void close() throws IOException {
        Socket s = socket;
        socket = null;
        if (s != null) s.close();
    }
}
