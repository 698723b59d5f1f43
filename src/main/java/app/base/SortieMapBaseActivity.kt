package app.base

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import app.geo.CoordTransform.LatLngAlt
import app.geo.KmlCodec
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ui.FormatUtils
import ui.showToast
import java.io.File

/**
 * The sortie map: the tracks of the sorties the screen names (getSorties, asked during onCreate)
 * drawn on the map, and exported to the external storage as CSV (one "lng,lat,height" line a
 * point, as the measure screen reads a track) or as KML (one track placemark a sortie).
 */
abstract class SortieMapBaseActivity(layoutId: Int) : MapBaseActivity(layoutId) {
    /** Where a picture of the map is shown. */
    class MapTarget(val view: ImageView)

    /** Each drawn sortie's name ("drone-sortie") and its points with their heights. */
    private val tracks = mutableListOf<Pair<String, List<LatLngAlt>>>()

    abstract suspend fun getSorties(): List<Long>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchJob { showSorties(getSorties()) }
    }

    /** The tracks are asked for 80 sorties at a time; the map is then fitted to them. */
    private suspend fun showSorties(ids: List<Long>) {
        ids.chunked(80).forEach { chunk ->
            val (briefs, err) = AgsNet.getTrackBriefs(chunk)
            if (err != null) showToast(this, err)
            briefs?.forEach { brief ->
                val points = brief.droneInfos?.map { LatLngAlt(it.lat, it.lng, it.height ?: 0.0) } ?: return@forEach
                canvas.drawTrack("t${tracks.size}", points)
                tracks.add("${brief.droneId}-${brief.sortieId}" to points)
            }
        }
        if (tracks.isNotEmpty()) canvas.fitAll()
    }

    private fun exportFile(suffix: String) = File(Environment.getExternalStorageDirectory(),
        "${FormatUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd-HHmm")}.$suffix")

    private fun export(write: () -> Unit) {
        showProgressDialog(getString(R.string.please_wait))
        launchJob { withContext(Dispatchers.IO) { write() } }
    }

    fun exportCsv() {
        val csv = exportFile("csv")
        export {
            csv.printWriter().use { out -> tracks.forEach { (_, points) -> points.forEach { out.println("${it.lng},${it.lat},${it.alt}") } } }
            runOnUiThread(CsvExportDone(this, csv))
        }
    }

    fun exportKml() {
        val kml = exportFile("kml")
        export { KmlCodec().saveKml(kml, tracks.map { (name, points) -> KmlCodec.Placemark(name, "track", points) }) { runOnUiThread(KmlExportDone(this, kml)) } }
    }

    companion object {
        /** The map's picture (a snapshot's bitmap) put in its target. */
        fun showBitmap(activity: SortieMapBaseActivity, bitmap: Bitmap, target: MapTarget) {
            activity.runOnUiThread { target.view.setImageBitmap(bitmap) }
        }
    }
}
