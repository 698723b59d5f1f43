/*
 * Exercises the new-task form and the work-type picker under Robolectric against an in-process
 * backend, which setup starts on a free port before logging a fresh user in. The form test fills
 * the text fields, accepts the date dialog's preset and feeds a crop result back as if the crop
 * picker had returned. It checks that submit stays off until the date and crops are set. It then
 * saves twice: first against a closed port, where the form must show a toast and stay open, then
 * against the backend, where it must finish with RESULT_OK and the task must read back through
 * AgsNet with the typed values. The picker test starts with one work type preselected and checks
 * which row is ticked and what a tap returns.
 */
package com.ixdenix.ags.view.activity.task

import app.base.waitUntil
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.view.activity.CropsActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

/** A task created on its form, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class TaskNewJobTest {
    private lateinit var backend: AgsBackend

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        assertNull(AgsNet.updateDroneLock("13800000001", 2))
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

    @Test
    fun fillTheFormAndCreateTheTask() {
        val form = Robolectric.buildActivity(TaskNewActivity::class.java).setup().get()
        assertEquals(form.getString(R.string.titleNew), form.findViewById<TextView>(R.id.title_bar_title).text)
        form.findViewById<EditText>(R.id.task_name).setText("Spray")
        // The counter is characters typed over the limit: Spray has 5 characters of 20.
        assertEquals("5/20", form.findViewById<TextView>(R.id.name_length).text.toString())
        form.findViewById<EditText>(R.id.detailed).setText("East field")
        form.findViewById<EditText>(R.id.estimate).setText("3.5")
        val submit = form.findViewById<View>(R.id.btn_submit)
        // Name, address and estimate alone leave it off; it is next checked, and expected on,
        // after the date and crops below.
        assertFalse(submit.isEnabled)

        // the start date from the picker
        form.findViewById<View>(R.id.layout_time).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs pending main-looper work so the date text is set before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(form.findViewById<TextView>(R.id.textTime).text.isNotEmpty())

        // the crops from their picker, shown by name
        form.findViewById<View>(R.id.layout_crop).performClick()
        val crops = shadowOf(form).nextStartedActivityForResult
        assertEquals(CropsActivity::class.java.name, crops.intent.component!!.className)
        // Answers the request as the crop picker would, with ids 1 and 3; the form must show their
        // two names, comma joined.
        shadowOf(form).receiveResult(crops.intent, Activity.RESULT_OK, Intent().putExtra("crop", "1,3"))
        waitUntil { form.findViewById<TextView>(R.id.textTaskCropType).text.toString() == "水稻,玉米" }
        waitUntil { submit.isEnabled }

        // With the server out of reach the save fails: the form stays open, without a result.
        AgsNet.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        val toasts = ShadowToast.shownToastCount()
        submit.performClick()
        waitUntil { ShadowToast.shownToastCount() > toasts }
        assertFalse(form.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).resultCode)

        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        submit.performClick()
        waitUntil { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // Exactly one task, so the failed first attempt left nothing on the server.
        waitUntil { runBlocking { AgsNet.getTaskList(1, 20, null).first!!.list.map { it.taskName } } == listOf("Spray") }
        val task = runBlocking { AgsNet.getTaskDetail(AgsNet.getTaskList(1, 20, null).first!!.list.single().taskId).first!! }
        assertEquals("East field", task.address)
        assertEquals(3.5f, task.estimateArea, 0.001f)
    }

    @Test
    fun theWorkTypesPickerKeepsTheGivenOneAndReturnsTheOneTapped() {
        val picker = Robolectric.buildActivity(TaskOpeTypeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TaskOpeTypeActivity::class.java).putExtra("workTypeIds", "2")).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount > 2 }
        // Without a measure and layout the list binds no rows and findViewHolderForAdapterPosition
        // gives null; only rows within the 1600 pixels get holders.
        list.measure(0, 0); list.layout(0, 0, 480, 1600)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        val checked = (0 until list.adapter!!.itemCount).filter { row(it).findViewById<CheckBox>(R.id.checkBox).isChecked }
        assertEquals(listOf("治虫"), checked.map { row(it).findViewById<TextView>(R.id.nameText).text.toString() })
        row(0).performClick()
        picker.findViewById<View>(R.id.submitBtn).performClick()
        assertTrue(picker.isFinishing)
        // Tapping row 0 and submitting returns just its id, 1, not the preselected 2 as well.
        assertEquals("1", shadowOf(picker).resultIntent.getStringExtra("type"))
    }
}
