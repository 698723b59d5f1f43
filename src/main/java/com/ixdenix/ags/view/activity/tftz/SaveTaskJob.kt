/*
 * Submits a new task through AgsNet.addTftz and treats a non-null return as a message to toast.
 */
package com.ixdenix.ags.view.activity.tftz

import android.app.Activity
import com.ixdenix.ags.model.AddTftz
import app.repo.net.AgsNet
import ui.showToast

/** 新建任务提交. */
internal class SaveTaskJob(
    private val tftz: AddTftz,
    private val activity: TftzNewActivity,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val error = AgsNet.addTftz(tftz)
        if (error != null) {
            activity.showToast(error)
        } else {
            // Null means success, so the activity ends with RESULT_OK.
            activity.finishWithResult(Activity.RESULT_OK)
        }
    }
}
