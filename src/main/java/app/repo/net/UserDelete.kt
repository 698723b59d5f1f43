/*
 * Defers a service call that deletes the user with the given id.
 */
package app.repo.net

internal class UserDelete(
    private val id: Long
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.deleteUser(id)
    }
}
