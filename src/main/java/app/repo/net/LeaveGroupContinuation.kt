/*
 * Calls leaveGroup for the stored group id whenever it is invoked.
 */
package app.repo.net

internal class LeaveGroupContinuation(private val groupId: Long) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.leaveGroup(groupId)
    }
}
