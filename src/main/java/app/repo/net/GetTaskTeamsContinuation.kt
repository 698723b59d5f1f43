/*
 * Asks getTaskTeams for the group list of one task id on each invoke.
 */
package app.repo.net

import com.ixdenix.ags.model.GroupList

internal class GetTaskTeamsContinuation(private val taskId: Long) : suspend () -> GroupList {
    override suspend fun invoke(): GroupList = AgsNet.service.getTaskTeams(taskId)
}
