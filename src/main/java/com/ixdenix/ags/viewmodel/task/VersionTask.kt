package com.ixdenix.ags.viewmodel.task

import app.repo.net.AgsNet
import app.repo.net.UpgradeFetcher
import app.transfer.FileUploadTask
import app.util.Downloader
import com.ixdenix.ags.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import viewmodel.ProgressTask
import x6.UploadTask
import java.io.File

/**
 * A module's firmware on the version page: the upgrade information the company publishes for its
 * type ("<type>.json", read through AgsNet: its version and file) against the drone's version (a
 * number, or a text such as the radar's). The plain button only checks; the upgrade button fetches
 * the file and sends it to the drone through FileUploadTask, the upload step.
 */
class VersionTask(private val uploader: UploadTask?, private val type: String, private val version: Any, private val isUpgrade: Boolean) : ProgressTask() {

    override fun start() {
        postProgress(context.getString(R.string.checking))
        addJob {
            // Any exception while fetching counts as no information, and so leads to "no upgrade".
            val info = try { withContext(Dispatchers.IO) { UpgradeFetcher("$type.json").invoke() } } catch (e: Exception) { null }
            val latest = info?.get("version")?.toString()
            val url = info?.get("url")?.toString()
            when {
                // A missing version or url both end the check here.
                latest == null || url == null -> postResult(false, context.getString(R.string.ver_no_upgrade))
                // A check posts success even when nothing is newer. A numeric drone version 12
                // finds "13" newer. A published "abc" reads as 0 and is not newer. A text version
                // counts any difference as new.
                !isUpgrade -> postResult(true, context.getString(if (isNewer(latest)) R.string.ver_found_new else R.string.ver_latest, latest))
                uploader == null -> postResult(false, context.getString(R.string.ver_no_drone))
                else -> {
                    // Named after the last path part of the url, in the app's external "fcu"
                    // directory.
                    val file = File(context.getExternalFilesDir("fcu"), url.substringAfterLast('/'))
                    // Absolute urls (http or https) are used as given. Relative ones are built
                    // from AgsNet.serverUrl.
                    val address = if (url.startsWith("http")) url else AgsNet.serverUrl + AgsNet.buildUrl(url)
                    if (withContext(Dispatchers.IO) { Downloader().download(address, file) }) {
                        // The upload step must be added before super.start() runs the steps.
                        // onStepFinished then reports its outcome.
                        addTask(FileUploadTask(uploader, type, file.absolutePath))
                        super.start()
                    } else {
                        postResult(false, context.getString(R.string.ver_download_failed))
                    }
                }
            }
        }
    }

    /** The published version is newer: a greater number, or another text. */
    private fun isNewer(latest: String) = (version as? Int)?.let { (latest.toIntOrNull() ?: 0) > it } ?: (latest != version.toString())

    override fun onStepFinished(success: Boolean, message: String?) {
        // The module type is put into the message either way.
        postResult(success, context.getString(if (success) R.string.ver_upgrade_done else R.string.ver_upgrade_failed, type))
    }
}
