/*
 * Implements the Room database over four tables, team, block, navi and sortie, at schema version
 * 9. createOpenHelper builds a RoomOpenHelper delegate that creates, drops, validates and opens
 * the schema, then hands it to the configured SQLite open-helper factory. On open, the delegate
 * stores the live database and starts the invalidation tracker, which watches the same four
 * tables. Each DAO getter builds its DAO once on demand, passing this database. clearAllTables
 * removes all rows but keeps the tables.
 */
package com.ixdenix.ags.repo.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;


import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.ags.sync.BlockDao;
import app.ags.sync.TeamDao;
import app.ags.sync.GroupDao;
import app.ags.sync.LocalSortieDao;
import app.ags.sync.LocalSortieDaoImpl;
import app.ags.sync.NaviDao;
import app.ags.sync.NaviDaoImpl;
import app.ags.sync.TaskDao;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Every DAO field is volatile, so a value stored inside a getter's synchronized block is seen
     * by the unsynchronized first check on other threads.
     */
    private volatile GroupDao blockDao;

    private volatile TaskDao groupDao;

    private volatile NaviDao planDao;

    private volatile LocalSortieDao sortieDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // The 9 passed to the delegate is the schema version. The two hash strings after the
        // delegate are checked against the hash stored in room_master_table, so the value written
        // in createAllTables must equal the first one.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                // Runs before any migration.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // Each CREATE uses IF NOT EXISTS, so running it against a file that already has
                // the table does not fail.
                db.execSQL("CREATE TABLE IF NOT EXISTS `team` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `team_id` INTEGER NOT NULL, `team_name` TEXT NOT NULL)");
                // In block, farmer_name and farmer_phone are the only nullable columns, which
                // matches the false not-null flags given to them in onValidateSchema.
                db.execSQL("CREATE TABLE IF NOT EXISTS `block` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tool` INTEGER NOT NULL, `type` INTEGER NOT NULL, `block_name` TEXT NOT NULL, `area` REAL NOT NULL, `boundary` TEXT NOT NULL, `calib_point` TEXT NOT NULL, `remote_block_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `farmer_name` TEXT, `farmer_phone` TEXT, `altitude` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
                // A non-unique index on lat and lng, so many blocks may share the same
                // coordinates.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_block_lat_lng` ON `block` (`lat`, `lng`)");
                // The DEFAULT 1 on mode must stay in step with the "1" default that
                // onValidateSchema expects; changing only one side makes validation report a
                // mismatch.
                db.execSQL("CREATE TABLE IF NOT EXISTS `navi` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mode` INTEGER NOT NULL DEFAULT 1, `track` TEXT NOT NULL, `width` REAL NOT NULL, `height` REAL NOT NULL, `speed` REAL NOT NULL, `drug_qty` REAL NOT NULL, `drug_fix` INTEGER NOT NULL, `remote_block_id` INTEGER NOT NULL, `remote_plan_id` INTEGER NOT NULL, `local_block_id` INTEGER NOT NULL, `plan_param` TEXT NOT NULL, `createTime` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `sortie` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sortie` INTEGER NOT NULL, `sprayWidth` REAL NOT NULL, `crop` INTEGER NOT NULL, `drug` REAL NOT NULL, `work_area` REAL NOT NULL, `track` TEXT NOT NULL, `local_plan_id` INTEGER NOT NULL, `local_block_id` INTEGER NOT NULL, `remote_plan_id` INTEGER NOT NULL, `remote_block_id` INTEGER NOT NULL, `additional` TEXT NOT NULL, `drone_id` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `percent` INTEGER NOT NULL, `odometer` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL)");
                // Unique over drone_id and sortie together, so a second row with the same drone
                // and sortie number is a constraint conflict; the same drone may still have many
                // sorties.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sortie_drone_id_sortie` ON `sortie` (`drone_id`, `sortie`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a constant primary key keeps a single row, so re-running
                // overwrites the stored hash instead of adding rows.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0653e94615ad0ff984ebc891e409eea3')");
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                // mCallbacks is null when no callbacks were registered. When it is set, each one
                // is called in list order by index.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Drops the four tables. Registered callbacks then get onDestructiveMigration,
                // which Room triggers when it falls back to recreating the schema.
                db.execSQL("DROP TABLE IF EXISTS `team`");
                db.execSQL("DROP TABLE IF EXISTS `block`");
                db.execSQL("DROP TABLE IF EXISTS `navi`");
                db.execSQL("DROP TABLE IF EXISTS `sortie`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // The handle is stored before the tracker setup and the user callbacks run, so the
                // database is already attached when they start.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        (AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
                    }
                }
            }

            // Nothing runs after migration here.
            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // Each table check builds the expected TableInfo from column name, type, not-null
                // flag, primary-key position and default, then compares it with the live table.
                // The first table that differs returns a failed result whose message names the
                // table and its entity class and prints both layouts.
                final HashMap<String, TableInfo.Column> _columnsTeam = new HashMap<String, TableInfo.Column>(3);
                _columnsTeam.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsTeam.put("team_id", new TableInfo.Column("team_id", "INTEGER", true, 0, null, 1));
                _columnsTeam.put("team_name", new TableInfo.Column("team_name", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTeam = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTeam = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTeam = new TableInfo("team", _columnsTeam, _foreignKeysTeam, _indicesTeam);
                // TableInfo.read takes the table's actual columns, foreign keys and indices from
                // the open database.
                final TableInfo _existingTeam = TableInfo.read(db, "team");
                // equals compares columns, foreign keys and indices. For example, if team_name
                // were nullable on disk, this check would fail and the later tables would not be
                // checked.
                if (!_infoTeam.equals(_existingTeam)) {
                    return new RoomOpenHelper.ValidationResult(false, "team(com.ixdenix.ags.repo.db.LocalGroup).\n"
                            + " Expected:\n" + _infoTeam + "\n"
                            + " Found:\n" + _existingTeam);
                }
                // Capacity 17 matches the 17 block columns listed below.
                final HashMap<String, TableInfo.Column> _columnsBlock = new HashMap<String, TableInfo.Column>(17);
                _columnsBlock.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsBlock.put("tool", new TableInfo.Column("tool", "INTEGER", true, 0, null, 1));
                _columnsBlock.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsBlock.put("block_name", new TableInfo.Column("block_name", "TEXT", true, 0, null, 1));
                _columnsBlock.put("area", new TableInfo.Column("area", "REAL", true, 0, null, 1));
                _columnsBlock.put("boundary", new TableInfo.Column("boundary", "TEXT", true, 0, null, 1));
                _columnsBlock.put("calib_point", new TableInfo.Column("calib_point", "TEXT", true, 0, null, 1));
                _columnsBlock.put("remote_block_id", new TableInfo.Column("remote_block_id", "INTEGER", true, 0, null, 1));
                _columnsBlock.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, 1));
                _columnsBlock.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0, null, 1));
                // farmer_name and farmer_phone are declared nullable, in line with their CREATE
                // statement.
                _columnsBlock.put("farmer_name", new TableInfo.Column("farmer_name", "TEXT", false, 0, null, 1));
                _columnsBlock.put("farmer_phone", new TableInfo.Column("farmer_phone", "TEXT", false, 0, null, 1));
                _columnsBlock.put("altitude", new TableInfo.Column("altitude", "TEXT", true, 0, null, 1));
                _columnsBlock.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
                _columnsBlock.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
                _columnsBlock.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
                _columnsBlock.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBlock = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBlock = new HashSet<TableInfo.Index>(1);
                // False marks this index as non-unique, matching the plain CREATE INDEX above.
                _indicesBlock.add(new TableInfo.Index("index_block_lat_lng", false, Arrays.asList("lat", "lng")));
                final TableInfo _infoBlock = new TableInfo("block", _columnsBlock, _foreignKeysBlock, _indicesBlock);
                final TableInfo _existingBlock = TableInfo.read(db, "block");
                if (!_infoBlock.equals(_existingBlock)) {
                    return new RoomOpenHelper.ValidationResult(false, "block(com.ixdenix.ags.repo.db.LocalBlock).\n"
                            + " Expected:\n" + _infoBlock + "\n"
                            + " Found:\n" + _existingBlock);
                }
                final HashMap<String, TableInfo.Column> _columnsNavi = new HashMap<String, TableInfo.Column>(13);
                _columnsNavi.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                // The "1" default must equal the DEFAULT 1 in the navi CREATE statement.
                _columnsNavi.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, "1", 1));
                _columnsNavi.put("track", new TableInfo.Column("track", "TEXT", true, 0, null, 1));
                _columnsNavi.put("width", new TableInfo.Column("width", "REAL", true, 0, null, 1));
                _columnsNavi.put("height", new TableInfo.Column("height", "REAL", true, 0, null, 1));
                _columnsNavi.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, 1));
                _columnsNavi.put("drug_qty", new TableInfo.Column("drug_qty", "REAL", true, 0, null, 1));
                _columnsNavi.put("drug_fix", new TableInfo.Column("drug_fix", "INTEGER", true, 0, null, 1));
                _columnsNavi.put("remote_block_id", new TableInfo.Column("remote_block_id", "INTEGER", true, 0, null, 1));
                _columnsNavi.put("remote_plan_id", new TableInfo.Column("remote_plan_id", "INTEGER", true, 0, null, 1));
                _columnsNavi.put("local_block_id", new TableInfo.Column("local_block_id", "INTEGER", true, 0, null, 1));
                _columnsNavi.put("plan_param", new TableInfo.Column("plan_param", "TEXT", true, 0, null, 1));
                _columnsNavi.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNavi = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNavi = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoNavi = new TableInfo("navi", _columnsNavi, _foreignKeysNavi, _indicesNavi);
                final TableInfo _existingNavi = TableInfo.read(db, "navi");
                if (!_infoNavi.equals(_existingNavi)) {
                    return new RoomOpenHelper.ValidationResult(false, "navi(com.ixdenix.ags.repo.db.LocalPlan).\n"
                            + " Expected:\n" + _infoNavi + "\n"
                            + " Found:\n" + _existingNavi);
                }
                // Capacity 20 matches the 20 sortie columns.
                final HashMap<String, TableInfo.Column> _columnsSortie = new HashMap<String, TableInfo.Column>(20);
                _columnsSortie.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsSortie.put("sortie", new TableInfo.Column("sortie", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("sprayWidth", new TableInfo.Column("sprayWidth", "REAL", true, 0, null, 1));
                _columnsSortie.put("crop", new TableInfo.Column("crop", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("drug", new TableInfo.Column("drug", "REAL", true, 0, null, 1));
                _columnsSortie.put("work_area", new TableInfo.Column("work_area", "REAL", true, 0, null, 1));
                _columnsSortie.put("track", new TableInfo.Column("track", "TEXT", true, 0, null, 1));
                _columnsSortie.put("local_plan_id", new TableInfo.Column("local_plan_id", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("local_block_id", new TableInfo.Column("local_block_id", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("remote_plan_id", new TableInfo.Column("remote_plan_id", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("remote_block_id", new TableInfo.Column("remote_block_id", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("additional", new TableInfo.Column("additional", "TEXT", true, 0, null, 1));
                _columnsSortie.put("drone_id", new TableInfo.Column("drone_id", "TEXT", true, 0, null, 1));
                _columnsSortie.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("percent", new TableInfo.Column("percent", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("odometer", new TableInfo.Column("odometer", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSortie = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSortie = new HashSet<TableInfo.Index>(1);
                // True marks the index as unique, matching the CREATE UNIQUE INDEX on drone_id and
                // sortie.
                _indicesSortie.add(new TableInfo.Index("index_sortie_drone_id_sortie", true, Arrays.asList("drone_id", "sortie")));
                final TableInfo _infoSortie = new TableInfo("sortie", _columnsSortie, _foreignKeysSortie, _indicesSortie);
                final TableInfo _existingSortie = TableInfo.read(db, "sortie");
                if (!_infoSortie.equals(_existingSortie)) {
                    return new RoomOpenHelper.ValidationResult(false, "sortie(com.ixdenix.ags.repo.db.LocalSortie).\n"
                            + " Expected:\n" + _infoSortie + "\n"
                            + " Found:\n" + _existingSortie);
                }
                // Reached only when all four tables match their expected layouts.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "0653e94615ad0ff984ebc891e409eea3", "28f5d1ad1b449c4bad934b8c0654c2cd");
        // The file name comes from the Room configuration, and the delegate above becomes the open
        // callback that the factory's helper calls.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty shadow-table and view maps: the tracker watches only the four real tables named
        // below.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "team", "block", "navi", "sortie");
    }

    @Override
    public void clearAllTables() {
        // Room throws here when called on the main thread, unless main-thread queries are allowed.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All four deletes run in one transaction, so either every table is emptied or, on
            // failure, none is. With no foreign keys declared, the delete order carries no
            // constraint.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `team`");
            _db.execSQL("DELETE FROM `block`");
            _db.execSQL("DELETE FROM `navi`");
            _db.execSQL("DELETE FROM `sortie`");
            super.setTransactionSuccessful();
        } finally {
            // In finally, endTransaction rolls back if setTransactionSuccessful was not reached,
            // and the checkpoint and VACUUM steps still run.
            super.endTransaction();
            // The FULL checkpoint moves WAL contents into the main file before compaction. The
            // returned cursor is closed at once, since only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it runs only when no outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Creates a BlockDao on first call and returns that same instance afterwards.
     */
    @Override
    public TaskDao groupDao() {
        if (groupDao != null) {
            return groupDao;
        } else {
            // A second null check under the lock stops two threads that both saw null from each
            // building a DAO.
            synchronized(this) {
                if(groupDao == null) {
                    groupDao = new BlockDao(this);
                }
                return groupDao;
            }
        }
    }

    /**
     * Creates a TeamDao once, with the same double-checked pattern as groupDao.
     */
    @Override
    public GroupDao blockDao() {
        if (blockDao != null) {
            return blockDao;
        } else {
            synchronized(this) {
                if(blockDao == null) {
                    blockDao = new TeamDao(this);
                }
                return blockDao;
            }
        }
    }

    /**
     * Creates a NaviDaoImpl once and reuses it.
     */
    @Override
    public NaviDao planDao() {
        if (planDao != null) {
            return planDao;
        } else {
            synchronized(this) {
                if(planDao == null) {
                    planDao = new NaviDaoImpl(this);
                }
                return planDao;
            }
        }
    }

    /**
     * Creates a LocalSortieDaoImpl once and reuses it on later calls.
     */
    @Override
    public LocalSortieDao sortieDao() {
        if (sortieDao != null) {
            return sortieDao;
        } else {
            synchronized(this) {
                if(sortieDao == null) {
                    sortieDao = new LocalSortieDaoImpl(this);
                }
                return sortieDao;
            }
        }
    }
}
