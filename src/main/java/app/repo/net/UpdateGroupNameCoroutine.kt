/*
 * Wraps a group rename request as a suspend function that returns nothing.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.UpdateGroupNameInfo

internal class UpdateGroupNameCoroutine(private val info: UpdateGroupNameInfo) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.updateGroupName(info)
    }
}
