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

    /** The names the screens read the area unit by. */
    val areaType: Int
        get() = area

    val sprayUnitType: Int
        get() = area

    val areaUnitIndex: Int
        get() = area

    val unitIndex: Int
        get() = area

    val unit: Int
        get() = area

    fun getAreaUnit(): Int = area

    fun getUnitType(): Int = area

    fun getSprayType(): Int = area

    fun heightUnitIndex(): Int = prefs.getInt("height_unit", 0)

    /** Voice prompts: 1 on. voiceMode is the name the startup check reads it by. */
    var voice: Int
        get() = prefs.getInt("voice", 1)
        set(value) = prefs.edit().putInt("voice", value).apply()

    val voiceMode: Int
        get() = voice

    /** Video shown (1), its switch and the number of streams. */
    var video: Int
        get() = prefs.getInt("video", 0)
        set(value) = prefs.edit().putInt("video", value).apply()

    var videoSwitch: Int
        get() = prefs.getInt("video_switch", 0)
        set(value) = prefs.edit().putInt("video_switch", value).apply()

    var videoNum: Int
        get() = prefs.getInt("video_num", 0)
        set(value) = prefs.edit().putInt("video_num", value).apply()

    /** 0 the phone's position, 1 the drone's. */
    var drone: Int
        get() = prefs.getInt("drone", 0)
        set(value) = prefs.edit().putInt("drone", value).apply()

    /** The settings screen's last page, in the main and the advanced lists. */
    var mainItem: Int
        get() = prefs.getInt("main_item", 0)
        set(value) = prefs.edit().putInt("main_item", value).apply()

    var advancedItem: Int
        get() = prefs.getInt("advanced_item", 0)
        set(value) = prefs.edit().putInt("advanced_item", value).apply()
}
