package usb;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface ClientBase extends Connection {

    /**
     * Opens the device.
     *
     * @throws IOException on errors while opening
     */
    void open() throws IOException;

    void setConnection(UsbDeviceConnection usbConnection) throws IOException;

    /**
     * Takes the serial line settings as plain ints; their meaning is left to each implementation.
     */
    void configure(int baudRate, int dataBits, int stopBits, int parity);
}
