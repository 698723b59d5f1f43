/*
 * Uploads the blocks, then stores each returned id on its block and saves it through AgsRepository
 * and AgsNet.
 */
package app.repo.net

import app.ags.sync.AgsRepository
import com.ixdenix.ags.model.Block

internal class BlockUploader(private val blocks: List<Block>) : suspend () -> Unit {
    override suspend fun invoke() {
        val ids = AgsNet.service.uploadBlocks(blocks)
        // 按上传顺序回填服务端返回的地块 id
        blocks.forEachIndexed { index, block ->
            block.blockId = ids[index].toLong()
            AgsRepository.saveBlock(block)
            AgsNet.saveBlockLocally(block)
        }
    }
}
