/*
 * Wraps the order-detail request for one id as a suspendable function.
 */
package app.repo.net

import com.ixdenix.ags.model.OrderDetail

internal class OrderDetailCall(private val orderId: Int) : suspend () -> OrderDetail {
    override suspend fun invoke(): OrderDetail = AgsNet.service.getOrderDetail(orderId)
}
