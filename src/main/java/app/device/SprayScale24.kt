/*
 * Multiplies by 2.4 and formats with one fraction digit; seed formatter for type 3.
 */
package app.device

import ui.FormatUtils

internal object SprayScale24 : (Float) -> String {
    override fun invoke(value: Float): String {
        return FormatUtils.formatFloat(value * 2.4f, 1)
    }
}
