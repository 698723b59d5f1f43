/*
 * Holds an id; invoking it fetches that QxInfo through tracePoint.
 */
package app.repo.net

import com.ixdenix.ags.model.QxInfo

internal class QxInfoFetcher(private val id: String) : suspend () -> QxInfo {
    override suspend fun invoke(): QxInfo =
        AgsNet.service.tracePoint(id)
}
