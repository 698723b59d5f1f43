/*
 * Robolectric tests for two widgets. The tuners step or slide a value within a range and report
 * changes, and ValidatedEditText shows its text in red while its validator rejects it.
 */
package com.ixdenix.ags.view.widget

import android.graphics.Color
import android.widget.SeekBar
import android.widget.TextView
import com.ixdenix.ags.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TunerAndValidatedTextTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun tunerStepsWithinItsRangeAndReportsChanges() {
        val tuner = NumberTuner1(context, Robolectric.buildAttributeSet().build())
        val reported = mutableListOf<Float>()
        // The range is -15 to 15 in steps of 1. From 14, two clicks on the value reach 15 and then
        // stay there, so the listener hears 15 once and the style text reads "15".
        tuner.setRange(-15f, 15f, 1f, 0)
        tuner.setValue(14f)
        tuner.setValueChangeListener { reported += it }
        tuner.findViewById<TextView>(R.id.tunerValue).performClick()
        tuner.findViewById<TextView>(R.id.tunerValue).performClick()
        assertEquals(15f, tuner.getValue())
        assertEquals(listOf(15f), reported)
        assertEquals("15", tuner.findViewById<TextView>(R.id.tunerStyle).text.toString())
        // A click on the title steps the other way, from 15 back to 14.
        tuner.findViewById<TextView>(R.id.tunerTitle).performClick()
        assertEquals(14f, tuner.getValue())

        val slider = NumberTuner2(context, Robolectric.buildAttributeSet().build())
        slider.setRange(0.5f, 3f, 0.5f, 1)
        slider.setValue(2f)
        // The seek bar counts steps from the minimum: (2 - 0.5) / 0.5 = 3.
        assertEquals(3, slider.findViewById<SeekBar>(R.id.tunerUnit).progress)
    }

    @Test
    fun validatedTextTurnsRedWhileInvalid() {
        val edit = ValidatedEditText(context, Robolectric.buildAttributeSet().build())
        val normal = edit.currentTextColor
        edit.setValidator { it.length == 11 && it.all(Char::isDigit) }
        // Ten digits fail the eleven-digit rule, so the text turns red on setText. Eleven digits
        // pass, and the colour read before the validator was set comes back.
        edit.setText("1380013800")
        assertFalse(edit.valid)
        assertEquals(Color.RED, edit.currentTextColor)
        edit.setText("13800138000")
        assertTrue(edit.valid)
        assertEquals(normal, edit.currentTextColor)
    }
}
