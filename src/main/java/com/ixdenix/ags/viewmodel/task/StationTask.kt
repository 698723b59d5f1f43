package com.ixdenix.ags.viewmodel.task

import com.ixdenix.ags.R
import device.protocol.ProtocolDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import viewmodel.ProgressTask

/**
 * Switches a Bluetooth station's working mode ("bs": sending its own corrections) on or off, in
 * the form its firmware version takes, and reports whether the station confirmed it.
 */
class StationTask(
    private val station: ProtocolDevice?,
    private val mode: String,
    private val versionCode: Int,
    private val on: Boolean
) : ProgressTask() {

    override fun execute() {
        postProgress(context.getString(R.string.rtk_bs_switching))
        scope.launch(Dispatchers.IO) {
            // A null station counts as a failure. This runs on the IO dispatcher, off the main
            // thread.
            val ok = station?.setMode(mode, versionCode, on) ?: false
            // A message is posted only on failure.
            postResult(ok, if (ok) null else context.getString(R.string.startFailed))
        }
    }
}
