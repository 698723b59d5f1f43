/*
 * Backs a drone detail screen: the inherited refresh logic pages sortie records, and separate jobs
 * load the drone's detail, its flight statistics and the team and operator pick lists. Each result
 * goes to its own LiveData, and errors go to the shared message. The filter fields are read on
 * every fetch, so set them before a refresh.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.repo.net.AgsNet
import com.ixdenix.ags.model.DroneDetail
import com.ixdenix.ags.model.FlyHistoryStatic
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.SelectOper
import com.ixdenix.ags.model.SelectTeam
import com.ixdenix.ags.model.SortieItem

class DroneDetailViewModel : SimpleRefreshViewModel<SortieItem>(40) {

    val detailLive = MutableLiveData<DroneDetail>()
    val teamsLive = MutableLiveData<List<SelectTeam>>()
    val personsLive = MutableLiveData<List<SelectOper>>()
    val statisticLive = MutableLiveData<FlyHistoryStatic>()

    //查询条件
    var keyword = ""
    var endTime: Long? = null
    var teamId: Long? = null
    var operatorId: Long? = null
    var startTime: Long? = null
    var status : Int? = null

    /**
     * The base class calls this for each page, and every current filter field goes into the query.
     */
    override suspend fun fetchPage(page: Int, pageSize: Int): Pair<Page<SortieItem>?, String?> {
        return AgsNet.getSortieItemPage(keyword, page, pageSize, endTime, teamId, operatorId, startTime, status)
    }

    fun requestTeams() {
        // An empty list counts as not loaded and is fetched again; only a non-empty list skips the
        // call.
        if (teamsLive.value != null && teamsLive.value?.isEmpty() != true) return
        addJob {
            val (teams, msg) = AgsNet.getSelectTeams(keyword)
            // An error message takes priority over data, and a null list with no message leaves
            // the value unchanged.
            if (msg != null) message.value = msg
            else if(teams != null) teamsLive.value = teams
        }
    }

    fun requestPersons() {
        if (personsLive.value != null && personsLive.value?.isEmpty() != true) return

        addJob {
            val (opers, msg) = AgsNet.getSelectOpers(keyword)
            if (msg != null) message.value = msg
            else if (opers != null) personsLive.value = opers
        }
    }

    fun requestStatistic() {
        addJob {
            val (pager, msg) = AgsNet.getFlyHistoryStaticByName(keyword, endTime, teamId, operatorId, startTime, status)
            // Unlike the other requests this one posts, and a null result with no message is still
            // posted.
            if (msg != null) message.postValue(msg)
            else statisticLive.postValue(pager)
        }
    }

    fun requestDroneDetail() {
        addJob {
            val (detail, msg) = AgsNet.getDroneDetail(keyword)
            if (msg != null) message.value = msg
            else if (detail != null) detailLive.value = detail
        }
    }

    override fun onRelease() {
        super.onRelease()

        requestDroneDetail()
        requestStatistic()

        // The pick lists load only when no team filter is set.
        if (teamId == null) {
            requestTeams()
            requestPersons()
        }

    }
}
