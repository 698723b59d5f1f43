/*
 * Fetches the report account list for the given project id.
 */
package app.repo.net

import com.ixdenix.ags.model.TftzAccount

internal class TftzReportAccountsCoroutine(private val projectId: Long) : suspend () -> List<TftzAccount> {
    override suspend fun invoke(): List<TftzAccount> =
        AgsNet.service.getTftzReportAccounts(projectId)
}
