/*
 * Builds a vertical stack of three switches in code, labels them from a string array, and reports
 * their states only when OK is pressed.
 */
package com.ixdenix.ags.view.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.Switch
import com.ixdenix.ags.R

/** Three on/off switches (1 on, 0 off); OK hands the three values to the listener. */
class SwitchDialog(
    private val context: Context,
    private val first: Int,
    private val second: Int,
    private val third: Int
) {
    private var onChange: ((Int, Int, Int) -> Unit)? = null

    fun setOnChange(l: (Int, Int, Int) -> Unit): SwitchDialog {
        onChange = l
        return this
    }

    fun show(): AlertDialog {
        val names = context.resources.getStringArray(R.array.switch_names)
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        // Labels are taken from names by position, so the array needs at least three entries. Any
        // nonzero input starts checked, so 2 shows as on and comes back as 1.
        val switches = listOf(first, second, third).mapIndexed { i, value ->
            Switch(context).also {
                it.text = names[i]
                it.isChecked = value != 0
                box.addView(it)
            }
        }
        // Reads each switch when OK is clicked, so the values include the user's toggles. Cancel
        // reports nothing.
        fun value(i: Int) = if (switches[i].isChecked) 1 else 0
        return AlertDialog.Builder(context)
            .setView(box)
            .setPositiveButton(R.string.dialog_ok) { _, _ -> onChange?.invoke(value(0), value(1), value(2)) }
            .setNegativeButton(R.string.dialog_cancel, null)
            .show()
    }
}
