/*
 * Registers a user from RegisterInfo and returns UserInfo, calling the same register method that
 * RegisterViaEmailCall calls.
 */
package app.repo.net

import com.ixdenix.ags.model.UserInfo
import com.ixdenix.ags.repo.net.model.RegisterInfo

internal class RegisterViaPhoneCall(
    val info: RegisterInfo
) : suspend () -> UserInfo {

    override suspend fun invoke(): UserInfo {
        return AgsNet.service.register(info)
    }
}
