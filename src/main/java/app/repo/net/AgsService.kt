package app.repo.net

import com.ixdenix.ags.model.*
import com.ixdenix.ags.repo.net.model.*
import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.*

/**
 * The company backend, one method for each call the classes in app/repo/net make. Answers are the
 * bare models; a failure is an HTTP error whose body is an ErrorResult.
 */
interface AgsService {
    // user
    @POST("user/login") suspend fun login(@Body info: LoginInfo): Response<UserInfo>
    @POST("user/login/sms") suspend fun loginSms(@Body info: LoginSmsInfo): UserInfo
    @POST("user/register") suspend fun register(@Body info: RegisterInfo): UserInfo
    @POST("user/token/refresh") fun refreshTokenFlow(@Body info: RefreshInfo): Flow<UserInfo>
    @POST("sms/code") suspend fun getVerifyCode(@Query("phone") phone: String, @Query("action") action: Int)
    @POST("sms/check") suspend fun checkVerifyCode(@Query("phone") phone: String, @Query("code") code: String, @Query("action") type: Int)
    @POST("sms/code/phone") suspend fun getChangePhoneVerify(@Query("phone") phone: String, @Query("action") type: Int)
    @POST("sms/check/phone") suspend fun checkChangePhoneVerifyCode(@Query("code") code: String, @Query("action") type: Int)
    @POST("user/password/reset") suspend fun resetUserPassword(@Body info: LoginInfo)
    @POST("user/password") suspend fun updateUserPassword(@Body changePasswordPathInfo: ChangePasswordInfo)
    @POST("user/phone") suspend fun updateUserPhone(@Query("phone") phone: String, @Query("code") code: String)
    @POST("user/concat") suspend fun updateConcatPhone(@Body info: ConcatPhoneInfo)
    @POST("user/head") suspend fun updateHeadPhoto(@Body info: HeaderInfo)
    @Multipart @POST("file") suspend fun uploadFile(@Part file: MultipartBody.Part): UploadResult
    @POST("user/identify") suspend fun identifyIdcard(@Body info: IdentifyInfo)
    @GET("user/statistic") suspend fun getUserStatistic(): UserStatistic
    @GET("user/statistic/{id}") suspend fun getUserStatisticLong(@Path("id") id: Long): UserStatistic
    @GET("user/company") suspend fun getCompanyInfo(): CompanyInfo
    @POST("user/delete") suspend fun deleteUser(@Query("userId") userId: String)
    @POST("user/delete/{id}") suspend fun deleteUser(@Path("id") id: Long)

    // employees
    @GET("employee/list") suspend fun getUserList(@Query("page") page: Int, @Query("size") size: Int): Page<SimpleEmployeeInfo>
    @GET("employee/detail") suspend fun getUserDetail(@Query("loginName") loginName: String): EmployeeDetailInfo
    @POST("employee/add") suspend fun addUser(@Body info: AddUserInfo)
    @POST("employee/update") suspend fun updateUser(@Body info: UpdateUserInfo)
    @GET("employee/select") suspend fun getSelectPersoins(@Query("name") name: String?): List<SelectOper>

    // teams
    @GET("group/list") suspend fun getGroups(@Query("page") page: Int, @Query("size") size: Int): Page<Team>
    @GET("group/list") suspend fun getWorkGroups(@Query("page") page: Int, @Query("size") size: Int): Page<Team>
    @GET("group/list") suspend fun getPage(@Query("page") page: Int, @Query("size") size: Int): Page<Team>
    @GET("group/{id}") suspend fun getGroupDetail(@Path("id") id: Long): Team
    @GET("group/{id}/members") suspend fun getGroupUserList(@Path("id") id: Long, @Query("page") page: Int, @Query("size") size: Int): Page<Member>
    @GET("group/{id}/addable") suspend fun getAddableUserList(@Path("id") id: Long, @Query("page") page: Int, @Query("size") size: Int): Page<TeamEmployee>
    @POST("group/create") suspend fun createGroup(@Body info: CreateGroupInfo)
    @POST("group/name") suspend fun updateGroupName(@Body info: UpdateGroupNameInfo)
    @POST("group/{id}/delete") suspend fun deleteGroup(@Path("id") id: Long)
    @POST("group/members/add") suspend fun addGroupMembers(@Body info: AddGroupMemberInfo)
    @POST("group/members/delete") suspend fun deleteGroupMembers(@Query("groupId") groupId: Long, @Query("userId") userId: Long)
    @POST("group/{id}/leave") suspend fun leaveGroup(@Path("id") id: Long)
    @POST("group/leader") suspend fun transferLeader(@Body info: TransferLeaderInfo)
    @GET("group/select") suspend fun getSelectTeams(@Query("name") name: String): List<SelectTeam>
    @GET("group/{id}/report") suspend fun getTeamWorkReport(@Path("id") groupId: Long, @Query("page") page: Int, @Query("size") size: Int, @Query("startTime") startTime: Long?, @Query("endTime") endTime: Long?, @Query("userIds") userIds: Array<Long>?): Page<TeamWorkReport>
    @GET("group/{id}/static") suspend fun getTeamWorkStatic(@Path("id") groupId: Long, @Query("startTime") startTime: Long?, @Query("endTime") endTime: Long?, @Query("userIds") userIds: Array<Long>): FlyHistoryStatic
    @GET("group/{id}/user/report") suspend fun getUserWorkReport(@Path("id") groupId: Long, @Query("userId") userId: Long, @Query("page") page: Int, @Query("size") size: Int, @Query("startTime") startTime: Long, @Query("endTime") endTime: Long): Page<MemberReportDetail>
    @GET("group/{id}/user/static") suspend fun getUserWorkStatic(@Path("id") groupId: Long, @Query("userId") userId: Long, @Query("startTime") startTime: Long, @Query("endTime") endTime: Long): UserWorkStatic

