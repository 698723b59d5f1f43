/*
 * Restores a parameter's value from the fragment's saved values by type, then refreshes its list.
 */
package com.ixdenix.ags.view.fragment.settings

import app.video.ParamAdapter

internal class ParamValueAction(
    private val param: ParamAdapter.ParamItem,
    private val fragment: DroneTypeFragment) : () -> Unit {
    override fun invoke () {
        param.value = fragment.savedValues[param.type]
        fragment.listAdapter.notifyDataSetChanged()
    }
}
