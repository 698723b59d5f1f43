/*
 * Fetches work groups from the network, converts them to Group objects, and saves them locally
 * before returning them.
 */
package app.repo.net

import app.ags.sync.AgsRepository
import com.ixdenix.ags.model.Group

internal class GetWorkGroupsContinuation : suspend () -> List<Group> {
    override suspend fun invoke(): List<Group> {
        // Requests page 0 with size 10000, so a single call covers up to that many entries.
        val page = AgsNet.service.getWorkGroups(0, 10000)
        return AgsRepository.teamsToGroups(page.list).also {
            AgsRepository.saveGroups(it)
        }
    }
}
