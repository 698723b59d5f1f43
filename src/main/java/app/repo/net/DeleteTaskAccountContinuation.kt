/*
 * Sends the given account list in one delete-task-account request; errors reach the caller
 * uncaught.
 */
package app.repo.net

import com.ixdenix.ags.model.AccountList

internal class DeleteTaskAccountContinuation(
    private val accountList: AccountList
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.deleteTaskAccount(
            accountList = accountList,
        )
    }
}
