/*
 * Sends the given LoginInfo to the service's password reset call when invoked.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.LoginInfo

internal class ResetUserPasswordContinuation(
    private val info: LoginInfo
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.resetUserPassword(info)
    }
}
