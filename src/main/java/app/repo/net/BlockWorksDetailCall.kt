/*
 * Suspendable call object that fetches one block's works detail from the service by id.
 */
package app.repo.net

import com.ixdenix.ags.model.BlockWorksDetail

internal class BlockWorksDetailCall(
    val id: Long
) : suspend () -> BlockWorksDetail {

    override suspend fun invoke(): BlockWorksDetail {
        return AgsNet.service.getBlockWorksDetail(id)
    }
}
