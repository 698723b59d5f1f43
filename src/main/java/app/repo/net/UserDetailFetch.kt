/*
 * Defers a request for an employee's detail record, looked up by login name.
 */
package app.repo.net

import com.ixdenix.ags.model.EmployeeDetailInfo

internal class UserDetailFetch(
    private val loginName: String
) : suspend () -> EmployeeDetailInfo {
    override suspend fun invoke(): EmployeeDetailInfo {
        return AgsNet.service.getUserDetail(loginName)
    }
}
