/*
 * Supplies a Bluetooth RFCOMM socket as the stream source for StreamChannel. connect opens a
 * socket to the given device and service UUID, and the stream getters and close act on that
 * socket, so the getters need connect to have run first.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class RfcommChannel extends StreamChannel {

    private BluetoothDevice device;
    private UUID uuid;
    private BluetoothSocket socket;

    public RfcommChannel(BluetoothDevice bluetoothDevice, UUID uuid) {
        this.device = bluetoothDevice;
        this.uuid = uuid;
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    protected OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    protected void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    protected void connect() throws IOException {
        try {
            socket = this.device.createInsecureRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            e.printStackTrace();
            // If creating the insecure socket throws, a regular RFCOMM socket for the same UUID is
            // created instead, and the connect call below applies to whichever one was made.
            socket = this.device.createRfcommSocketToServiceRecord(uuid);
        }
        socket.connect();
    }
}
