/*
 * Stores the picked area, null included, on the activity, then refreshes its submit button.
 */
package com.ixdenix.ags.view.activity.tftz

import com.ixdenix.ags.model.Area

/** 区域选择完成. */
internal class AreaPickedListener(
    private val activity: TftzNewActivity,
) : (Area?) -> Unit {
    override fun invoke(a: Area?) {
        activity.area = a
        activity.updateSubmitButton()
    }
}
