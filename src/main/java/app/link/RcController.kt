/*
 * Clears DeviceHub.state, then on an IO coroutine calls requestInfo up to twice, one second apart.
 * It posts success once state is non-null, or failure with startFailed.
 */
package app.link

import com.ixdenix.ags.R
import app.viewmodel.DeviceHub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import viewmodel.ProgressTask

class RcController : ProgressTask() {

    override fun execute() {
        postProgress(context.getString(R.string.rtcm_read_pn))

        val model = DeviceHub
        model.state.value = null

        launch@ scope.launch(Dispatchers.IO) {
            // poll for the device info until it arrives
            var i = 2
            // The check runs before each request, so the second request's reply gets a full second
            // before the final check.
            while (i-- > 0) {
                if (model.state.value != null) {
                    break
                }

                model.requestInfo()
                delay(1000)
            }

            if (model.state.value != null) {
                postResult(true)
            } else {
                postResult(false, context.getString(R.string.startFailed))
            }
        }
    }
}
