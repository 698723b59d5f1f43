/*
 * Shows one task's drone tracks on a map, with a summary of the task read from a comma-separated
 * status string passed in the intent. onCreate fills the info views and then starts the ViewModel.
 * The ViewModel fetches the task's sorties and then their track briefs in batches. After each
 * batch it posts every track gathered so far. The activity's observer draws only the tracks past
 * uploadedCount, so each growing post adds each track once. The snapshot button fits the map and
 * saves a JPEG, with a summary box drawn on it when the status has all seven fields.
 */
package com.ixdenix.ags.view.activity.tftz

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Environment
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.ixdenix.ags.model.TftzSortie
import com.ixdenix.ags.model.TftzTrack
import com.ixdenix.ags.model.TrackBrief
import kotlinx.coroutines.Dispatchers
import com.ixdenix.ags.R.array as ArrayRes
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.repo.net.AgsNet
import settings.AppSettings
import ui.FormatUtils
import ui.showToast
import app.geo.CoordTransform.LatLng2
import app.device.formatDuration
import viewmodel.BaseViewModel
import app.base.MapBaseActivity
import java.io.File

class TftzTrackActivity : MapBaseActivity(LayoutRes.activity_tf_track) {
    private lateinit var vm: ViewModel
    private var taskName = ""
    private var taskStatus = ""
    /**
     * Number of tracks already drawn. It also gives the next track key "t<n>", so it only ever
     * grows while the activity lives.
     */
    private var uploadedCount = 0

    private class TrackSummary(
        val altitude: Float, val duration: Long, val droneCount: Int, val distance: Float, val sortieId: Int
    )

    class ViewModel : BaseViewModel() {
        var taskId = 0L
        /**
         * Each inner list holds the points of one track that had drone infos. Each posted value
         * holds all tracks loaded so far, not just the latest batch.
         */
        val locusData = MutableLiveData<List<List<LatLng2>>>()

        // Requests the tracks in batches of at most 80 sorties and posts the accumulated result after each batch.
        private suspend fun requestLocus(list: List<TftzSortie>) {
            var listRemaining = list.size
            if (listRemaining <= 0) return

            var from = 0
            // For example, 170 sorties give batches of 80, 80 and 10, with one post after each.
            var chunkSize = if (listRemaining > 80) 80 else listRemaining
            var chunk = list.subList(from, from + chunkSize)
            // The first batch is fetched before the loop. The loop body handles the fetched batch
            // and then fetches the next one at its end.
            var tracksMayNull = AgsNet.getTrackBriefs(chunk.map { it.id })

            val droneDataPointsArrays = ArrayList<List<LatLng2>>()
            while (true) {
                // A null first element skips this batch's tracks, but the tracks gathered so far
                // are still posted.
                var tracks = tracksMayNull.first
                if (tracks != null) for (item in tracks) {
                    if (item.droneInfos == null) continue
                    val droneDataPoints = ArrayList<LatLng2>()
                    for (info in item.droneInfos) {
                        droneDataPoints.add(LatLng2(info.lat, info.lng))
                    }
                    droneDataPointsArrays.add(droneDataPoints)
                }
                // A copy is posted so the observer never holds the list that this coroutine keeps
                // adding to.
                locusData.postValue(ArrayList(droneDataPointsArrays))

                listRemaining -= chunkSize
                from += chunkSize
                if (listRemaining <= 0) break
                chunkSize = if (listRemaining > 80) 80 else listRemaining
                chunk = list.subList(from, from + chunkSize)
                tracksMayNull = AgsNet.getTrackBriefs(chunk.map { it.id })
            }
        }

        override fun onRelease() {
            // Runs on the IO dispatcher. If the sortie request returns a message, it goes to
            // message and no tracks are requested.
            addJob(Dispatchers.IO) {
                val p = AgsNet.getTftzSorties(taskId)
                val list = p.first
                val msg = p.second

                if (msg != null) {
                    message.postValue(msg)
                } else if (list != null) {
                    requestLocus(list)
                }
            }
        }
    }

