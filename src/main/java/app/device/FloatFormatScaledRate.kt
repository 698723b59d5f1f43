package app.device

import ui.FormatUtils

internal object FloatFormatScaledRate : (Float) -> String {

    override fun invoke(value: Float): String {

        // Example: 1000 becomes 6.07, shown as "6.07".
        var num = (value * 6.07f) / 1000

        return FormatUtils.formatFloat(num, 2)
    }
}
