/*
 * Formats the float unchanged to one decimal place through the shared formatter.
 */
package app.device

import ui.FormatUtils

internal object FloatFormatOneDecimal : (Float) -> String {

    override fun invoke(value: Float): String {

        var num = value

        return FormatUtils.formatFloat(num, 1)
    }
}
