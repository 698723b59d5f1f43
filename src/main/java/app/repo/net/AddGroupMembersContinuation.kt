/*
 * Packages one addGroupMembers request as a no-argument suspend function that callers can run
 * later.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.AddGroupMemberInfo

internal class AddGroupMembersContinuation(
    private val info: AddGroupMemberInfo
) : suspend () -> Unit {

    override suspend fun invoke() {
        AgsNet.service.addGroupMembers(info)
    }
}
