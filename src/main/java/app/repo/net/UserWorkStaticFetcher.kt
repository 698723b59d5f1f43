/*
 * Holds a user, a team and a start and end time; invoking it fetches the UserWorkStatic for them
 * from getUserWorkStatic.
 */
package app.repo.net

import com.ixdenix.ags.model.UserWorkStatic

internal class UserWorkStaticFetcher(
    private val userId: Long,
    private val teamId: Long,
    private val startTime: Long,
    private val endTime: Long
) : suspend () -> UserWorkStatic {
    override suspend fun invoke(): UserWorkStatic =
        AgsNet.service.getUserWorkStatic(userId, teamId, startTime, endTime)
}
