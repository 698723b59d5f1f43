package com.ixdenix.ags.view.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.ImageView
import com.ixdenix.ags.R

/**
 * A picture, with a message under it when one is given, and OK and Cancel. As with TextDialog, the
 * action given to setOnOk runs on OK and the one given to setOnCancel on Cancel.
 */
class ImageTextDialog @JvmOverloads constructor(
    private val context: Context,
    private val image: Int,
    private val message: String? = null
) {
    private var onOk: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    fun setOnOk(l: () -> Unit): ImageTextDialog {
        onOk = l
        return this
    }

    fun setOnCancel(l: () -> Unit): ImageTextDialog {
        onCancel = l
        return this
    }

    fun show(): AlertDialog {
        val picture = ImageView(context)
        picture.setImageResource(image)
        // Keeps the picture's aspect ratio when it is scaled to the dialog.
        picture.adjustViewBounds = true
        // A null message leaves only the picture. Both buttons close the dialog after their
        // action, and an unset action just closes it.
        return AlertDialog.Builder(context)
            .setView(picture)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_ok) { _, _ -> onOk?.invoke() }
            .setNegativeButton(R.string.dialog_cancel) { _, _ -> onCancel?.invoke() }
            .show()
    }
}
