/*
 * Wraps the deleteUser service request as a suspendable no-argument function.
 */
package app.repo.net

internal class DeleteUserCall(private val userId: String) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.deleteUser(userId)
    }
}
