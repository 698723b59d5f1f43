package app.link

import android.os.Build

/** What the app runs on and the radio controller it found. */
object AppConfig {

    /** The radio controller found on the link ("galbedex", "siyi"); empty until one is. */
    var controller: String = ""

    /** The device model; a radio controller with a built-in system names its own. */
    val model: String
        get() = Build.MODEL ?: ""

    /** The app runs on a phone joined to the radio controller, not on the controller itself. */
    fun isPhoneController(): Boolean = model != "MK15"

    /** How the camera's video comes: by the radio controller the app runs on (H12, H16, MK15, AK28). */
    val videoType: String
        get() = model

    /** The camera's maker on a phone: the radio controller found on the link. */
    val cameraVendor: String
        get() = controller

    /** How QR codes are read: with the camera scanner on a phone, from a picture on the controller. */
    val scanner = QrScanning()

    class QrScanning {
        fun useBuiltIn(): Boolean = isPhoneController()
    }
}
