/*
 * Runs block and catches any Exception: the stack trace is always printed, and onError runs only
 * when the failure is not a cancellation.
 */
package app.repo.net

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class Process2Runner(
    private val block: suspend () -> Unit,
    private val onError: suspend () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
            // 如果是取消异常，不回调错误处理
            if (e !is CancellationException) {
                // An exception thrown by onError itself is not caught here.
                onError()
            }
        }
    }
}
