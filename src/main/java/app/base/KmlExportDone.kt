/*
 * Completion callback for a KML export: dismisses the progress dialog, then shows a toast naming
 * the exported file's absolute path.
 */
package app.base

import com.ixdenix.ags.R
import ui.showToast
import java.io.File

class KmlExportDone(private val activity:SortieMapBaseActivity, private val kml: File):()->Unit {
    override fun invoke() {
        activity.dismissProgressDialog()
        val message = activity.getString(R.string.sortie_export_done, kml.absolutePath)
        activity.showToast(message)
    }
}
