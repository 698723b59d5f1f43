/*
 * Robolectric test that ButtonGroup maps a tap's x position to a segment and reports the segment's
 * id only when the selection changes.
 */
package com.ixdenix.api.widget

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The segmented choice used by the controller settings (stick mode). */
@RunWith(RobolectricTestRunner::class)
class ButtonGroupTest {

    private fun tap(group: ButtonGroup, x: Float) {
        val t = SystemClock.uptimeMillis()
        // A tap is a down followed by an up 50 ms later at the same point.
        group.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20f, 0))
        group.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 20f, 0))
    }

    @Test
    fun tapOnAnotherSegmentSelectsItsId() {
        val group = ButtonGroup(RuntimeEnvironment.getApplication(), null)
        group.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        group.layout(0, 0, 300, 60)
        group.setItems(10, intArrayOf(10, 20, 30), arrayOf("Japan", "America", "China"))
        val chosen = mutableListOf<Int>()
        group.setOnSelectListener { _, id -> chosen += id }
        // At 300 px wide, each of the three segments is 100 px. 250 falls in the third (30), 120
        // in the second (20) and 20 in the first (10). The group starts on 10, and the repeated
        // tap at 250 reports nothing, so only three ids come back.
        tap(group, 250f)
        tap(group, 250f)
        tap(group, 120f)
        tap(group, 20f)
        assertEquals(listOf(30, 20, 10), chosen)
    }
}
