/*
 * Marks all of this user's messages read in one service call.
 */
package app.repo.net

internal class MarkAllReadContinuation(
    private val userId: Int,
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.markAllRead(
            userId = userId,
        )
    }
}
