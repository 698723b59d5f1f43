/*
 * Logs the plan, uploads it if it has a block, copies the server's planId back, and saves it
 * locally if it has no local id yet.
 */
package app.repo.net

import app.ags.sync.AgsRepository
import app.geo.MappedLogWriter
import com.ixdenix.ags.model.Plan

internal class UploadPlanContinuation2(
    private val plan: Plan
) : suspend () -> Unit {
    override suspend fun invoke() {
        MappedLogWriter.writeLog("upload plan-planId: ${plan.planId}  localPlanId: ${plan.localPlanId}  blockId: ${plan.blockId}")
        // Plans with a blockId of 0 skip the upload and get no server planId.
        if (plan.blockId != 0L) {
            val newPlan = AgsNet.service.uploadPlan(plan)
            plan.planId = newPlan.planId
            AgsNet.onPlanUploaded(newPlan)
        }
        // Plans not yet stored locally get a local id
        if (plan.localPlanId == 0L) {
            // Writes the local id back onto the passed plan, so the caller sees it.
            plan.localPlanId = AgsRepository.savePlan(plan)
        }
    }
}
