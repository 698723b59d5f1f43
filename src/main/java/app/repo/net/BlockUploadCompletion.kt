/*
 * Saves each block through AgsRepository and only afterwards writes the block_saved_locally string
 * into the shared result, so a save that throws leaves the result unchanged.
 */
package app.repo.net

import com.ixdenix.ags.R
import app.ags.sync.AgsRepository
import com.ixdenix.ags.model.Block
import java.util.concurrent.atomic.AtomicReference

internal class BlockUploadCompletion(
    private val blocks: List<Block>,
    private val result: AtomicReference<String?>
) : suspend () -> Unit {
    override suspend fun invoke() {
        blocks.forEach {
            AgsRepository.saveBlock(it)
        }
        result.set(AgsNet.application.getString(R.string.block_saved_locally))
    }
}
