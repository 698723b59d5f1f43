/*
 * Downloads a URL to a local file as a progress task: execute posts a start message, then on the
 * IO dispatcher resolves the file, runs FileDownloader, reports each changed progress value and
 * posts the status with the file's absolute path.
 */
package com.ixdenix.ags.viewmodel.task

import android.os.Environment
import download.FileDownloader
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.ixdenix.ags.R.string as StringRes
import viewmodel.ProgressTask

class DownloadTask(val url: String, val desc: String, private val targetDir: String?) : ProgressTask() {
    private fun resolveFile(): File {
        val indexOfSlash = url.lastIndexOf('/')
        // The name is everything after the last slash; with no slash, lastIndexOf gives -1 and the
        // whole URL is used.
        val fileName = url.substring(indexOfSlash + 1)
        return if (targetDir.isNullOrBlank()) {
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            File(downloadDir, fileName)
        } else {
            File(context.getExternalFilesDir(targetDir), fileName)
        }
    }

    override fun execute() {
        val firstMsg = context.getString(StringRes.downloading1, desc)
        postProgress(firstMsg)
        scope.launch(Dispatchers.IO) {
            val file = resolveFile()
            val downloader = FileDownloader()
            // Starts at -1 so the first reported value is always posted.
            var oldProgress = -1
            val status = downloader.download(url, file, { p ->
                // Only report when the progress value changes
                if (p != oldProgress) {
                    postProgress(context.getString(StringRes.downloading2, desc, p))
                    oldProgress = p
                }
            })
            postResult(status, file.absolutePath)
        }
    }

}
