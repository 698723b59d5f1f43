/*
 * Requests the current UserStatistic from AgsNet.service with no arguments when invoked.
 */
package app.repo.net

import com.ixdenix.ags.model.UserStatistic

internal class GetUserStatisticContinuation : suspend () -> UserStatistic {

    override suspend fun invoke(): UserStatistic {
        return AgsNet.service.getUserStatistic()
    }
}
