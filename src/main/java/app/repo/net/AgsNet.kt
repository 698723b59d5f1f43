/*
 * Gives the app one entry point to its backend. Each public call either goes straight to the
 * Retrofit AgsService or is handed to a runner through request, execute, withFallback or
 * runWithFallback, which switch to Dispatchers.IO and pass results back through AtomicReference
 * holders. The AgsService is built lazily from serverUrl and cached in client until baseUrl
 * changes. The login token sits on RetrofitClient, so updateUser affects every later call. init
 * must run first: serverUrl and the 401 message read the lateinit app, and init opens the database
 * and restores the saved user's token. Several calls also save plans, sorties, blocks or teams
 * through AgsRepository and log to MappedLogWriter.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.ConcatPhoneInfo
import android.app.Application
import app.ags.sync.AgsRepository
import app.geo.MappedLogWriter
import app.resources2.UserSession.INSTANCE as UserSession
import com.google.gson.Gson
import com.ixdenix.ags.R
import com.ixdenix.ags.model.AccountList
import com.ixdenix.ags.model.AddPayOrder
import com.ixdenix.ags.model.AddTask
import com.ixdenix.ags.model.AddTftz
import com.ixdenix.ags.model.AddUserInfo
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.DroneDetail
import com.ixdenix.ags.model.DroneList
import com.ixdenix.ags.model.Group
import com.ixdenix.ags.model.GroupList
import com.ixdenix.ags.model.Member
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Province
import com.ixdenix.ags.model.Sortie
import com.ixdenix.ags.model.SortiePhoto
import com.ixdenix.ags.model.TftzDrone
import com.ixdenix.ags.model.UpdateUserInfo
import com.ixdenix.ags.model.UserInfo
import com.ixdenix.ags.model.WorkFlyHistory
import com.ixdenix.ags.repo.net.model.AddGroupMemberInfo
import com.ixdenix.ags.repo.net.model.BlockId
import com.ixdenix.ags.repo.net.model.BlockInfo
import com.ixdenix.ags.repo.net.model.ChangePasswordInfo
import com.ixdenix.ags.repo.net.model.CreateGroupInfo
import com.ixdenix.ags.repo.net.model.DroneLockInfo
import com.ixdenix.ags.repo.net.model.ErrorResult
import com.ixdenix.ags.repo.net.model.IdentifyInfo
import com.ixdenix.ags.repo.net.model.LoginInfo
import com.ixdenix.ags.repo.net.model.LoginSmsInfo
import com.ixdenix.ags.repo.net.model.RefreshInfo
import com.ixdenix.ags.repo.net.model.RegisterInfo
import com.ixdenix.ags.repo.net.model.TftzAddDrone
import com.ixdenix.ags.repo.net.model.TransferDroneInfo
import com.ixdenix.ags.repo.net.model.TransferLeaderInfo
import com.ixdenix.ags.repo.net.model.UpdateGroupNameInfo
import com.ixdenix.tools.http.RetrofitClient
import config.ConfigStore
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException
import ui.FormatUtils

/**
 * A process-wide singleton, so client, baseUrl, mfToken and app are shared by every caller;
 * changing any of them affects all later requests.
 */
object AgsNet {


    /**
     * Unwrapped, so a failed call throws into the caller; getWorkTypes wraps this same call in
     * request to get a pair instead.
     */
    suspend fun getWorkType() = service.getWorkType()

    /**
     * The unsynced count is refreshed before any network work, so it is updated even when getPage
     * throws. Teams are asked for as page 0 with size 10000, so a single request brings back up to
     * 10000 teams. They are converted by AgsRepository.teamsToGroups and saved as groups.
     */
    suspend fun syncNecessaryData() {
        AgsRepository.refreshUnsyncedCount()
        val resp = service.getPage(0, 10000)
        AgsRepository.saveGroups(AgsRepository.teamsToGroups(resp.list))
    }


    /**
     * The plan the server returns is what gets saved, not the argument, so the local copy carries
     * the server's planId; that same id is returned. An exception from uploadPlan stops before
     * anything is saved.
     */
    suspend fun uploadPlanSync(plan: Plan): Long {
        val uploadedPlan = service.uploadPlan(plan)
        savePlan(uploadedPlan)
        return uploadedPlan.planId
    }

    /**
     * The same taskId and groups go first to changeTaskTeams and then to changeTaskTeamsRetry,
     * each in its own GroupList. The second request is sent only if the first returns without
     * throwing.
     */
    suspend fun changeTaskTeams(taskId: Long, groups: List<Group>) {
        val groupList = GroupList(taskId, groups)
        service.changeTaskTeams(groupList)
        service.changeTaskTeamsRetry(GroupList(taskId, groups))
    }

