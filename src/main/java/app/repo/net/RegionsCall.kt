/*
 * Suspendable call object that fetches the province list from the service, taking no parameters.
 */
package app.repo.net

import com.ixdenix.ags.model.Province

internal class RegionsCall : suspend () -> ArrayList<Province> {

    override suspend fun invoke(): ArrayList<Province> {
        return AgsNet.service.getRegions()
    }
}
