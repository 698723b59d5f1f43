package app.repo.net

import app.ags.sync.AgsRepository
import app.geo.MappedLogWriter
import com.ixdenix.ags.model.AddTask
import com.ixdenix.ags.model.Group
import com.ixdenix.ags.model.GroupList
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Province
import com.ixdenix.ags.model.Sortie

object AgsNet {

    suspend fun getWorkType() = service.getWorkType()

    suspend fun syncNecessaryData() {
        AgsRepository.refreshUnsyncedCount()
        // One page of up to 10000 teams; any teams past that are not fetched or saved here.
        val resp = service.getPage(0, 10000)
        AgsRepository.saveGroups(AgsRepository.teamsToGroups(resp.list))
    }


    suspend fun uploadPlanSync(plan: Plan): Long {
        val uploadedPlan = service.uploadPlan(plan)
        // The plan returned by the server is stored, so the saved copy carries the server-assigned
        // planId returned below.
        savePlan(uploadedPlan)
        return uploadedPlan.planId
    }

    suspend fun changeTaskTeams(taskId: Long, groups: List<Group>) {
        val groupList = GroupList(taskId, groups)
        service.changeTaskTeams(groupList)
        service.changeTaskTeamsRetry(GroupList(taskId, groups))
    }

    suspend fun getCompanyInfo() = service.getCompanyInfo()

    suspend fun getTaskAccounts(taskId: Long) = service.getTaskAccounts(taskId)

    suspend fun groupDetail(groupId: Long) = service.getGroupDetail(groupId)

    suspend fun taskDetail(taskId: Long) = service.getTaskDetail(taskId)

    suspend fun uploadSortie(sortie: Sortie, plan: Plan) {
        MappedLogWriter.writeLog("upload sortie: ${sortie.id}/${sortie.sortie}, plan:${sortie.planId}, localPlan:${sortie.localPlanId}, block:${sortie.blockId}, localBlock:${sortie.localBlockId}")
        //如果调度时计划已经上传，流水记录直接上传
        if (!(sortie.localPlanId != 0L && sortie.planId==0L)) {
            // If this call throws, neither the uploaded mark nor the local save below runs, so the
            // sortie stays as it was locally.
            service.uploadSortie(sortie)
            MappedLogWriter.writeLog("upload sortie: ${sortie.id}/${sortie.sortie} success")
            markSortieUploaded(plan, sortie)
            AgsRepository.saveSortie(sortie, true)
        }else{
            // The plan exists only locally (server planId still 0), so the sortie is kept with the
            // not-uploaded flag.
            AgsRepository.saveSortie(sortie, false)
            MappedLogWriter.writeLog("save sortie: ${sortie.id}/${sortie.sortie}")
        }
    }

    suspend fun addTask(addTask: AddTask) {
        service.addTask(addTask)
    }

    suspend fun getCountries(): ArrayList<Province> = service.getCountries()

    suspend fun getTaskBlocks(taskId: Long) = service.getTaskBlocks(taskId)
}
