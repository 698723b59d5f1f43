/*
 * Uploads one sortie of a plan, then marks the sorties of its local block deleted when planPercent
 * is exactly 100; an upload that throws stops before the marking.
 */
package app.viewmodel

import app.ags.sync.AgsRepository
import app.repo.net.AgsNet
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Sortie

/**
 * 上传架次轨迹，计划完成时标记删除
 * */
internal class UploadTrackCoroutine(
    private val plan: Plan,
    private val sortie: Sortie,
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.uploadSortie(plan, sortie)

        if (sortie.planPercent == 100) {
            AgsRepository.markSortiesDeleted(sortie.localBlockId)
        }
    }
}
