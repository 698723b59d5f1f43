/*
 * Turns a requested insertion index into a valid work-track position and sends the new point with
 * its predecessor to the drone, using the send call that matches the work block's type. It then
 * clears the break markers and, after a delay, sends the drone an abort.
 */
package com.ixdenix.ags.view.fragment.work

import android.util.Log
import com.ixdenix.ags.model.Block
import app.geo.CoordTransform.LatLng2
import kotlinx.coroutines.delay
import route.RoutePoint
import app.viewmodel.AppModel

internal class AddAdditionalPointAction(
    private val index: Int,
    private val fragment: WorkFragment,
    private val point: LatLng2,
) : Function0<Unit> {
    override fun invoke() {
        // 将索引限制在航线范围内
        val iid: Int = if (index < 0) 0
        else if (index > fragment.workTrack.size - 1) fragment.workTrack.size - 1
        else index
        Log.v("shero", "iid:$iid")
        // The new point is inserted after the point just before the clamped index, or the first point at index 0.
        val preP: RoutePoint = fragment.workTrack[(iid - 1).coerceAtLeast(0)]
        // Only block and track types send the point; for any other type nothing is sent, but the
        // markers are still cleared and the abort still follows.
        val ty: Int = AppModel.workBlock.blockType
        if (ty == Block.TYPE_BLOCK) fragment.sendBreakPoint(preP, iid, point)
        else if (ty == Block.TYPE_TRACK) fragment.sendBreakTrackPoint(preP, iid, point)
        fragment.clearBreakMarkers()
        // Runs through the fragment's task launcher, so the abort goes out 500 ms after the point
        // is sent, and only if a drone is present.
        fragment.launchTask {
            delay(500)
            AppModel.getDrone()?.sendAbort()
        }
    }
}
