package com.ixdenix.api.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for usb-serial-for-android's prober (not served here): every attached USB device is
 * taken as a serial device with one port, whose far end is the drone stand-in on loopback
 * ({@link UsbSerialPort}).
 */
public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (final UsbDevice device : usbManager.getDeviceList().values()) {
            final List<UsbSerialPort> ports = Collections.singletonList(new UsbSerialPort(device));
            drivers.add(new UsbSerialDriver() {
                @Override
                public UsbDevice getDevice() {
                    return device;
                }

                @Override
                public List<UsbSerialPort> getPorts() {
                    return ports;
                }
            });
        }
        return drivers;
    }
}
