/*
 * Passes trimmed node lists to the RouteModel with scale times width.
 */
package app.viewmodel

internal class BlockListConsumer(private val self: RouteModel) : (List<RouteModel.RouteNode>) -> Unit {

    override fun invoke(trimLine: List<RouteModel.RouteNode>) {
        self.applyTrimLines(trimLine, self.scale*self.width)
    }
}
