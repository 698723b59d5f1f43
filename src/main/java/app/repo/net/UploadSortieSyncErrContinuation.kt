/*
 * Sends the stored sortie through uploadSortie whenever the action is invoked.
 */
package app.repo.net

import com.ixdenix.ags.model.Sortie

internal class UploadSortieSyncErrContinuation(private val sortie: Sortie) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.uploadSortie(sortie)
    }
}
