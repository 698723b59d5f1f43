/*
 * Registers a user from RegisterInfo through the service's register endpoint, the same one
 * RegisterViaPhoneCall uses, and returns UserInfo.
 */
package app.repo.net

import com.ixdenix.ags.model.UserInfo
import com.ixdenix.ags.repo.net.model.RegisterInfo

internal class RegisterViaEmailCall(
    val info: RegisterInfo
) : suspend () -> UserInfo {

    override suspend fun invoke(): UserInfo {
        return AgsNet.service.register(info = info)
    }
}
