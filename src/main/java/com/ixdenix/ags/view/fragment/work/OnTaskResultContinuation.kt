/*
 * Suspending callback that, when invoked, uploads the app model's current work plan through the
 * network layer.
 */
package com.ixdenix.ags.view.fragment.work

import com.ixdenix.ags.model.Plan
import app.repo.net.AgsNet
import app.viewmodel.AppModel

internal class OnTaskResultContinuation : suspend () -> Unit {
    override suspend fun invoke() {
        val plan: Plan = AppModel.workPlan
        AgsNet.uploadPlan(plan)
    }
}
