/*
 * Fetches one page of teams, with page and size passed straight through to the service.
 */
package app.repo.net

import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.Team

internal class GroupsCoroutine(
    private val page: Int,
    private val size: Int
) : suspend () -> Page<Team> {
    override suspend fun invoke(): Page<Team> =
        AgsNet.service.getGroups(page, size)
}
