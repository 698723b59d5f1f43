package app.ags.sync

import android.content.Context
import android.net.ConnectivityManager
import app.repo.net.AgsNet

/** Whether the device has a network, read when the background sync wakes. */
object NetworkMonitor {
    val isOnline: Boolean
        get() {
            val cm = AgsNet.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo?.isConnected == true
        }
}