    /**
     * Wrapped in request, so the caller gets a pair of result and message rather than an
     * exception.
     */
    suspend fun getCompanyInfo() = request { service.getCompanyInfo() }

    suspend fun getTaskAccounts(taskId: Long) = service.getTaskAccounts(taskId)

    suspend fun groupDetail(groupId: Long) = service.getGroupDetail(groupId)

    suspend fun taskDetail(taskId: Long) = service.getTaskDetail(taskId)

    /**
     * The sortie is held back only when its plan exists locally but has no server id yet. For
     * example, localPlanId 5 with planId 0 gives a local save flagged false. planId 12 uploads,
     * and so does localPlanId 0 with planId 0. If service.uploadSortie throws, nothing below runs
     * and nothing is saved here.
     */
    suspend fun uploadSortie(plan: Plan, sortie: Sortie) {
        MappedLogWriter.writeLog("upload sortie: ${sortie.id}/${sortie.sortie}, plan:${sortie.planId}, localPlan:${sortie.localPlanId}, block:${sortie.blockId}, localBlock:${sortie.localBlockId}")
        //如果调度时计划已经上传，流水记录直接上传
        if (!(sortie.localPlanId != 0L && sortie.planId==0L)) {
            service.uploadSortie(sortie)
            MappedLogWriter.writeLog("upload sortie: ${sortie.id}/${sortie.sortie} success")
            // The save flagged true comes only after the upload has returned, so a sortie is never
            // stored as sent before the server accepted it.
            markSortieUploaded(plan, sortie)
            AgsRepository.saveSortie(sortie, true)
        }else{
            AgsRepository.saveSortie(sortie, false)
            MappedLogWriter.writeLog("save sortie: ${sortie.id}/${sortie.sortie}")
        }
    }

    suspend fun addTask(addTask: AddTask) {
        service.addTask(addTask)
    }

    suspend fun getCountries(): ArrayList<Province> = service.getCountries()

    suspend fun getTaskBlocks(taskId: Long) = request { service.getTaskBlocks(taskId) }


    suspend fun groupUserList(id: Long, page: Int, pageSize: Int): Page<Member> =
        service.getGroupUserList(id, page, pageSize)

    suspend fun transferDrone(info: TransferDroneInfo) {
        service.transferDrone(info)
    }

    /**
     * Stores the sortie with the same false flag as the held-back branch of uploadSortie, so a
     * failed send and a deferred send look alike locally.
     */
    suspend fun uploadSortieFallback(sortie: Sortie) {
        AgsRepository.saveSortie(sortie, false)
        MappedLogWriter.writeLog("upload sortie: ${sortie.id}/${sortie.sortie} fail, save local")
    }

    /**
     * The pair comes straight from request: the DroneDetail or null, and the message or null.
     */
    suspend fun getDroneDetail(droneId: String): Pair<DroneDetail?, String?> {
        return request { service.getDroneDetail(droneId) }
    }

    suspend fun getTaskFlyHistory(id: Long, page: Int, pageSize: Int): Page<WorkFlyHistory> {
        return service.getTaskFlyHistory(id, page, pageSize)
    }

    /**
     * The three images are uploaded one after another as separate "file" parts, and a failure in
     * any of them stops before identifyIdcard is sent. The returned URLs go into IdentifyInfo in
     * the order face, emblem, hand, after className and idcode.
     */
    suspend fun idcardIdentify(face: String, emblem: String, hand: String, className: String, idcode: String) {
        val faceResult = service.uploadFile(createFilePart("file", File(face)))
        val emblemResult = service.uploadFile(createFilePart("file", File(emblem)))
        val handResult = service.uploadFile(createFilePart("file", File(hand)))
        val info =
            IdentifyInfo(className, idcode, faceResult.url, emblemResult.url, handResult.url)
        service.identifyIdcard(info)
    }

    suspend fun transferLeader(info: TransferLeaderInfo) {
        service.transferLeader(info)
    }

    /**
     * The multipart fields are built in the order droneId, timestamp, lat, lng, but the service
     * takes lng before lat. Both coordinates pass through FormatUtils.format with 7. Only the
     * message half of the request pair is returned, so the upload's own result is dropped.
     */
    suspend fun uploadSortiePhoto(photo: SortiePhoto): String? = request {
        val file = File(photo.path)
        val droneId = createTextBody("form-data", photo.droneId)
        val timestamp = createTextBody("form-data", photo.timestamp.toString())
        val lat = createTextBody("form-data", FormatUtils.format(photo.lat, 7))
        val lng = createTextBody("form-data", FormatUtils.format(photo.lng, 7))
        val part = createFilePart("file", file, "multipart/form-data")
        service.uploadSortiePhoto(droneId, timestamp, lng, lat, part)
    }.second

