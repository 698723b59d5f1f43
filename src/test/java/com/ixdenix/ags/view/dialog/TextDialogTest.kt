/*
 * Shows TextDialog over a bare AppCompatActivity, presses its AlertDialog buttons and records
 * which action each button runs. click() idles the main looper after each press, so the dialog's
 * posted work, including closing, has run before the asserts.
 */
package com.ixdenix.ags.view.dialog

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixdenix.ags.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TextDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun okRunsTheOkActionAndCancelRunsTheCancelAction() {
        val said = mutableListOf<String>()
        var dialog = TextDialog(activity, "Delete block?", "It cannot be undone")
            .setOnOk { said += "ok" }.setOnCancel { said += "cancel" }.show()
        assertEquals(activity.getString(R.string.dialog_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        assertFalse(dialog.isShowing)

        dialog = TextDialog(activity, "Change hand?").setCancelable(false)
            .setOnOk { said += "apply" }.setOnCancel { said += "restore" }.show()
        click(dialog, DialogInterface.BUTTON_NEGATIVE)
        // Only the second dialog's negative button ran a cancel action, so the list holds "ok"
        // then "restore". setCancelable(false) is also kept on the shown dialog.
        assertEquals(listOf("ok", "restore"), said)
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun singleButtonDialogHasOnlyOk() {
        // With true as the third argument, the dialog hides its negative button while the positive
        // one stays visible.
        val dialog = TextDialog(activity, "No team yet", true).show()
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }
}
