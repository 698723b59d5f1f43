package app.repo.net

import com.ixdenix.ags.model.UserInfo
import com.ixdenix.ags.repo.net.model.LoginInfo

import fc.bodyOrThrow

/**
 * The login response goes through bodyOrThrow before the user info is returned.
 */
internal class LoginContinuation(private val loginInfo: LoginInfo) : suspend () -> UserInfo {
    override suspend fun invoke(): UserInfo = bodyOrThrow(AgsNet.service.login(loginInfo))
}
