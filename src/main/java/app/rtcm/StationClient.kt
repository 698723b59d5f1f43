/*
 * Keeps a TCP session with the base station service at the host and port set in the companion
 * object, on a background coroutine. Each session sends an $ID login line, then reads '$'-framed
 * text lines. POS lines go to the listener as locations, and RTCM lines are decoded and passed to
 * dispatch. After a session ends or fails, the loop reports the disconnect, waits 5 seconds and
 * reconnects. The stopped flag, set by onFinished from another thread, is the only thing that ends
 * the loop.
 */
package app.rtcm

import android.util.Base64
import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StationClient(
    id: String,
    bsId: String,
    pass: String,
    listener: StreamListener
) : RtcmStream(listener) {
    private var handler: StationHandler? = null
    init {
        handler = StationHandler(id, bsId, pass)
        // The handler starts as soon as the object is built, so the listener can receive callbacks
        // before the constructor's caller continues.
        GlobalScope.launch(Dispatchers.IO) {
            handler?.run()
        }
    }

    override fun onFinished() {
        // The read loop sees this flag at its next check, within about one soTimeout of 1 s, or
        // after a pending 5 s reconnect delay.
        handler?.stopped = true
    }

    companion object {
        /** The base station service's address: a setting, so that a run points it at loopback. */
        @JvmStatic
        var host = "rtcm.station.example"
        @JvmStatic
        var port = 8091
    }


    private inner class StationHandler internal constructor(
        private val stationId: String,
        private val bsId: String,
        private val password: String
    ) {
        private var readBuffer = ByteArray(1024)

        private var sentenceBuffer = ByteArray(4096)
        /**
         * The state and sentenceLength fields persist across readChunk calls, so a sentence split
         * over two reads is joined back together.
         */
        private var state = 0 // 0: idle, 1: receiving

        private var sentenceLength = 0
        val isStopped: Boolean
            get() = stopped
        var stopped = false

        private lateinit var input: InputStream
        private lateinit var output: OutputStream

        /**
         * Fields are split on commas, and unknown keys are ignored. For example, "POS,A,1.5,2.5"
         * calls onLocation("A", 1.5, 2.5), while a POS line with fewer than 4 fields is dropped.
         */
        private fun parseSentence(str: String) {
            val sa = str.split(",")
            when(sa[0]) {
                "POS" -> {
                    if (sa.size >= 4)
                        try {
                            val rt = sa[1]
                            val lat = sa[2].toDouble()
                            val lon = sa[3].toDouble()
                            listener.onLocation(rt, lat, lon)
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                }
                "RTCM" -> {
                    if (sa.size >= 2) {
                        val data = try {
                            Base64.decode(sa[1], Base64.NO_WRAP)
                        } catch (e: IllegalArgumentException) {
                            Log.d("rtcmlog", "decode error")
                            return
                        }
                        // The CRC is checked only when a third field is present. "1A2B3C4D" parses
                        // to 0x1A2B3C4D, which must equal the CRC32 of the decoded bytes, or the
                        // message is dropped.
                        if (sa.size >= 3) {
                            val crc32 = java.util.zip.CRC32()
                            crc32.update(data, 0, data.size)
                            val target = try {
                                sa[2].toLong(16)
                            } catch (e: NumberFormatException) {
                                Log.d("rtcmlog", "crc error")
                                return
                            }
                            val crc = crc32.value
                            if (target != crc) {
                                Log.d("rtcmlog", "crc error")
                                return
                            }
                        }
                        dispatch(data)
                    }
                }
            }
        }

        /**
         * A '$' starts a new sentence, discards any partial one and is not stored. CR or LF ends
         * the sentence, so "$POS,A,1,2\r\n" yields parseSentence("POS,A,1,2"). The LF after the CR
         * finds state 0 and is ignored. Bytes outside a sentence are skipped.
         */
        private fun parseBytes(b: ByteArray, size: Int) {
            if (size > 0) {
                var i = 0
                while (true) {
                    when(b[i].toInt()) {
                        '$'.toInt() -> {
                            sentenceLength = 0
                            state = 1
                        }
                        '\n'.toInt(), '\r'.toInt() -> {
                            if (state == 1 && sentenceLength > 0) {
                                parseSentence(String(sentenceBuffer, 0, sentenceLength))
                                sentenceLength = 0
                                state = 0
                            }
                        }
                        else -> {
                            if (state == 1) {
                                if (sentenceLength < sentenceBuffer.size) {
                                    sentenceBuffer[sentenceLength] = b[i]
                                    sentenceLength++
                                } else {
                                    // A sentence longer than 4096 bytes is thrown away, and the
                                    // bytes that follow are skipped until the next '$'.
                                    sentenceLength = 0
                                    state = 0
                                }
                            }
                        }
                    }
                    ++i
                    if (i >= size) break
                }
            }
        }

        // read bytes to buffer, return false at end of stream
        private fun readChunk(): Boolean {
            try {
                // The read blocks for at most the 1000 ms soTimeout. A timeout still returns true,
                // so the keep-alive check keeps running while the line is idle.
                val n = input.read(readBuffer)
                if (n < 0) return false
                if (n > 0) parseBytes(readBuffer, n)
            } catch (e: SocketTimeoutException) {
                // ignore
            }
            return true
        }

        suspend fun run() {
            while(!isStopped) {
                try {
                    // Any IOException from connecting, writing or reading jumps to the catch
                    // block, and the loop then retries after the delay.
                    val socket = Socket(host, port) // DNS lookup
                    socket.reuseAddress = true
                    socket.tcpNoDelay = true
                    socket.soTimeout = 1000
                    input = socket.getInputStream()
                    output = socket.getOutputStream()
                    Log.d("rtcmlog", "server connected")
                    listener.onConnectionChanged(true)
                    val userId = "\$ID,${stationId},${bsId},${password}\r\n"
                    output.write(userId.toByteArray())
                    Log.d("rtcmlog", "send: \$ID,${stationId},${bsId},***")
                    // Because lastTime starts at 0, the first keep-alive goes out after the first
                    // readChunk returns. Later ones are sent at most once every 10 s.
                    var lastTime: Long = 0
                    while (!isStopped && readChunk()) {
                        /*
                        * send keep alive every 10 seconds
                        * */
                        val currentTime = System.currentTimeMillis()
                        if (currentTime > lastTime + 10000) {
                            output.write("\$H,0\r\n".toByteArray())
                            lastTime = currentTime
                        }
                    }
                    socket.close()
                } catch(e: IOException){
                    e.printStackTrace()
                }
                // This runs after every attempt, including a connect that failed before true was
                // ever reported.
                listener.onConnectionChanged(false)
                if (isStopped) break
                delay(5000)
            }
            Log.d("rtcmlog", "server disconnected")
        }
    }
}
