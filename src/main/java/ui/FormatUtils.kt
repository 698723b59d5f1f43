package ui

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Number and time formatting shared by the screens, the codecs and the logs. */
object FormatUtils {

    /** [value] with exactly [digits] decimals and a decimal point. */
    @JvmStatic
    fun format(value: Number, digits: Int): String = String.format(Locale.US, "%.${digits}f", value.toDouble())

    /** [value] with at most [digits] decimals, trailing zeros dropped. */
    @JvmStatic
    fun formatDecimal(value: Number, digits: Int): String =
        format(value, digits).let { if (it.contains('.')) it.trimEnd('0').trimEnd('.') else it }

    /** The names the screens use for a value shown with at most [digits] decimals. */
    @JvmStatic
    fun formatFloat(value: Number, digits: Int): String = formatDecimal(value, digits)

    /**
     * Same output as formatDecimal: formatDouble(2.50, 2) gives "2.5", and 3.0 with 1 digit gives
     * "3".
     */
    @JvmStatic
    fun formatDouble(value: Number, digits: Int): String = formatDecimal(value, digits)

    @JvmStatic
    fun formatNumber(value: Number, digits: Int): String = formatDecimal(value, digits)

    @JvmStatic
    fun formatValue(value: Number, digits: Int): String = formatDecimal(value, digits)

    /** [millis] in the local time zone, by [pattern]. */
    @JvmStatic
    fun formatTime(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(Date(millis))

    /**
     * Pattern letters follow SimpleDateFormat; Locale.US keeps names in English and digits ASCII
     * whatever the device locale.
     */
    @JvmStatic
    fun formatDate(millis: Long, pattern: String): String = formatTime(millis, pattern)

    @JvmStatic
    fun formatWithPattern(millis: Long, pattern: String): String = formatTime(millis, pattern)

    /**
     * Flight time is formatted as a plain number, not as a duration.
     */
    @JvmStatic
    fun formatFlightTime(value: Number, digits: Int): String = formatDecimal(value, digits)

    /** A number typed by the user; throws NumberFormatException on other text. */
    @JvmStatic
    fun parse(text: String): Double = text.trim().toDouble()

    /**
     * Surrounding spaces are allowed: " 12.5 " gives 12.5, while "" throws.
     */
    @JvmStatic
    fun parseDouble(text: String): Double = parse(text)
}

/**
 * Fixed decimals: 2.0.format(2) is "2.00".
 */
fun Double.format(digits: Int): String = FormatUtils.format(this, digits)

/** The same formats as plain functions and extensions, in the forms their callers use. */
fun format(value: Number, digits: Int): String = FormatUtils.format(value, digits)

/**
 * toFixed keeps trailing zeros, unlike the formatFloat family below.
 */
fun toFixed(value: Number, digits: Int): String = FormatUtils.format(value, digits)

/**
 * With 0 digits there is no point to trim, so 3.4 gives "3".
 */
fun formatFloat(value: Number, digits: Int): String = FormatUtils.formatDecimal(value, digits)

fun formatDouble(value: Number, digits: Int): String = FormatUtils.formatDecimal(value, digits)

fun formatNumber(value: Number, digits: Int): String = FormatUtils.formatDecimal(value, digits)

fun formatTime(millis: Long, pattern: String): String = FormatUtils.formatTime(millis, pattern)

fun formatDate(millis: Long, pattern: String): String = FormatUtils.formatTime(millis, pattern)

fun Number.formatValue(digits: Int): String = FormatUtils.formatDecimal(this, digits)

fun Number.formatDecimal(digits: Int): String = FormatUtils.formatDecimal(this, digits)

/**
 * Takes an argument, so it does not clash with toString(); trailing zeros are dropped.
 */
fun Number.toString(digits: Int): String = FormatUtils.formatDecimal(this, digits)

fun Long.formatDateTime(pattern: String): String = FormatUtils.formatTime(this, pattern)
