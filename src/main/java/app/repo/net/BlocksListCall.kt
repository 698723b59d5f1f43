/*
 * Fetches one page of blocks from the service, with each filter optional, then checks the local
 * store so that every returned block with a local copy comes back marked as saved.
 */
package app.repo.net

import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.Page
import app.ags.sync.AgsRepository

internal class BlocksListCall(
    val currentPage: Int,
    val pageSize: Int,
    val userId: Long?,
    val containerId: Long?,
    val type: Int?,
    val name: String?,
) : suspend () -> Page<Block> {

    override suspend fun invoke(): Page<Block> {
        val ret = AgsNet.service.getBlocksList(
            currentPage = currentPage,
            pageSize = pageSize,
            userId = userId,
            containerId = containerId,
            type = type,
            name = name,
        )
        // Flag remote blocks that are also stored locally
        val ids = ret.list.map { it.blockId }
        // Local rows are linked to remote ones through their remoteBlockId, not their own id.
        val localBlocks = AgsRepository.findBlocksByIds(ids)
        ret.list.forEach { remoteBlock ->
            val localBlock = localBlocks.find { remoteBlock.blockId == it.remoteBlockId }
            if (localBlock != null) {
                // Only ever set to true here, so unmatched blocks keep whatever value came from
                // the service.
                remoteBlock.localSaved = true
            }
        }
        return ret
    }
}
