package com.ixdenix.ags.view.dialog

import android.app.AlertDialog
import android.content.Context
import com.ixdenix.ags.R

/**
 * A message with an OK and a Cancel button, or with OK alone when singleButton is set. The action
 * given to setOnOk runs on OK, and the one given to setOnCancel on Cancel.
 */
class TextDialog(
    private val context: Context,
    private val title: String?,
    private val message: String?,
    private val singleButton: Boolean
) {
    private var onOk: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    /**
     * While true, back or a touch outside closes the dialog without running either action.
     */
    private var cancelable = true

    constructor(context: Context, message: String) : this(context, null, message, false)

    /**
     * Use this form for a title and a message. The Boolean form gives a single button without a
     * title.
     */
    constructor(context: Context, title: String, message: String?) : this(context, title, message, false)

    constructor(context: Context, message: String, singleButton: Boolean) : this(context, null, message, singleButton)

    fun setOnOk(l: () -> Unit): TextDialog {
        onOk = l
        return this
    }

    fun setOnCancel(l: () -> Unit): TextDialog {
        onCancel = l
        return this
    }

    fun setCancelable(cancelable: Boolean): TextDialog {
        this.cancelable = cancelable
        return this
    }

    fun show(): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(R.string.dialog_ok) { _, _ -> onOk?.invoke() }
        // With singleButton set there is no Cancel, so onCancel never runs.
        if (!singleButton) {
            builder.setNegativeButton(R.string.dialog_cancel) { _, _ -> onCancel?.invoke() }
        }
        return builder.show()
    }
}
