// Stand-in for the download library (package jc in the first commit): fetches the URL into the
// target folder on a background thread and reports to the listener on the main thread.
package jc

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.URL

interface DownloadListener {
    fun onStart()
    fun onSuccess(src: File?)
    fun onFailure(error: Throwable?)
}

class Downloader private constructor() {
    private var url = ""
    private var timeout = 0
    private var dir = ""
    private var listener: DownloadListener? = null

    fun url(url: String) = apply { this.url = url }
    fun timeout(seconds: Int) = apply { timeout = seconds }
    fun targetDir(dir: String) = apply { this.dir = dir }
    fun listener(l: DownloadListener) = apply { listener = l }

    fun start() {
        listener?.onStart()
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val file = File(dir, url.substringAfterLast('/'))
                val connection = URL(url).openConnection().apply { connectTimeout = timeout * 1000; readTimeout = timeout * 1000 }
                connection.getInputStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                main.post { listener?.onSuccess(file) }
            } catch (e: Exception) {
                main.post { listener?.onFailure(e) }
            }
        }.start()
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Downloader()
    }
}
