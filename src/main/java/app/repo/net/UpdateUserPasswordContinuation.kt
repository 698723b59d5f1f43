/*
 * Sends the password change payload in a single update request and returns nothing; any exception
 * propagates to the caller.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.ChangePasswordInfo

internal class UpdateUserPasswordContinuation(
    private val changePasswordPathInfo: ChangePasswordInfo,
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.updateUserPassword(
            changePasswordPathInfo = changePasswordPathInfo,
        )
    }
}
