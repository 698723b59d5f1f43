/*
 * Holds one AddTftz and sends it through AgsNet.service.addTftz when invoked.
 */
package app.repo.net

import com.ixdenix.ags.model.AddTftz

internal class AddTftzContinuation(
    private val tftz: AddTftz
) : suspend () -> Unit {

    override suspend fun invoke() {
        AgsNet.service.addTftz(tftz)
    }
}
