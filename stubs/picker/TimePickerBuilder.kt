// Stand-in for the wheel picker library's date picker (not served here): a DatePicker kept within
// the range given; on OK the chosen day goes to the listener.
package picker

import android.content.Context
import android.widget.DatePicker
import java.util.Calendar
import java.util.Date

/**
 * Ignores the labels, which the library shows beside its wheels.
 */
class TimePickerBuilder(private val context: Context, private val listener: (Date) -> Unit) {
    private var range: Pair<Calendar, Calendar>? = null
    private var date: Calendar = Calendar.getInstance()

    fun setLabel(vararg labels: String) = this
    fun setRangDate(start: Calendar, end: Calendar) = apply { range = start to end }
    fun setDate(date: Calendar) = apply { this.date = date }

    fun build(): PickerView {
        val picker = DatePicker(context)
        range?.let { picker.minDate = it.first.timeInMillis; picker.maxDate = it.second.timeInMillis }
        picker.updateDate(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH])
        return PickerView(context) {
            listener(Calendar.getInstance().apply { set(picker.year, picker.month, picker.dayOfMonth) }.time)
        }.apply { addView(picker) }
    }
}
