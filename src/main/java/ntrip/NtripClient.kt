/*
 * Runs a caster session loop on an IO coroutine started at construction. Each pass opens a socket,
 * sends an HTTP/1.0 request with Basic authorization, checks the status line, then reads
 * corrections until the stream ends or onFinished is called. The latest GGA sentence sits in a
 * volatile field so it can be written at once and replayed on every new session. output is
 * non-null only while a session is accepted.
 */
package ntrip

import android.util.Base64
import android.util.Log
import app.rtcm.NmeaBuilder
import app.rtcm.RtcmStream
import com.qx.wz.ntrip.WzNtripSetting
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Corrections from an NTRIP caster: asks for the setting's mount point with its user and password,
 * sends the rover's GGA (again after each reconnect), and hands every chunk on. A dropped link is
 * retried after 5 s; a refused login ends the stream.
 */
class NtripClient(
    private val setting: WzNtripSetting,
    listener: StreamListener
) : RtcmStream(listener) {
    /**
     * Set by onFinished and checked by both loops, so reading stops within about one read timeout.
     */
    @Volatile
    private var stopped = false
    @Volatile
    private var output: OutputStream? = null
    @Volatile
    private var gga: String? = null

    init {
        GlobalScope.launch(Dispatchers.IO) {
            run()
        }
    }

    override fun onFinished() {
        stopped = true
    }

    override fun onPosition(lat: Double, lng: Double, alt: Double) {
        sendGga(NmeaBuilder.buildGgaSentence(lat, lng, alt, 1))
    }

    fun sendGga(sentence: String) {
        // Stored before writing so that a connection made later still receives it; with no open
        // session output is null and nothing is written now.
        gga = sentence
        try {
            output?.write(sentence.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads single bytes as chars up to a newline or end of stream, and trim drops the CR. For
     * example, "ICY 200 OK\r\n" yields "ICY 200 OK".
     */
    private fun readLine(input: InputStream): String {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0 || c == '\n'.code) return sb.toString().trim()
            sb.append(c.toChar())
        }
    }

    private suspend fun run() {
        while (!stopped) {
            var refused = false
            try {
                Socket(setting.host, setting.port).use { socket ->
                    socket.soTimeout = 5000
                    val input = socket.getInputStream()
                    val out = socket.getOutputStream()
                    val login = Base64.encodeToString(
                        "${setting.user}:${setting.password}".toByteArray(), Base64.NO_WRAP)
                    out.write(("GET /${setting.mountPoint} HTTP/1.0\r\n" +
                            "User-Agent: NTRIP AgsClient/1.0\r\n" +
                            "Authorization: Basic $login\r\n\r\n").toByteArray())
                    val status = readLine(input)
                    Log.d("rtcmlog", "ntrip: $status")
                    // A status line without " 200", such as "HTTP/1.0 401 Unauthorized", counts as
                    // refused, and the outer loop then ends without retrying.
                    if (!status.contains(" 200")) {
                        refused = true
                        return@use
                    }
                    // After login the timeout is shorter so the read loop rechecks stopped about
                    // once a second; a timeout counts as 0 bytes, not as a dropped link.
                    socket.soTimeout = 1000
                    output = out
                    listener.onConnectionChanged(true)
                    gga?.let { out.write(it.toByteArray()) }
                    val buffer = ByteArray(1024)
                    while (!stopped) {
                        val n = try {
                            input.read(buffer)
                        } catch (e: SocketTimeoutException) {
                            0
                        }
                        if (n < 0) break
                        // Each chunk is copied because buffer is reused by the next read.
                        if (n > 0) dispatch(buffer.copyOf(n))
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Cleared before the listener is told, so sendGga no longer writes to the closed
            // socket.
            output = null
            listener.onConnectionChanged(false)
            if (refused) break
            if (!stopped) delay(5000)
        }
        Log.d("rtcmlog", "ntrip disconnected")
    }
}
