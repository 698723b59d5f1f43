/*
 * Passes the stored ConcatPhoneInfo to updateConcatPhone on each invoke, returning nothing to the
 * caller.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.ConcatPhoneInfo

internal class UpdateConcatPhoneContinuation(private val concatPhoneInfo: ConcatPhoneInfo) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.updateConcatPhone(concatPhoneInfo)
    }
}
