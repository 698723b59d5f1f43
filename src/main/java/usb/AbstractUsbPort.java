/*
 * Holds shared state for a USB port: the device, its port number, a connection that starts null,
 * two lock objects and two preallocated buffers; subclasses supply the ClientBase methods.
 */
package usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

abstract class AbstractUsbPort implements ClientBase {

    protected final Object connectionLock = new Object();
    protected final Object bufferLock = new Object();
    protected final UsbDevice device;
    protected final int portNumber;
    protected UsbDeviceConnection connection = null;
    protected byte[] bulkBuffer;
    protected byte[] controlBuffer;


    public AbstractUsbPort(UsbDevice device, int portNumber) {
        this.device = device;
        this.portNumber = portNumber;

        // Both buffers are allocated per instance in the constructor, 204800 and 16384 bytes.
        bulkBuffer = new byte[204800];
        controlBuffer = new byte[16384];
    }

    public String toString() {
        return String.format("<%s device_name=%s device_id=%s port_number=%s>",
                getClass().getSimpleName(), device.getDeviceName(),
                device.getDeviceId(), portNumber);
    }
}
