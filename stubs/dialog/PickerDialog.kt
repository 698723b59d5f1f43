// Stand-in for the wheel picker library's dialog (package dialog in the first commit; not served
// here): shows a picker view with OK and Cancel; OK confirms the picker's choice.
package dialog

import android.app.AlertDialog
import android.content.Context
import android.view.View
import picker.PickerView

class PickerDialog {
    class Builder(private val context: Context) {
        private var view: View? = null

        fun setView(view: View) = apply { this.view = view }

        fun show(): AlertDialog = AlertDialog.Builder(context).setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ -> (view as? PickerView)?.confirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
