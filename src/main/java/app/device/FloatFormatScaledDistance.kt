package app.device

import ui.FormatUtils

/**
 * Formats the value scaled by 0.015 with two decimals.
 */
internal object FloatFormatScaledDistance : (Float) -> String {

    override fun invoke(value: Float): String {

        // Example: 100 becomes 1.5, shown as "1.50".
        var num = value * 0.015f

        return FormatUtils.formatFloat(num, 2)
    }
}
