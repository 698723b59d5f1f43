/*
 * Deletes one user from one group through the shared service; failures propagate to the caller.
 */
package app.repo.net

internal class DeleteGroupMembersContinuation(
    private val groupId: Long,
    private val userId: Long,
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.deleteGroupMembers(
            groupId = groupId,
            userId = userId,
        )
    }
}
