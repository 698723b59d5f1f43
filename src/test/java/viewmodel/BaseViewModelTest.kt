/*
 * Tests BaseViewModel and SimpleRefreshViewModel under Robolectric. After each step, idle() runs
 * what is queued on the main looper so that posted LiveData values can be read. GateTask holds its
 * result on a CompletableDeferred, so a test can look at the progress dialog before the result
 * arrives, or confirm the dialog while the task still waits. Numbers serves 1..5 in pages of two
 * and fails on one chosen page, which drives appending, a failed load and a refresh.
 */
package viewmodel

import android.os.Looper
import app.viewmodel.SimpleRefreshViewModel
import com.ixdenix.ags.model.Page
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {

    class PlainViewModel : BaseViewModel() {
        override fun onRelease() {}
    }

    /** Shows a cancellable progress, waits for its gate, then reports. */
    class GateTask : ProgressTask() {
        val gate = CompletableDeferred<Boolean>()
        var canceled: Boolean? = null

        override fun execute() {
            postProgress("copying", true)
            // The job suspends on gate.await(), so the result is posted only after the test
            // completes the gate. With true, the expected message is Message(true, "copied").
            addJob { postResult(gate.await(), "copied") }
        }

        override fun onCompleted(isCanceled: Boolean) {
            canceled = isCanceled
        }
    }

    /**
     * Runs everything queued on the paused main looper; values posted from other steps show only
     * after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun taskShowsProgressThenItsResult() {
        val vm = PlainViewModel()
        val task = GateTask().apply { context = RuntimeEnvironment.getApplication() }
        vm.addTask(task)
        idle()
        assertEquals(BaseViewModel.DialogMessage("copying", true), vm.dialogEvents.value)
        task.gate.complete(true)
        idle()
        assertNull(vm.dialogEvents.value)
        assertEquals(BaseViewModel.Message(true, "copied"), vm.messageData().value)
        assertEquals(false, task.canceled)
        vm.clearMeasurement()
        assertNull(vm.messageData().value)
    }

    @Test
    fun confirmOnTheProgressCancelsTheTask() {
        val vm = PlainViewModel()
        val task = GateTask().apply { context = RuntimeEnvironment.getApplication() }
        vm.addTask(task)
        idle()
        // Confirming while the progress shows cancels the task. Completing the gate afterwards
        // still ends it as canceled and posts no message.
        vm.confirm()
        task.gate.complete(true)
        idle()
        assertEquals(true, task.canceled)
        assertNull(vm.messageData().value)
    }

    /**
     * Page size 2 over 1..5 with a total of 5: page 1 gives [1, 2], page 2 gives [3, 4] and page 3
     * gives [5]. Page failAt returns no page and the text "offline" instead.
     */
    class Numbers(private val failAt: Int) : SimpleRefreshViewModel<Int>(2) {
        override suspend fun fetchPage(page: Int, pageSize: Int): Pair<Page<Int>?, String?> {
            if (page == failAt) return Pair(null, "offline")
            val p = Page<Int>(5)
            p.list = (1..5).toList().drop((page - 1) * pageSize).take(pageSize)
            return Pair(p, null)
        }
    }

    @Test
    fun pagesAppendAndRefreshStartsOver() {
        val vm = Numbers(failAt = 3)
        // Page 1 is expected after release() and idle(), with no separate load call.
        vm.release()
        idle()
        assertEquals(listOf(1, 2), vm.getPageLive().value!!.second)
        vm.loadNextPage()
        idle()
        assertEquals(5, vm.getPageLive().value!!.first)
        assertEquals(listOf(1, 2, 3, 4), vm.getPageLive().value!!.second)
        vm.loadNextPage()
        idle()
        // A failed page leaves the loaded list as it was and reports the error text both as the
        // message and as the finish event.
        assertEquals("offline", vm.message.value)
        assertEquals("offline", vm.finishEvent.value)
        assertEquals(listOf(1, 2, 3, 4), vm.getPageLive().value!!.second)
        vm.refresh()
        idle()
        assertEquals(listOf(1, 2), vm.getPageLive().value!!.second)
    }

    @Test
    fun aRemovedItemStaysGoneWhenTheNextPageComes() {
        // failAt = 0 never matches, since the pages here start at 1.
        val vm = Numbers(failAt = 0)
        vm.release()
        idle()
        vm.removeItem(0)
        vm.loadNextPage()
        idle()
        // Removing item 0 turns [1, 2] into [2], and page 2 then appends [3, 4]; the next page
        // does not bring the removed item back.
        assertEquals(listOf(2, 3, 4), vm.getPageLive().value!!.second)
    }
}
