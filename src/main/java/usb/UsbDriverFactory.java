/*
 * Returns a new UsbDeviceDriver when the device's vendor id is a key in UsbDeviceDriver's
 * supported map and its product id is in that key's array.
 */
package usb;

import android.hardware.usb.UsbDevice;

import java.util.Map;
import java.util.Set;

public class UsbDriverFactory {

    /**
     * Holder is initialised on the first getInstance call, creating the single instance lazily.
     */
    private static class Holder{
        static final UsbDriverFactory INSTANCE = new UsbDriverFactory();
    }

    public static UsbDriverFactory getInstance(){
        return Holder.INSTANCE;
    }

    private UsbDriverFactory(){};

    public DeviceDriverProvider createDriver(UsbDevice device){
        int pId = device.getProductId();
        int vId = device.getVendorId();
        Map<Integer, int[]> mapToDevice = UsbDeviceDriver.getSupportedDevices();
        for (final int key : (Set<Integer>) mapToDevice.keySet()) {
            if(vId == key){
                int[] pIds = mapToDevice.get(key);
                for (final int id : pIds){
                    if(id == pId){
                        return new UsbDeviceDriver(device);
                    }
                }
            }
        }
        // Null for an unknown vendor or an unlisted product id.
        return null;
    }
}
