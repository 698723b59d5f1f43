/*
 * Shows a read-only summary in a system alert dialog that is built and shown in one call.
 */
package com.ixdenix.ags.view.dialog

import android.app.AlertDialog
import android.content.Context
import com.ixdenix.ags.R

/** A titled list of "name: value" lines with OK. */
class MessageListDialog(
    private val context: Context,
    private val title: String,
    private val items: List<Pair<String, Any?>>
) {
    /**
     * Each pair becomes one line, and a null value prints as nothing, so ("Speed", null) gives
     * "Speed: ". OK only closes the dialog.
     */
    fun show(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(items.joinToString("\n") { "${it.first}: ${it.second ?: ""}" })
        .setPositiveButton(R.string.dialog_ok, null)
        .show()
}
