package com.ixdenix.ags.view.activity.task

import android.app.Activity
import app.repo.net.AgsNet
import com.ixdenix.ags.model.AddTask
import ui.showToast

internal class TaskNewChangeCoroutine(private val task: AddTask, private val activity: TaskNewActivity) : suspend () -> Unit {
    override suspend fun invoke() {
        // A non-null result is shown to the user and the screen stays open; null closes it, with OK.
        val result = AgsNet.updateTaskSuspend(task)
        if (result != null) {
            activity.showToast(result)
        } else {
            activity.finishWithResult(Activity.RESULT_OK)
        }
    }

}
