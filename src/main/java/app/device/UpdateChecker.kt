package app.device

import android.content.Context
import app.geo.AppInfoUtil
import app.repo.net.AgsNet
import app.repo.net.UpgradeFetcher
import java.net.URL

/**
 * The app's own upgrade, as the company publishes it in the backend's upgrade folder: the
 * description file [FILE_NAME] gives the version and the APK's address (relative to the backend
 * or whole). The result is 1 when that version is newer than the installed one, 0 when not, -1
 * when the description could not be fetched.
 */
object UpdateChecker {
    const val FILE_NAME = "app.json"

    class UpdateInfo(val version: String, val url: String, val content: String?)

    suspend fun checkUpdate(context: Context, complete: (Int, UpdateInfo?) -> Unit) {
        val map = try {
            UpgradeFetcher(FILE_NAME).invoke()
        } catch (e: Exception) {
            return complete(-1, null)
        }
        val version = map["version"]?.toString() ?: return complete(-1, null)
        val url = URL(URL(AgsNet.serverUrl), map["url"]?.toString() ?: "").toString()
        val newer = isNewer(version, AppInfoUtil.versionName(context))
        complete(if (newer) 1 else 0, UpdateInfo(version, url, map["content"]?.toString()))
    }

    /** The check at start: the same question, asked before the main screen's voice starts. */
    suspend fun checkStartupUpdate(context: Context, complete: (Int, UpdateInfo?) -> Unit) =
        checkUpdate(context, complete)

    /** Dotted versions compared part by part as numbers: "1.10" is newer than "1.9". */
    private fun isNewer(version: String, installed: String): Boolean {
        val a = version.split(".").map { it.toIntOrNull() ?: 0 }
        val b = installed.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }
}
