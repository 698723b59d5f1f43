/*
 * Links to the device at a MAC address over an RFCOMM channel, and serves as that channel's
 * listener so its callbacks become Link events. transmit and close do nothing until open has
 * created the channel. Connection changes go to the Link listener, and received chunks go through
 * onDataReceived to the byte handler.
 */
package app.usb;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.UUID;

import app.bluetooth.RfcommChannel;
import app.bluetooth.StreamChannel;

/** A link over Bluetooth serial (RFCOMM) to the device at a MAC address. */
public class BluetoothClient extends Link implements StreamChannel.StreamListener {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String address;
    private RfcommChannel channel;

    public BluetoothClient(String address, Listener listener) {
        super(listener);
        this.address = address;
    }

    @Override
    public void open() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        channel = new RfcommChannel(device, SERIAL_PORT);
        // This client receives the channel's connect, data and disconnect callbacks.
        channel.start(this, true);
    }

    @Override
    public void transmit(byte[] data) {
        if (channel != null) channel.write(data);
    }

    @Override
    public void close() {
        if (channel != null) channel.disconnect();
    }

    @Override
    public void onConnected() {
        if (listener != null) listener.onConnectionChanged(true);
    }

    @Override
    public void onData(byte[] bytes, int count) {
        // Only the first count bytes are valid. Copying them gives the handler an exact-length
        // array of its own, apart from the channel's array.
        byte[] data = new byte[count];
        System.arraycopy(bytes, 0, data, 0, count);
        onDataReceived(data);
    }

    @Override
    public void onDisconnected() {
        if (listener != null) listener.onConnectionChanged(false);
    }
}
