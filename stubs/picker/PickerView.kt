// Stand-in for the wheel picker library (packages picker and dialog in the first commit; not
// served here): the view a builder makes, holding its wheels and what the dialog's OK does.
package picker

import android.content.Context
import android.widget.LinearLayout

class PickerView(context: Context, private val onConfirm: () -> Unit) : LinearLayout(context) {
    fun confirm() = onConfirm()
}
