/*
 * Defers a service call that replaces a user's phone, sending both the old and the new number.
 */
package app.repo.net

internal class UserPhoneUpdate(
    private val oldPhone: String,
    private val newPhone: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.updateUserPhone(oldPhone, newPhone)
    }
}
