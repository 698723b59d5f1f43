/*
 * Passes the activity's work type ids to its suspending work-type setter.
 */
package com.ixdenix.ags.view.activity.task

internal class OnClickSecondCoroutine(private val activity: TaskNewActivity) : suspend () -> Unit {
    override suspend fun invoke() {
        activity.setWorkTypeSuspend(activity.getWorkTypeIds())
    }
}
