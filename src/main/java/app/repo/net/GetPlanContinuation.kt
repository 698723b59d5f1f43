package app.repo.net

import app.ags.sync.AgsRepository
import com.ixdenix.ags.model.Plan

/**
 * Returns null only when a non-zero local id has no matching plan locally; otherwise the server
 * answer is used.
 */
internal class GetPlanContinuation(
    private val id: Long,
    private val planId: Long
) : suspend () -> Plan? {

    override suspend fun invoke(): Plan? {
        // A non-zero local id is served from the local repository instead of the server
        return if (id != 0L) AgsRepository.findPlan(id) else AgsNet.service.getPlan(planId)
    }
}
