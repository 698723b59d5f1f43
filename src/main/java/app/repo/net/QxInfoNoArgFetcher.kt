/*
 * Invoking it fetches QxInfo from getQxInfo without arguments.
 */
package app.repo.net

import com.ixdenix.ags.model.QxInfo

internal class QxInfoNoArgFetcher : suspend () -> QxInfo {
    override suspend fun invoke(): QxInfo = AgsNet.service.getQxInfo()
}
