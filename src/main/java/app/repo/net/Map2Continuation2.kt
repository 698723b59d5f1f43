/*
 * Adapts a suspending call into a scope-taking block whose outcome the caller reads from the
 * shared reference; the call's return value is discarded.
 */
package app.repo.net

import retrofit2.HttpException
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

// Runs the request and stores an error message instead of letting the exception escape
internal class Map2Continuation2(
    private val block: suspend () -> Any?,
    private val error: AtomicReference<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            block()
        } catch (e: HttpException) {
            error.set(AgsNet.parseError(e))
        } catch (e: Exception) {
            e.printStackTrace()
            // Cancellation leaves the reference untouched, so it is not reported as a failure.
            if (e !is CancellationException) {
                error.set(e.toString())
            }
        }
    }
}
