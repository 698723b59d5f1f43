/*
 * Runs a progress task that clears DeviceHub.state and polls on an IO coroutine until it is filled
 * in. It first sends up to five $PDTINFO commands while startPdt is active, then makes up to five
 * requestInfo calls after stopPdt, and posts success or startFailed.
 */
package app.link

import com.ixdenix.ags.R
import app.viewmodel.DeviceHub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import viewmodel.ProgressTask

internal class PNTask : ProgressTask() {

    override fun execute() {
        postProgress(context.getString(R.string.rtcm_read_pn))

        val model = DeviceHub
        // Clearing state first means a value left over from an earlier run cannot count as this
        // run's reply.
        model.state.value = null
        model.startPdt()

        scope.launch(Dispatchers.IO) {
            // first ask with the text command, then fall back to the info request
            var i = 5
            // i-- > 0 tests before decrementing, so the body runs at most five times, each
            // followed by 500 ms of delay.
            while (i-- > 0) {
                if (model.state.value != null) {
                    break
                }

                model.sendBytes("\$PDTINFO\r\n".toByteArray())
                delay(500)
            }

            model.stopPdt()

            i = 5
            while (i-- > 0) {
                if (model.state.value != null) {
                    break
                }

                model.requestInfo()
                delay(500)
            }

            if (model.state.value != null) {
                postResult(true)
            } else {
                postResult(false, context.getString(R.string.startFailed))
            }
        }
    }

    override fun cancelJobs() {
        super.cancelJobs()

        val model = DeviceHub
        // Undoes startPdt so that a cancelled read does not leave it running.
        model.stopPdt()
    }
}
