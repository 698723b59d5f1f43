/*
 * Asks the service for a phone-change verification using the given phone and type.
 */
package app.repo.net

internal class GetChangePhoneVerifyContinuation(
    private val phone: String,
    private val type: Int
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.getChangePhoneVerify(phone, type)
    }
}
