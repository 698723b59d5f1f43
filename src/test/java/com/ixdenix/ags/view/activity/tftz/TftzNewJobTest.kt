/*
 * Walks a tftz project through its create and edit screens under Robolectric, against an
 * in-process backend started on a free port with a freshly registered user logged in. The pickers
 * themselves are not run: pick checks that the form started the expected picker for a result and
 * hands back a chosen value, and okOnLatestDialog accepts whatever a date or place dialog offers.
 * Saved projects are read back through AgsNet, and the list screen is cycled from pause to resume
 * so it shows the saved state again. The first test creates, lists, edits by long press and
 * re-lists one project; the second checks what is saved for two crops and no work type.
 */
package com.ixdenix.ags.view.activity.tftz

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.waitUntil
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.view.activity.CropsActivity
import com.ixdenix.ags.view.activity.task.TaskOpeTypeActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A tftz project made from the projects list, edited from its row, and found in the list. */
@RunWith(RobolectricTestRunner::class)
class TftzNewJobTest {
    private lateinit var backend: AgsBackend

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        AgsNet.updateDroneLock("13800000001", 2)
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        val me = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        UserSession.INSTANCE.user = me
        AgsNet.updateUser(me)
    }

    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    private fun okOnLatestDialog() {
        // Waiting for a showing dialog keeps an earlier, already dismissed one from being taken as
        // the new one; the positive button then accepts the dialog's preset value.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun pick(form: Activity, layout: Int, picker: Class<*>, extra: String, value: String) {
        form.findViewById<View>(layout).performClick()
        // The next line fails if the click started no activity for a result, or started the wrong
        // picker.
        val started = shadowOf(form).nextStartedActivityForResult
        assertEquals(picker.name, started.intent.component!!.className)
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(extra, value))
    }

    private fun projects() = runBlocking { AgsNet.getTftzs(1, 20).first!!.list }

    @Test
    fun makeAProjectFromTheListEditItAndFindItThere() {
        val listScreen = Robolectric.buildActivity(TftzManageActivity::class.java).setup()
        val list = listScreen.get().findViewById<RecyclerView>(R.id.list)
        listScreen.get().findViewById<View>(R.id.fab).performClick()
        // The form is built from the intent the list's button started, so it gets the same extras
        // as it would in the app.
        val form = Robolectric.buildActivity(TftzNewActivity::class.java, shadowOf(listScreen.get()).nextStartedActivity).setup().get()
        assertEquals(form.getString(R.string.task_new_title), form.findViewById<TextView>(R.id.title_text).text)
        val submit = form.findViewById<View>(R.id.submit)
        form.findViewById<View>(R.id.start_time_layout).performClick(); okOnLatestDialog()
        form.findViewById<View>(R.id.end_time_layout).performClick(); okOnLatestDialog()
        pick(form, R.id.crop_layout, CropsActivity::class.java, "crop", "1")
        pick(form, R.id.work_type_layout, TaskOpeTypeActivity::class.java, "type", "2")
        // Work type 2's name appears only after a wait, while crop 1's name is already set when it
        // is checked just below.
        waitUntil { form.findViewById<TextView>(R.id.workTypeText).text.toString() == "治虫" }
        assertEquals("水稻", form.findViewById<TextView>(R.id.cropsText).text.toString())
        form.findViewById<View>(R.id.geog_layout).performClick(); okOnLatestDialog()
        // The place text must leave its choose placeholder, showing that the dialog's choice was
        // applied.
        waitUntil { form.findViewById<TextView>(R.id.geog_name).text.toString() != form.getString(R.string.task_new_choose) }
        // no name yet: the form keeps its submit off
        assertFalse(submit.isEnabled)
        form.findViewById<EditText>(R.id.task_name).setText("Summer watch")
        // Characters over the limit: Summer watch is 12 characters, space included, of 20.
        assertEquals("12/20", form.findViewById<TextView>(R.id.name_count).text.toString())
        assertTrue(submit.isEnabled)
        submit.performClick()
        // the form closes once the project is saved, and the list shows it on coming back
        waitUntil { form.isFinishing }
        val made = projects().single()
        assertEquals("Summer watch", made.tftzName)
        assertEquals(1, made.cropId); assertEquals(2, made.workType)
        // Both date dialogs were accepted unchanged, yet the saved start must still come before
        // the end.
        assertTrue(made.startDate < made.endDate)
        // The wait below relies on this cycle to make the list screen reload; the list view found
        // earlier is reused.
        listScreen.pause().stop().restart().start().resume()
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("Summer watch", row(list).findViewById<TextView>(R.id.tftz_name).text.toString())

        // a long press edits the project from its own values
        row(list).performLongClick()
        // The long press starts the same form activity, built here from that intent, which must
        // open in modify mode with the saved values.
        val edit = Robolectric.buildActivity(TftzNewActivity::class.java, shadowOf(listScreen.get()).nextStartedActivity).setup().get()
        assertEquals(edit.getString(R.string.task_modify_title), edit.findViewById<TextView>(R.id.title_text).text)
        val name = edit.findViewById<EditText>(R.id.task_name)
        assertEquals("Summer watch", name.text.toString())
        waitUntil { edit.findViewById<TextView>(R.id.cropsText).text.toString() == "水稻" }
        // Clearing the name must turn submit off in edit mode too.
        name.setText("")
        assertFalse(edit.findViewById<View>(R.id.submit).isEnabled)
        name.setText("Autumn watch")
        waitUntil { edit.findViewById<View>(R.id.submit).isEnabled }
        edit.findViewById<View>(R.id.submit).performClick()
        waitUntil { edit.isFinishing }
        // Same id with the new name and still one project, so the edit updated the project rather
        // than adding one.
        assertEquals(listOf(made.tftzId to "Autumn watch"), projects().map { it.tftzId to it.tftzName })
        listScreen.pause().stop().restart().start().resume()
        waitUntil { row(list).findViewById<TextView>(R.id.tftz_name).text.toString() == "Autumn watch" }
    }

    @Test
    fun aProjectWithTwoCropsAndNoWorkTypeIsSavedWithTheFirstCrop() {
        val listScreen = Robolectric.buildActivity(TftzManageActivity::class.java).setup()
        listScreen.get().findViewById<View>(R.id.fab).performClick()
        val form = Robolectric.buildActivity(TftzNewActivity::class.java, shadowOf(listScreen.get()).nextStartedActivity).setup().get()
        form.findViewById<View>(R.id.start_time_layout).performClick(); okOnLatestDialog()
        form.findViewById<View>(R.id.end_time_layout).performClick(); okOnLatestDialog()
        // Two crops, 1 and 2, and no work type picked: the saved project must carry crop 1 and
        // work type 0.
        pick(form, R.id.crop_layout, CropsActivity::class.java, "crop", "1,2")
        form.findViewById<View>(R.id.geog_layout).performClick(); okOnLatestDialog()
        form.findViewById<EditText>(R.id.task_name).setText("Spring watch")
        waitUntil { form.findViewById<View>(R.id.submit).isEnabled }
        form.findViewById<View>(R.id.submit).performClick()
        waitUntil { form.isFinishing }
        val made = projects().single()
        assertEquals(1, made.cropId); assertEquals(0, made.workType)
    }

    private fun row(list: RecyclerView): View {
        // Lays the list out so row 0 has a view holder; otherwise the lookup gives null and the !!
        // throws.
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }
}
