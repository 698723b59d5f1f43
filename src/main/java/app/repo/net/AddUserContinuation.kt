/*
 * Captures an AddUserInfo and passes it to AgsNet.service.addUser on each invocation.
 */
package app.repo.net

import com.ixdenix.ags.model.AddUserInfo

internal class AddUserContinuation(
    private val info: AddUserInfo
) : suspend () -> Unit {

    override suspend fun invoke() {
        AgsNet.service.addUser(info)
    }
}
