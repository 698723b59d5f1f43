/*
 * Defers an addPayOrder call as a no-argument suspend function that returns the PayOrder the
 * service answers with.
 */
package app.repo.net

import com.ixdenix.ags.model.AddPayOrder
import com.ixdenix.ags.model.PayOrder

internal class AddPayOrderContinuation(
    private val order: AddPayOrder
) : suspend () -> PayOrder {

    override suspend fun invoke(): PayOrder {
        return AgsNet.service.addPayOrder(order)
    }
}
