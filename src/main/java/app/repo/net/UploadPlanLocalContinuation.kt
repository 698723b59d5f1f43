/*
 * Saves the plan through AgsRepository and records the returned local id, unless the plan already
 * has one.
 */
package app.repo.net

import app.ags.sync.AgsRepository
import com.ixdenix.ags.model.Plan

internal class UploadPlanLocalContinuation(
    private val plan: Plan
) : suspend () -> Unit {
    override suspend fun invoke() {
        if (plan.localPlanId == 0L) {
            plan.localPlanId = AgsRepository.savePlan(plan)
        }
    }
}
