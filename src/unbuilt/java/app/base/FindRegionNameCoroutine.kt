/*
 * Suspending task that reverse-geocodes one coordinate through the AMap GeocodeSearch and stores
 * the formatted address in the shared AtomicReference. The query uses a radius of 10 and the "gps"
 * coordinate type; on AMapException it logs and prints the stack trace, leaving the reference
 * unchanged.
 */
package app.base

import app.geo.CoordTransform
import app.geo.MappedLogWriter
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import db.g0_2
import java.util.concurrent.atomic.AtomicReference

class FindRegionNameCoroutine(
    private val it: CoordTransform.LatLng2,
    private val search: GeocodeSearch,
    private val result: AtomicReference<String?>
) : suspend (g0_2) -> Unit {
    override suspend fun invoke(scope: g0_2) {
        try {
            val geocodeQuery = RegeocodeQuery(LatLonPoint(it.lat, it.lng), 10.0f, "gps")
            val regeocodeAddress: RegeocodeAddress = search.getFromLocation(geocodeQuery)
            result.set(regeocodeAddress.formatAddress)
        } catch (e: AMapException) {
            MappedLogWriter.writeLog("cannot get address from amap")
            e.printStackTrace()
        }

    }
}
