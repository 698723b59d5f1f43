/*
 * Completion callback for a CSV export: closes the activity's progress dialog, then toasts a
 * message containing the file's absolute path.
 */
package app.base

import com.ixdenix.ags.R
import ui.showToast
import java.io.File

class CsvExportDone(private val activity: SortieMapBaseActivity, private val csv: File):()->Unit {
    override fun invoke() {
        activity.dismissProgressDialog()

        val message = activity.getString(R.string.sortie_export_done, csv.absolutePath)
        activity.showToast(message)

    }
}
