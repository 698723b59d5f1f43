/*
 * Streams device location as GpsFix values from one LocationManager provider, GPS or network, and
 * listens only while the LiveData has active observers: onActive registers and onInactive
 * unregisters. If the chosen provider is off at construction, the system location settings screen
 * is opened. Each fix is graded into a status level by its accuracy before it is posted.
 */
package app.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import androidx.lifecycle.LiveData
import gps.GpsDetail
import gps.GpsFix
import config.AgricultureConfig

class LocationLiveData private constructor(context: Context,gps:Boolean) :
    LiveData<GpsFix>(),LocationListener {

    private val locationManager: LocationManager
    private val accuracyHelper:AgricultureConfig
    private val provider:String
    init {
        locationManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        accuracyHelper = AgricultureConfig(context)
        provider = if(gps) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        if(!locationManager.isProviderEnabled(provider)){
            // The new-task flag is needed because the context passed in need not be an Activity.
            context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
    @SuppressLint("MissingPermission")
    override fun onActive() {
        // Requests updates with a minimum interval of 2000 ms and a minimum distance of 0.5 m.
        locationManager.requestLocationUpdates(provider, 2000, 0.5f, this)
    }

    override fun onInactive() {
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        // Accuracy is in metres, and the fixed 2 m test runs before the configured limit; with a
        // limit of 10, an accuracy of 50 gives 1 and 120 gives 0.
        val status = when {
            location.accuracy <= 2 -> 3
            location.accuracy <= accuracyHelper.accuracyLimit() -> 2
            location.accuracy < 90 -> 1
            else -> 0
        }
        postValue(GpsFix(location.latitude, location.longitude,location.altitude,status, GpsDetail(null, null, location.accuracy, null)))
    }

    override fun onProviderDisabled(provider: String) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    companion object {

        fun create(context: Context,gps:Boolean): LocationLiveData {
            return LocationLiveData(context,gps)
        }
    }
}
