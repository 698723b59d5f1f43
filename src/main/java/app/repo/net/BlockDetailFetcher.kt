/*
 * Holds a block id; invoking it fetches that Block through getTftzAccounts.
 */
package app.repo.net

import com.ixdenix.ags.model.Block

internal class BlockDetailFetcher(private val blockId: Long) : suspend () -> Block {
    override suspend fun invoke(): Block =
        AgsNet.service.getTftzAccounts(blockId)
}
