package app.repo.net

import com.ixdenix.ags.model.UserInfo
import com.ixdenix.ags.repo.net.model.LoginInfo

import fc.do_

/**
 * The login response goes through do_ before the user info is returned.
 */
internal class LoginContinuation(private val loginInfo: LoginInfo) : suspend () -> UserInfo {
    override suspend fun invoke(): UserInfo = do_(AgsNet.service.login(loginInfo))
}
