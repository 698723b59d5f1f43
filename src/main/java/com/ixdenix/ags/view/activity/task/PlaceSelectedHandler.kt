/*
 * Stores a chosen province, city and area, any possibly null, on the activity, then refreshes the
 * submit button once all three are set.
 */
package com.ixdenix.ags.view.activity.task

import com.ixdenix.ags.model.Area
import com.ixdenix.ags.model.City
import com.ixdenix.ags.model.Province

internal class PlaceSelectedHandler(private val activity: TaskNewActivity): (Province?,City?, Area?)->Unit {
    override fun invoke(province: Province?, city: City?, area: Area?) {
        activity.setProvince(province)
        activity.setCity(city)
        activity.setArea(area)
        activity.refreshSubmitButton()
    }
}
