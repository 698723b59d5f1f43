/*
 * A reusable callback that copies an item's saved value back into the item and redraws the whole
 * settings list.
 */
package com.ixdenix.ags.view.fragment.settings

import app.video.ParamAdapter

internal class FlyValueUpdate(
    private val item: ParamAdapter.ParamItem,
    private val fragment: FlyFragment,
) : () -> Unit {
    override fun invoke() {
        item.value = fragment.savedValues[item.type]
        fragment.adapter.notifyDataSetChanged()
    }
}
