/*
 * Packs a task id and its blocks into a BlockIdList and sends it to changeTaskBlocks each time it
 * is invoked.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.BlockId
import com.ixdenix.ags.repo.net.model.BlockIdList

internal class ChangeTaskBlocksContinuation(
    private val taskId: Long,
    private val blocks: List<BlockId>
) : suspend () -> Unit {
    override suspend fun invoke() {
        val blockIdList = BlockIdList(taskId, blocks)
        AgsNet.service.changeTaskBlocks(blockIdList)
    }
}
