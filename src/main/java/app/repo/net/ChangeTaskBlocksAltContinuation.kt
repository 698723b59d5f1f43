/*
 * Wraps the task id and its blocks into a BlockIdList and sends it through the service's alternate
 * block-change call when invoked.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.BlockId
import com.ixdenix.ags.repo.net.model.BlockIdList

internal class ChangeTaskBlocksAltContinuation(
    private val taskId: Long,
    private val blocks: List<BlockId>
) : suspend () -> Unit {
    override suspend fun invoke() {
        val blockIdList = BlockIdList(taskId, blocks)
        AgsNet.service.changeTaskBlocksAlt(blockIdList)
    }
}
