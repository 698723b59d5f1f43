/*
 * Uploads a track to a device as a progress task, first fetching ground heights when a takeoff
 * position and waypoints are known. bindTrack must run before start, because param is lateinit.
 * Without heights, the upload is queued and started at once. Otherwise a job fetches ground
 * heights for the takeoff point and every waypoint and rewrites each waypoint's height. Only then
 * does it queue the upload and start. The mode picks an indexed upload for blocks or a plain one
 * for tracks; any other mode queues no upload.
 */
package com.ixdenix.ags.viewmodel.task

import com.ixdenix.ags.model.Block
import device.protocol.EventSource
import app.transfer.UploadFactory
import app.geo.CoordTransform
import app.geo.MappedLogWriter
import route.Track
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import viewmodel.ProgressTask
import ui.formatDouble
import ui.formatFloat

class NaviTask(
        val dev: EventSource,
        val zoom: Int
) : ProgressTask() {

    private var mapView: CoordTransform.LatLngAlt? = null
    private lateinit var param: Track

    /**
     * Writes one "lat,lng,alt " entry per height; latLons holds interleaved pairs, so entry i
     * reads indices 2*i and 2*i+1.
     */
    private fun dumpPoints(latLons: List<Double>, alts: FloatArray) {
        val builder = StringBuilder()
        for (i in alts.indices) {
            val alt = alts[i]
            builder.append(formatDouble(latLons[2*i], 7)).append(',')
                    .append(formatDouble(latLons[2*i + 1], 7)).append(',')
                    .append(formatFloat(alt, 2)).append(' ')
        }
        MappedLogWriter.writeLog(builder.toString())
    }

   /**
    * Must be called before start, or reading param there throws.
    */
   fun bindTrack(mapLatLng: CoordTransform.LatLngAlt?, p: Track) {
        mapView = mapLatLng
        param = p
    }

    override fun start() {
        val mapLatLng = mapView
        val points = param.points
        val minHeight = param.startLevel
        // With no takeoff position or no points, heights cannot be made relative, so they are
        // uploaded unchanged.
        if (mapLatLng == null || points == null) {
            when (param.mode) {
                Block.TYPE_BLOCK -> addTask(UploadFactory.INSTANCE.createIndexedUpload(dev, param, zoom))
                Block.TYPE_TRACK -> addTask(UploadFactory.INSTANCE.createUpload(dev, param))
            }
            super.start()
        } else {
            val checking = context.getString(R.string.checking)
            postProgress(checking)
            addJob {
                // ground heights for the takeoff point followed by each waypoint
                val latLons = ArrayList<Double>()
                latLons.add(mapLatLng.lat)
                latLons.add(mapLatLng.lng)
                for (p in points) {
                    latLons.add(p.lat)
                    latLons.add(p.lng)
                }
                val result = AgsNet.getWeights(latLons.toDoubleArray())
                val alts = result.first
                // A non-null second value counts as failure; the upload still goes ahead with
                // unchanged heights.
                if (result.second != null) {
                    MappedLogWriter.writeLog("no height found")
                } else if (alts != null) {
                    dumpPoints(latLons, alts)
                    val home = alts[0]
                    // each waypoint's ground height relative to the takeoff point
                    for ((i, p) in points.withIndex()) {
                        // Index i+1 skips the takeoff height at index 0. Example: home 100, ground
                        // 130, takeoff alt 5, startLevel 20 gives 5+30+20=55.
                        val alt = alts[i+1] - home
                        p.height = mapLatLng.alt.toFloat() + alt + minHeight
                    }
                }
                when (param.mode) {
                    Block.TYPE_BLOCK -> addTask(UploadFactory.INSTANCE.createIndexedUpload(dev, param, zoom))
                    Block.TYPE_TRACK -> addTask(UploadFactory.INSTANCE.createUpload(dev, param))
                }
                // Starts the queued upload only after the heights are written.
                callSuperStart()
            }
        }
    }

    private fun callSuperStart() {
        super.start()
    }

    override fun onStepFinished(success: Boolean, message: String?) {
        postResult(success, message)
    }

}
