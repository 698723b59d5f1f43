/*
 * Exercises AgsNet's login, team, task, block, sortie and order calls against an AgsBackend
 * started for each test, with nobody logged in at the start. Robolectric reports no active
 * network, so syncing happens only when a test calls AgsRepository.syncData. Offline behaviour is
 * tested by switching baseUrl to port 1, where uploads fall back to local storage, and then back
 * to the backend before syncing. signUp registers and logs in one account through the same
 * SMS-code steps each time.
 */
package app.repo.net

import android.app.Application
import android.net.ConnectivityManager
import app.ags.sync.AgsRepository
import app.resources2.UserSession
import backend.AgsBackend
import com.ixdenix.ags.R
import com.ixdenix.ags.model.AddTask
import com.ixdenix.ags.model.AddUserInfo
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Sortie
import com.ixdenix.ags.model.UserInfo
import config.ConfigStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The jobs of the data layer, called as the screens call them, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class AgsNetTest {
    private lateinit var backend: AgsBackend
    private lateinit var app: Application
    /**
     * A getter, because backend is set only in start; tests switch baseUrl between this address
     * and an unreachable one.
     */
    private val online get() = "http://127.0.0.1:${backend.port}/"

    @Before
    fun start() {
        backend = AgsBackend.start(0)
        app = RuntimeEnvironment.getApplication()
        UserSession.INSTANCE.user = null
        AgsNet.init(app)
        AgsNet.baseUrl = online
        // These tests sync by hand: no network is reported, so that no background sync (the start
        // runs one in every test's application) sends the same saved data at the same time.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }

    /** Logged out again, so that the background sync of this and earlier tests' starts stays idle. */
    @After
    fun stop() {
        UserSession.INSTANCE.user = null
        backend.stop()
    }

    /** Registers by phone with an SMS code, then logs in as the login screen does. */
    private fun signUp(phone: String = "13800000001", password: String = "secret1"): UserInfo = runBlocking {
        // Asks for a kind-2 SMS code, checks it with updateTftzDrone, and then registers with the
        // same code; each step's null is asserted so a failure shows which step broke.
        assertNull(AgsNet.updateDroneLock(phone, 2))
        val code = backend.smsCode(phone, 2)!!
        assertNull(AgsNet.updateTftzDrone(phone, code, 2))
        val (_, error) = AgsNet.registerByPhone(phone, password, code, "Li")
        assertNull(error)
        val (info, msg) = AgsNet.loginWithPassword(phone, password)
        assertNull(msg)
        UserSession.INSTANCE.user = info
        AgsNet.updateUser(info)
        // msg was null, so info is expected to be set; the double-bang fails the test otherwise.
        info!!
    }

    /**
     * A triangle block of three latitude and longitude pairs with area 3.5 and id 0.
     */
    private fun block(name: String) = Block(0, 0, name, arrayOf(doubleArrayOf(24.5, 118.1, 24.5, 118.2, 24.6, 118.2)),
        doubleArrayOf(), 3.5f, null, null, null, null)

    @Test
    fun registerThenLogInAndWrongPasswordIsRefused() = runBlocking {
        val info = signUp()
        assertEquals("Li", info.userName)
        val (none, msg) = AgsNet.loginWithPassword("13800000001", "wrong")
        assertNull(none)
        assertEquals("wrong phone or password", msg)
    }

    @Test
    fun logInWithSmsCode() = runBlocking {
        signUp()
        assertNull(AgsNet.updateDroneLock("13800000001", 1))
        // The code 000 is refused, then the code read from the backend logs in.
        assertEquals("wrong verification code", AgsNet.loginWithSms("13800000001", "000").second)
        val (info, msg) = AgsNet.loginWithSms("13800000001", backend.smsCode("13800000001", 1)!!)
        assertNull(msg)
        assertEquals("Li", info!!.userName)
    }

    @Test
    fun changePassword() = runBlocking {
        signUp()
        assertEquals("wrong old password", AgsNet.changePassword("nope", "newpass1"))
        assertNull(AgsNet.changePassword("secret1", "newpass1"))
        assertNull(AgsNet.loginWithPassword("13800000001", "newpass1").second)
    }

    @Test
    fun createTeamAndAddMember() = runBlocking {
        signUp()
        assertNull(AgsNet.addUser(AddUserInfo("13900000002", "Wang", 1)))
        assertNull(AgsNet.createGroup("North"))
        // The team's only candidate employee is Wang; afterwards the team lists its creator Li and
        // then Wang.
        val team = AgsNet.getTeamPage(1, 20).first!!.list.single()
        val employee = AgsNet.getTeamEmployees(team.groupId, 1, 20).first!!.list.single()
        assertNull(AgsNet.addGroupMember(team.groupId, employee.userId))
        assertEquals(listOf("Li", "Wang"), AgsNet.getMembers(team.groupId, 1, 20).first!!.list.map { it.username })
    }

    @Test
    fun createTaskAndBindBlocks() = runBlocking {
        signUp()
        assertNull(AgsNet.uploadBlocks(listOf(block("East field"))))
        val blockId = AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.single().blockId
        assertNull(AgsNet.addTaskSuspend(AddTask(null, "Spray", 1L, 1, "", 3.5f, "", "", null, null)))
        val task = AgsNet.getTaskList(1, 20, null).first!!.list.single()
        // The block is bound as the only new block, and none is unbound.
        assertNull(AgsNet.updateBlockBinding(task.taskId, listOf(blockId), emptyList()))
        assertEquals(listOf("East field"), AgsNet.getTaskBlocks(task.taskId).first!!.blocks.map { it.blockName })
        // a block that a task holds is refused ("599"), until forced
        assertEquals("599", AgsNet.deleteSomething(blockId.toString()))
    }

    @Test
    fun blocksNearAPlaceAreFoundAndFarOnesAreNot() = runBlocking {
        signUp()
        assertNull(AgsNet.uploadBlocks(listOf(block("East field"))))
        val now = System.currentTimeMillis()
        // getBlockPlans takes north, south, east and west bounds, then a time window covering the
        // last second, when the block was uploaded.
        assertEquals(listOf("East field"), AgsNet.getBlockPlans(24.6, 24.4, 118.3, 118.0, now - 1000, now)!!.map { it.blockName })
        assertEquals(emptyList<String>(), AgsNet.getBlockPlans(30.6, 30.4, 118.3, 118.0, now - 1000, now)!!.map { it.blockName })
    }

    @Test
    fun blocksMeasuredOfflineAreUploadedOnSyncAndListedBack() = runBlocking {
        signUp()
        AgsNet.baseUrl = "http://127.0.0.1:1/"
        // With nothing reachable on port 1, the block is kept locally and listing fails with the
        // network error text.
        assertEquals(app.getString(R.string.block_saved_locally), AgsNet.uploadBlocks(listOf(block("West field"))))
        assertEquals(app.getString(R.string.network_error), AgsNet.getBlocks(1, 20, null, null, null, null).second)
        AgsNet.baseUrl = online
        // With the backend reachable again, syncData sends the saved block, which is then listed
        // with localSaved set.
        assertTrue(AgsRepository.syncData())
        val listed = AgsNet.getBlocks(1, 20, null, null, null, null).first!!.list.single()
        assertEquals("West field", listed.blockName)
        assertTrue(listed.localSaved)
    }

    @Test
    fun sortieSavedLocallyWhileServerIsDownIsSentOnNextSync() = runBlocking {
        signUp()
        val plan = Plan(1, arrayOf(), 5f, 3f, 5f, 1f, 0, 0L, null)
        // A single node, whose time is 1700000000000.
        val sortie = Sortie("D1", 7, 5f, 1, 2f, 1.5f, listOf("1700000000000,118.1,24.5"), 0L, 0L, 50, 300, 1.5f, "")
        AgsNet.baseUrl = "http://127.0.0.1:1/"
        // as the flight screens run it: off the main thread, the local save as the runner's fallback
        withContext(Dispatchers.IO) { Process2Runner({ AgsNet.uploadSortie(plan, sortie) }, { AgsNet.uploadSortieFallback(sortie) }).invoke(this) }
        // unsyncedCount holds the time of the waiting sortie's node, and -1 once nothing is left
        // to send.
        assertEquals(1700000000000L, AgsRepository.unsyncedCount)
        AgsNet.baseUrl = online
        assertTrue(AgsRepository.syncData())
        assertEquals(-1L, AgsRepository.unsyncedCount)
        // The synced sortie is listed by its number 7 and counted in the user's statistics.
        assertEquals(listOf(7L), AgsNet.getSortieItems(1, 20, null, null).first!!.list.map { it.sortieId })
        assertEquals(1, AgsNet.getUserStatistic().first!!.allFlyNum)
    }

    @Test
    fun listOrdersWithFilter() = runBlocking {
        signUp()
        // postOrder takes longitude before latitude. Near is about 1.5 km from the search point
        // and Far several hundred km away, so the limit 50 keeps only Near.
        backend.postOrder("Near", 118.11, 24.51, 10.0, 20.0, 1000L, 1)
        backend.postOrder("Far", 120.0, 30.0, 10.0, 20.0, 1000L, 1)
        val (page, msg) = AgsNet.getOrders(1, 20, null, 118.1, 24.5, 0, null, null, null, null, null, null, null, 50f)
        assertNull(msg)
        assertEquals(listOf("Near"), page!!.list.map { it.orderName })
    }

    @Test
    fun appRestartStillHoldsTheLoggedInUser() = runBlocking {
        val info = signUp()
        // The user is saved in ConfigStore and then the session is cleared, so calls ask for a new
        // login until init reads the saved user back.
        ConfigStore(app).saveUser(info)
        UserSession.INSTANCE.user = null
        AgsNet.updateUser(null)
        assertEquals(app.getString(R.string.relogin), AgsNet.getUserStatistic().second)
        AgsNet.init(app)
        assertEquals(info.userId, UserSession.INSTANCE.userInfo!!.userId)
        assertNotNull(AgsNet.getUserStatistic().first)
    }

    @Test
    fun aRefusalOtherThan599ShowsTheServersMessage() = runBlocking {
        signUp()
        // An unknown block id is refused with the server's own message rather than a code.
        assertEquals("no such block: 424242", AgsNet.deleteSomething("424242"))
    }

    @Test
    fun blocksSavedOfflineAreFoundNearTheirPlaceWhileTheServerIsDown() = runBlocking {
        signUp()
        AgsNet.baseUrl = "http://127.0.0.1:1/"
        // While the server is down, the locally saved block is still found inside the box and not
        // outside it.
        assertEquals(app.getString(R.string.block_saved_locally), AgsNet.uploadBlocks(listOf(block("West field"))))
        val now = System.currentTimeMillis()
        assertEquals(listOf("West field"), AgsNet.getBlockPlans(24.6, 24.4, 118.3, 118.0, now - 1000, now)!!.map { it.blockName })
        assertEquals(emptyList<String>(), AgsNet.getBlockPlans(30.6, 30.4, 118.3, 118.0, now - 1000, now)!!.map { it.blockName })
    }
}
