/*
 * Shares blocks under the given id by sending the block id and name to the service, wrapped
 * together as a UserPhone.
 */
package app.repo.net

import com.ixdenix.ags.model.UserPhone

internal class ShareBlocksContinuation(
    private val id: String,
    private val blockId: Long?,
    private val name: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        val phone = UserPhone(blockId, name)
        AgsNet.service.shareBlocks(id, phone)
    }
}