    suspend fun activeQxDevice(id: String) {
        service.activeQxDevice(id)
    }

    suspend fun changeTftz(tftz: AddTftz) {
        // The !! throws a NullPointerException when tftzId is null, before any request is made.
        val id = tftz.tftzId!!
        service.changeTftz(id, tftz)
    }

    /**
     * Paging and keyword go through unchanged; the pair comes straight from request.
     */
    suspend fun getDroneList(page: Int, pageSize: Int, keyword: String): Pair<DroneList?, String?> {
        return request { service.getDroneList(page, pageSize, keyword) }
    }

    // ---- the client, the session's token and the helpers the call classes use ----

    /** The application, set once at start; the runners read their texts from it. */
    lateinit var app: Application

    /**
     * Reading it before init throws UninitializedPropertyAccessException, because app is lateinit.
     */
    val application: Application
        get() = app

    /** The backend's address: a setting, the api_base_url resource unless set otherwise. */
    var baseUrl: String? = null
        set(value) {
            field = value
            client = null
        }

    /** The base URL in force: baseUrl, else the api_base_url resource. */
    val serverUrl: String
        get() = baseUrl ?: app.getString(R.string.api_base_url)

    /**
     * The cached service. It is null until service is first read and again after baseUrl changes.
     */
    private var client: AgsService? = null

    /**
     * Creates the client from serverUrl on first use and stores it through also, so later reads
     * reuse it.
     */
    val service: AgsService
        get() = client ?: RetrofitClient.create(serverUrl, AgsService::class.java).also { client = it }

    /** The data layer's start: the context, the database, and the user saved at the last login. */
    fun init(application: Application) {
        app = application
        AgsRepository.initDatabase(application)
        UserSession.user = ConfigStore(application).user
        updateUser(UserSession.user)
    }

    /** The user whose token goes on later calls; null logs out. */
    fun updateUser(info: UserInfo?) {
        // RetrofitClient.token is shared, so this token is used by every later request. A null
        // user or a user with a null token leaves calls without one.
        RetrofitClient.token = info?.token
    }

    /**
     * Only updates the request token; nothing is written to ConfigStore here.
     */
    fun cacheUserInfo(info: UserInfo) = updateUser(info)

    /**
     * Passing null clears the token; passing a user sets that user's token, as updateUser does.
     */
    fun clearCredentials(info: UserInfo?) = updateUser(info)

    /** The server's ErrorResult message; an expired login asks to log in again. */
    fun errorMessage(e: HttpException): String = errorMessage(e, errorResult(e))

    /**
     * Like errorMessage, but the status 599 (the server refuses for good) is given as "599". The
     * error body can be read only once, so both answers come from the one result read here.
     */
    fun parseError(e: HttpException): String {
        // result is read once and handed to errorMessage, because a second read of the error body
        // would find it consumed.
        val result = errorResult(e)
        return if (result?.status == 599) "599" else errorMessage(e, result)
    }

    private fun errorMessage(e: HttpException, result: ErrorResult?): String {
        // A 401 status wins over any message in the body and gives the relogin text. Otherwise the
        // body's message is used, or, failing that, the HTTP status message.
        if (e.code() == 401) return app.getString(R.string.relogin)
        return result?.message ?: e.message()
    }

    /**
     * A missing body or a null string makes Gson return null. Malformed JSON throws, is caught,
     * and also gives null, so callers fall back to the status message.
     */
    private fun errorResult(e: HttpException): ErrorResult? = try {
        Gson().fromJson(e.response()?.errorBody()?.string(), ErrorResult::class.java)
    } catch (x: Exception) {
        null
    }

    /** The address of an upgrade file, under the backend's upgrade folder. */
    fun buildUrl(name: String): String = "upgrade/$name"

    /**
     * The upgrade file's JSON is returned as a plain map. For example, name "app.json" is
     * requested as "upgrade/app.json".
     */
    suspend fun getMapData(name: String): Map<String, Any> = service.getUpgradeInfo(buildUrl(name))

    fun createTextBody(type: String, value: String): RequestBody = RequestBody.create(MediaType.parse(type), value)

    /**
     * The part takes the file's own name as its filename. Without a type it is sent as
     * application/octet-stream.
     */
    fun createFilePart(name: String, file: File, type: String = "application/octet-stream"): MultipartBody.Part =
        MultipartBody.Part.createFormData(name, file.name, RequestBody.create(MediaType.parse(type), file))

    /**
     * Same as createFilePart with the default octet-stream type.
     */
    fun part(name: String, file: File) = createFilePart(name, file)

    fun toMultipartBody(name: String, file: File, type: String) = createFilePart(name, file, type)

    /** The graph service's token, from mfLogin; blank until then. */
    var mfToken: String = ""

