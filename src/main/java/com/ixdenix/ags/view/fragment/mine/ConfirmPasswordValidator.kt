/*
 * Accepts input for the confirm-password field whenever Validators.isValidPassword accepts it.
 */
package com.ixdenix.ags.view.fragment.mine

import app.device.Validators.instance as Validators

internal object ConfirmPasswordValidator : (String) -> Boolean {
    override fun invoke(input: String): Boolean {
        return Validators.isValidPassword(input)
    }
}
