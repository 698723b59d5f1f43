/*
 * Writes the picked area, null included, onto the activity.
 */
package com.ixdenix.ags.view.activity.tftz

import com.ixdenix.ags.model.Area

/** 区域选择完成. */
internal class AreaPickedCallback(
    private val activity: TftzNewActivity,
) : (Area?) -> Unit {
    override fun invoke(area: Area?) {
        activity.area = area
        // Called after the assignment so it sees the new area.
        activity.updateSubmitButton()
    }
}