    suspend fun mfLogin() {
        // Overwrites any earlier token; a failed login throws here and leaves the old mfToken in
        // place.
        mfToken = service.mfLogin().access_token
    }

    /** The graph's feature within a polygon of flat lat,lng pairs. */
    suspend fun getFeatures2D(coords: DoubleArray) = request(MfGraphContinuation(coords))

    fun savePlan(plan: Plan) = AgsRepository.savePlan(plan)

    fun markSortieUploaded(plan: Plan, sortie: Sortie) {
        MappedLogWriter.writeLog("sortie ${sortie.id}/${sortie.sortie} uploaded, plan:${plan.planId}")
    }

    fun saveBlockLocally(block: Block) {
        MappedLogWriter.writeLog("block ${block.blockId} saved, local:${block.localBlockId}")
    }

    fun onBlockUpdated(block: Block) {
        MappedLogWriter.writeLog("block ${block.blockId} updated")
    }

    fun onPlanUploaded(plan: Plan) {
        MappedLogWriter.writeLog("plan ${plan.planId} uploaded")
    }

    /** Runs one call off the main thread: its result, or null and the message to show. */
    private suspend fun <T> request(block: suspend () -> T): Pair<T?, String?> {
        val response = AtomicReference<T?>()
        val error = AtomicReference<String?>()
        withContext(Dispatchers.IO) { RequestMapCoroutine(response, block, error).invoke(this) }
        return Pair(response.get(), error.get())
    }

    /** Runs one call for its error only; a refusal for good comes back as "599". */
    private suspend fun execute(block: suspend () -> Any?): String? {
        val error = AtomicReference<String?>()
        withContext(Dispatchers.IO) { Map2Continuation2(block, error).invoke(this) }
        return error.get()
    }

    /** Runs a call, and its local fallback when the call fails. */
    private suspend fun <T> withFallback(block: suspend () -> T, fallback: suspend () -> T): T? {
        val result = AtomicReference<T?>()
        withContext(Dispatchers.IO) { ProcessContinuation2(result, block, fallback).invoke(this) }
        return result.get()
    }

    /**
     * No holder is passed, so any outcome has to be carried by the runner objects themselves, as
     * uploadBlocks does with its result holder.
     */
    private suspend fun runWithFallback(block: suspend () -> Unit, fallback: suspend () -> Unit) {
        withContext(Dispatchers.IO) { Process2Runner(block, fallback).invoke(this) }
    }

    // ---- login, account ----

    suspend fun loginWithPassword(phone: String, password: String) = request(LoginContinuation(LoginInfo(phone, password)))

    /**
     * Returns the full pair, so the caller gets the login result as well as any message.
     */
    suspend fun loginWithSms(phone: String, code: String) = request(LoginSmsContinuation(LoginSmsInfo(phone, code)))

    /** Sets a new password for the phone (after its SMS code was checked). */
    suspend fun loginWithCredentials(phone: String, password: String) =
        request(ResetUserPasswordContinuation(LoginInfo(phone, password))).second

    /** Asks for an SMS code: action 1 login, 2 register, 3 reset password. */
    suspend fun updateDroneLock(phone: String, action: Int) = request(VerifyCodeCall(phone, action)).second

    /**
     * Only the message half is returned: null when nothing went wrong.
     */
    suspend fun updateTftzDrone(phone: String, code: String, type: Int) =
        request(CheckVerifyCodeContinuation(phone, code, type)).second

    suspend fun registerByEmail(email: String, password: String, code: String, name: String) =
        request(RegisterViaEmailCall(RegisterInfo("", email, password, code, name)))

    suspend fun registerByPhone(phone: String, password: String, code: String, name: String) =
        request(RegisterViaPhoneCall(RegisterInfo(phone, "", password, code, name)))

    /** Asks for an SMS code to change the account's phone: 6 for the old phone, 7 for the new one. */
    suspend fun updateDroneStatus(phone: String, type: Int) = request(GetChangePhoneVerifyContinuation(phone, type)).second

    suspend fun updateMemberRole(code: String, type: Int) =
        request(CheckChangePhoneVerifyCodeContinuation(code, type)).second

    suspend fun resetPassword(phone: String, code: String) = request(UserPhoneUpdate(phone, code)).second

    /**
     * With no user in session, the refresh is sent with an empty refresh token.
     */
    suspend fun refreshUser() = request(TokenRefresher(RefreshInfo(UserSession.userInfo?.refreshToken ?: "")))

    suspend fun changePassword(oldPassword: String, newPassword: String) =
        request(UpdateUserPasswordContinuation(ChangePasswordInfo(oldPassword, newPassword))).second

    /** Uploads a head photo and makes it the user's; gives its address. */
    suspend fun getString(path: String) = request(UpdateUserHeadPhotoContinuation(path))

