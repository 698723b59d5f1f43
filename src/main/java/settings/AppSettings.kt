package settings

import android.content.Context

/**
 * The app's own preferences (screen orientation, map provider, area unit), kept in shared
 * preferences. mapType and areaType are the names the map and format code read the values by.
 */
class AppSettings(context: Context) {
    private val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** 0 follows the sensor, 1 portrait, 2 landscape. */
    var orientation: Int
        get() = prefs.getInt("orientation", 0)
        set(value) = prefs.edit().putInt("orientation", value).apply()

    /** "google", "h-res", "google.cn" or another name for the default tiles. */
    var mapProvider: String
        get() = prefs.getString("map_provider", "")!!
        set(value) = prefs.edit().putString("map_provider", value).apply()

    val mapType: String
        get() = mapProvider

    /** The area unit: 0 mu, 1 acre, 2 hectare, 3 rai, 4 donum. */
    var area: Int
        get() = prefs.getInt("area", 0)
        set(value) = prefs.edit().putInt("area", value).apply()

    val areaType: Int
        get() = area

    val sprayUnitType: Int
        get() = area
}
