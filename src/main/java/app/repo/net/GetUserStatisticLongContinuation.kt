/*
 * Has the same shape as the no-argument statistic request, but passes one Long id to
 * getUserStatisticLong.
 */
package app.repo.net

import com.ixdenix.ags.model.UserStatistic

internal class GetUserStatisticLongContinuation(
    private val id: Long
) : suspend () -> UserStatistic {

    override suspend fun invoke(): UserStatistic {
        return AgsNet.service.getUserStatisticLong(id)
    }
}