    suspend fun updateBlockInfo(name: String, idCard: String, front: String, back: String, hold: String) =
        request { idcardIdentify(front, back, hold, name, idCard) }.second

    suspend fun deleteAccount(userId: Long) = request(UserDelete(userId)).second

    suspend fun getUserStatistic() = request(GetUserStatisticContinuation())

    suspend fun getUserStatistic(userId: Long) = request(GetUserStatisticLongContinuation(userId))

    /** Fetches the teams the start needs; null when it went through. */
    suspend fun syncData(): String? = request { syncNecessaryData() }.second

    /**
     * Same as syncData.
     */
    suspend fun syncStatus(): String? = syncData()

    // ---- employees ----

    suspend fun getSimpleEmployees(page: Int, size: Int) = request(UserListCall(page, size))

    suspend fun getEmployeeDetail(loginName: String) = request(UserDetailFetch(loginName))

    suspend fun addUser(info: AddUserInfo) = request(AddUserContinuation(info)).second

    suspend fun updateUser(info: UpdateUserInfo) = request(UpdateUserContinuation(info)).second

    /**
     * The id goes to DeleteUserCall; only the message is returned.
     */
    suspend fun deleteDrone(userId: String) = request(DeleteUserCall(userId)).second

    // ---- teams ----

    suspend fun getTeamPage(page: Int, size: Int) = request(GroupsCoroutine(page, size))

    /** All teams of the user; the saved ones when the server can't be reached. */
    suspend fun getGroups(): List<Group>? = withFallback(GetWorkGroupsContinuation(), GetWorkGroupsLocalContinuation())

    suspend fun createGroup(name: String) = request(CreateGroupCoroutine(CreateGroupInfo(name))).second

    suspend fun updateGroupName(name: String, groupId: Long) =
        request(UpdateGroupNameCoroutine(UpdateGroupNameInfo(name, groupId))).second

    /**
     * Wraps groupDetail, which on its own would throw on failure.
     */
    suspend fun getGroupDetail(groupId: Long) = request { groupDetail(groupId) }

    suspend fun deleteTask(groupId: Long) = request(DeleteGroupCoroutine(groupId)).second

    suspend fun deleteGroupMember(groupId: Long) = request(LeaveGroupContinuation(groupId)).second

    /**
     * Wraps groupUserList, so a failure becomes the message half of the pair.
     */
    suspend fun getMembers(groupId: Long, page: Int, size: Int) = request { groupUserList(groupId, page, size) }

    suspend fun getTeamEmployees(groupId: Long, page: Int, size: Int) = request(AddableUserListFetcher(groupId, page, size))

    suspend fun addGroupMember(groupId: Long, userIds: String) =
        request(AddGroupMembersContinuation(AddGroupMemberInfo(groupId, userIds))).second

    /** Removes a member from the team. */
    suspend fun updateBlockName(groupId: Long, userId: Long) = request(DeleteGroupMembersContinuation(groupId, userId)).second

    /**
     * Wraps the single-argument transferLeader and returns only its message.
     */
    suspend fun transferLeader(groupId: Long, leaderId: Long) =
        request { transferLeader(TransferLeaderInfo(groupId, leaderId)) }.second

    suspend fun getTeamWorkReports(groupId: Long, page: Int, size: Int, startTime: Long?, endTime: Long?, userIds: Array<Long>?) =
        request(GetTeamWorkReportContinuation(groupId, page, size, startTime, endTime, userIds))

    /**
     * A null userIds is replaced by an empty array before it reaches the runner.
     */
    suspend fun getFlyHistoryStatics(groupId: Long, startTime: Long?, endTime: Long?, userIds: Array<Long>?) =
        request(TeamWorkStaticContinuation(groupId, startTime, endTime, userIds ?: emptyArray()))

    suspend fun getMemberReports(groupId: Long, userId: Long, page: Int, size: Int, startTime: Long, endTime: Long) =
        request(UserWorkReportFetcher(groupId, userId, page, size, startTime, endTime))

    suspend fun getUserWorkStatic(groupId: Long, userId: Long, startTime: Long, endTime: Long) =
        request(UserWorkStaticFetcher(groupId, userId, startTime, endTime))

    // ---- tasks ----

    suspend fun getTaskList(page: Int, size: Int, workIds: List<Long>?) =
        request(GetTasksContinuation(page, size, workIds?.joinToString(",") ?: ""))

    suspend fun getTaskDetail(taskId: Long) = request { taskDetail(taskId) }

    suspend fun getWorkTaskDetail(taskId: Long) = request(WorkTaskDetailContinuation(taskId))

    /**
     * Calls getTaskFlyHistory, the same call getTaskSorties makes.
     */
    suspend fun getTaskTracks(taskId: Long, page: Int, size: Int) = request { getTaskFlyHistory(taskId, page, size) }

