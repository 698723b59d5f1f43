/*
 * Binds page, size and status, forwarding them in that order to getTasks and returning its page of
 * task lists.
 */
package app.repo.net

import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.TaskList

internal class GetTasksContinuation(
    private val page: Int,
    private val size: Int,
    private val status: String
) : suspend () -> Page<TaskList> {
    override suspend fun invoke(): com.ixdenix.ags.model.Page<TaskList> = AgsNet.service.getTasks(page, size, status)
}
