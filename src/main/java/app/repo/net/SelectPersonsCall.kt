/*
 * Suspendable call object that fetches selectable persons from the service, filtered by name when
 * given.
 */
package app.repo.net

import com.ixdenix.ags.model.SelectOper

internal class SelectPersonsCall(
    val name: String?
) : suspend () -> List<SelectOper> {

    override suspend fun invoke(): List<SelectOper> {
        return AgsNet.service.getSelectPersoins(name = name)
    }
}
