/*
 * Runs a suspend block and publishes its value into a shared AtomicReference, storing the onError
 * value instead when the block throws anything other than cancellation.
 */
package app.repo.net

import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class ProcessContinuation2<T>(
    private val result: AtomicReference<T?>,
    private val block: suspend () -> T,
    private val onError: suspend () -> T
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            result.set(block())
        } catch (e: Exception) {
            e.printStackTrace()
            // Cancellation leaves the result untouched; other failures store the fallback value
            if (e !is CancellationException) {
                // If onError itself throws, that exception escapes invoke.
                result.set(onError())
            }
        }
    }
}