    // tasks
    @GET("task/list") suspend fun getTasks(@Query("page") page: Int, @Query("size") size: Int, @Query("status") status: String): Page<TaskList>
    @GET("task/{id}") suspend fun getTaskDetail(@Path("id") id: Long): TaskDetail
    @GET("task/{id}/brief") suspend fun workTaskDetail(@Path("id") id: Long): TaskList
    @POST("task/add") suspend fun addTask(@Body task: AddTask)
    @POST("task/update") suspend fun changeTask(@Body task: AddTask)
    @GET("task/{id}/groups") suspend fun getTaskTeams(@Path("id") id: Long): GroupList
    @POST("task/groups/add") suspend fun changeTaskTeams(@Body groups: GroupList)
    @POST("task/groups/remove") suspend fun changeTaskTeamsRetry(@Body groups: GroupList)
    @GET("task/{id}/blocks") suspend fun getTaskBlocks(@Path("id") id: Long): BlockList
    @POST("task/blocks/add") suspend fun changeTaskBlocks(@Body blocks: BlockIdList)
    @POST("task/blocks/remove") suspend fun changeTaskBlocksAlt(@Body blocks: BlockIdList)
    @GET("task/{id}/accounts") suspend fun getTaskAccounts(@Path("id") id: Long): AccountList
    @POST("task/accounts/add") suspend fun addTaskAccounts(@Body accounts: AccountList)
    @POST("task/accounts/delete") suspend fun deleteTaskAccount(@Body accountList: AccountList)
    @GET("task/{id}/history") suspend fun getTaskFlyHistory(@Path("id") id: Long, @Query("page") page: Int, @Query("size") size: Int): Page<WorkFlyHistory>
    @POST("task/{id}/works") suspend fun worksRelateTask(@Path("id") id: Long, @Query("workIds") workIds: String)

    // works
    @GET("work/list") suspend fun getBlockWorks(@Query("page") page: Int, @Query("size") size: Int, @Query("keyword") keyword: String, @Query("groupIds") groupIds: String, @Query("startTime") startTime: Long?, @Query("endTime") endTime: Long?, @Query("taskId") taskId: Long?, @Query("status") status: String): Page<BlockWorks>
    @GET("work/{id}") suspend fun getBlockWorksDetail(@Path("id") id: Long): BlockWorksDetail
    @GET("work/{id}/history") suspend fun getWorkFlyHistory(@Path("id") containerId: Long, @Query("page") currentPage: Int, @Query("size") pageSize: Int): Page<WorkFlyHistory>

