/*
 * Returns the SelectTeam list that the service gives for the given name, unchanged.
 */
package app.repo.net

import com.ixdenix.ags.model.SelectTeam

internal class GetSelectTeamsContinuation(
    private val name: String
) : suspend () -> List<SelectTeam> {
    override suspend fun invoke(): List<SelectTeam> {
        return AgsNet.service.getSelectTeams(name)
    }
}
