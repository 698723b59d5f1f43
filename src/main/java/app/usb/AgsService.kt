/*
 * Connects to a USB serial device and passes the bytes read from it to the Link base class. open
 * registers a receiver for permission results and device attachment, then probes at once. Each
 * probe takes the first driver found and asks for permission if needed; otherwise it opens that
 * driver's first port at 115200 baud and starts run on a new thread. run reads until close clears
 * running, handing each chunk to onDataReceived and reporting connection state to listener, while
 * transmit and close act on the shared port field.
 */
package app.usb

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import com.ixdenix.api.usbserial.driver.UsbSerialDriver
import com.ixdenix.api.usbserial.driver.UsbSerialPort
import com.ixdenix.api.usbserial.driver.UsbSerialProber
import java.io.IOException

class AgsService(private val context: Context, l: Link.Listener) : Link(l), Runnable {

    private var port: UsbSerialPort? = null
    private var running = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.ixdenix.USB_PERMISSION", UsbManager.ACTION_USB_DEVICE_ATTACHED -> handleUsbEvent()
            }
        }
    }

    /**
     * Called from open and from the receiver, so a permission grant or a newly attached device
     * repeats the whole probe. Without permission it returns right after the request and waits for
     * that broadcast.
     */
    private fun handleUsbEvent() {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val prober = UsbSerialProber.getDefaultProber()
        val drivers: List<UsbSerialDriver> = prober.findAllDrivers(usbManager)
        if (drivers.isEmpty()) return

        val driver: UsbSerialDriver = drivers[0]
        if (!usbManager.hasPermission(driver.device)) {
            val intent = Intent("com.ixdenix.USB_PERMISSION")
            val pending = PendingIntent.getBroadcast(context, 0, intent, 0)
            usbManager.requestPermission(driver.device, pending)
            return
        }

        try {
            val connection = usbManager.openDevice(driver.getDevice())
            // Only the first port of the first driver is used, and setParameters below asks for 8
            // data bits, 1 stop bit and parity 0.
            port = driver.ports[0]
            port?.apply {
                open(connection)
                setParameters(115200, 8, 1, 0)
                Thread(this@AgsService).start()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun open() {
        val filter = IntentFilter().apply {
            addAction("com.ixdenix.USB_PERMISSION")
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        }
        context.registerReceiver(receiver, filter)

        handleUsbEvent() // 立即尝试打开
    }

    override fun run() {
        try {
            running = true
            val buffer = ByteArray(1024)
            listener?.onConnectionChanged(true)
            while (running) {
                // a missing port throws here and ends the reader thread
                val len = port?.read(buffer, 2000)!!
                if (len > 0) {
                    // Copying into an array of exactly len bytes hands on only what was read, so a
                    // 37-byte read passes 37 bytes rather than the whole 1024-byte buffer.
                    val data = ByteArray(len)
                    System.arraycopy(buffer, 0, data, 0, len)
                    onDataReceived(data)
                }
            }
            port?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A read that fails (the device is gone) ends the link as a stop does.
        listener?.onConnectionChanged(false)
    }

    /**
     * A failed write drops the port reference, so later writes do nothing until a new probe sets
     * port again.
     */
    override fun transmit(data: ByteArray) {
        try {
            port?.write(data, 2000)
        } catch (e: IOException) {
            port = null
        }
    }

    override fun close() {
        // The reader loop checks this flag only between reads, so it stops after the current read
        // returns or times out, which takes at most about 2000 ms.
        running = false
        context.unregisterReceiver(receiver)
        try {
            port?.close()
        } catch (e: IOException) {
            port = null
        }
    }

    companion object
}
