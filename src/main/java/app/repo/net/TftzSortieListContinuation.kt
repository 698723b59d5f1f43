/*
 * Returns the sortie list the service reports for one group, with no filtering or caching here.
 */
package app.repo.net

import com.ixdenix.ags.model.TftzSortie

internal class TftzSortieListContinuation(
    private val groupId: Long,
) : suspend () -> List<TftzSortie> {
    override suspend fun invoke(): List<TftzSortie> {
        return AgsNet.service.getTftzSortieList(
            groupId = groupId,
        )
    }
}
