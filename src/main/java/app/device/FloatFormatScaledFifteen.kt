package app.device

import ui.FormatUtils

internal object FloatFormatScaledFifteen : (Float) -> String {

    override fun invoke(value: Float): String {

        // Example: 2 becomes 30, shown as "30.0".
        var num = value * 15f

        return FormatUtils.formatFloat(num, 1)
    }
}
