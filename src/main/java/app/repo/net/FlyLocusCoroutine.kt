/*
 * Fetches the locus wrapper for one fly history id, passing the given token to the service.
 */
package app.repo.net

import com.ixdenix.ags.model.FlyHistoryLocusWarper

internal class FlyLocusCoroutine(
    private val token: String,
    private val id: Long
) : suspend () -> FlyHistoryLocusWarper {
    override suspend fun invoke(): FlyHistoryLocusWarper =
        AgsNet.service.getFlyLocus(token, id)
}
