/*
 * Suspendable call object that sends an updated AddTask to the service's change-task endpoint.
 */
package app.repo.net

import com.ixdenix.ags.model.AddTask

internal class ChangeTaskCall(
    val newTask: AddTask
) : suspend () -> Unit {

    override suspend fun invoke() {
        AgsNet.service.changeTask(newTask)
    }
}
