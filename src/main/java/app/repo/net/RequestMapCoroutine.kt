/*
 * Runs a suspend block and records the outcome in the caller's atomic references: the result in
 * response on success, or a readable message in error on failure. Callers read both references
 * after it finishes. On failure, response keeps its earlier value.
 */
package app.repo.net

import kotlinx.coroutines.CoroutineScope

import com.ixdenix.ags.R.string as StringRes

import retrofit2.HttpException

import app.geo.MappedLogWriter

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

/**
 * 请求协程
 *
 * @param error 错误
 * @param block 执行代码块
 */
internal class RequestMapCoroutine<R>(
    private val response: AtomicReference<R?>,
    private val block: suspend () -> R,
    private val error: AtomicReference<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            response.set(block())

            MappedLogWriter.writeLog("net success")
        } catch (e: HttpException) {
            error.set(AgsNet.errorMessage(e))

            MappedLogWriter.writeLog("net error: ${error.get()}")
        } catch (e: Exception) {
            e.printStackTrace()

            // On cancellation, error is left unchanged, so neither a result nor a message is
            // recorded.
            if (e !is CancellationException) {
                MappedLogWriter.writeLog("net error: $e")

                error.set(AgsNet.app.getString(StringRes.network_error))
            }
        }
    }
}
