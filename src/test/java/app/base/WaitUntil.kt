package app.base

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until what the screen waits for has happened, ten seconds at most. */
fun waitUntil(what: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        // Idling before the first check lets a condition already met return without sleeping.
        shadowOf(Looper.getMainLooper()).idle()
        if (what()) return
        // Fails the test rather than looping forever.
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
