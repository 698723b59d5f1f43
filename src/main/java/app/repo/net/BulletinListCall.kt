/*
 * Suspendable call object that fetches one page of bulletin notices from the service.
 */
package app.repo.net

import com.ixdenix.ags.model.NoticeMsgPojo
import com.ixdenix.ags.model.Page

internal class BulletinListCall(
    val currentPage: Int,
    val effectiveTime: Int,
    val pageSize: Int,
) : suspend () -> Page<NoticeMsgPojo> {

    override suspend fun invoke(): Page<NoticeMsgPojo> {
        // Arguments go by position, so this order must match the service method's parameter order.
        return AgsNet.service.getBulletinList(
            currentPage,
            effectiveTime,
            pageSize
        )
    }
}