    /**
     * Identical to getTaskTracks.
     */
    suspend fun getTaskSorties(taskId: Long, page: Int, size: Int) = request { getTaskFlyHistory(taskId, page, size) }

    suspend fun getTaskGroups(taskId: Long) = request(GetTaskTeamsContinuation(taskId))

    /**
     * Same runner and arguments as getTaskGroups.
     */
    suspend fun getGroupList(taskId: Long) = request(GetTaskTeamsContinuation(taskId))

    /**
     * Wraps addTask, which throws on its own; here the failure becomes the returned message.
     */
    suspend fun addTaskSuspend(task: AddTask) = request { addTask(task) }.second

    suspend fun updateTaskSuspend(task: AddTask) = request(ChangeTaskCall(task)).second

    /** Adds, then removes, the task's teams, one request after the other. */
    suspend fun updateGroups(taskId: Long, added: List<Group>, removed: List<Group>) = request(
        Zip2Continuation(listOf(
            { service.changeTaskTeams(GroupList(taskId, added)) },
            { service.changeTaskTeamsRetry(GroupList(taskId, removed)) }))
    ).second

    /** Binds, then unbinds, the task's blocks, one request after the other. */
    suspend fun updateBlockBinding(taskId: Long, addIds: List<Long>, removeIds: List<Long>) = request(
        Zip2Continuation(listOf(
            ChangeTaskBlocksContinuation(taskId, addIds.map { BlockId(it) }),
            ChangeTaskBlocksAltContinuation(taskId, removeIds.map { BlockId(it) })))
    ).second

    /**
     * Wraps getTaskAccounts in request.
     */
    suspend fun getAccountList(taskId: Long) = request { getTaskAccounts(taskId) }

    suspend fun addAccounts(accounts: AccountList) = request(AddTaskAccountsContinuation(accounts)).second

    suspend fun removeAccounts(accounts: AccountList) = request(DeleteTaskAccountContinuation(accounts)).second

    // ---- works ----

    suspend fun getBlockWorks(page: Int, size: Int, taskName: String?, startTime: List<Long>?, endTime: Long?,
                              regionName: Long?, taskId: Long?, isComplete: String?) =
        request(BlockWorksFetcher(page, size, taskName ?: "", startTime?.joinToString(",") ?: "", endTime,
            regionName, taskId, isComplete ?: ""))

    suspend fun getBlockWorksDetail(workId: Long) = request(BlockWorksDetailCall(workId))

    suspend fun getWorkHistory(workId: Long, page: Int, size: Int) = request(WorkFlyHistoryCall(workId, page, size))

    /** Relates works to a task. */
    suspend fun updateTeamName(taskId: Long, workIds: String) = request(WorksRelateTaskContinuation(taskId, workIds)).second

    // ---- blocks, plans ----

    suspend fun getBlocks(page: Int, size: Int, startTime: Long?, endTime: Long?, region: Int?, keyword: String?) =
        request(BlocksListCall(page, size, startTime, endTime, region, keyword))

    /** Uploads blocks; when that fails they are kept locally and the message says so. */
    suspend fun uploadBlocks(blocks: List<Block>): String? {
        // The holder is given only to BlockUploadCompletion, so the returned message is null
        // unless that fallback writes one.
        val result = AtomicReference<String?>()
        runWithFallback(BlockUploader(blocks), BlockUploadCompletion(blocks, result))
        return result.get()
    }

    /** Uploads one saved block; gives the id the server assigned. */
    suspend fun uploadBlockSync(block: Block): Long = service.uploadBlocks(listOf(block))[0]

    suspend fun getBlock(blockId: Long) = request(BlockDetailFetcher(blockId))

    /**
     * Returns only the message from execute, where a refusal for good comes back as "599".
     */
    suspend fun deleteSomething(blockIds: String) = execute(DeleteBlocksCoroutine(blockIds))

    suspend fun deleteSortie(blockId: Long) = request(ForceDeleteBlocksContinuation(blockId)).second

    suspend fun shareBlockWith(blockIds: String, userId: Long?, account: String?) =
        request(ShareBlocksContinuation(blockIds, userId, account ?: "")).second

    /**
     * The BlockInfo gets blockId from the argument, its other fields from block, and null in the
     * slot before altitude. The whole block also goes to the runner.
     */
    suspend fun updateBlock(blockId: Long, block: Block) = request(UpdateBlocksContinuation(
        BlockInfo(blockId, block.blockName, block.boundary, block.calibPoints, block.area,
            block.farmerName, block.farmerPhone, null, block.altitude), block)).second

