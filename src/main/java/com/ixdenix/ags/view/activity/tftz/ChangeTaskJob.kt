/*
 * Submits the task through AgsNet.addTftzAccount; a non-null result is shown as a toast, while
 * null finishes the activity with RESULT_OK.
 */
package com.ixdenix.ags.view.activity.tftz

import android.app.Activity
import com.ixdenix.ags.model.AddTftz
import app.repo.net.AgsNet
import ui.showToast

/** 修改任务提交. */
internal class ChangeTaskJob(
    private val tftz: AddTftz,
    private val activity: TftzNewActivity,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val error = AgsNet.addTftzAccount(tftz)
        if (error != null) {
            activity.showToast(error)
        } else {
            activity.finishWithResult(Activity.RESULT_OK)
        }
    }
}
