/*
 * Wraps the ordersAssign request for one id as a suspendable function.
 */
package app.repo.net

internal class OrdersAssignCall(private val id: Int) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.ordersAssign(id)
    }
}
