/*
 * Sends the stored drone lock info to lockOpr each time it is invoked.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.DroneLockInfo

internal class LockOprContinuation(private val lockInfo: DroneLockInfo) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.lockOpr(lockInfo)
    }
}
