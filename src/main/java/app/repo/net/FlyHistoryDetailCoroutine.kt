/*
 * Fetches the detail of one fly history record by id, passing the given token to the service.
 */
package app.repo.net

import com.ixdenix.ags.model.FlyHistoryDetail

internal class FlyHistoryDetailCoroutine(
    private val token: String,
    private val id: Long
) : suspend () -> FlyHistoryDetail {
    override suspend fun invoke(): FlyHistoryDetail =
        AgsNet.service.getFlyHistoryDetail(token, id)
}
