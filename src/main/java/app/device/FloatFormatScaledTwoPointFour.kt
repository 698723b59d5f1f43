package app.device

import ui.FormatUtils

internal object FloatFormatScaledTwoPointFour : (Float) -> String {

    override fun invoke(value: Float): String {

        // Example: 10 becomes 24, shown with no decimals.
        var num = value * 2.4f

        return FormatUtils.formatFloat(num, 0)
    }
}
