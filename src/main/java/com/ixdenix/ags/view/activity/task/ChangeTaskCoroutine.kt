/*
 * Sends a task update from the detail screen and reacts to the result.
 */
package com.ixdenix.ags.view.activity.task

import app.repo.net.AgsNet
import com.ixdenix.ags.model.AddTask
import ui.showToast

internal class ChangeTaskCoroutine(private val task: AddTask, private val activity: TaskDetailActivity) : suspend () -> Unit {
    override suspend fun invoke() {
        // A non-null result is toasted and returns early, skipping the release.
        AgsNet.updateTaskSuspend(task)?.let {
            activity.showToast(it)
            return
        }
        // Reached only when the update returned null.
        activity.viewModel.onRelease()
    }
}
