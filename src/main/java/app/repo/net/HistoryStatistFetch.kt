/*
 * Defers the service call for the user's history statistics, optionally bounded by start and end
 * times, until the object is invoked.
 */
package app.repo.net

import com.ixdenix.ags.model.FlyHistoryStatic

internal class HistoryStatistFetch(
    private val startTime: Long?,
    private val endTime: Long?
) : suspend () -> FlyHistoryStatic {
    override suspend fun invoke(): FlyHistoryStatic {
        return AgsNet.service.getMyHistoryStatist(startTime, endTime)
    }
}
