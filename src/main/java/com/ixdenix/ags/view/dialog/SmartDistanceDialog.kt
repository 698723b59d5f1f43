/*
 * Asks for one whole number through the ParamDialog rows and passes it to the callback set before
 * OK is pressed.
 */
package com.ixdenix.ags.view.dialog

import android.content.Context
import app.video.ParamAdapter
import com.ixdenix.ags.R

/** The plan's smart distance in metres; OK hands it on. */
class SmartDistanceDialog(context: Context) : ParamDialog(context) {
    private var onChange: ((Int) -> Unit)? = null

    fun setOnChange(listener: (Int) -> Unit): SmartDistanceDialog {
        onChange = listener
        return this
    }

    override fun createParams(): Array<ParamAdapter.ParamItem> = arrayOf(
        ParamAdapter.NumberParam(0, context.getString(R.string.smart_distance), 0f, 0f, 50f, 1f, 0, true, null)
    )

    override fun applyParams() {
        // toInt truncates, so 12.9 would become 12. Without a callback, OK only closes the dialog.
        onChange?.invoke(params[0].value.toInt())
    }
}
