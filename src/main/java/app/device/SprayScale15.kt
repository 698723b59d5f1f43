/*
 * Multiplies by 1.5 and formats with one fraction digit; seed formatter for type 4.
 */
package app.device

import ui.FormatUtils

internal object SprayScale15 : (Float) -> String {
    override fun invoke(value: Float): String {
        return FormatUtils.formatFloat(value * 1.5f, 1)
    }
}
