package app.device

import ui.FormatUtils

/**
 * Formats the value scaled by 6.07 with one decimal.
 */
internal object FloatFormatScaledSix : (Float) -> String {

    override fun invoke(value: Float): String {

        // Example: 10 becomes 60.7.
        var num = value * 6.07f

        return FormatUtils.formatFloat(num, 1)
    }
}
