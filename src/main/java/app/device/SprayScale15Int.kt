/*
 * Multiplies by 1.5 and formats with no fraction digits; spray formatter for type 4.
 */
package app.device

import ui.FormatUtils

internal object SprayScale15Int : (Float) -> String {
    override fun invoke(value: Float): String {
        return FormatUtils.formatFloat(value * 1.5f, 0)
    }
}
