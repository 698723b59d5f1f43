/*
 * A view model that picks a position source from saved preferences and republishes its fixes
 * through positionData, with connection state in activeData. selectSource first tears down the
 * previous observer and device, then either observes a LiveData source or opens a device that
 * reports back through the listener callbacks. Incoming RTCM bytes go to the current device. PDT
 * replies can start a QxManager connection, and each device fix is also sent on to QxManager.
 * onCleared releases the observer and device, then stops RTK or GPS depending on rtkStarted.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import app.device.QxHelper
import config.AgricultureConfig
import device.protocol.ProtocolDevice
import device.protocol.VersionRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import gps.GpsFix
import app.rtcm.RtcmStream
import rtk.bluetooth.BluetoothRtkClient
import rtk.bluetooth.RtkDevice
import viewmodel.BaseAndroidViewModel

class LocationModel(app: Application) : BaseAndroidViewModel(app), ProtocolDevice.Listener,
    RtcmStream.DataSink {
    /**
     * Set while the PDT query job runs. onCleared reads it to choose between stopRtk and stopGps.
     */
    private var rtkStarted = false

    private var locationSource: RtkDevice? = null
    private var sourceData: LiveData<GpsFix>? = null
    val positionData = MutableLiveData<GpsFix>()
    val activeData = MutableLiveData<Boolean>()
    private val preferences = AgricultureConfig(getApplication())
    /**
     * postValue lets fixes from a source arrive on any thread.
     */
    private val positionObserver = Observer<GpsFix> {
        positionData.postValue(it)
    }

    init {
        selectSource()
    }

    private fun createLocator(s: String): RtkDevice? {
        // locator config is "<kind>*<parameter>"
        val list = s.split("*")
        // Only "galbedex" builds a device, and it needs a parameter after '*'; any other kind
        // gives null.
        return when (list[0]) {
            "galbedex" -> BluetoothRtkClient(list[1], this)
            else -> null
        }
    }

    /**
     * Starts PDT, sends the PDTINFO query five times 500 ms apart (about 2.5 s), then stops RTK
     * and PDT and clears the flag.
     */
    private fun checkRtkAndStartLocating() {
        rtkStarted = true
        addJob {
            withContext(Dispatchers.IO) {
                DeviceHub.startPdt()
                repeat(5) {
                    DeviceHub.sendBytes("\$PDTINFO\r\n".toByteArray())
                    delay(500)
                }
                DeviceHub.stopRtk()
                DeviceHub.stopPdt()
                rtkStarted = false

            }
        }

    }

    fun selectSource() {
        // The old observer and device are released first, so the previous source can no longer
        // post into positionData.
        sourceData?.removeObserver(positionObserver)
        locationSource?.close()
        locationSource = null

        // Clears the last fix so that a stale position from the old source is not shown.
        positionData.postValue(null)
        sourceData = when (preferences.source) {
            "controller" -> {
                checkRtkAndStartLocating()
                DeviceHub.defaultSource()
            }

            "drone" -> {
                DeviceHub.transientSource().map {
                    it.toSensorState()
                }
            }
            "bs" -> {
                // For "bs" and "locator", fixes come through onLocationReceived, so sourceData
                // stays null and no observer is attached.
                if (!preferences.address.isBlank()) {
                    locationSource = ProtocolDevice(preferences.address, this, true)
                }
                null
            }
            "locator" -> {
                if (!preferences.locatorConfig.isBlank()) {
                    locationSource = createLocator(preferences.locatorConfig)
                }
                null

            }

            "phone" -> {
                LocationLiveData.create(getApplication(), true)
            }

            else ->
                null

        }

        // observeForever has no lifecycle owner, so the observer must be removed explicitly in
        // selectSource and onCleared.
        sourceData?.observeForever(positionObserver)
    }

    override fun onCleared() {
        super.onCleared()
        sourceData?.removeObserver(positionObserver)
        locationSource?.close()
        if (rtkStarted) {
            DeviceHub.stopRtk()
        } else {
            DeviceHub.stopGps()
        }
        QxManager.INSTANCE.removeListener(this)
    }

    override fun onData(data: Any) {
    }

    override fun onRtcm(rtcm: ByteArray) {

    }

    override fun onPdtReceived(s: String?) {
        if (QxManager.INSTANCE.isConnected()) {
            QxManager.INSTANCE.sendListener(this)
        } else {
            // The null assertion throws if a null string arrives while QxManager is not connected.
            QxHelper.checkQxInfo(s!!) {
                // Connects only when the record is active, has a non-blank qxdsk and an expiry in
                // milliseconds later than now.
                if (it?.active == true && !it.qxdsk.isBlank() && it.expired > System.currentTimeMillis()) {
                    QxManager.INSTANCE.connectQx(
                        it.qxak,
                        it.qxas,
                        it.qxdsk,
                        it.qxdss,
                        it.qxid,
                        it.devtype,
                        this
                    )
                }
            }
        }
    }

    override fun onLocationReceived(pos: GpsFix) {
        positionData.postValue(pos)
        QxManager.INSTANCE.moveTo(pos.latitude, pos.longitude, pos.altitude)
    }

    override fun onConnectionChanged(z: Boolean) {
        activeData.postValue(z)
    }

    override fun onBytes(rtcm: ByteArray) {
        locationSource?.sendRtcm(rtcm)
    }

    override fun onVersion(version: VersionRecord) {

    }

}
