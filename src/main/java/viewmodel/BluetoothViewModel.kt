/*
 * Lists Bluetooth devices for a settings page. startScan() fills devices with the paired ones and
 * starts discovery. The broadcast receiver then appends each found device whose address is new and
 * clears loading when discovery finishes. stopScan(), which also runs when the model is cleared,
 * cancels discovery and unregisters the receiver.
 */
package viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.MutableLiveData

/**
 * The Bluetooth devices a settings page offers (a controller, a locator, a base station): the
 * paired ones, then each one a discovery finds, while loading is true; the page opens the one
 * tapped and keeps its address as selectedAddress.
 */
@SuppressLint("MissingPermission")
class BluetoothViewModel(app: Application) : BaseAndroidViewModel(app) {
    val devices = MutableLiveData<List<BluetoothDevice>>()
    val loading = MutableLiveData<Boolean>()
    var selectedAddress = ""
    /**
     * The flag prevents registering twice and prevents unregistering a receiver that was never
     * registered, which Android rejects with an exception.
     */
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_DISCOVERY_FINISHED) {
                loading.value = false
                return
            }
            // ACTION_FOUND carries the device, and a broadcast without one is ignored.
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
            val list = devices.value.orEmpty()
            // Matching by address keeps a paired device that discovery finds again from appearing
            // twice.
            if (list.none { it.address == device.address }) devices.value = list + device
        }
    }

    fun startScan(activity: Activity) {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        if (!registered) {
            val filter = IntentFilter(BluetoothDevice.ACTION_FOUND).apply { addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED) }
            getApplication<Application>().registerReceiver(receiver, filter)
            registered = true
        }
        // Each scan starts again from the paired devices and drops the earlier finds.
        devices.value = adapter.bondedDevices?.toList().orEmpty()
        // startDiscovery returns false when discovery cannot start, so loading is false at once.
        loading.value = adapter.startDiscovery()
    }

    fun stopScan() {
        BluetoothAdapter.getDefaultAdapter()?.cancelDiscovery()
        if (registered) getApplication<Application>().unregisterReceiver(receiver)
        registered = false
        loading.value = false
    }

    override fun onCleared() {
        stopScan()
        super.onCleared()
    }
}
