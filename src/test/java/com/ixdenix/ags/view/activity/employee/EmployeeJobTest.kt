/*
 * Drives the employee list, add and edit screens against a local backend started for each test.
 * start registers an account with the SMS code the backend reports, signs it in and puts the user
 * in UserSession. It then adds one employee with data permission 2, so the manage screen opens
 * with two rows. Child screens are built rather than launched: open builds the activity from the
 * intent the parent started for a result. returnTo feeds the child's result back to the parent,
 * and the test then waits for the list to change.
 */
package com.ixdenix.ags.view.activity.employee

import app.base.waitUntil
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.model.AddUserInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The employees of the account through their screens, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class EmployeeJobTest {
    private lateinit var backend: AgsBackend

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        // Points the client at this backend's port before any call below.
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // Each setup call returns null on success, so a failing step stops the test here.
        assertNull(AgsNet.updateDroneLock("13800000001", 2))
        // The code comes from the backend for the same phone, and second holds the error.
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        val me = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        UserSession.INSTANCE.user = me
        AgsNet.updateUser(me)
        // Data permission 2 is read back after this employee is disabled.
        assertNull(AgsNet.addUser(AddUserInfo("13900000002", "Wang", 1, dataAuth = 2)))
    }

    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        // The session is cleared before the backend goes away, so the next test starts signed out.
        backend.stop()
    }

    private fun RecyclerView.row(position: Int): View {
        // measure(0, 0) passes UNSPECIFIED for both sides, and laying out at 480 x 1600 makes the
        // list bind its rows. It is redone on every call so rows reflect the adapter's latest
        // data; an unbound position gives null and fails on !!.
        measure(0, 0); layout(0, 0, 480, 1600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun names(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.name).text.toString() }

    /**
     * Presses the positive button of the most recent AlertDialog.
     */
    private fun okOnTheDialog() =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        // peek leaves the intent queued, so returnTo can still take it with
        // nextStartedActivityForResult.
        val intent = shadowOf(from).peekNextStartedActivityForResult().intent
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    private fun returnTo(from: Activity, child: Activity) {
        val started = shadowOf(from).nextStartedActivityForResult
        // Delivers the child's result code and intent to the parent as its activity result.
        shadowOf(from).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    @Test
    fun addAnEmployeeDisableHimAndDeleteHim() {
        val manage = Robolectric.buildActivity(EmployeeManageActivity::class.java).setup().get()
        val list = manage.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Li", "Wang"), names(list))

        // the add screen: a name, a phone, a type
        manage.findViewById<View>(R.id.fab_add).performClick()
        val add = open(manage, EmployeeAddActivity::class.java).get()
        add.findViewById<EditText>(R.id.usernameInput).setText("Zhao")
        add.findViewById<EditText>(R.id.accountInput).setText("13900000003")
        add.findViewById<RadioButton>(R.id.userTypeRadio4).performClick()
        add.findViewById<View>(R.id.submitButton).performClick()
        // Its result is read only after the add screen has finished.
        waitUntil { add.isFinishing }
        returnTo(manage, add)
        waitUntil { list.adapter!!.itemCount == 3 }
        assertEquals("Zhao", names(list)[2])
        assertEquals(manage.getString(R.string.user_type_4), list.row(2).findViewById<TextView>(R.id.type_tag).text)
        // An active employee's toggle offers disable.
        assertEquals(manage.getString(R.string.disable), list.row(2).findViewById<TextView>(R.id.toggle_status).text)

        // disabled from the row's menu: greyed, and offered "enable"
        list.row(2).findViewById<View>(R.id.toggle_status).performClick()
        waitUntil { list.row(2).findViewById<TextView>(R.id.toggle_status).text == manage.getString(R.string.enable) }
        // A disabled employee's name takes the disabled text colour.
        assertEquals(ContextCompat.getColor(manage, R.color.text_disabled), list.row(2).findViewById<TextView>(R.id.name).currentTextColor)
        // Wang, disabled from his row too, keeps his data permission
        list.row(1).findViewById<View>(R.id.toggle_status).performClick()
        waitUntil { list.row(1).findViewById<TextView>(R.id.toggle_status).text == manage.getString(R.string.enable) }
        // Disabling leaves the data permission set in start.
        assertEquals(2, runBlocking { AgsNet.getEmployeeDetail("13900000002").first!!.dataAuth })

        // deleted after the OK
        list.row(2).findViewById<View>(R.id.delete).performClick()
        // Deletion waits for the dialog's OK.
        okOnTheDialog()
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Li", "Wang"), names(list))
    }

    @Test
    fun editAnEmployeesNameFromHisRow() {
        val manage = Robolectric.buildActivity(EmployeeManageActivity::class.java).setup().get()
        val list = manage.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount == 2 }
        list.row(1).findViewById<View>(R.id.content_layout).performClick()
        val edit = open(manage, EmployeeEditActivity::class.java).get()
        val name = edit.findViewById<EditText>(R.id.usernameInput)
        // The edit screen fills its fields after loading the employee, so the test waits for the
        // name.
        waitUntil { name.text.toString() == "Wang" }
        // The employee added in start with type 1 shows with radioType3 checked.
        assertTrue(edit.findViewById<RadioButton>(R.id.radioType3).isChecked)
        name.setText("Wang Wu")
        edit.findViewById<View>(R.id.submitButton).performClick()
        // Submitting asks for confirmation first.
        okOnTheDialog()
        waitUntil { edit.isFinishing }
        returnTo(manage, edit)
        // The returned result makes the list show the new name.
        waitUntil { names(list) == listOf("Li", "Wang Wu") }
    }
}
