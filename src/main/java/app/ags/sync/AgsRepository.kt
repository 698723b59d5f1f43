/*
 * Keeps a local Room store of groups, blocks, plans and sorties and pushes pending rows to the
 * server through AgsNet. Callers save records locally; a sync pass then runs syncBlocks, syncPlan
 * and syncSorties in that fixed order, because each step fills in remote ids that the next one
 * reads: a plan needs its block's remote id, and a sortie needs its plan's. initDatabase must run
 * before any other call, since every method reads the lateinit database. Passes run either from a
 * 30-second background loop or on demand through sync and syncData. The object also holds a
 * LiveData list of drone warnings for the UI.
 */
package app.ags.sync

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.geo.MappedLogWriter
import app.repo.net.AgsNet
import app.resources2.UserSession.INSTANCE as UserSession
import app.viewmodel.AppModel
import com.google.gson.Gson
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.BlockPlan
import com.ixdenix.ags.model.Group
import com.ixdenix.ags.model.Plan
import com.ixdenix.ags.model.Sortie
import com.ixdenix.ags.model.Team
import com.ixdenix.ags.repo.db.AppDatabase
import com.ixdenix.ags.R
import device.protocol.ShortPair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AgsRepository {

    private lateinit var database: AppDatabase

    /**
     * Stays -1 until refreshUnsyncedCount runs, and falls back to -1 whenever the sortie DAO
     * reports no latest id.
     */
    var unsyncedCount: Long = -1L
        private set

    /**
     * Room chains these migrations by their version pairs, so a version 4 file is upgraded through
     * each later step in turn; the defaults give existing rows a value for the new NOT NULL
     * columns.
     */
    private val migrationBlockType = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE `block` ADD COLUMN `type` INTEGER DEFAULT 0 NOT NULL")
        }
    }

    private val migrationBlockFarmer = object : Migration(5, 6) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE `block` ADD COLUMN `farmer_name` VARCHAR(20) DEFAULT NULL")
            db.execSQL("ALTER TABLE `block` ADD COLUMN `farmer_phone` VARCHAR(20) DEFAULT NULL")
        }
    }

    private val migrationNaviMode = object : Migration(6, 7) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE `navi` ADD COLUMN `mode` INTEGER DEFAULT 1 NOT NULL")
        }
    }

    private val migrationNaviParam = object : Migration(7, 8) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE `navi` ADD COLUMN `plan_param` TEXT DEFAULT '' NOT NULL")
            db.execSQL("ALTER TABLE `block` ADD COLUMN `altitude` TEXT DEFAULT '' NOT NULL")
        }
    }

    private val migrationSortieUploaded = object : Migration(8, 9) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE `sortie` ADD COLUMN `uploaded` INTEGER DEFAULT 0 NOT NULL")
        }
    }

    /**
     * Uses the application context, so the singleton database does not keep an Activity alive.
     */
    fun initDatabase(context: Context) {
        database = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "ags")
            .addMigrations(migrationBlockType)
            .addMigrations(migrationBlockFarmer)
            .addMigrations(migrationNaviMode)
            .addMigrations(migrationNaviParam)
            .addMigrations(migrationSortieUploaded)
            .build()
    }

    fun loadGroups(): List<Group> {
        return database.blockDao().getAll().map {
            Group(it.groupId, it.name)
        }
    }

    fun findBlocksByIds(ids: List<Long>): List<BlockTimes> {
        return database.groupDao().getByIds(ids)
    }

    /**
     * Centroid: boundary[0] is a flat ring of alternating values, where even indexes are summed
     * into lat and odd ones into lng, e.g. [30.0,120.0,32.0,122.0] gives lat 31.0 and lng 121.0.
     * An empty ring yields NaN (0/0), and an odd-length ring throws at i + 1.
     */
    fun saveLegacyBlock(block: Block) {
        val dao = database.groupDao()
        val boundaryJson = Gson()
        val b = block.boundary
        var sumX = 0.0
        var sumY = 0.0
        for (i in b[0].indices step 2) {
            sumX += b[0][i]
            sumY += b[0][i + 1]
        }
        val lat = sumX / ((b[0].size / 2).toDouble())
        val lng = sumY / ((b[0].size / 2).toDouble())
        // Missing calibration points are stored as an empty JSON array rather than null.
        val jsonPoints = block.calibPoints ?: DoubleArray(0)
        dao.insert(
            block.blockId,
            block.blockName,
            block.area,
            boundaryJson.toJson(block.boundary),
            boundaryJson.toJson(jsonPoints),
            lat, lng,
            System.currentTimeMillis()
        )
    }

    /**
     * Computes the same centroid as saveLegacyBlock, but stores a full LocalBlock tagged with the
     * current user and group, using 0 when either is unknown; the server's blockId is kept as the
     * remote id.
     */
    fun saveBlock(block: Block) {
        val dao = database.groupDao()
        val boundaryJson = Gson()
        val b = block.boundary
        var sumX = 0.0
        var sumY = 0.0
        for (i in b[0].indices step 2) {
            sumX += b[0][i]
            sumY += b[0][i + 1]
        }
        val lat = sumX / ((b[0].size / 2).toDouble())
        val lng = sumY / ((b[0].size / 2).toDouble())
        val jsonPoints = block.calibPoints ?: DoubleArray(0)
        dao.save(
            LocalBlock(
                0L, block.tool, block.blockType, block.blockName, block.area,
                boundaryJson.toJson(block.boundary),
                boundaryJson.toJson(jsonPoints),
                block.blockId, UserSession.userInfo?.userId ?: 0L,
                AppModel.currentGroupId ?: 0L,
                block.farmerName ?: "",
                block.farmerPhone ?: "",
                if (block.altitude == null) "" else boundaryJson.toJson(block.altitude)
            ).apply {
                // lat, lng and createTime are assigned after construction because they are not
                // constructor arguments.
                this.lat = lat
                this.lng = lng
                this.createTime = block.createTime
            },
        )
    }

    fun teamsToGroups(teams: List<Team>): List<Group> {
        return teams.map { Group(it.groupId, it.groupName) }
    }

    /**
     * Replaces the whole table: every existing row is deleted first, so any group left out of the
     * list disappears locally.
     */
    fun saveGroups(groups: List<Group>) {
        val dao = database.blockDao()
        dao.deleteAll()
        dao.insertAll(groups.map { Group2(it.groupId, it.groupName) })
    }

    /**
     * With no user, the pass returns at once, which also skips the plan and sortie steps. Each
     * pending block is uploaded and the returned task id is written back. An exception from any
     * upload ends the whole pass and reaches the caller's catch.
     */
    private suspend fun syncBlocks() {
        val userInfo = UserSession.userInfo ?: return
        val dao = database.groupDao()
        val items = dao.getSortiesByGroup(userInfo.userId)
        if (items.isNotEmpty()) MappedLogWriter.writeLog("sync blocks")
        items.forEach {
            val block = it.toBlock()
            val taskId = AgsNet.uploadBlockSync(block)
            dao.update(it.localBlockId, taskId, it.createTime, it.updateTime)
        }
        syncPlan(dao)
    }

    /**
     * A plan whose remote block id is still 0 looks it up from its local block, which the block
     * step has just uploaded. Success needs both a null message and a non-null id; any other
     * result deletes the plan locally, so it is never retried.
     */
    private suspend fun syncPlan(groupDao: TaskDao) {
        val dao = database.planDao()
        val items = dao.getPending()
        if (items.isNotEmpty()) MappedLogWriter.writeLog("sync plans")
        items.forEach {
            if (it.remoteBlockId == 0L) it.remoteBlockId = groupDao.countBy(it.localBlockId)
            val (planId, msg) = AgsNet.uploadPlanId(it.toPlan())
            if (msg == null && planId != null) {
                dao.updateRemoteIds(it.localPlanId, it.remoteBlockId, planId)
            } else {
                MappedLogWriter.writeLog("cannot sync plan")
                dao.deleteById(it.localPlanId)
            }
        }
        syncSorties(dao)
    }

    /**
     * progress 1 marks an uploaded sortie. Such rows are deleted only once their percent is 100
     * and are otherwise kept and skipped. Failed uploads keep progress 0, so the next pass retries
     * them.
     */
    private suspend fun syncSorties(planDao: NaviDao) {
        val userInfo = UserSession.userInfo
        MappedLogWriter.writeLog("sync sorties userId: ${userInfo?.userId}")
        val dao = database.sortieDao()
        val items = dao.getAll()
        for (it in items) {
            // already uploaded: drop it locally once it is marked with percent 100
            if (it.progress == 1) {
                if (it.percent == 100) {
                    dao.deleteById(it.id)
                }
                continue
            }
            if (it.remotePlanId == 0L) {
                // first is the remote block id and second the remote plan id; when the plan has
                // none yet, the sortie is sent with zero ids.
                val planIds = planDao.getRemoteIds(it.localPlanId)
                if (planIds != null) {
                    it.remoteBlockId = planIds.first
                    it.remotePlanId = planIds.second
                }
            }
            val x = it.toSortie()
            val msg = AgsNet.uploadSortieSync(null, x)
            if (msg == null) {
                MappedLogWriter.writeLog("sync sorties success: ${x.id}/${x.sortie}/userId: ${x.userId}")
                dao.updateProgress(it.id, 1)
            } else {
                // Only the "599" reply drops the local row; every other error leaves it for a
                // retry.
                if (msg == "599") {
                    dao.deleteById(it.id)
                    MappedLogWriter.writeLog("remove local sortie")
                }
                MappedLogWriter.writeLog("sync sorties err: ${x.id}/${x.sortie}/userId: ${x.userId}, $msg")
            }
        }

        refreshUnsyncedCount()
    }

    /**
     * Returns the value of the DAO insert. The track is stored as JSON, and a null param is stored
     * as an empty string.
     */
    fun savePlan(param: Plan): Long {
        val dao = database.planDao()
        return dao.insert(
            LocalPlan(
                0L, param.routeMode, Gson().toJson(param.track), param.width, param.height,
                param.speed, param.drugQuantity, param.drugFix, param.blockId, param.planId,
                param.localBlockId, param.param ?: ""
            )
        )
    }

    fun findPlan(localPlanId: Long): Plan? {
        val dao = database.planDao()
        val item = dao.getById(localPlanId)
        return item?.toPlan()
    }

    /**
     * The start time is the first comma-separated field of the first track point, e.g.
     * "12345,30.1,120.2" gives 12345, and sortie.startTime is used when the track is empty.
     * totalArea is scaled by 10 and truncated: 3.47 gives 34.
     */
    fun saveSortie(sortie: Sortie, uploaded: Boolean) {
        val dao = database.sortieDao()
        val x = LocalSortie(
            0L, sortie.sortie, sortie.sprayWidth, sortie.cropType, sortie.drug, sortie.area,
            Gson().toJson(sortie.track),
            sortie.localPlanId, sortie.localBlockId,
            sortie.planId ?: 0L, sortie.blockId ?: 0L,
            sortie.additional, sortie.id,
            if (sortie.track.isNotEmpty()) sortie.track[0].split(",")[0].toLong() else sortie.startTime,
            sortie.flightime, sortie.planPercent,
            (sortie.totalArea * 10).toInt(),
            sortie.groupId ?: 0L,
            UserSession.userInfo?.userId ?: 0L,
        )
        // Marking a sortie as already uploaded makes the sync pass skip it.
        x.progress = if (uploaded) 1 else 0
        dao.insert(x)
        refreshUnsyncedCount()
    }

    /**
     * Each call starts another endless loop on GlobalScope. A pass runs only while logged in and
     * online, and its exceptions are logged so the loop keeps going.
     */
    fun startBackgroundSync() {
        GlobalScope.launch {
            while (true) {
                if (UserSession.isLoggedIn && NetworkMonitor.isOnline) {
                    try {
                        syncBlocks()
                    } catch (e: Exception) {
                        MappedLogWriter.writeLog("sync failed: $e")
                    }
                }
                delay(30000L)
            }
        }
    }

    fun refreshUnsyncedCount() {
        val dao = database.sortieDao()
        unsyncedCount = dao.getLatestId() ?: -1L
    }

    /**
     * The DAO receives lng1, lng2, lat2, lat1 in that order. For each block the latest plan is
     * found by local block id, or by remote id when there is none.
     */
    fun findBlockPlansInArea(
        lng1: Double,
        lat1: Double,
        lng2: Double,
        lat2: Double
    ): List<BlockPlan> {
        val userId = UserSession.userInfo?.userId ?: return emptyList()
        val blocks = database.groupDao().getInArea(userId, lng1, lng2, lat2, lat1)
        val list = mutableListOf<BlockPlan>()
        val planDao = database.planDao()
        val sortieDao = database.sortieDao()
        for (block in blocks) {
            Log.v(
                "agsdb",
                "blockId:${block.remoteBlockId} blockName:${block.blockName} id:${block.localBlockId}"
            )
            var plan = planDao.getLatestByLocalBlockId(block.localBlockId)
            if (plan == null) plan = planDao.getLatestByRemoteBlockId(block.remoteBlockId)
            val x = block.toBlockPlan(plan)
            if (plan != null) {
                // Sorted highest id first, so index 0 is the newest sortie and supplies the shown
                // additional value and work percent.
                val nearbys = sortieDao.getBetween(plan.localPlanId, block.localBlockId)
                    .sortedWith(DescendingComparator())
                for (it in nearbys) {
                    Log.v("agsdb", "get nearby blockId:${block.localBlockId}/${block.blockName} sortieId:${it.id} additional:${it.additional} percent:${it.percent} uploaded:${it.progress}")
                }
                if (nearbys.isNotEmpty()) {
                    x.additional = nearbys[0].additional
                    x.workPercent = nearbys[0].percent
                }
            }
            list.add(x)
        }
        return list
    }

    /**
     * Sets status 100 on every sortie of the group.
     */
    fun markSortiesDeleted(groupId: Long) {
        val sortieDao = database.sortieDao()
        val items = sortieDao.getByGroupId(groupId)
        items.forEach {
            sortieDao.updateStatus(it.id, 100)
        }
    }

    fun deleteBlock(blockId: Long) {
        database.groupDao().deleteById(blockId)
    }


    /**
     * Fire-and-forget: the Boolean returned by syncData is discarded.
     */
    fun sync() {
        GlobalScope.launch {
            syncData()
        }
    }

    /**
     * Returns false only when an exception escapes the chain. Plans or sorties that are rejected
     * and handled inside the chain still yield true.
     */
    suspend fun syncData(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                syncBlocks()
                MappedLogWriter.writeLog("sync success")
                true
            } catch (e: Exception) {
                MappedLogWriter.writeLog("sync failed: $e")
                false
            }
        }
    }

    // Orders sorties by id, highest first.
    class DescendingComparator<T : LocalSortie> : Comparator<T> {
        /**
         * Swapping the arguments reverses the order: ids 3 and 7 sort as 7, 3. A null element
         * throws at !!.
         */
        override fun compare(o1: T?, o2: T?): Int {
            return compareValues(o2!!.id, o1!!.id)
        }
    }

    /**
     * setValue on this LiveData has to be called from the main thread, so showWarning needs to run
     * there.
     */
    private val warningNames = MutableLiveData<List<String>>()

    /** The warnings the drone reported while the flight screen ran, newest first. */
    fun nameList(): MutableLiveData<List<String>> = warningNames

    /**
     * Gives an empty list before the first warning arrives.
     */
    fun currentNames(): List<String> = warningNames.value.orEmpty()

    /** Puts a drone warning (its code and value) at the head of the list. */
    fun showWarning(context: Context, warning: ShortPair) {
        // The formatted code and value are prepended, e.g. [a, b] becomes [new, a, b].
        warningNames.value = listOf(context.getString(R.string.flight_warning, warning.first.toInt(), warning.second.toInt())) + currentNames()
    }
}