    // blocks, plans, map
    @GET("block/list") suspend fun getBlocksList(@Query("page") currentPage: Int, @Query("size") pageSize: Int, @Query("startTime") userId: Long?, @Query("endTime") containerId: Long?, @Query("region") type: Int?, @Query("name") name: String?): Page<Block>
    @POST("block/upload") suspend fun uploadBlocks(@Body blocks: List<Block>): List<Long>
    @GET("block/{id}") suspend fun downloadBlock(@Path("id") id: Long): Block
    @POST("block/update") suspend fun updateBlocks(@Body info: BlockInfo)
    @POST("block/delete") suspend fun deleteBlocks(@Query("ids") ids: String)
    @POST("block/{id}/delete") suspend fun forceDeleteBlocks(@Path("id") id: Long)
    @POST("block/share") suspend fun shareBlocks(@Query("ids") ids: String, @Body phone: UserPhone)
    @GET("block/nearby") suspend fun getNearbyBlocks(@Query("maxLat") maxLat: Double, @Query("maxLng") maxLng: Double, @Query("minLat") minLat: Double, @Query("minLng") minLng: Double, @Query("maxZoom") maxZoom: Long, @Query("minZoom") minZoom: Long): List<BlockPlan>
    @POST("plan/upload") suspend fun uploadPlan(@Body plan: Plan): Plan
    @GET("plan/{id}") suspend fun getPlan(@Path("id") id: Long): Plan?
    @POST("dsm") suspend fun getDsm(@Body points: DoubleArray): FloatArray
    @GET suspend fun mfGraph(@Url url: String, @Query("coords") coords: String, @Query("token") token: String): MFMessage<MFGraph>
    /** The graph service's call in its caller's order (Retrofit takes the URL first). */
    suspend fun mfGetGraph(coords: String, token: String, url: String) = mfGraph(url, coords, token)
    @POST(".mcfly.com.cn/token") suspend fun mfLogin(): MFToken

    // sorties, history
    @POST("sortie/upload") suspend fun uploadSortie(@Body sortie: Sortie)
    @Multipart @POST("sortie/photo") suspend fun uploadSortiePhoto(@Part("droneId") droneId: RequestBody, @Part("timestamp") timestamp: RequestBody, @Part("lng") lng: RequestBody, @Part("lat") lat: RequestBody, @Part file: MultipartBody.Part)
    @GET("sortie/mine") suspend fun getMySorties(@Query("page") page: Int, @Query("size") size: Int, @Query("startTime") startTime: Long?, @Query("endTime") endTime: Long?): Page<SortieItem>
    @GET("sortie/mine/static") suspend fun getMyHistoryStatist(@Query("startTime") startTime: Long?, @Query("endTime") endTime: Long?): FlyHistoryStatic
    @GET("sortie/list") suspend fun getFlyDetailHistory(@Query("droneId") droneId: String, @Query("page") page: Int, @Query("size") size: Int, @Query("endTime") endTime: Long?, @Query("groupId") groupId: Long?, @Query("userId") userId: Long?, @Query("startTime") startTime: Long?, @Query("status") status: Int?): Page<SortieItem>
    @GET("sortie/list/static") suspend fun getFlyDetailHistoryStatist(@Query("droneId") droneId: String?, @Query("endTime") endTime: Long?, @Query("groupId") groupId: Long?, @Query("userId") userId: Long?, @Query("startTime") startTime: Long?, @Query("status") status: Int?): FlyHistoryStatic
    @GET("sortie/detail") suspend fun getFlyHistoryDetail(@Query("droneId") droneId: String, @Query("sortie") sortie: Long): FlyHistoryDetail
    @GET("sortie/locus") suspend fun getFlyLocus(@Query("droneId") droneId: String, @Query("sortie") sortie: Long): FlyHistoryLocusWarper
    @GET("sortie/info") suspend fun getSortieInfo(@Query("ids") ids: String): List<SortieInfo>
    @GET("sortie/brief") suspend fun getTrackBrief(@Query("ids") ids: String): List<TrackBrief>

    // drones
    @GET("drone/list") suspend fun getDroneList(@Query("page") page: Int, @Query("size") size: Int, @Query("keyword") keyword: String): DroneList
    @GET("drone/detail") suspend fun getDroneDetail(@Query("droneId") droneId: String): DroneDetail
    @GET("drone/status") suspend fun getDroneStatus(@Query("droneId") droneId: String): List<DroneStatus>
    @POST("drone/name") suspend fun updateDroneName(@Body info: UpdateDroneNameInfo)
    @POST("drone/zzname") suspend fun updateZzDroneName(@Query("deviceCode") deviceCode: String, @Body info: UpdateZzDroneNameInfo)
    @POST("drone/state") suspend fun updateDroneState(@Body state: DroneState)
    @GET("drone/lock") suspend fun getLock(@Query("droneId") droneId: String): DroneDetail
    @POST("drone/lock") suspend fun lockOpr(@Body info: DroneLockInfo)
    @POST("drone/transfer") suspend fun transferDrone(@Body info: TransferDroneInfo)
    @POST("drone/qx/active") suspend fun activeQxDevice(@Query("droneId") droneId: String)
    @GET("drone/qx") suspend fun getQxInfo(): QxInfo
    @GET("drone/qx/trace") suspend fun tracePoint(@Query("droneId") droneId: String): QxInfo
    @Multipart @POST("file") suspend fun uploadLog(@Part file: MultipartBody.Part): UploadResult
    @POST("drone/log") suspend fun saveDroneLog(@Body obj: DroneLog)

