/*
 * Holds a team id and paging arguments; invoking it fetches one page of that team's addable users
 * from AgsNet.service.
 */
package app.repo.net

import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.TeamEmployee

internal class AddableUserListFetcher(
    private val teamId: Long,
    private val page: Int,
    private val pageSize: Int
) : suspend () -> Page<TeamEmployee> {
    override suspend fun invoke(): Page<TeamEmployee> =
        AgsNet.service.getAddableUserList(teamId, page, pageSize)
}
