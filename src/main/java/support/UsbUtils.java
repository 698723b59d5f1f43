/*
 * Recognises one USB accessory and one USB device by fixed identity values, returning false for
 * null or anything else.
 */
package support;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;

import com.selrevio.imagetransmission.log.Logcat;

public class UsbUtils {

    /**
     * 判断是否是支持的 USB accessory
     */
    public static boolean isSupportedAccessory(UsbAccessory usbAccessory) {
        if (usbAccessory == null) return false;

        String manufacturer = usbAccessory.getManufacturer();
        String model = usbAccessory.getModel();

        // Calling equals on the literals keeps a null manufacturer or model from throwing; both
        // must match exactly.
        return "SIYI".equals(manufacturer) && "android.usbaoa".equals(model);
    }

    /**
     * Checks whether the UsbDevice matches the expected product and vendor ids.
     */
    public static boolean isSupportedDevice(UsbDevice device) {
        if (device == null) return false;

        int productId = device.getProductId();
        int vendorId = device.getVendorId();

        // Both ids must match; a mismatch is logged with the device before returning false.
        if (productId == 0x5742 && vendorId == 0x0485) {
            return true;
        } else {
            Logcat.e("DriverUtil", "not match device: " + device);
            return false;
        }
    }
}
