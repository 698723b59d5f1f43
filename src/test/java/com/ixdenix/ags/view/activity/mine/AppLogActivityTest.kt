/*
 * Checks the log screen. Only files whose names end in .log, in either letter case, are listed
 * from the app's applog directory, each shown by its name with prefix and extension stripped. The
 * toolbar's clear action then empties both the list and the directory.
 */
package com.ixdenix.ags.view.activity.mine

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ixdenix.ags.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app's log list, through ListBaseActivity and ToolbarBaseActivity. */
@RunWith(RobolectricTestRunner::class)
class AppLogActivityTest {

    @Test
    fun listsTheLogsByNameAndClearEmptiesTheList() {
        val dir = RuntimeEnvironment.getApplication().getExternalFilesDir("applog")!!
        // Writes three files: two logs whose extensions differ only in case, and one other file
        // that must not be listed.
        listOf("ags-2024-05-02.log", "ags-2024-05-01.LOG", "notes.txt").forEach { File(dir, it).writeText("x") }
        val activity = Robolectric.buildActivity(AppLogActivity::class.java).setup().get()
        // Idling the main looper lets the list finish loading before the test reads it.
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Lays the list out so a view holder exists for the row check below.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        // Names are stripped and sorted ascending, so the file written second comes first.
        assertEquals(listOf("2024-05-01", "2024-05-02"), activity.getItems())
        assertEquals("2024-05-01", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.item_name).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fab).visibility)

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The clear action is a text view among the toolbar's children, found by its string rather
        // than by an id.
        val clear = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .first { it is TextView && it.text == activity.getString(R.string.clear) }
        clear.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.getItems().isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)
        // The directory ends up empty, so clear also deleted the text file that was never listed.
        assertEquals(0, dir.list()!!.size)
    }
}
