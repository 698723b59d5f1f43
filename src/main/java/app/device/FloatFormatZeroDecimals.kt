package app.device

import ui.FormatUtils

/**
 * Formats the value with no decimal places.
 */
internal object FloatFormatZeroDecimals : (Float) -> String {

    override fun invoke(value: Float): String {

        var num = value

        // Zero decimal places, so any fraction is dropped from the text.
        return FormatUtils.formatFloat(num, 0)
    }
}
