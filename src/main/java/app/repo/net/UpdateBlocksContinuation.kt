package app.repo.net

import com.ixdenix.ags.model.Block
import com.ixdenix.ags.repo.net.model.BlockInfo

import app.ags.sync.AgsRepository

internal class UpdateBlocksContinuation(
    private val blockInfo: BlockInfo,
    private val block: Block
) : suspend () -> Unit {
    /**
     * Server update runs first; if it throws, neither local save nor notification happens.
     */
    override suspend fun invoke() {
        AgsNet.service.updateBlocks(blockInfo)
        // Only after the server accepted the change is the local copy updated
        AgsRepository.saveLegacyBlock(block)
        // Listeners are told only after the local copy already holds the new block.
        AgsNet.onBlockUpdated(block)
    }
}
