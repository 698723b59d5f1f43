/*
 * Exercises AgsNet's calls for drones, reports, tftz projects, works, employees, tasks, bulletins
 * and reference data against an AgsBackend started for each test. Accounts are made by signUp,
 * which switches the session to the new user. Sorties are made by fly, which uploads two nodes ten
 * minutes and 0.01 degree of latitude apart, so that statistics, mileage and durations can be
 * checked as sums of known numbers. Calls give either a Pair whose second is the error or a single
 * message, and null there means success. Tests switch between accounts through updateUser to check
 * what each one may do.
 */
package app.repo.net

import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.model.AccountList
import com.ixdenix.ags.model.AddTask
import com.ixdenix.ags.model.AddTftz
import com.ixdenix.ags.model.AddUserInfo
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Sortie
import com.ixdenix.ags.model.UpdateUserInfo
import com.ixdenix.ags.model.User
import com.ixdenix.ags.model.UserInfo
import com.ixdenix.ags.repo.net.model.UpdateDroneNameInfo
import com.ixdenix.ags.repo.net.model.UpdateZzDroneNameInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import java.io.File

/** Drones, reports, tftz projects, bulletins and reference data, called as the screens call them, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class AgsNetReportsTest {
    private lateinit var backend: AgsBackend
    /**
     * One day is 86,400,000 ms, and start lies two days back, so sorties at start and at start +
     * day are both in the past.
     */
    private val day = 24 * 3600_000L
    private val start = System.currentTimeMillis() - 2 * day

    @Before
    fun start() {
        // The backend's real port is read back from backend.port once it has started; AgsNet is
        // pointed at it after init, with nobody logged in.
        backend = AgsBackend.start(0)
        UserSession.INSTANCE.user = null
        AgsNet.init(RuntimeEnvironment.getApplication())
        AgsNet.baseUrl = "http://127.0.0.1:${backend.port}/"
    }

    /** Logged out again, so that the background sync of this and earlier tests' starts stays idle. */
    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    /** Registers by phone with an SMS code and logs in, as the register and login screens do. */
    private fun signUp(phone: String, name: String): UserInfo = runBlocking {
        // updateDroneLock is called with the same 2 that backend.smsCode then reads the code with;
        // the double-bang fails the test if no code was recorded.
        AgsNet.updateDroneLock(phone, 2)
        assertNull(AgsNet.registerByPhone(phone, "secret1", backend.smsCode(phone, 2)!!, name).second)
        val info = AgsNet.loginWithPassword(phone, "secret1").first!!
        // Both the shared session and AgsNet get the new user, so later calls act as this account;
        // a second signUp switches to the newer one.
        UserSession.INSTANCE.user = info
        AgsNet.updateUser(info)
        info
    }

    /**
     * One track node as a comma-separated line of time, latitude and longitude, followed by fixed
     * values whose 35.0 and 5.0 the ground-height test relies on.
     */
    private fun node(t: Long, lat: Double, lng: Double) = "$t,$lat,$lng,35.0,5.0,4.0,0,0,0,0,0,0.1,1.2,0,12,4,1,0"

    /** A sortie flown and uploaded as the flight screens do (off the main thread); 0.01 degree of latitude is about 1.11 km. */
    private fun fly(drone: String, number: Int, area: Float, at: Long, team: Long = 0L, block: Long = 0L) = runBlocking {
        // Two nodes 600,000 ms apart and 0.01 degree apart in latitude; area is passed twice, and
        // block and team default to 0.
        val sortie = Sortie(drone, number, 5f, 1, 2f, area, listOf(node(at, 24.50, 118.10), node(at + 600_000, 24.51, 118.10)),
            block, team, 100, 600, area, "")
        withContext(Dispatchers.IO) { AgsNet.uploadSortie(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null), sortie) }
    }

    @Test
    fun droneLockedRenamedAndTransferred() = runBlocking {
        val owner = signUp("13800000001", "Li")
        fly("D1", 1, 3f, start)
        assertNull(AgsNet.lockDrone("D1", 2))
        UpdateDroneNameContinuation(UpdateDroneNameInfo("D1", "North sprayer")).invoke()
        ZzDroneNameUpdate("D1", UpdateZzDroneNameInfo("ZZ-7")).invoke()
        val device = AgsNet.getDroneDetail("D1").first!!.staticInfo
        // The lock flags and status as the backend reports them after the lock.
        assertEquals(listOf(2, 2, 0), listOf(device.yyIsLock, device.droneIsLock, device.status))
        assertEquals(listOf("North sprayer", "ZZ-7"), listOf(device.droneName, device.zzDroneNum))
        // The search word North finds D1 by the name it was just given.
        assertEquals(listOf("D1"), AgsNet.getDroneList(1, 20, "North").first!!.list.map { it.droneId })

        val buyer = signUp("13800000002", "Wang")
        // signUp left the buyer logged in, so the transfer is refused; switching back to the owner
        // lets it go through.
        assertEquals("only the drone's owner may transfer it", AgsNet.transferDrone("D1", owner.userId))
        AgsNet.updateUser(owner)
        assertNull(AgsNet.transferDrone("D1", buyer.userId))
        // the seller flew it, so still sees it, no longer as its owner
        assertEquals(2, AgsNet.getDroneDetail("D1").first!!.staticInfo.auth)
        AgsNet.updateUser(buyer)
        // For the buyer, D1 is the only drone listed, and its auth is 1.
        assertEquals(1, AgsNet.getDroneList(1, 20, "").first!!.list.single().auth)
    }

    @Test
    fun rtkAccountActivated() = runBlocking {
        signUp("13800000001", "Li")
        fly("D1", 1, 3f, start)
        // Before activation, D1's RTK account reports active as false.
        assertEquals(false, AgsNet.getQxInfo("D1").first!!.active)
        // a year's rental has a price; unpaid, the activation is refused
        assertEquals(600f, AgsNet.getDroneDetail("D1").first!!.staticInfo.rtkPrice)
        // deleteTftzDrone activates the RTK account here: it is refused while the rental is
        // unpaid, accepted after grantRtk, and refused again once active.
        assertEquals("the RTK rental is not paid", AgsNet.deleteTftzDrone("D1"))
        backend.grantRtk("D1")
        assertNull(AgsNet.deleteTftzDrone("D1"))
        val qx = AgsNet.getQxInfo("D1").first!!
        // Activation leaves a non-blank qxdsk and an expiry time later than now.
        assertTrue(qx.active && qx.qxdsk.isNotBlank() && qx.expired > System.currentTimeMillis())
        assertEquals("the RTK account is already active", AgsNet.deleteTftzDrone("D1"))
    }

    @Test
    fun identificationIsCheckedAndWaitsForReview() = runBlocking {
        signUp("13800000001", "Li")
        // Three temporary photo files whose third bytes are 1, 2 and 3, so each has different
        // content.
        val photos = (1..3).map { File.createTempFile("idcard", ".jpg").apply { writeBytes(byteArrayOf(1, 2, it.toByte())) }.path }
        // The two ID numbers differ only in their last character, and only the second is accepted.
        assertEquals("invalid ID number", AgsNet.updateBlockInfo("Li Wei", "110105199001011235", photos[0], photos[1], photos[2]))
        assertNull(AgsNet.updateBlockInfo("Li Wei", "110105199001011232", photos[0], photos[1], photos[2]))
        // A submitted identity leaves personStatus at 2 until approveIdentity; after that it is 1,
        // and the user name becomes the name on the ID.
        assertEquals(2, AgsNet.loginWithPassword("13800000001", "secret1").first!!.personStatus)
        backend.approveIdentity("13800000001")
        val user = AgsNet.loginWithPassword("13800000001", "secret1").first!!
        assertEquals(1 to "Li Wei", user.personStatus to user.userName)
    }

    @Test
    fun companyInfoIsTheAccountsRecord() = runBlocking {
        signUp("13800000001", "Li")
        // Before registerCompany the account is refused as not a company, with the error in
        // second.
        assertEquals("not a company account", AgsNet.getCompanyInfo().second)
        backend.registerCompany("13800000001", "91350200MA", 350203, "1 Harbour Road")
        val company = AgsNet.getCompanyInfo().first!!
        // The region code 350203 passed to registerCompany comes back as province, city and county
        // names, and the account name is the one given at signUp.
        assertEquals(listOf("91350200MA", "福建省", "厦门市", "思明区", "1 Harbour Road", "Li"),
            listOf(company.creditCode, company.province, company.city, company.county, company.contactAddress, company.accountName))
    }

    @Test
    fun statisticsComputedFromUploadedSorties() = runBlocking {
        val me = signUp("13800000001", "Li")
        assertNull(AgsNet.createGroup("North"))
        // The account has exactly one team, the one just created, so single() picks it.
        val team = AgsNet.getTeamPage(1, 20).first!!.list.single().groupId
        fly("D1", 1, 3f, start, team)
        fly("D1", 2, 4.5f, start + day, team)
        fly("D2", 1, 2f, start + day)

        // Only D1's two team sorties, newest first.
        assertEquals(listOf(2L, 1L), AgsNet.getTeamWorkReports(team, 1, 20, null, null, null).first!!.list.filter { it.droneId == "D1" }.map { it.sortieId })
        // From start + day on, two sorties count: D1's second (4.5) and D2's (2), which make 6.5.
        val teamStatic = AgsNet.getFlyHistoryStatics(team, start + day, null, arrayOf(me.userId)).first!!
        assertEquals(listOf(2f, 6.5f, 20f), listOf(teamStatic.sortieCount.toFloat(), teamStatic.sprayRange, teamStatic.flightTime))
        // Taken over all time, all three sorties count. Each covers 0.01 degree of latitude, about
        // 1.112 km, so the mileage is about 3.336 km.
        assertEquals(3, AgsNet.getMemberReports(team, me.userId, 1, 20, 0L, Long.MAX_VALUE).first!!.list.size)
        val mine = AgsNet.getUserWorkStatic(team, me.userId, 0L, Long.MAX_VALUE).first!!
        assertEquals(3 * 1.112f, mine.mileage, 0.01f)
        assertEquals(listOf(2L, 1L), AgsNet.getSortieItemPage("D1", 1, 20, null, null, null, null, null).first!!.list.map { it.sortieId })
        // D1 alone gives 3 + 4.5 = 7.5, and all of the user's sorties give 7.5 + 2 = 9.5.
        assertEquals(7.5f, AgsNet.getFlyHistoryStaticByName("D1", null, null, null, null, null).first!!.sprayRange)
        assertEquals(9.5f, AgsNet.getFlyHistoryStatic(null, null).first!!.sprayRange)
        assertEquals("North", AgsNet.getFlyHistoryDetail("D1", 2).first!!.groupName)
        // The locus gives back the latitudes of the two nodes in flight order.
        assertEquals(listOf(24.50, 24.51), AgsNet.getFlyHistoryLocus("D1", 2).first!!.sortie!!.droneInfos!!.map { it.lat })
    }

    @Test
    fun groundHeightsFromFlownTracks() = runBlocking {
        signUp("13800000001", "Li")
        fly("D1", 1, 3f, start)
        // the tracks flew 5 m above ground at 35 m: the ground is at 30 m
        assertEquals(listOf(30f, 30f), AgsNet.getWeights(doubleArrayOf(24.50, 118.10, 24.504, 118.10)).first!!.toList())
        // A point with no flown track nearby gives an error naming the point, each coordinate with
        // one decimal.
        assertEquals("no ground heights near 30.0,120.0", AgsNet.getWeights(doubleArrayOf(30.0, 120.0)).second)
    }

    @Test
    fun tftzProjectGetsConfirmedDronesAndItsReport() = runBlocking {
        // Wang flies D2 and owns it; the second signUp leaves Li logged in to create the project.
        val operator = signUp("13800000002", "Wang")
        fly("D2", 1, 6f, start)
        signUp("13800000001", "Li")
        // The project runs from a day before start to nine days after, which covers the sortie at
        // start.
        assertNull(AgsNet.addTftz(AddTftz(null, "Spring", start - day, start + 9 * day, 350203, 1, "Siming", 2, true)))
        val project = TftzsFetch(1, 20).invoke().list.single()
        // The codes passed to addTftz come back as region, crop and work type names.
        assertEquals(listOf("思明区", "水稻", "治虫"), listOf(project.regionName, project.cropName, project.workTypeName))
        // D2 is added for a window from start - day to start + day, which holds its sortie.
        assertNull(AgsNet.addDroneToTftz(project.tftzId, listOf("D2"), start - day, start + day))
        // Li cannot confirm D2 for the project, so listed.sure stays false until D2's own account
        // confirms it.
        assertEquals("not a drone of this account", AgsNet.updateGroupMember(project.tftzId, "D2"))
        val listed = AgsNet.getTftzDrones(project.tftzId).first.list.single()
        assertEquals(listOf("Wang", false, 6f), listOf(listed.accountName, listed.sure, listed.sprayArea))

        val me = UserSession.INSTANCE.user
        // The session switches to Wang to confirm D2, then back to Li, whose user was kept from
        // the session.
        AgsNet.updateUser(operator)
        assertNull(AgsNet.updateGroupMember(project.tftzId, "D2"))
        AgsNet.updateUser(me)
        val static = AgsNet.getTftzStatic(project.tftzId, 2, "", null, null, null).first!!
        // One sortie of area 6; flightTime is the 600 that fly passes after the 100.
        assertEquals(listOf(6f, 6f, 1f, 600f), listOf(static.sprayArea, static.subSprayArea, static.flightCount.toFloat(), static.flightTime.toFloat()))
        assertEquals(listOf(6f), AgsNet.getCharts(project.tftzId, "", true, null, null, null).first!!["D2"]!!.map { it.ydata })
        assertEquals(listOf("Wang"), AgsNet.getTftzDroneBriefs(project.tftzId).first!!.map { it.yyAccountName })
        // The project's sortie ids feed both getSortieInfos and getTrackBriefs; the single track
        // brief holds both nodes.
        val sorties = AgsNet.getTftzSorties(project.tftzId).first!!.map { it.id }
        assertEquals(listOf("Wang"), AgsNet.getSortieInfos(sorties).first!!.map { it.userName })
        assertEquals(2, AgsNet.getTrackBriefs(sorties).first!!.single().droneInfos.size)
    }

    /** Uploads a measured block as the block screens do; gives its id. */
    private fun measured(name: String): Long = runBlocking {
        // One ring of three latitude and longitude pairs, a triangle between 24.5 and 24.6 north
        // and 118.1 and 118.2 east, with area 3.5. Its id is 0, so the block is found again by
        // name.
        assertNull(AgsNet.uploadBlocks(listOf(Block(0, 0, name, arrayOf(doubleArrayOf(24.5, 118.1, 24.5, 118.2, 24.6, 118.2)),
            doubleArrayOf(), 3.5f, null, null, null, null))))
        AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.single { it.blockName == name }.blockId
    }

    @Test
    fun worksFromSortiesOnABlockRelatedToATask() = runBlocking {
        signUp("13800000001", "Li")
        assertNull(AgsNet.createGroup("North"))
        val team = AgsNet.getTeamPage(1, 20).first!!.list.single().groupId
        val block = measured("East field")
        fly("D1", 1, 2f, start, team, block)
        fly("D1", 2, 2f, start + day, team, block)
        // Filtering by the name fragment East and the team gives one work made from both sorties
        // on the block.
        val work = AgsNet.getBlockWorks(1, 20, "East", listOf(team), null, null, null, "1").first!!.list.single()
        // Two sorties of 2 give a spray area of 4, more than the block's 3.5, with workPercent 100
        // and Li as the only operator.
        assertEquals(listOf(100, 4f, listOf("Li")), listOf(work.workPercent, work.sprayArea, work.operUserNames))

        assertNull(AgsNet.addTaskSuspend(AddTask(null, "Spray", start, 350203, "1", 3.5f, "", "2", null, null)))
        val task = AgsNet.getTaskList(1, 20, null).first!!.list.single().taskId
        // updateTeamName links the work to the task here, with the work id passed as text.
        assertNull(AgsNet.updateTeamName(task, work.workId.toString()))
        assertEquals("Spray", AgsNet.getBlockWorks(1, 20, null, null, null, null, task, null).first!!.list.single().taskName)
        val detail = AgsNet.getBlockWorksDetail(work.workId).first!!
        assertEquals(listOf(2, listOf("水稻"), listOf("治虫")), listOf(detail.flightCount, detail.cropNames, detail.workTypeNames))
        // Each history entry spans the 600,000 ms between a sortie's two nodes.
        assertEquals(listOf(600_000L, 600_000L), AgsNet.getWorkHistory(work.workId, 1, 20).first!!.list.map { it.endTime - it.createTime })
    }

    @Test
    fun blocksNearAPlaceWithTheirPlans() = runBlocking {
        signUp("13800000001", "Li")
        val block = measured("East field")
        // The plan is bound to the block through its id, and uploadPlanId gives back the plan's
        // id.
        val planId = AgsNet.uploadPlanId(Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, block, null)).first!!
        // as NearbyBlocksFetch names its box (the largest latitude and longitude, then the smallest), off the main thread
        val near = withContext(Dispatchers.IO) { NearbyBlocksFetch(24.7, 118.3, 24.4, 118.0, 0, 0).invoke() }.single()
        assertEquals(listOf(block, planId), listOf(near.blockId, near.planId))
        // A box from 30 to 31 north and 120 to 121 east holds no block.
        assertEquals(0, withContext(Dispatchers.IO) { NearbyBlocksFetch(31.0, 121.0, 30.0, 120.0, 0, 0).invoke() }.size)
    }

    @Test
    fun employeeEditedDisabledAndDeleted() = runBlocking {
        signUp("13800000001", "Li")
        assertNull(AgsNet.addUser(AddUserInfo("13900000002", "Wang", 1)))
        val wang = AgsNet.getSimpleEmployees(1, 20).first!!.list.single { it.userName == "Wang" }.userId
        assertEquals("13900000002", AgsNet.getEmployeeDetail(wang).first!!.userPhone)
        // The edit changes the name and phone and sets isEnable to 2 and userType to 4.
        assertNull(AgsNet.updateUser(UpdateUserInfo(wang, "Wang Wu", "13900000003", 2, 4, 1, null)))
        assertEquals(listOf("Wang Wu", 2, 4), AgsNet.getEmployeeDetail(wang).first!!.let { listOf(it.userName, it.isEnable, it.userType) })
        AgsNet.updateDroneLock("13900000003", 1)
        // The new phone gets an SMS code of kind 1, but the login is refused with "account
        // disabled".
        assertEquals("account disabled", AgsNet.loginWithSms("13900000003", backend.smsCode("13900000003", 1)!!).second)
        // deleteDrone takes the employee's user id here, and afterwards only Li is listed.
        assertNull(AgsNet.deleteDrone(wang))
        assertEquals(listOf("Li"), AgsNet.getSimpleEmployees(1, 20).first!!.list.map { it.userName })
    }

    @Test
    fun taskMonitorAccountsSeeTheTask() = runBlocking {
        val monitor = signUp("13800000002", "Wang")
        val me = signUp("13800000001", "Li")
        assertNull(AgsNet.addTaskSuspend(AddTask(null, "Spray", start, 350203, "1", 3.5f, "", "2", null, null)))
        val task = AgsNet.getTaskList(1, 20, null).first!!.list.single().taskId
        // An unknown phone is refused by name, while Wang's registered phone is accepted.
        assertEquals("no such user: 13800000009", AgsNet.addAccounts(AccountList(task, listOf(User(null, null, "13800000009")))))
        assertNull(AgsNet.addAccounts(AccountList(task, listOf(User(null, null, "13800000002")))))
        assertEquals(listOf("Wang"), AgsNet.getAccountList(task).first!!.users.map { it.userName })
        assertEquals(1, AgsNet.getTaskDetail(task).first!!.monitorUserCount)
        AgsNet.updateUser(monitor)
        // Logged in as Wang, the monitor sees the task that Li created.
        assertEquals(listOf("Spray"), AgsNet.getTaskList(1, 20, null).first!!.list.map { it.taskName })
        AgsNet.updateUser(me)
        // Removal is by user id, whereas adding was by phone.
        assertNull(AgsNet.removeAccounts(AccountList(task, listOf(User(monitor.userId, null, null)))))
        assertEquals(0, AgsNet.getAccountList(task).first!!.users.size)
    }

    @Test
    fun passwordResetWithAnSmsCodeWhileLoggedOut() = runBlocking {
        signUp("13800000001", "Li")
        // Logged out, so the reset rests only on the phone and an SMS code of kind 3.
        AgsNet.updateUser(null)
        assertNull(AgsNet.updateDroneLock("13800000001", 3))
        assertNull(AgsNet.updateTftzDrone("13800000001", backend.smsCode("13800000001", 3)!!, 3))
        // Once updateTftzDrone has accepted the kind-3 code, loginWithCredentials sets the new
        // password, and the next login uses it.
        assertNull(AgsNet.loginWithCredentials("13800000001", "newpass1"))
        assertNull(AgsNet.loginWithPassword("13800000001", "newpass1").second)
    }

    @Test
    fun bulletinsListedAndMarkedRead() = runBlocking {
        signUp("13800000001", "Li")
        fly("D1", 1, 3f, start)
        backend.postNotice("Rain", "No flights tomorrow")
        backend.postWarning("D1", 1, "Siming", "entered a no-fly zone")
        // One notice and one warning leave count1 and count2 at 1 each.
        assertEquals(listOf(1, 1), AgsNet.getBulletin().first!!.let { listOf(it.count1, it.count2) })
        assertEquals(false, AgsNet.getNoticeMessages(1, 20, 1).first!!.list.single().isRead)

        assertNull(AgsNet.requestById(1))
        // After requestById(1), count1 drops to 0 while count2 stays 1.
        assertEquals(listOf(0, 1), AgsNet.getBulletin().first!!.let { listOf(it.count1, it.count2) })
        val warning = AgsNet.getWarningMessages(1, 20, 1).first!!.list.single()
        // The warning carries the drone name, Li as account name, and isRead as 1.
        assertEquals(listOf("D1", "Li", 1), listOf(warning.droneName, warning.yyAccountName, warning.isRead))
        assertNull(AgsNet.requestById(2))
        // requestById(2) turns the notice to read.
        assertEquals(true, AgsNet.getNoticeMessages(1, 20, 1).first!!.list.single().isRead)
    }

    @Test
    fun regionsCropsAndWorkTypesForThePickers() = runBlocking {
        signUp("13800000001", "Li")
        val fujian = AgsNet.getProvinces().first!!.single { it.areaName == "福建省" }
        // City 350200 of Fujian has these two counties, in this order.
        assertEquals(listOf("思明区", "湖里区"), fujian.cities.single { it.areaId == "350200" }.counties.map { it.areaName })
        assertEquals(listOf("156000000", "392000000", "764000000"), AgsNet.getProvinceList().first!!.map { it.areaId })
        assertEquals("水稻", AgsNet.getSpecies(1, 100).first!!.list.first().cropName)
        assertEquals(listOf(1, 2, 3, 4), AgsNet.getWorkTypes().first!!.map { it.workTypeId })
    }

    @Test
    fun upgradeInfoWithItsNoteInTheLanguageShown() = runBlocking {
        // app.json names its note by the path upgrade/app-note.json, and the note is published as
        // app-note.json with both a Chinese and an English text.
        backend.publish("app.json", """{"version":"2.1","url":"http://127.0.0.1/app.apk","note":"upgrade/app-note.json"}""".toByteArray())
        backend.publish("app-note.json", """{"content":"修复","content-en":"fixes"}""".toByteArray())
        // The result maps version and url, plus content taken from the note's English text.
        assertEquals(mapOf("version" to "2.1", "url" to "http://127.0.0.1/app.apk", "content" to "fixes"), UpgradeFetcher("app.json").invoke())
        // A missing file surfaces as an HttpException, and errorMessage turns it into the server's
        // text.
        val missing = runCatching { UpgradeFetcher("missing.json").invoke() }.exceptionOrNull() as HttpException
        assertEquals("no such file", AgsNet.errorMessage(missing))
    }
}