    // orders
    @GET("order/list") suspend fun getOrders(@Query("lng") lng: Double?, @Query("lat") lat: Double?, @Query("page") page: Int, @Query("size") size: Int, @Query("region") region: Int?, @Query("selectType") selectType: Int, @Query("minUnitPrice") minUnitPrice: Float?, @Query("maxUnitPrice") maxUnitPrice: Float?, @Query("minAreaPrice") minAreaPrice: Float?, @Query("maxAreaPrice") maxAreaPrice: Float?, @Query("minStartTime") minStartTime: Long?, @Query("maxStartTime") maxStartTime: Long?, @Query("minDistance") minDistance: Float?, @Query("maxDistance") maxDistance: Float?): Page<OrderInfo>
    @GET("order/{id}") suspend fun getOrderDetail(@Path("id") id: Int): OrderDetail
    @POST("order/{id}/assign") suspend fun ordersAssign(@Path("id") id: Int)
    @POST("order/{id}/cancel") suspend fun cancelOrder(@Path("id") orderId: Int)
    @POST("pay/order") suspend fun addPayOrder(@Body order: AddPayOrder): PayOrder

    // tftz
    @GET("tftz/list") suspend fun getTftzs(@Query("page") page: Int, @Query("size") size: Int): Page<TftzList>
    @POST("tftz/add") suspend fun addTftz(@Body tftz: AddTftz)
    @POST("tftz/{id}") suspend fun changeTftz(@Path("id") id: Long, @Body tftz: AddTftz)
    @GET("tftz/{id}/drones") suspend fun getTftzDrones(@Path("id") id: Long): Page<TftzDrone>
    @POST("tftz/{id}/drones") suspend fun addTftzDrone(@Path("id") id: Long, @Body drone: TftzAddDrone)
    @POST("tftz/{id}/drones/delete") suspend fun deleteTftzDrone(@Path("id") id: Long, @Query("codes") codes: String)
    @POST("tftz/{id}/drones/confirm") suspend fun confirmTftzDrone(@Path("id") id: Long, @Query("droneId") droneId: String)
    @POST("tftz/{id}/drones/date") suspend fun updateTftzDroneDate(@Path("id") id: Long, @Query("droneId") droneId: String, @Body drone: TftzAddDrone)
    @GET("tftz/{id}/report/accounts") suspend fun getTftzReportAccounts(@Path("id") id: Long): List<TftzAccount>
    @GET("tftz/{id}/report/drones") suspend fun getTftzReportDrones(@Path("id") id: Long): List<TftzDroneBrief>
    @GET("tftz/{id}/sorties") suspend fun getTftzSortieList(@Path("id") groupId: Long): List<TftzSortie>
    @GET("tftz/{id}/statistics") suspend fun getTftzStatistics(@Path("id") groupId: Long, @Query("isActive") isActive: Int?, @Query("groupIds") sn: String, @Query("startTime") taskNumber: Long?, @Query("endTime") taskId: Long?, @Query("droneIds") code: String): TftzStatic
    @GET("tftz/{id}/chart") suspend fun getTftzChart(@Path("id") id: Long, @Query("addDrone") shouldAddDrone: Boolean?, @Query("groupIds") groupIds: String, @Query("startTime") startAt: Long?, @Query("endTime") endAt: Long?, @Query("droneIds") droneIds: String?): HashMap<String, List<Chart>>
    @GET("block/{id}") suspend fun getTftzAccounts(@Path("id") id: Long): Block

    // bulletins
    @GET("bulletin/list") suspend fun getBulletinList(@Query("page") page: Int, @Query("effectiveTime") effectiveTime: Int, @Query("size") size: Int): Page<NoticeMsgPojo>
    @GET("bulletin/warnings") suspend fun getOddBulletinList(@Query("page") page: Int, @Query("size") size: Int, @Query("priority") priority: Int): Page<WarningMsgPojo>
    @GET("bulletin/state") suspend fun getBulletinState(): BulletinState
    @POST("bulletin/read") suspend fun markAllRead(@Query("msgType") userId: Int)

    // upgrade files, regions, cache
    @GET suspend fun getUpgradeInfo(@Url url: String): Map<String, Any>
    @GET suspend fun getFirmList(@Url url: String): Map<String, Any>
    @GET("region/list") suspend fun getRegions(): ArrayList<Province>
    @GET("region/countries") suspend fun getCountries(): ArrayList<Province>
    @GET("species/list") suspend fun getSpecies(@Query("page") page: Int, @Query("size") size: Int): Page<Species>
    @GET("worktype/list") suspend fun getWorkType(): List<WorkType>
}
