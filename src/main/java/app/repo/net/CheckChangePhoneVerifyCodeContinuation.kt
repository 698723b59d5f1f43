/*
 * Captures a phone and code, passing both to checkChangePhoneVerifyCode on each invoke.
 */
package app.repo.net

internal class CheckChangePhoneVerifyCodeContinuation(
    private val phone: String,
    private val code: Int
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.checkChangePhoneVerifyCode(phone, code)
    }
}
