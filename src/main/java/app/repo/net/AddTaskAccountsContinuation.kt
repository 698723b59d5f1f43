/*
 * Holds an account list and sends it through addTaskAccounts when invoked.
 */
package app.repo.net

import com.ixdenix.ags.model.AccountList

internal class AddTaskAccountsContinuation(private val body: AccountList) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.addTaskAccounts(body)
    }
}