    /**
     * Paints straight onto the given bitmap. The box is as wide as the longest line at text size
     * 40, plus 40, so there is 20 of padding each side. Its height of 260 fits five baselines at
     * 50, 100, 150, 200 and 250.
     */
    private fun drawOverlay(bitmap: Bitmap, summary: TrackSummary) {
        val selectedHeightIndex = AppSettings(this).heightUnitIndex()
        val heightUnit = resources.getStringArray(ArrayRes.height_units)[selectedHeightIndex]

        val canvas = Canvas(bitmap)
        val paint = Paint()
        val strings = listOf(
            getString(StringRes.snapshot_altitude, heightUnit, summary.altitude.toString()),
            getString(StringRes.snapshot_duration, FormatUtils.formatFloat(summary.duration / 3600f, 1)),
            getString(StringRes.snapshot_drone_count, summary.droneCount),
            getString(StringRes.snapshot_distance, FormatUtils.formatFloat(summary.distance, 1)),
            getString(StringRes.snapshot_sortie, summary.sortieId.toString())
        )

        paint.textSize = 40f
        val width = strings.maxOf { paint.measureText(it) }

        // Alpha 120 of 255 gives a translucent black backing behind the white text.
        paint.color = Color.argb(120, 0, 0, 0)
        paint.style = Paint.Style.FILL
        canvas.drawRect(0f, 0f, width + 40, 260f, paint)

        var y = 50f
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL_AND_STROKE

        for (s in strings) {
            canvas.drawText(s, 20f, y, paint)
            y += 50
        }
    }

    private fun saveSnapshot() {
        // Fits all drawn tracks into view before the capture.
        canvas.fitAll()

        showProgressDialog(getString(StringRes.please_wait))
        val dir = Environment.getExternalStorageDirectory()
        val time = FormatUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd-HHmm")
        // taskStatus is a comma-separated record; index 0 is altitude, 3 duration, 4 sortie id, 5
        // drone count and 6 distance, and each must parse. With fewer than seven fields the
        // snapshot is saved without the summary.
        val splits = taskStatus.split(",")

        // The second argument dismisses the progress dialog. The trailing lambda gets the bitmap
        // that the overlay is drawn on.
        canvas.snapshot(File(dir, "$time.jpg"), { dismissProgressDialog() }) {
            if (splits.size >= 7) drawOverlay(
                it, TrackSummary(
                    splits[0].toFloat(),
                    splits[3].toLong(),
                    splits[5].toInt(),
                    splits[6].toFloat(),
                    splits[4].toInt()
                )
            )
        }
    }

    private fun bindInfoViews() {
        val statusParts = taskStatus.split(",")
        // split always returns at least one element, so this check requires all seven fields
        // before indexing up to 6.
        if (statusParts.size >= 7) {
            val selectedHeightIndex = AppSettings(this).heightUnitIndex()
            val heightUnit = resources.getStringArray(ArrayRes.height_units)[selectedHeightIndex]

            findViewById<TextView>(IdRes.tv_height_title).text = getString(StringRes.height_title, heightUnit)
            findViewById<TextView>(IdRes.tv_task_info).text = statusParts[1]
            findViewById<TextView>(IdRes.tv_duration).text = formatDuration(statusParts[3].toLong(), false)
            findViewById<TextView>(IdRes.tv_sortie_count).text = statusParts[4]
            findViewById<TextView>(IdRes.tv_drone_count).text = statusParts[5]
            findViewById<TextView>(IdRes.tv_distance).text = statusParts[6]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Defaults to -1 when the extra is absent.
        val taskId = intent.getLongExtra("TASKID", -1)
        taskName = intent.getStringExtra("task_name") ?: ""
        taskStatus = intent.getStringExtra("TASKSTATUS") ?: ""

        // taskStatus must be set before this call, because bindInfoViews reads it.
        bindInfoViews()

        findViewById<TextView>(IdRes.tv_task_name).text = getString(StringRes.task_name_title, taskName)
        findViewById<TextView>(IdRes.btn_snapshot).setOnClickListener { saveSnapshot() }

        vm = ViewModelProvider(this)[ViewModel::class.java]
        vm.taskId = taskId
        vm.locusData.observe(this) {
            // Draws only new entries, at most 80 between fitAll calls. For example, a post of 80
            // draws t0 to t79. A later post of 160 then draws t80 to t159.
            var copyCount = it.size - uploadedCount
            while (copyCount > 0) {
                val size = if (copyCount > 80) 80 else copyCount
                val sublist = it.subList(uploadedCount, uploadedCount + size)

                // The post-increment makes keys start at t0 and leaves uploadedCount equal to the
                // number drawn.
                sublist.forEach { locus -> canvas.drawTrack("t${uploadedCount++}", locus) }
                canvas.fitAll()

                copyCount = it.size - uploadedCount
            }
        }
        vm.message.observe(this) { if (it != null) showToast(this, it) }
        // Both observers are attached before this call, so no posted value goes unobserved.
        vm.release()
    }
}
