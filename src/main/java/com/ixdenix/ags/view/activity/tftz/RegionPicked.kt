/*
 * Stores the picked province, city and area, any of them possibly null, on the activity, then
 * refreshes its submit button.
 */
package com.ixdenix.ags.view.activity.tftz

import com.ixdenix.ags.model.Area
import com.ixdenix.ags.model.City
import com.ixdenix.ags.model.Province

/** 省市区选择完成. */
internal class RegionPicked(
    private val activity: TftzNewActivity,
) : (Province?, City?, Area?) -> Unit {
    override fun invoke(pr: Province?, ci: City?, ar: Area?) {
        activity.province = pr
        activity.city = ci
        activity.area = ar
        activity.updateSubmitButton()
    }
}
