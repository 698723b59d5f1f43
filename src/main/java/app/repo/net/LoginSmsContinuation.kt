/*
 * Defers an SMS-code login: the LoginSmsInfo body goes to loginSms on invoke, and its UserInfo is
 * returned.
 */
package app.repo.net

import com.ixdenix.ags.model.UserInfo
import com.ixdenix.ags.repo.net.model.LoginSmsInfo

/** 短信验证码登录 */
internal class LoginSmsContinuation(
	private val info: LoginSmsInfo
) : suspend () -> UserInfo {
	override suspend fun invoke(): UserInfo =
		AgsNet.service.loginSms(info)
}
