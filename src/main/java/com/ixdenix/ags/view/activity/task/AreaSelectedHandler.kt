/*
 * Stores the selected area, possibly null, on the activity, then refreshes the submit button.
 */
package com.ixdenix.ags.view.activity.task

import com.ixdenix.ags.model.Area

internal class AreaSelectedHandler(val activity: TaskNewActivity): (Area?)->Unit {
    override fun invoke(area: Area?) {
        activity.setArea(area)
        activity.refreshSubmitButton()
    }
}
