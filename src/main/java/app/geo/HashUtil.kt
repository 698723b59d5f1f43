package app.geo

import java.security.MessageDigest

object HashUtil {
    /** The MD5 of the text's UTF-8 bytes, as lowercase hex. */
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
