/*
 * Sends the stored points to getDsm when invoked, returning its float array.
 */
package app.repo.net

internal class GetDsmContinuation(private val points: DoubleArray) : suspend () -> FloatArray {
    override suspend fun invoke(): FloatArray = AgsNet.service.getDsm(points)
}
