/*
 * Suspendable call object that asks the service to send a verification code to phone for action.
 */
package app.repo.net

internal class VerifyCodeCall(
    val phone: String,
    val action: Int
) : suspend () -> Unit {

    override suspend fun invoke() {
        AgsNet.service.getVerifyCode(phone = phone, action = action)
    }
}
