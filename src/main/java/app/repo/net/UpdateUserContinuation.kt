/*
 * Submits the edited user info in one update request; nothing is returned.
 */
package app.repo.net

import com.ixdenix.ags.model.UpdateUserInfo

internal class UpdateUserContinuation(
    private val info: UpdateUserInfo
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.updateUser(
            info = info,
        )
    }
}
