/*
 * Sends the refresh info to refreshTokenFlow and returns the first UserInfo emitted; first throws
 * if the flow emits nothing.
 */
package app.repo.net

import com.ixdenix.ags.model.UserInfo
import com.ixdenix.ags.repo.net.model.RefreshInfo
import kotlinx.coroutines.flow.first

internal class TokenRefresher(private val refreshInfo: RefreshInfo) : suspend () -> UserInfo {
    override suspend fun invoke(): UserInfo =
        AgsNet.service.refreshTokenFlow(refreshInfo).first()
}
