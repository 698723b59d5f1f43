package com.ixdenix.api.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * Interface for a single serial device accessed via USB.
 */
public interface UsbSerialDriver {

    /**
     * Returns the raw {@link UsbDevice} backing this driver.
     *
     * @return the device
     */
    UsbDevice getDevice();

    /**
     * Returns all available ports for this device.
     *
     * @return the ports
     */
    List<UsbSerialPort> getPorts();
}
