/*
 * Wraps deletion of the group with the given id as a suspend function.
 */
package app.repo.net

internal class DeleteGroupCoroutine(private val id: Long) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.deleteGroup(id)
    }
}
