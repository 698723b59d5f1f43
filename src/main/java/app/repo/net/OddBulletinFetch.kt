/*
 * Requests one page of odd bulletins (warning messages) filtered by priority, deferring the call
 * until invoked.
 */
package app.repo.net

import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.WarningMsgPojo

internal class OddBulletinFetch(
    private val page: Int,
    private val size: Int,
    private val priority: Int
) : suspend () -> Page<WarningMsgPojo> {
    override suspend fun invoke(): Page<WarningMsgPojo> {
        return AgsNet.service.getOddBulletinList(page, size, priority)
    }
}
