/*
 * Tests the fields list, a block's info screen and sharing a block in Robolectric against an
 * AgsBackend. Setup registers and logs in one account, uploads "East field" and "West field" with
 * the same triangular outline and an area of 3.5, and binds East field to a new task. This lets
 * the delete checks compare a block that a task holds with one that no task holds. Rows are read
 * after laying the RecyclerView out, and a child screen's result is handed back to its opener with
 * receiveResult.
 */
package com.ixdenix.ags.view.activity.blocks

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.waitUntil
import app.device.formatEstimate
import app.geo.CoordTransform.LatLng2
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.model.AddTask
import com.ixdenix.ags.model.Block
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

/** The fields list, a block's info and its share, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class BlocksJobTest {
    private lateinit var backend: AgsBackend

    private fun register(phone: String) = runBlocking {
        // The drone lock and the SMS code use the same phone and 2; both calls are expected to
        // return no error.
        assertNull(AgsNet.updateDroneLock(phone, 2))
        assertNull(AgsNet.registerByPhone(phone, "secret1", backend.smsCode(phone, 2)!!, "Li").second)
    }

    private fun login(phone: String) = runBlocking {
        // first!! throws if the login returns no user; the user is stored both in UserSession and
        // in AgsNet.
        val me = AgsNet.loginWithPassword(phone, "secret1").first!!
        UserSession.INSTANCE.user = me
        AgsNet.updateUser(me)
    }

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        register("13800000001")
        login("13800000001")
        // Each outline holds three points, (24.5, 118.1), (24.5, 118.2) and (24.6, 118.2), and
        // East field is uploaded before West field.
        for (name in listOf("East field", "West field")) assertNull(AgsNet.uploadBlocks(listOf(Block(0, 0, name,
            arrayOf(doubleArrayOf(24.5, 118.1, 24.5, 118.2, 24.6, 118.2)), doubleArrayOf(), 3.5f, null, null, null, null))))
        // a task holds the east field
        assertNull(AgsNet.addTaskSuspend(AddTask(null, "Spray", 1L, 1, "", 3.5f, "", "", null, null)))
        // single() fails unless the task just added is the only one on the first page.
        val task = AgsNet.getTaskList(1, 20, null).first!!.list.single().taskId
        assertNull(AgsNet.updateBlockBinding(task, listOf(blockId("East field")), emptyList()))
    }

    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    /**
     * single fails unless exactly one block on the first page of 20 has this name.
     */
    private fun blockId(name: String) = runBlocking { AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.single { it.blockName == name }.blockId }

    private fun RecyclerView.row(position: Int): View {
        // Measured and laid out on every call so that a holder exists for the position; !! fails
        // if the row does not fit in 1600 px.
        measure(0, 0); layout(0, 0, 480, 1600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.tv_block_name).text.toString() }

    private fun okOfLatestDialog() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun theListSearchedABlocksInfoAndItsDeleteRefusedWhileATaskHoldsIt() {
        val screen = Robolectric.buildActivity(BlocksActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount == 2 }
        // West field is listed first although it was uploaded second.
        assertEquals(listOf("West field", "East field"), names(list))

        // the east field, which the task holds, may not go
        list.row(1).performLongClick()
        // The long click starts choosing, and the row's box is ticked directly.
        list.row(1).findViewById<CheckBox>(R.id.cb_select).isChecked = true
        screen.findViewById<View>(R.id.btn_delete).performClick()
        okOfLatestDialog()
        waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.block_delete_refused) }
        // After the refusal toast, both blocks are still listed.
        assertEquals(2, list.adapter!!.itemCount)
        screen.onBackPressed()

        val search = screen.findViewById<EditText>(R.id.et_search)
        search.setText("West")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("West field"), names(list))

        // its row opens its info: name, area and outline
        list.row(0).performClick()
        // The row opens BlockInfoActivity for a result, and the info screen is built from that
        // intent.
        val opened = shadowOf(screen).nextStartedActivityForResult
        val info = Robolectric.buildActivity(BlockInfoActivity::class.java, opened.intent).setup().get()
        waitUntil { info.findViewById<TextView>(R.id.blockName).text == "West field" }
        assertEquals(formatEstimate(info, 3.5f), info.findViewById<TextView>(R.id.area).text.toString())
        // Inside the triangle: at latitude 24.52 its sloping edge is at longitude 118.12 and its
        // other edge at 118.2, so 118.18 lies between them and the "block" marker must cover it.
        assertTrue(info.canvas.getMarkerIdsAt(LatLng2(24.52, 118.18)).contains("block"))

        info.findViewById<View>(R.id.deleteButton).performClick()
        okOfLatestDialog()
        waitUntil { info.isFinishing }
        // Handing back RESULT_OK empties the list, which is still filtered by "West", while the
        // server keeps only East field.
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(info).resultIntent)
        waitUntil { list.adapter!!.itemCount == 0 }
        assertEquals(listOf("East field"), runBlocking { AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.map { it.blockName } })
    }

    @Test
    fun aBlockSharedWithAnotherAccountIsInHisList() {
        register("13800000002")
        val west = blockId("West field")
        val share = Robolectric.buildActivity(BlockShareActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), BlockShareActivity::class.java).putExtra("blockId", west.toString())).setup().get()
        val account = share.findViewById<EditText>(R.id.et_account)
        val confirm = share.findViewById<Button>(R.id.btn_confirm)
        account.setText("1380000")
        // Seven digits leave the confirm button disabled, and eleven enable it.
        assertFalse(confirm.isEnabled)
        account.setText("13800000002")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == share.getString(R.string.shared) }

        // Logged in as the second account, whose own list then holds only the shared West field.
        login("13800000002")
        val his = Robolectric.buildActivity(BlocksActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.list)
        waitUntil { his.adapter!!.itemCount == 1 }
        assertEquals(listOf("West field"), names(his))
    }
}
