/*
 * Fetches one page of Species, passing the page number and page size to the service unchanged.
 */
package app.repo.net

import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.Species

internal class GetSpeciesContinuation(
    private val page: Int,
    private val size: Int
) : suspend () -> Page<Species> {
    override suspend fun invoke(): Page<Species> {
        return AgsNet.service.getSpecies(page, size)
    }
}