    /** The blocks and their plans in an area; the local ones when the server can't be reached. */
    suspend fun getBlockPlans(maxLat: Double, minLat: Double, maxLng: Double, minLng: Double, from: Long, to: Long) =
        withFallback(NearbyBlocksFetch(maxLat, maxLng, minLat, minLng, from, to), NearbyBlocksFallback(minLng, minLat, maxLng, maxLat))

    /**
     * GetPlanContinuation takes localPlanId before planId, the reverse of this method's
     * parameters.
     */
    suspend fun getPlan(planId: Long, localPlanId: Long) = request(GetPlanContinuation(localPlanId, planId))

    /** Uploads a plan, keeping it locally too; only locally when the server can't be reached. */
    suspend fun uploadPlan(plan: Plan) = runWithFallback(UploadPlanContinuation2(plan), UploadPlanLocalContinuation(plan))

    /**
     * The pair's first half is the server-assigned planId that uploadPlanSync returns.
     */
    suspend fun uploadPlanId(plan: Plan) = request { uploadPlanSync(plan) }

    suspend fun getWeights(points: DoubleArray) = request(GetDsmContinuation(points))

    // ---- sorties, history ----

    /** Sends a saved sortie; null when it went through, "599" when the server refuses it for good. */
    suspend fun uploadSortieSync(plan: Plan?, sortie: Sortie) = execute(UploadSortieSyncErrContinuation(sortie))

    /**
     * Builds the same multipart request as uploadSortiePhoto but returns the whole pair, result
     * included.
     */
    suspend fun uploadFlyImage(droneId: String, time: Long, lng: Double, lat: Double, path: String) = request {
        service.uploadSortiePhoto(createTextBody("form-data", droneId), createTextBody("form-data", time.toString()),
            createTextBody("form-data", FormatUtils.format(lng, 7)), createTextBody("form-data", FormatUtils.format(lat, 7)),
            createFilePart("file", File(path), "multipart/form-data"))
    }

    suspend fun getFlyHistoryDetail(droneId: String, sortieId: Long) = request(FlyHistoryDetailCoroutine(droneId, sortieId))

    suspend fun getFlyHistoryLocus(droneId: String, sortieId: Long) = request(FlyLocusCoroutine(droneId, sortieId))

    suspend fun getSortieItems(page: Int, size: Int, startTime: Long?, endTime: Long?) =
        request(MySortiesFetch(page, size, startTime, endTime))

    suspend fun getFlyHistoryStatic(startTime: Long?, endTime: Long?) = request(HistoryStatistFetch(startTime, endTime))

    suspend fun getSortieItemPage(droneId: String, page: Int, size: Int, endTime: Long?, teamId: Long?, userId: Long?,
                                  startTime: Long?, status: Int?) =
        request(FlyDetailHistoryContinuation(droneId, page, size, endTime, teamId, userId, startTime, status))

    suspend fun getFlyHistoryStaticByName(droneId: String?, endTime: Long?, teamId: Long?, userId: Long?, startTime: Long?, status: Int?) =
        request(FlyDetailHistoryStatistContinuation(droneId, endTime, teamId, userId, startTime, status))

    /**
     * Returns the pair from TrackBriefFetch for the listed ids.
     */
    suspend fun getTrackBriefs(ids: List<Long>) = request(TrackBriefFetch(ids))

    /**
     * Identical to getTrackBriefs.
     */
    suspend fun getTrackBriefsSuspend(ids: List<Long>) = request(TrackBriefFetch(ids))

    suspend fun getSortieInfos(ids: List<Long>) = request(GetSortieInfoContinuation(ids))

    // ---- drones ----

    suspend fun getSelectTeams(name: String) = request(GetSelectTeamsContinuation(name))

    suspend fun getSelectOpers(name: String?) = request(SelectPersonsCall(name))

    suspend fun lockDrone(droneId: String, opr: Int) = request(LockOprContinuation(DroneLockInfo(droneId, opr))).second

    /**
     * Wraps the transferDrone that takes a TransferDroneInfo; only the message is returned.
     */
    suspend fun transferDrone(droneId: String, userId: Long) = request { transferDrone(TransferDroneInfo(droneId, userId)) }.second

    suspend fun getQxInfo(droneId: String) = request(QxInfoFetcher(droneId))

    /** Activates the drone's RTK account. */
    suspend fun deleteTftzDrone(droneId: String) = request { activeQxDevice(droneId) }.second

    /**
     * UploadLogCall takes the file first, then time and name.
     */
    suspend fun uploadFile(name: String, time: Long, file: File) = request(UploadLogCall(file, time, name)).second

    // ---- orders ----

    suspend fun getOrders(page: Int, size: Int, region: Int?, lng: Double, lat: Double, selectType: Int,
                          minUnitPrice: Float?, maxUnitPrice: Float?, minAreaPrice: Float?, maxAreaPrice: Float?,
                          minStartTime: Long?, maxStartTime: Long?, minDistance: Float?, maxDistance: Float?) =
        request(GetOrdersContinuation(lng, lat, page, size, region, selectType, minUnitPrice, maxUnitPrice,
            minAreaPrice, maxAreaPrice, minStartTime, maxStartTime, minDistance, maxDistance))

