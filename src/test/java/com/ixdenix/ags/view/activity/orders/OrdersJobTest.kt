/*
 * A fresh backend replacement is seeded with three orders, two close to a simulated location and
 * one far off, plus one task. Location permission and the network provider are set on the
 * Robolectric shadows before the list opens; the list's order and distance label follow from that
 * location. The filter popup is applied twice and the last order left is taken. The farmer side is
 * then played directly on the backend with pairOrder, and the personal orders open the task-order
 * detail. From there the record list, team assignment and revoke are reached.
 */
package com.ixdenix.ags.view.activity.orders

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.waitUntil
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.model.AddTask
import com.ixdenix.ags.view.activity.task.TaskAssignTeamActivity
import com.ixdenix.ags.view.activity.task.TaskRecordListActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The orders near the user, filtered, one taken, and the task-order detail once the farmer pairs it, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class OrdersJobTest {
    private lateinit var backend: AgsBackend

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // Unlike the other setups, the result here is not asserted; the smsCode read next uses the
        // same phone and 2.
        AgsNet.updateDroneLock("13800000001", 2)
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        UserSession.INSTANCE.user = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        AgsNet.updateUser(UserSession.INSTANCE.user)
    }

    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    private fun RecyclerView.row(i: Int): View {
        // Measuring and laying the list out in a fixed 480 by 3200 box makes it bind its rows, so
        // findViewHolderForAdapterPosition finds them; a row outside that box would be null and
        // fail the !!.
        measure(0, 0); layout(0, 0, 480, 3200)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Reads every row's name in adapter order, laying the list out again for each row.
     */
    private fun RecyclerView.names() = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.order_name).text.toString() }

    @Test
    fun ordersNearbyFilteredTakenAndTheTaskOrderDetail() {
        backend.postOrder("Rice near", 118.11, 24.51, 12.5, 30.0, 1000L, 2)
        backend.postOrder("Wheat far", 119.50, 25.50, 20.0, 10.0, 1000L, 1)
        // Only this id is kept: it is the order that survives both filters and gets taken.
        val corn = backend.postOrder("Corn near", 118.12, 24.52, 40.0, 5.0, 1000L, 1)
        val task = runBlocking {
            assertNull(AgsNet.addTaskSuspend(AddTask(null, "Corn job", 1700000000000, 350203, "3", 5f, "", "1", "", null)))
            // single() fails the test unless the new task is the only one in the list.
            AgsNet.getTaskList(1, 20, null).first!!.list.single().taskId
        }
        val app = RuntimeEnvironment.getApplication()
        // Permissions and the provider are set before the activity is built, so the list can ask
        // for location during setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = app.getSystemService(LocationManager::class.java)
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)

        val orders = Robolectric.buildActivity(OrdersActivity::class.java).setup().get()
        // Nearest first: Rice is 0.01 degrees north and east of this point, about 1.11 km and 1.01
        // km, so about 1.5 km; Corn is about twice that; Wheat is well over 100 km away.
        shadowOf(location).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 24.50; longitude = 118.10 })
        val list = orders.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter?.itemCount == 3 }
        assertEquals(listOf("Rice near", "Corn near", "Wheat far"), list.names())
        assertEquals(orders.getString(R.string.distance_km, "1.5"), list.row(0).findViewById<TextView>(R.id.order_distance).text.toString())

        // within 50 km, then also at 30 or more a mu
        orders.findViewById<View>(R.id.filter_layout).performClick()
        // The filter popup's fields are looked up through the activity's decor view, and the same
        // view is used again for the second round.
        val popup = orders.window.decorView
        popup.findViewById<EditText>(R.id.max_distance).setText("50")
        popup.findViewById<View>(R.id.submit).performClick()
        // With the 50 km limit, the far order drops out and the two near ones stay.
        waitUntil { list.adapter!!.itemCount == 2 }
        orders.findViewById<View>(R.id.filter_layout).performClick()
        // Of the two near orders, only Corn's 40.0 reaches 30; Rice's 12.5 does not, so one row
        // remains.
        popup.findViewById<EditText>(R.id.min_unit_price).setText("30")
        popup.findViewById<View>(R.id.submit).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Corn near"), list.names())

        // taken: the button says it waits for the farmer, and so does the row
        list.row(0).findViewById<View>(R.id.grab_order).performClick()
        // Waiting on the button text covers the network round trip; the toast and the backend flag
        // are read only after it.
        waitUntil { list.row(0).findViewById<TextView>(R.id.grab_order).text == orders.getString(R.string.order_pending) }
        assertEquals(orders.getString(R.string.order_success), ShadowToast.getTextOfLatestToast())
        assertTrue(runBlocking { AgsNet.getOrderDetail(corn.toInt()).first!!.alreadyOrder })
        list.row(0).performClick()
        // Clicking a row that still waits for the farmer shows the pending text as a toast.
        assertEquals(orders.getString(R.string.order_pending), ShadowToast.getTextOfLatestToast())

        // the farmer pairs it with the task: the personal orders now open the task-order detail
        backend.pairOrder(corn, task)
        // The wait needs both the single row and its grabbed text, because the type switch reloads
        // the list.
        orders.findViewById<RadioGroup>(R.id.type_group).check(R.id.type_personal)
        waitUntil { list.adapter!!.itemCount == 1 && list.row(0).findViewById<TextView>(R.id.grab_order).text == orders.getString(R.string.order_grabbed) }
        list.row(0).performClick()
        // The detail is built from the intent the list started, so it gets exactly the extras the
        // list set.
        val detail = Robolectric.buildActivity(OrderTaskDetailActivity::class.java, shadowOf(orders).nextStartedActivity).setup().get()
        waitUntil { detail.findViewById<TextView>(R.id.orderName).text == "Corn near" }
        // The task number is T followed by the task id read back earlier in this test.
        assertEquals("T$task", detail.findViewById<TextView>(R.id.taskNum).text.toString())
        detail.findViewById<View>(R.id.recordListButton).performClick()
        val records = shadowOf(detail).nextStartedActivity
        assertEquals(TaskRecordListActivity::class.java.name, records.component!!.className)
        // The id travels as a Long under TASKID; a missing extra would give the default 0 and
        // fail.
        assertEquals(task, records.getLongExtra("TASKID", 0))
        detail.findViewById<View>(R.id.assignTeamButton).performClick()
        assertEquals(TaskAssignTeamActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)

        // revoked: the screen closes and the order is gone from the list
        detail.findViewById<View>(R.id.deleteButton).performClick()
        // The screen finishes itself after the revoke, and the backend must then mark the order
        // cancelled.
        waitUntil { detail.isFinishing }
        assertTrue(runBlocking { AgsNet.getOrderDetail(corn.toInt()).first!!.isCancel })
    }
}
