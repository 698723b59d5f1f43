/*
 * Wraps a paged user-list request, passing page number and size through unchanged, as a
 * suspendable function.
 */
package app.repo.net

import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.SimpleEmployeeInfo

internal class UserListCall(private val pageNum: Int, private val pageSize: Int) : suspend () -> Page<SimpleEmployeeInfo> {
    override suspend fun invoke(): Page<SimpleEmployeeInfo> = AgsNet.service.getUserList(pageNum, pageSize)
}
