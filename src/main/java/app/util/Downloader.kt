package app.util

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Fetches a URL into a file, on the calling thread. */
class Downloader {
    /** True when the server answered 200 and the whole body was written to the file. */
    fun download(url: String, file: File): Boolean = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // The timeouts are in milliseconds: 10 s to connect, and 30 s for each read.
            connection.connectTimeout = 10000
            connection.readTimeout = 30000
            // Any other status returns false and leaves the file untouched.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                true
            } else false
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        // A failure partway through the copy also gives false, and a partial file may remain.
        false
    }
}
