/*
 * Wraps one checkVerifyCode service call as a no-argument suspend function, and any result it
 * returns is discarded.
 */
package app.repo.net

/** 校验验证码 */
internal class CheckVerifyCodeContinuation(
	private val phone: String,
	private val code: String,
	private val type: Int
) : suspend () -> Unit {
	override suspend fun invoke() {
		AgsNet.service.checkVerifyCode(phone, code, type)
	}
}
