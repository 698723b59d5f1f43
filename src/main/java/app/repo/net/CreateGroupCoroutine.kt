/*
 * Wraps a group-creation request as a parameterless suspend function that ignores whatever the
 * service returns.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.CreateGroupInfo

internal class CreateGroupCoroutine(private val info: CreateGroupInfo) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.createGroup(info)
    }
}
