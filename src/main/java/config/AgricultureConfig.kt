package config

import android.content.Context

/**
 * The field work settings kept on the phone: the saved link to the radio controller, the
 * position source, and the spraying values that the settings pages and the reset presets write.
 */
class AgricultureConfig(context: Context) {
    /**
     * Reading a key stored as another type throws ClassCastException, so each key must keep its
     * type. The string getters' !! holds because every default is non-null and the setters store
     * only non-null strings. apply() writes in the background, but a read right after a set
     * already sees the new value.
     */
    private val prefs = context.getSharedPreferences("agriculture", Context.MODE_PRIVATE)

    /** How the controller is reached: "usb", "bluetooth", or empty while none was chosen. */
    var type: String
        get() = prefs.getString("type", "")!!
        set(value) = prefs.edit().putString("type", value).apply()

    /** The controller's address (a Bluetooth MAC), saved once a link to it came up. */
    var device: String
        get() = prefs.getString("device", "")!!
        set(value) = prefs.edit().putString("device", value).apply()

    /** Where the position comes from: "phone", "controller", "drone", "bs" or "locator". */
    var source: String
        get() = prefs.getString("source", "phone")!!
        set(value) = prefs.edit().putString("source", value).apply()

    /** The Bluetooth address of the base station used as the position source "bs". */
    var address: String
        get() = prefs.getString("address", "")!!
        set(value) = prefs.edit().putString("address", value).apply()

    /** The locator used as the source "locator", as "<kind>*<parameter>". */
    var locatorConfig: String
        get() = prefs.getString("locator", "")!!
        set(value) = prefs.edit().putString("locator", value).apply()

    /** Row spacing, in metres. */
    var ridge: Float
        get() = prefs.getFloat("ridge", 5f)
        set(value) = prefs.edit().putFloat("ridge", value).apply()

    /** Flight height of a planned route, in metres (PlanFragment's save). */
    var flightHeight: Float
        get() = prefs.getFloat("flight_height", 3f)
        set(value) = prefs.edit().putFloat("flight_height", value).apply()

    /** Spray swath of a planned route, in metres. */
    var swath: Float
        get() = prefs.getFloat("swath", 5f)
        set(value) = prefs.edit().putFloat("swath", value).apply()

    /** Lines of a plan, handed to the route planner with the block. */
    var lineCount: Int
        get() = prefs.getInt("line_count", 0)
        set(value) = prefs.edit().putInt("line_count", value).apply()

    /** A new plan's safety distance at each edge, in metres (the blocks screen's plan). */
    var defaultAltitude: Float
        get() = prefs.getFloat("edge_safe_distance", 0f)
        set(value) = prefs.edit().putFloat("edge_safe_distance", value).apply()

    /** A new plan's safety distance around barriers, in metres. */
    var sprayWidth: Float
        get() = prefs.getFloat("barrier_safe_distance", 2f)
        set(value) = prefs.edit().putFloat("barrier_safe_distance", value).apply()

    /** Handed to the route planner with a new plan's block, as lineCount is. */
    var sprayAngle: Int
        get() = prefs.getInt("spray_angle", 0)
        set(value) = prefs.edit().putInt("spray_angle", value).apply()

    /** Flight speed, in metres a second. */
    var speed: Float
        get() = prefs.getFloat("speed", 5f)
        set(value) = prefs.edit().putFloat("speed", value).apply()

    /** Spray amount, in hundredths of the drone's unit. */
    var spray: Int
        get() = prefs.getInt("spray", 60)
        set(value) = prefs.edit().putInt("spray", value).apply()

    /**
     * Reads 1 until something is saved.
     */
    var pump: Int
        get() = prefs.getInt("pump", 1)
        set(value) = prefs.edit().putInt("pump", value).apply()

    /**
     * Reads 0 until something is saved.
     */
    var smart: Int
        get() = prefs.getInt("smart", 0)
        set(value) = prefs.edit().putInt("smart", value).apply()

    /** The pole radius, in metres, that the block screen sets through PoleRadiusDialog. */
    var poleRadius: Float
        get() = prefs.getFloat("pole_radius", 3f)
        set(value) = prefs.edit().putFloat("pole_radius", value).apply()

    /** The accuracy, in metres, up to which a phone fix counts as good. */
    fun accuracyLimit(): Float = prefs.getFloat("accuracy_limit", 10f)

    /** The spray mode the agriculture settings page sets: 1 by area, 2 by flow. */
    var mode: Int
        get() = prefs.getInt("mode", 1)
        set(value) = prefs.edit().putInt("mode", value).apply()

    /** The pump's flow rate that the agriculture settings page sets (500 to 5000). */
    var flowRate: Float
        get() = prefs.getFloat("flow_rate", 1500f)
        set(value) = prefs.edit().putFloat("flow_rate", value).apply()

    /** The seed threshold the seed settings page shows (0 to 120). */
    var threshold: Float
        get() = prefs.getFloat("threshold", 0f)
        set(value) = prefs.edit().putFloat("threshold", value).apply()

    /** The seed spacing the seed settings page sets. */
    var spacing: Float
        get() = prefs.getFloat("spacing", 1f)
        set(value) = prefs.edit().putFloat("spacing", value).apply()

    /** The accuracy, in metres, that the phone's own position must reach (the other page's item). */
    var phoneAccuracy: Int
        get() = prefs.getInt("phone_accuracy", 10)
        set(value) = prefs.edit().putInt("phone_accuracy", value).apply()
}
