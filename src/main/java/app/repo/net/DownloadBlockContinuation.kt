/*
 * Downloads the Block for one id, then saves it through AgsRepository; if downloadBlock throws,
 * nothing is saved.
 */
package app.repo.net

import app.ags.sync.AgsRepository
import com.ixdenix.ags.model.Block

internal class DownloadBlockContinuation(
    private val id: Long
) : suspend () -> Unit {

    override suspend fun invoke() {
        val block: Block = AgsNet.service.downloadBlock(id)
        AgsRepository.saveBlock(block)
    }
}
