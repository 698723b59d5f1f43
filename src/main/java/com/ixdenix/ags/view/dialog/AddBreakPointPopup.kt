package com.ixdenix.ags.view.dialog

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ixdenix.ags.R

/** Asks for the route point (1..max) the work goes on from; the count starts at [count]. */
class AddBreakPointPopup(private val count: Int, private val max: Int) {
    /**
     * The listeners start as no-ops, so an unset one does nothing.
     */
    private var confirmListener: (Int?) -> Unit = {}
    private var countListener: (Int?) -> Unit = {}
    private var cancelListener: () -> Unit = {}
    private var dismissListener: () -> Unit = {}

    fun setOnConfirmListener(l: (Int?) -> Unit) { confirmListener = l }
    fun setOnCountChangeListener(l: (Int?) -> Unit) { countListener = l }
    fun setOnCancelListener(l: () -> Unit) { cancelListener = l }
    fun setOnDismissListener(l: () -> Unit) { dismissListener = l }

    fun show(context: Context) {
        val input = EditText(context)
        // Digits only, with no sign or decimal point, so a non-negative number or an empty text
        // reaches the listeners.
        input.inputType = InputType.TYPE_CLASS_NUMBER
        input.setText(count.toString())
        // This is added after setText, so the starting count never reaches countListener.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, c: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, c: Int) {}
            // Null when the text is empty or too big for an Int.
            override fun afterTextChanged(s: Editable?) { countListener(s.toString().toIntOrNull()) }
        })
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.work_break_point, max))
            .setView(input)
            .setPositiveButton(R.string.confirm) { _, _ -> confirmListener(input.text.toString().toIntOrNull()) }
            .setNegativeButton(R.string.cancel) { _, _ -> cancelListener() }
            .setOnDismissListener { dismissListener() }
            .show()
    }
}
