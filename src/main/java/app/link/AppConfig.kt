package app.link

import android.os.Build

/** What the app runs on and the radio controller it found. */
object AppConfig {

    /** The radio controller found on the link ("galbedex", "siyi"); empty until one is. */
    var controller: String = ""

    /** A radio controller is found, so it may be the measuring position's source. */
    fun isControllerEnabled(): Boolean = controller.isNotEmpty()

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

    /** One stream, whose camera VideoFrame switches (FPV / camera 2): the serial camera (H12), a Galbedex camera. */
    fun isSingleVideo(): Boolean = when (videoType) {
        "H12" -> true
        "H16", "MK15", "AK28" -> false
        else -> cameraVendor == "galbedex"
    }

    /** Two streams, video 1 and video 2 (VideoFrame's video number): the SiYi camera. */
    fun isDualVideo(): Boolean = when (videoType) {
        "MK15", "AK28" -> true
        "H12", "H16" -> false
        else -> cameraVendor != "galbedex"
    }

    /** How QR codes are read: with the camera scanner on a phone, from a picture on the controller. */
    val scanner = QrScanning()

    class QrScanning {
        fun useBuiltIn(): Boolean = isPhoneController()
    }
}
