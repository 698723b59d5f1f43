/*
 * Returns the work groups that AgsRepository has stored, without calling AgsNet.
 */
package app.repo.net

import app.ags.sync.AgsRepository
import com.ixdenix.ags.model.Group

internal class GetWorkGroupsLocalContinuation : suspend () -> List<Group> {
    override suspend fun invoke(): List<Group> {
        return AgsRepository.loadGroups()
    }
}
