package app.rtcm

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.floor

/*
* GGA - Global Positioning System Fix Data
*  Time, Position and fix related data for a GPS receiver.
*  eg1. $GPGGA,160012.71,11614.7865,N,00012.7823,E,3,11,0.80,9.7,M,17.4,M,0.7,0133*71
*  eg2. $GPGGA,160012.71,02234.6449,N,02015.6638,N,2,11,0.80,9.7,M,17.4,M,0.7,0133*71
*  1    = UTC of Position Fix
*  2,3  = Latitude
*  4,5  = Longitude
*  6    = GPS quality indicator (0=invalid, 1=GPS fix, 2=Diff. GPS fix)
*  7    = Number of satellites in use [not those in view]
*  8    = Horizontal dilution of position
*  9,10 = Antenna altitude above/below mean sea level (geoid)
* 11,12 = Meters  (Antenna height unit)
* 13    = Age of Differential GPS data (Seconds)
* 14    = Differential reference station ID
* 15    = Checksum
* */
object NmeaBuilder {
    /**
     * Converts decimal degrees to NMEA degrees-and-minutes. For example, 22.5 gives "22", then
     * minutes 30.0, so the text is "2230.0". A value of exactly 0 gets 'S' or 'W'.
     */
    private fun formatCoordinate(lat: Double, lng: Double): String {
        val ns = if (lat > 0.0) 'N' else 'S'
        val ew = if (lng > 0.0) 'E' else 'W'
        val latfp = Math.abs(lat)
        val lonfp = Math.abs(lng)
        val latInt = floor(latfp).toInt()
        val lonInt = floor(lonfp).toInt()
        val latDec = (latfp - latInt) * 60
        val lonDec = (lonfp - lonInt) * 60
        val sb = StringBuilder()
        sb.append("%02d".format(latInt))
        // Pads the minutes to two integer digits, so 5.25 minutes becomes "05.25".
        if (latDec < 10) sb.append("0")
        sb.append("$latDec,${ns},")
        sb.append("%03d".format(lonInt))
        if (lonDec < 10) sb.append("0")
        sb.append("$lonDec,${ew}")
        return sb.toString()
    }
    fun buildGgaSentence(
        lat: Double,
        lng: Double,
        altitude: Double,
        satellitesCount: Int
    ): String {
        // The time field is hhmmss in UTC, whatever the device time zone.
        val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val timestamp = "%02d%02d%02d".format(
            now[Calendar.HOUR_OF_DAY], now[Calendar.MINUTE], now[Calendar.SECOND])
        val gga =
            "GPGGA,${timestamp},${formatCoordinate(lat, lng)},${satellitesCount},10,1,${altitude},M,,M,,"
        // The XOR runs over every byte between '$' and '*', so the '$' is added only when the
        // sentence is returned.
        var checksum = 0
        gga.toByteArray().forEach { b ->
            checksum = checksum.xor(b.toInt())
        }
        // The checksum is always two uppercase hex digits, so 10 becomes "0A". Locale.US keeps the
        // case change the same on every device locale.
        return "\$$gga*${checksum.toString(16).padStart(2, '0').uppercase(Locale.US)}\r\n"
    }
}
