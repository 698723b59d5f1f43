package settings

import android.content.Context
import app.geo.CoordTransform.LatLng2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The app's own preferences (screen orientation, map provider, area unit), kept in shared
 * preferences. mapType and areaType are the names the map and format code read the values by.
 */
class AppSettings(context: Context) {
    /**
     * Every property reads this file on each access, and apply() updates the in-memory values at
     * once, so a read right after a set sees the new value.
     */
    private val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** 0 follows the sensor, 1 portrait, 2 landscape. */
    var orientation: Int
        get() = prefs.getInt("orientation", 0)
        set(value) = prefs.edit().putInt("orientation", value).apply()

    /** "google", "h-res", "google.cn" or another name for the default tiles. */
    var mapProvider: String
        get() = prefs.getString("map_provider", "")!!
        set(value) = prefs.edit().putString("map_provider", value).apply()

    /**
     * Read-only: the provider is set through mapProvider, and it reads "" when nothing was ever
     * stored.
     */
    val mapType: String
        get() = mapProvider

    /** The area unit: 0 mu, 1 acre, 2 hectare, 3 rai, 4 donum. */
    var area: Int
        get() = prefs.getInt("area", 0)
        set(value) = prefs.edit().putInt("area", value).apply()

    /** The names the screens read the area unit by. */
    val areaType: Int
        get() = area

    /**
     * All these names read the one "area" key, so setting area changes each of them.
     */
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

    /**
     * No setter here; reads 0 until something else stores "height_unit".
     */
    fun heightUnitIndex(): Int = prefs.getInt("height_unit", 0)

    /** Voice prompts: 1 on. voiceMode is the name the startup check reads it by. */
    var voice: Int
        get() = prefs.getInt("voice", 1)
        set(value) = prefs.edit().putInt("voice", value).apply()

    /**
     * Voice defaults to 1, so prompts are on until turned off.
     */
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

    /** The control mode: 1 shows the drone's video beside the map (the video setting). */
    fun controlMode(): Int = video

    /**
     * The measure kept while measuring, offered again when the screen is reopened: the block's
     * rings (outline first, then barriers and poles), their altitudes, and a track's points.
     */
    var measureBoundary: List<List<LatLng2>>?
        get() = read("measure_boundary", object : TypeToken<List<List<LatLng2>>>() {})
        set(value) = write("measure_boundary", value)

    /**
     * rings and blockPoints are the same stored value as measureBoundary; writing any of them
     * replaces it.
     */
    var rings: List<List<LatLng2>>?
        get() = measureBoundary
        set(value) { measureBoundary = value }

    fun blockPoints(): List<List<LatLng2>>? = measureBoundary

    /**
     * Kept as JSON under its own key; doubleRings, boundaries and altitudes all read and write
     * this one value.
     */
    var measureObstacles: Array<DoubleArray>?
        get() = read("measure_obstacles", object : TypeToken<Array<DoubleArray>>() {})
        set(value) = write("measure_obstacles", value)

    var doubleRings: Array<DoubleArray>?
        get() = measureObstacles
        set(value) { measureObstacles = value }

    var boundaries: Array<DoubleArray>?
        get() = measureObstacles
        set(value) { measureObstacles = value }

    fun altitudes(): Array<DoubleArray>? = measureObstacles

    var measurePoints: List<LatLng2>?
        get() = read("measure_points", object : TypeToken<List<LatLng2>>() {})
        set(value) = write("measure_points", value)

    /**
     * savedPoints and trackPoints are measurePoints under other names.
     */
    var savedPoints: List<LatLng2>?
        get() = measurePoints
        set(value) { measurePoints = value }

    fun trackPoints(): List<LatLng2>? = measurePoints

    /**
     * A key never written reads as null.
     */
    private fun <T> read(key: String, type: TypeToken<T>): T? =
        prefs.getString(key, null)?.let { Gson().fromJson<T>(it, type.type) }

    /**
     * Writing null puts a null string, which SharedPreferences treats as removing the key, so the
     * next read gives null.
     */
    private fun write(key: String, value: Any?) =
        prefs.edit().putString(key, value?.let { Gson().toJson(it) }).apply()
}
