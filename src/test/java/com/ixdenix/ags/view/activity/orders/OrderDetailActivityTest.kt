/*
 * Each test starts a fresh backend replacement on a free port and logs one account in. It then
 * opens the order detail with the extras the orders list passes: an order id and a list row. The
 * shown name, type, price and work period are checked. The order is then taken, and the result is
 * followed in three places: the button text, the event the list observes, and the backend's own
 * order list.
 */
package com.ixdenix.ags.view.activity.orders

import app.base.waitUntil
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.device.EventBus
import app.device.formatDate
import app.repo.net.AgsNet
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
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

/** An order's detail, opened as the orders list opens it, and the order taken there, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest {
    private lateinit var backend: AgsBackend

    @Before
    fun start() = runBlocking {
        backend = AgsBackend.start(0)
        // Port 0 lets the backend take any free port, which is read back here so that every AgsNet
        // call below goes to this test's backend.
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
        // This runs before smsCode, which is asked for with the same phone and the same 2;
        // registration uses the code that call returns.
        assertNull(AgsNet.updateDroneLock("13800000001", 2))
        assertNull(AgsNet.registerByPhone("13800000001", "secret1", backend.smsCode("13800000001", 2)!!, "Li").second)
        UserSession.INSTANCE.user = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        AgsNet.updateUser(UserSession.INSTANCE.user)
    }

    @After
    fun stop() {
        // Clearing the session keeps the next test from starting with this account still logged
        // in.
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    @Test
    fun theOrderIsShownAndTaken() {
        // The 12.5 is the unit price checked below, 1000L is the start of the work period, and the
        // final 2 is what the screen shows as select_type_two.
        val id = backend.postOrder("Rice east", 118.11, 24.51, 12.5, 30.0, 1000L, 2)
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java)
            .putExtra("ORDERID", id.toInt()).putExtra("position", 3)
        val screen = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        // The fields are filled after a network load, so the test waits on the name before reading
        // anything else.
        waitUntil { screen.findViewById<TextView>(R.id.order_name_text).text == "Rice east" }
        assertEquals(screen.getString(R.string.select_type_two), screen.findViewById<TextView>(R.id.select_type_text).text)
        assertEquals(screen.getString(R.string.unit_price_format, "12.5"), screen.findViewById<TextView>(R.id.unit_price_text).text)
        // one work day: the period ends the next day
        assertEquals(formatDate(1000L) + "-" + formatDate(1000L + 24 * 3600_000L), screen.findViewById<TextView>(R.id.work_time_text).text.toString())

        // taken: the button says so, the list is told which row, and the backend has it taken
        var taken: Int? = null
        // The observer is bound to the screen; taken stays null until the event arrives carrying
        // the row.
        EventBus.instance.observeEvent(screen, "GRABORDERSUCCESS", Int::class.java) { taken = it }
        screen.findViewById<TextView>(R.id.grab_order_button).performClick()
        waitUntil { screen.findViewById<TextView>(R.id.grab_order_button).text == screen.getString(R.string.grabbed) }
        waitUntil { taken == 3 }
        // The query is centred near the order, and the single order it returns must now be flagged
        // alreadyOrder.
        assertTrue(runBlocking { AgsNet.getOrders(1, 20, null, 118.1, 24.5, 0, null, null, null, null, null, null, null, null) }.first!!.list.single().alreadyOrder)
    }
}
