/*
 * Passes the activity's crop ids to its suspending crop-name setter.
 */
package com.ixdenix.ags.view.activity.task

internal class OnClickCoroutine(private val activity: TaskNewActivity) : suspend () -> Unit {
    override suspend fun invoke() {
        activity.setCropsNameSuspend(activity.getCropIds())
    }
}
