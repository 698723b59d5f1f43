/*
 * Defers a request for one page of Tftz list entries, given the page index and size.
 */
package app.repo.net

import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.TftzList

internal class TftzsFetch(
    private val page: Int,
    private val size: Int
) : suspend () -> Page<TftzList> {
    override suspend fun invoke(): Page<TftzList> {
        return AgsNet.service.getTftzs(page, size)
    }
}
