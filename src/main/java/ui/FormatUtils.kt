package ui

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Number and time formatting shared by the screens, the codecs and the logs. */
object FormatUtils {

    /** [value] with exactly [digits] decimals and a decimal point. */
    @JvmStatic
    fun format(value: Double, digits: Int): String = String.format(Locale.US, "%.${digits}f", value)

    /** [value] with at most [digits] decimals, trailing zeros dropped. */
    @JvmStatic
    fun formatDecimal(value: Double, digits: Int): String =
        format(value, digits).let { if (it.contains('.')) it.trimEnd('0').trimEnd('.') else it }

    /** [millis] in the local time zone, by [pattern]. */
    @JvmStatic
    fun formatTime(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(Date(millis))
}

fun Double.format(digits: Int): String = FormatUtils.format(this, digits)