    suspend fun getOrderDetail(orderId: Int) = request(OrderDetailCall(orderId))

    /** Takes the order. */
    suspend fun requestStatus(orderId: Int) = request(OrdersAssignCall(orderId)).second

    /** Cancels the order. */
    suspend fun deleteGroup(orderId: Int) = request(CancelOrderCall(orderId)).second

    suspend fun createPayOrder(order: AddPayOrder) = request(AddPayOrderContinuation(order))

    // ---- tftz ----

    suspend fun addTftz(tftz: AddTftz) = request(AddTftzContinuation(tftz)).second

    /**
     * Runs changeTftz, whose !! on tftzId throws inside request when the id is missing.
     */
    suspend fun addTftzAccount(tftz: AddTftz) = request { changeTftz(tftz) }.second

    suspend fun getTftzDrones(taskId: Long): Pair<Page<TftzDrone>, String?> =
        request(TftzDronesCoroutine(taskId)).let { Pair(it.first ?: Page(0), it.second) }

    suspend fun addDroneToTftz(taskId: Long, droneIds: List<String>, start: Long, end: Long) =
        request(AddTftzDroneContinuation(taskId, TftzAddDrone(droneIds, start, end))).second

    suspend fun deleteMember(taskId: Long, droneId: String) = request(TftzDroneDelete(taskId, droneId)).second

    suspend fun updateGroupMember(taskId: Long, droneId: String) = request(ConfirmTftzDroneContinuation(taskId, droneId)).second

    suspend fun transferDrone(taskId: Long, droneId: String, start: Long, end: Long) =
        request(UpdateTftzDroneDateCoroutine(taskId, droneId, TftzAddDrone(listOf(droneId), start, end))).second

    suspend fun getTftzDroneBriefs(taskId: Long) = request(TftzReportDronesCoroutine(taskId))

    suspend fun getTftzAccounts(taskId: Long) = request(TftzReportAccountsCoroutine(taskId))

    suspend fun getTftzSorties(taskId: Long) = request(TftzSortieListContinuation(taskId))

    suspend fun getCharts(taskId: Long, groupIds: String, addDrone: Boolean?, startTime: Long?, endTime: Long?, droneIds: String?) =
        request(TftzChartContinuation(taskId, addDrone, groupIds, startTime, endTime, droneIds))

    suspend fun getTftzStatic(taskId: Long, isActive: Int?, groupIds: String, startTime: Long?, endTime: Long?, droneIds: String?) =
        request(TftzStatisticsContinuation(taskId, isActive, groupIds, startTime, endTime, droneIds ?: ""))

    // ---- bulletins, cache ----

    suspend fun getNoticeMessages(page: Int, size: Int, effectiveTime: Int) = request(BulletinListCall(page, effectiveTime, size))

    suspend fun getWarningMessages(page: Int, size: Int, priority: Int) = request(OddBulletinFetch(page, size, priority))

    suspend fun getBulletin() = request(GetBulletinStateContinuation())

    /** Marks every message of a type read. */
    suspend fun requestById(msgType: Int) = request(MarkAllReadContinuation(msgType)).second

    /**
     * The region list from RegionsCall, returned as a pair.
     */
    suspend fun getProvinces() = request(RegionsCall())

    /**
     * Wraps getCountries, which throws on its own.
     */
    suspend fun getProvinceList() = request { getCountries() }

    suspend fun getSpecies(page: Int, size: Int) = request(GetSpeciesContinuation(page, size))

    /**
     * Wraps getWorkType so a failure becomes the message half.
     */
    suspend fun getWorkTypes() = request { getWorkType() }

    /** The tftz projects by page (the tftz screen's list). */
    suspend fun getTftzs(page: Int, size: Int) = request(TftzsFetch(page, size))

    /** Sets the account's contact phone; null when it went through. */
    suspend fun updateConcatPhone(phone: String) = request(UpdateConcatPhoneContinuation(ConcatPhoneInfo(phone))).second

    // ---- a drone's names (the drone detail's rename) ----

    suspend fun updateDroneName(droneId: String, droneName: String) =
        request(UpdateDroneNameContinuation(com.ixdenix.ags.repo.net.model.UpdateDroneNameInfo(droneId, droneName))).second

    suspend fun updateZzDroneName(droneId: String, zzDroneNum: String) =
        request(ZzDroneNameUpdate(droneId, com.ixdenix.ags.repo.net.model.UpdateZzDroneNameInfo(zzDroneNum))).second
}
