package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import device.protocol.ImuData
import gps.GpsFix

/**
 * The controller's own GNSS / RTK receiver, over the link that AppModel holds: its product
 * number ($PDTINFO, answered while the pass-through is open), its output switches and its fixes.
 */
object DeviceHub {
    /** The last product info the controller reported; null until a reply arrives. */
    val state: MutableLiveData<String>
        get() = AppModel.INSTANCE.pdtInfoLive

    /**
     * "pdt" "1" opens the pass-through; the product info then arrives in state.
     */
    fun startPdt() = AppModel.INSTANCE.sendCommand("pdt", "1")

    fun stopPdt() = AppModel.INSTANCE.sendCommand("pdt", "0")

    /**
     * Turns the receiver's RTK output off.
     */
    fun stopRtk() = AppModel.INSTANCE.sendCommand("rtk", "0")

    /**
     * Turns the receiver's GPS output off.
     */
    fun stopGps() = AppModel.INSTANCE.sendCommand("gps", "0")

    fun sendBytes(data: ByteArray) = AppModel.INSTANCE.sendRaw(data)

    fun requestInfo() = AppModel.INSTANCE.refresh()

    /** Fixes of the controller's receiver. */
    fun defaultSource(): LiveData<GpsFix> = AppModel.INSTANCE.locationLive

    /** The drone's own telemetry, whose fix the "drone" source shows. */
    fun transientSource(): LiveData<ImuData> = AppModel.INSTANCE.imuLive
}
