/*
 * Accepts input only when the shared Validators instance reports a four-digit code.
 */
package com.ixdenix.ags.view.fragment.mine

import app.device.Validators.instance as Validators

internal object CodeValidator : (String) -> Boolean {
    override fun invoke(input: String): Boolean {
        return Validators.isFourDigitCode(input)
    }
}
