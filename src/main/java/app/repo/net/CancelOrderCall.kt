/*
 * Suspendable call object that asks the service to cancel the order with orderId.
 */
package app.repo.net

internal class CancelOrderCall(
    val orderId: Int
) : suspend () -> Unit {

    override suspend fun invoke() {
        AgsNet.service.cancelOrder(orderId = orderId)
    }
}
