/*
 * Fetches the current BulletinState from the network service when invoked.
 */
package app.repo.net

import com.ixdenix.ags.model.BulletinState

internal class GetBulletinStateContinuation : suspend () -> BulletinState {
    override suspend fun invoke(): BulletinState {
        return AgsNet.service.getBulletinState()
    }
}
