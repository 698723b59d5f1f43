/*
 * Deletes comma-separated block ids on the server, then removes each one from the local block
 * store. The local deletes run only if the server call returns without throwing.
 */
package app.repo.net

import app.ags.sync.AgsRepository as BlockStore

internal class DeleteBlocksCoroutine(private val ids: String) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.deleteBlocks(ids)

        // Each piece must parse as a decimal Long, otherwise toLong throws partway through the
        // loop.
        for (id in ids.split(",")) {
            BlockStore.deleteBlock(id.toLong())
        }
    }
}
