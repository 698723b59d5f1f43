package app.base

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import app.link.ControllerScanner
import app.viewmodel.AppModel
import com.ixdenix.api.usbserial.driver.UsbSerialPort
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import standin.DroneStandIn

/** The controller plugged in over USB with [standIn] at its far end, as the app finds it: waits for the drone. */
fun plugInDrone(standIn: DroneStandIn) {
    // Points the USB serial driver at standIn's address.
    System.setProperty(UsbSerialPort.ADDRESS_PROPERTY, standIn.address)
    val context = RuntimeEnvironment.getApplication()
    val device = Shadow.newInstanceOf(UsbDevice::class.java)
    // Set before adding: the USB manager lists devices by their name.
    ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002")
    // true grants the app permission on the device.
    shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(device, true)
    AppModel.INSTANCE.setController(ControllerScanner(AppModel.INSTANCE))
    AppModel.openDevice(AppModel.INSTANCE, context, "usb", null, 4, null)
    // Fails the test if no drone shows up within ten seconds.
    waitUntil { AppModel.getDrone() != null }
}
