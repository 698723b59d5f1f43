/*
 * Carries one order-page query and, when invoked, forwards all fourteen stored values to
 * AgsNet.service.getOrders in declaration order, returning the Page of OrderInfo it yields.
 */
package app.repo.net

import com.ixdenix.ags.model.OrderInfo
import com.ixdenix.ags.model.Page

internal class GetOrdersContinuation(
    private val siteArea: Double?,
    private val fakeSiteArea: Double?,
    private val width: Int,
    private val height: Int,
    private val planId: Int?,
    private val planMode: Int,
    private val margin: Float?,
    private val marginStart: Float?,
    private val marginEnd: Float?,
    private val mainDirection: Float?,
    private val planArea: Long?,
    private val pageSize: Long?,
    private val radius: Float?,
    private val angle: Float?
) : suspend () -> Page<OrderInfo> {

    override suspend fun invoke(): Page<OrderInfo> {
        // Arguments are positional, and several neighbours share a type (margin, marginStart,
        // marginEnd and mainDirection are all Float?), so a swapped order would still compile;
        // nullable values pass through as null unchanged.
        return AgsNet.service.getOrders(
            siteArea,
            fakeSiteArea,
            width,
            height,
            planId,
            planMode,
            margin,
            marginStart,
            marginEnd,
            mainDirection,
            planArea,
            pageSize,
            radius,
            angle
        )
    }
}
