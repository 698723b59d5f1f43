/*
 * Copies a URL's body into a file in 8 KB chunks, reporting whole percents as it goes, and returns
 * false instead of throwing on any failure.
 */
package download

import java.io.File
import java.net.URL

/** Fetches a URL into a file, reporting the percent done; true when the whole file came. */
class FileDownloader {
    fun download(url: String, file: File, progress: (Int) -> Unit): Boolean = try {
        val connection = URL(url).openConnection()
        val total = connection.contentLengthLong
        file.parentFile?.mkdirs()
        connection.getInputStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                var done = 0L
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    output.write(buffer, 0, n)
                    done += n
                    // Progress is reported only when the server sent a positive length. For
                    // example, 4096 of 16384 bytes gives 25; a length of -1 reports nothing.
                    if (total > 0) progress((done * 100 / total).toInt())
                }
            }
        }
        true
    } catch (e: Exception) {
        false
    }
}
