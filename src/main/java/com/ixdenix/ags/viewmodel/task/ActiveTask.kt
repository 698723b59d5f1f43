/*
 * Shows an activating message, then in a coroutine calls AgsNet.deleteTftzDrone for devId and
 * posts success, or a localized failure if that call returned an error.
 */
package com.ixdenix.ags.viewmodel.task

import kotlinx.coroutines.launch
import app.repo.net.AgsNet
import com.ixdenix.ags.R.string as StringRes
import viewmodel.ProgressTask

class ActiveTask(val devId: String) : ProgressTask() {

    override fun start() {
        postProgress(context.getString(StringRes.rtcm_activating))
        scope.launch {
            val err = AgsNet.deleteTftzDrone(devId)
            // Any non-null error gets the same generic failure message, and its content is
            // dropped.
            if (err != null) {
                val msg = context.getString(StringRes.rtcm_activate_failed)
                postResult(false, msg)
            } else {
                postResult(true, "OK")
            }
        }
    }
}
