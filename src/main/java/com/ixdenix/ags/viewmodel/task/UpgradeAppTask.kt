/*
 * Checks for an app update on request, shows the found version as a title message, and on
 * confirmation downloads the new package. apkUrl carries the url from the check callback to
 * startUpgrade. onStepResult handles the answer to that message and onStepFinished handles the end
 * of the download.
 */
package com.ixdenix.ags.viewmodel.task

import app.device.UpdateChecker
import com.ixdenix.ags.R.string as StringRes
import viewmodel.ProgressTask

class UpgradeAppTask : ProgressTask() {

    private var apkUrl = ""

    private fun startUpgrade(url: String) {
        val title = context.getString(StringRes.main_new_station)
        addTask(DownloadTask(url, title, null))
        super.start()
    }

    /**
     * A declined update still ends as success, with no message.
     */
    override fun onStepResult(found: Boolean) {
        super.onStepResult(found)
        if (found) {
            startUpgrade(apkUrl)
        } else {
            postResult(true)
        }
    }

    /**
     * A found result must come with a non-null version here. Only a value ending in apk counts as
     * success, and anything else posts failure.
     */
    override fun onStepFinished(found: Boolean, version: String?) {
        if (found && version!!.endsWith("apk")) {
            postResult(true, version)
        } else {
            postResult(false)
        }
    }

    override fun start() {
        postProgress(context.getString(StringRes.checking))
        addJob {
            UpdateChecker.checkUpdate(context) { result, info ->
                if (result > 0) {
                    apkUrl = info!!.url
                    val title = context.getString(StringRes.main_found_new_version)
                    postTitleMessage(title, info.version)
                } else {
                    val msg = context.getString(StringRes.main_latest_version)
                    postResult(false, msg)
                }
            }
        }
    }
}
