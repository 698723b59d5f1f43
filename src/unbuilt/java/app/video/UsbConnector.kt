/*
 * Video surface that plays H.264 data from one USB serial device. UsbReader watches for devices,
 * and SerialLink opens the chosen device, whose bytes arrive at onRead and are handed to sendH264.
 * Only a device with the fixed vendor and product IDs is used, and currentDevice records the one
 * that is open. Surface callbacks start and stop the reader and link. A failed open is retried
 * through a main-looper handler that calls usbReader.connect.
 */
package app.video

import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.R
import serial.SerialLink
import serial.SerialSession
import usb.UsbReader
import usb.UsbReaderConfig

class UsbConnector(ctx: Context) : RtmpVideoSurface(ctx), UsbReader.Listener, SerialLink.Listener {

    private val usbReader: UsbReader
    private var serialLink: SerialLink
    private val serialSession: SerialSession

    private var currentDevice: UsbDevice? = null
    /**
     * Message 1 carries a UsbDevice and runs _connect on the main thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> _connect(msg.obj as UsbDevice)
            }
        }
    }

    init {
        usbReader = UsbReader(ctx, this)
        serialLink = SerialLink(ctx)
        serialSession = SerialSession(serialLink)
        usbReader.setConfig(UsbReaderConfig.load(context, R.xml.usbDeviceFilter))
        serialLink.setListener(this)
    }

    private fun _connect(device: UsbDevice) {
        try {
            usbReader.connect(device)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * If the serial open throws, currentDevice stays unchanged and a connect through usbReader is
     * queued instead.
     */
    private fun open(device: UsbDevice) {
        try {
            serialLink.open(device)
            currentDevice = device
        } catch (ex: Exception) {
            handler.obtainMessage(1, device).sendToTarget()
        }
    }

    private fun disconnect() {
        synchronized(this) {
            serialLink.close()
            currentDevice = null
        }
    }

    private fun isCurrentDevice(device: UsbDevice?): Boolean {
        return device != null && device == currentDevice
    }

    private fun isTargetDevice(device: UsbDevice?): Boolean {
        return device != null && device.vendorId == 0x10C4 && device.productId == 0xEA60
    }

    override fun onDeviceDiscovered(device: UsbDevice?) {
        // Ignored while a device is open. With a null argument it uses the single target device,
        // or returns when there is none.
        if (currentDevice == null) {
            // 未指定设备时使用唯一的目标设备
            handler.obtainMessage(1, device ?: this.device ?: return).sendToTarget()
        }
    }

    // 获取唯一的有效 USB 设备
    private val device: UsbDevice? get() = usbReader.devices.takeIf { 1 == it.size && isTargetDevice(it[0]) }?.get(0)

    override fun onSurfaceReady() {
        usbReader.start()
        device?.let {
            // 有可用的 USB 设备
            open(it)
        }
    }

    override fun onSurfaceGone() {
        disconnect()
        usbReader.stop()
    }

    override fun onDeviceRemoved(device: UsbDevice?, status: UsbReader.Status?) {
        // A removal only disconnects when it is the open target device; other devices are ignored.
        if(isTargetDevice(device) && isCurrentDevice(device)) {
            disconnect()
        }
    }

    override fun onDeviceAttached(device: UsbDevice?, status: UsbReader.Status?, granted: Boolean) {
        if(isTargetDevice(device) && !isCurrentDevice(device)) {
            serialLink.open(device)
            currentDevice = device
        }
    }

    override fun onDeviceDetached(device: UsbDevice?) {
        if(isTargetDevice(device) && isCurrentDevice(device)) {
            disconnect()
        }
    }

    override fun onRead(bytes: ByteArray?, length: Int) {
        // Data is passed to sendH264 starting at offset 4, with the read length passed unchanged.
        bytes?.let { sendH264(it, 4, length) }
    }

    override fun onCancel() {
    }

    /**
     * A value of 1 starts the serial session, and any other value stops it.
     */
    override fun setEnabled(v: Int) = if(v == 1) serialSession.start() else serialSession.stop()

    override fun onReceived(bytes: ByteArray?) {
    }

    override fun onSent(bytes: ByteArray?) {
    }

    override fun onWritten(bytes: ByteArray?) {
    }

    fun reset() = serialSession.reset()
}
