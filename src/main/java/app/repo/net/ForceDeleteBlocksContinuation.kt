/*
 * Calls forceDeleteBlocks on the service first, then AgsRepository.deleteBlock; a service
 * exception skips the repository delete.
 */
package app.repo.net

import app.ags.sync.AgsRepository

internal class ForceDeleteBlocksContinuation(
    private val id: Long
) : suspend () -> Unit {

    override suspend fun invoke() {
        AgsNet.service.forceDeleteBlocks(id)
        AgsRepository.deleteBlock(id)
    }
}
