/*
 * Opens PoleRadiusDialog and ParamDialog2 over a bare AppCompatActivity, steps their rows'
 * buttons, and checks what OK or Cancel leaves in AgricultureConfig or hands to the listener.
 * rows() must run after show() and again after any change. It lays the dialog out anew each time
 * and returns only the ListView children that exist at that moment.
 */
package com.ixdenix.ags.view.dialog

import android.app.Dialog
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixdenix.ags.R
import com.ixdenix.api.widget.ButtonGroup
import config.AgricultureConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The parameter dialogs (ParamDialog over ParamAdapter's rows): the pole radius and the route points' values. */
@RunWith(RobolectricTestRunner::class)
class ParamDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun rows(dialog: Dialog): List<View> {
        val decor = dialog.window!!.decorView
        // Without an exact measure and layout the ListView has no child views. The 480 by 1600
        // size holds the five rows these tests expect.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 1600)
        val list = dialog.findViewById<ListView>(R.id.param_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun thePoleRadiusStepsWithinItsRangeAndIsSavedOnOkOnly() {
        val config = AgricultureConfig(activity)
        var dialog = PoleRadiusDialog(activity)
        dialog.show()
        var row = rows(dialog).single()
        assertEquals(activity.getString(R.string.param_pole_radius), row.text(R.id.text_title))
        assertEquals("3", row.text(R.id.text_value))
        // Two increments move the shown radius from 3 to 4, and OK saves 4. In the next dialog,
        // ten decrements stop at 1, and Cancel keeps the saved 4.
        repeat(2) { row.findViewById<View>(R.id.btn_inc).performClick() }
        assertEquals("4", row.text(R.id.text_value))
        dialog.findViewById<View>(R.id.ok).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(4f, config.poleRadius)

        dialog = PoleRadiusDialog(activity)
        dialog.show()
        row = rows(dialog).single()
        repeat(10) { row.findViewById<View>(R.id.btn_dec).performClick() }
        assertEquals("1", row.text(R.id.text_value))
        dialog.findViewById<View>(R.id.cancel).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(4f, config.poleRadius)
    }

    @Test
    fun spraysAtPointsOffHidesTheSprayTimeAndOkReportsOnlyAChange() {
        val reported = mutableListOf<List<Number>>()
        fun open() = ParamDialog2(activity, 0, 5f, 1, 5, 0)
            .setListener { height, pump, pumpTime, naviPump, heightType -> reported += listOf(height, pump, pumpTime, naviPump, heightType) }
            .also { it.show() }

        var dialog = open()
        assertEquals(5, rows(dialog).size)
        dialog.findViewById<View>(R.id.ok).performClick()
        // OK with nothing changed reports nothing at all.
        assertTrue(reported.isEmpty())

        dialog = open()
        val pump = rows(dialog)[3]
        assertEquals(activity.getString(R.string.param_dialog_point_pump2), pump.text(R.id.text_title))
        val group = pump.findViewById<ButtonGroup>(R.id.button_group)
        // A tap at a quarter of the group's width sets the point pump to 0. The spray-time row
        // then disappears and the remaining four rows reorder, which puts the height row at index
        // 2.
        ButtonGroup.dispatchTap(group, group.width * 0.25f, group.height / 2f)
        assertEquals(listOf(R.string.param_dialog_navi_pump2, R.string.param_dialog_point_height_type2,
            R.string.param_dialog_point_height2, R.string.param_dialog_point_pump2).map { activity.getString(it) },
            rows(dialog).map { it.text(R.id.text_title) })
        rows(dialog)[2].findViewById<View>(R.id.btn_inc).performClick()
        dialog.findViewById<View>(R.id.ok).performClick()
        // Only two values changed: the height, from 5 to 6 after one increment, and the pump, now
        // 0. The other three come back as 5, 0 and 0.
        assertEquals(listOf(listOf<Number>(6f, 0, 5, 0, 0)), reported)
    }
}
