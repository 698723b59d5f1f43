/*
 * Fetches track briefs for flight histories in batches and draws each returned track on the detail
 * canvas, refitting the view after each batch with data.
 */
package com.ixdenix.ags.view.activity.task

import app.geo.CoordTransform
import app.repo.net.AgsNet
import com.ixdenix.ags.model.WorkFlyHistory

internal class ShowTracksCoroutine(private val list: List<WorkFlyHistory>, private val activity: TaskDetailActivity) : suspend () -> Unit {
    override suspend fun invoke() {
        var len = list.size
        var from = 0
        // Names tracks t0, t1 and so on across all batches, keeping names unique.
        var serialNo = 0
        // request track briefs in batches of at most 80 ids
        while (len > 0) {
            // For example, 170 entries give batches of 80, 80 and 10.
            val count = if (len > 80) 80 else len
            val idList = ArrayList<Long>()
            for (i in list.subList(from, from + count)) {
                idList.add(i.id)
            }
            val trackInfoApp = AgsNet.getTrackBriefsSuspend(idList).first
            // A null batch result draws nothing, but the loop still advances.
            if (trackInfoApp != null) {
                for (i in trackInfoApp) {
                    val points = ArrayList<CoordTransform.LatLng2>()
                    i.droneInfos?.forEach { points.add(CoordTransform.LatLng2(it.lat, it.lng)) }
                    activity.canvas.drawTrack("t${(serialNo++)}", points)
                }
                activity.canvas.fitAll()
            }
            len -= count
            from += count
        }
    }
}
