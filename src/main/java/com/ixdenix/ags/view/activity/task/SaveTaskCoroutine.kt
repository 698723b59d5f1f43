package com.ixdenix.ags.view.activity.task

import android.app.Activity
import app.repo.net.AgsNet
import com.ixdenix.ags.model.AddTask
import ui.showToast

internal class SaveTaskCoroutine(private val task: AddTask, private val activity: TaskNewActivity) : suspend () -> Unit {

    override suspend fun invoke() {
        // A non-null result is shown as a toast; only null closes the screen, with OK.
        AgsNet.addTaskSuspend(task)?.let { activity.showToast(it)} ?: activity.finishWithResult(Activity.RESULT_OK)
    }
}
