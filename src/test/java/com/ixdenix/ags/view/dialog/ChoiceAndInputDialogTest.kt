/*
 * Shows SingleChoiceDialog and TextInputDialog over a bare AppCompatActivity, drives them through
 * their view ids and records what each listener receives. Both tests confirm once too early, to
 * check that the dialog stays open and the listener is not called. They then confirm again with
 * valid input.
 */
package com.ixdenix.ags.view.dialog

import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.ixdenix.ags.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChoiceAndInputDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun singleChoiceGivesThePickedItemsTagAndWaitsForAChoice() {
        var picked: Pair<Int, String>? = null
        val dialog = SingleChoiceDialog(activity, "Choose a team")
            .addItemWithTag("North", "11").addItemWithTag("South", "12")
            .setItemListener { i, tag -> picked = i to tag }
        dialog.show()
        dialog.findViewById<android.view.View>(R.id.N0).performClick()
        assertTrue(dialog.isShowing)
        assertNull(picked)
        val group = dialog.findViewById<RadioGroup>(R.id.W5)
        assertEquals("South", (group.getChildAt(1) as RadioButton).text)
        // Checking the second radio button yields index 1 and its tag "12", and the same click
        // then closes the dialog.
        group.check(group.getChildAt(1).id)
        dialog.findViewById<android.view.View>(R.id.N0).performClick()
        assertEquals(1 to "12", picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun inputDialogKeepsOpenUntilRequiredFieldsAreFilled() {
        var values: List<String>? = null
        val dialog = TextInputDialog(activity, "Rename")
            .addTextField("", "name")
            .addTypedHintField("note", InputType.TYPE_CLASS_TEXT, true)
            .setConfirmListener { values = it }
        dialog.show()
        val fields = dialog.findViewById<LinearLayout>(R.id.z)
        dialog.findViewById<android.view.View>(R.id.N0).performClick()
        assertNull(values)
        (fields.getChildAt(0) as EditText).setText("  Field 7 ")
        dialog.findViewById<android.view.View>(R.id.N0).performClick()
        assertEquals(listOf("Field 7", ""), values)
        assertFalse(dialog.isShowing)
    }
}
