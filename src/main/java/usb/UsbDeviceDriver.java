/*
 * Drives the controller's USB link as one bulk-transfer port on interface 0. setConnection()
 * stores the opened device connection. open() then claims the interface and picks its bulk IN and
 * OUT endpoints. read() and write() move bytes through those endpoints with a timeout. The factory
 * can match devices against the vendor-to-products map.
 */
package usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Driver for the RC's USB link (vendor 0x0485, product 0x5742): one port of bulk endpoints.
 */
public class UsbDeviceDriver implements DeviceDriverProvider {
    private final List<ClientBase> transports;

    public UsbDeviceDriver(UsbDevice device) {
        // A list of exactly one port, numbered 0, which open() uses as the interface index.
        transports = Collections.<ClientBase>singletonList(new BulkPort(device, 0));
    }

    /**
     * Maps each vendor id to the product ids this driver accepts.
     */
    public static Map<Integer, int[]> getSupportedDevices() {
        Map<Integer, int[]> devices = new HashMap<>();
        devices.put(0x0485, new int[]{0x5742});
        return devices;
    }

    @Override
    public List<ClientBase> getTransports() {
        return transports;
    }

    /**
     * Reads and writes the first interface's bulk endpoints; a bulk link has no line settings.
     */
    static class BulkPort extends AbstractUsbPort {
        private UsbEndpoint in;
        private UsbEndpoint out;

        BulkPort(UsbDevice device, int portNumber) {
            super(device, portNumber);
        }

        @Override
        public void open() throws IOException {
            // setConnection() must succeed before open().
            if (connection == null) throw new IOException("no connection");
            UsbInterface usbInterface = device.getInterface(portNumber);
            // Forcing the claim makes Android detach any kernel driver that holds the interface.
            if (!connection.claimInterface(usbInterface, true)) throw new IOException("interface busy");
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                // Endpoints that are not bulk are skipped. Every other endpoint is taken as OUT,
                // and when there are several in one direction, the last one wins.
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint; else out = endpoint;
            }
            // Without both directions the port cannot be used, so open() fails.
            if (in == null || out == null) throw new IOException("no bulk endpoints");
        }

        @Override
        public void setConnection(UsbDeviceConnection usbConnection) throws IOException {
            if (usbConnection == null) throw new IOException("device not opened");
            connection = usbConnection;
        }

        @Override
        public void configure(int baudRate, int dataBits, int stopBits, int parity) {
        }

        @Override
        public int read(byte[] dst, int timeout) throws IOException {
            synchronized (bufferLock) {
                // bulkTransfer returns the byte count, or a negative value on failure or timeout.
                // The count is capped by the smaller of dst and the shared buffer, and the lock
                // keeps concurrent reads from sharing that buffer.
                int n = connection.bulkTransfer(in, bulkBuffer, Math.min(dst.length, bulkBuffer.length), timeout);
                // Bytes are copied only when some arrived, and the raw result is returned so a
                // negative value reaches the caller.
                if (n > 0) System.arraycopy(bulkBuffer, 0, dst, 0, n);
                return n;
            }
        }

        @Override
        public int write(byte[] src, int timeout) throws IOException {
            // The whole array is sent in one call with no buffer or lock, returning the sent count
            // or a negative value.
            return connection.bulkTransfer(out, src, src.length, timeout);
        }
    }
}
