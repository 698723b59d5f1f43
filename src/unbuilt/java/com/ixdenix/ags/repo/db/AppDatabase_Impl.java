package com.ixdenix.ags.repo.db;

import androidx.room.ne;

import h0.ba_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.ags.sync.BlockDao;
import app.ags.sync.GroupDao;
import dao.GroupDaoImpl;
import app.ags.sync.LocalSortieDao;
import dao.LocalSortieDaoImpl;
import app.ags.sync.NaviDao;
import app.ags.sync.NaviDaoImpl;
import app.ags.sync.TaskDao;

public final class AppDatabase_Impl extends AppDatabase {
    private volatile GroupDao blockDao;

    private volatile TaskDao groupDao;

    private volatile NaviDao planDao;

    private volatile LocalSortieDao sortieDao;

    @Override
    protected  i0.v_2 case_(final androidx.room.l_2 configuration) {
        // Schema version is 9. The two hash strings passed below must match the identity hash
        // written into room_master_table, or the open check fails.
        final ne _openCallback = new ne(configuration, new ne.l_2(9) {
            @Override
            public void case_(final i0.o_2 db) {
                // Runs on every open.
                h0.v_2.do_(db);
            }

            @Override
            public void do_(final i0.o_2 db) {
                // Creates all four tables on a fresh database; IF NOT EXISTS lets this run without
                // failing if a table is already present.
                db.super_("CREATE TABLE IF NOT EXISTS `team` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `team_id` INTEGER NOT NULL, `team_name` TEXT NOT NULL)");
                db.super_("CREATE TABLE IF NOT EXISTS `block` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tool` INTEGER NOT NULL, `type` INTEGER NOT NULL, `block_name` TEXT NOT NULL, `area` REAL NOT NULL, `boundary` TEXT NOT NULL, `calib_point` TEXT NOT NULL, `remote_block_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `farmer_name` TEXT, `farmer_phone` TEXT, `altitude` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
                db.super_("CREATE INDEX IF NOT EXISTS `index_block_lat_lng` ON `block` (`lat`, `lng`)");
                db.super_("CREATE TABLE IF NOT EXISTS `navi` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mode` INTEGER NOT NULL DEFAULT 1, `track` TEXT NOT NULL, `width` REAL NOT NULL, `height` REAL NOT NULL, `speed` REAL NOT NULL, `drug_qty` REAL NOT NULL, `drug_fix` INTEGER NOT NULL, `remote_block_id` INTEGER NOT NULL, `remote_plan_id` INTEGER NOT NULL, `local_block_id` INTEGER NOT NULL, `plan_param` TEXT NOT NULL, `createTime` INTEGER NOT NULL)");
                db.super_("CREATE TABLE IF NOT EXISTS `sortie` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sortie` INTEGER NOT NULL, `sprayWidth` REAL NOT NULL, `crop` INTEGER NOT NULL, `drug` REAL NOT NULL, `work_area` REAL NOT NULL, `track` TEXT NOT NULL, `local_plan_id` INTEGER NOT NULL, `local_block_id` INTEGER NOT NULL, `remote_plan_id` INTEGER NOT NULL, `remote_block_id` INTEGER NOT NULL, `additional` TEXT NOT NULL, `drone_id` TEXT NOT NULL, `start_time` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `percent` INTEGER NOT NULL, `odometer` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL)");
                // Unique on (drone_id, sortie): one row per sortie number per drone, so inserting
                // the same pair twice conflicts.
                db.super_("CREATE UNIQUE INDEX IF NOT EXISTS `index_sortie_drone_id_sortie` ON `sortie` (`drone_id`, `sortie`)");
                db.super_("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 holds the schema identity hash; it must equal the hash passed to the
                // open helper below.
                db.super_("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0653e94615ad0ff984ebc891e409eea3')");
            }

            @Override
            protected void for_(final i0.o_2 db) {
                // The callback list may be null, so it is checked before iterating.
                if (AppDatabase_Impl.this.else_ != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.else_.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.else_.get(_i).do_(db);
                    }
                }
            }

            @Override
            public void if_(final i0.o_2 db) {
                // Drops every table this schema owns so they can be recreated; any rows in them
                // are lost.
                db.super_("DROP TABLE IF EXISTS `team`");
                db.super_("DROP TABLE IF EXISTS `block`");
                db.super_("DROP TABLE IF EXISTS `navi`");
                db.super_("DROP TABLE IF EXISTS `sortie`");
                if (AppDatabase_Impl.this.else_ != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.else_.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.else_.get(_i).if_(db);
                    }
                }
            }

            @Override
            public void new_(final i0.o_2 db) {
                // The database handle is saved before the registered callbacks run, so they see it
                // already set.
                AppDatabase_Impl.this.do_ = db;
                AppDatabase_Impl.this.const_(db);
                if (AppDatabase_Impl.this.else_ != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.else_.size(); _i < _size; _i++) {
                        (AppDatabase_Impl.this.else_.get(_i)).for_(db);
                    }
                }
            }

            @Override
            public void try_(final i0.o_2 db) {
            }

            @Override
            protected  ne.o_2 else_(final i0.o_2 db) {
                final HashMap<String, ba_2.l_2> _columnsTeam = new HashMap<String, ba_2.l_2>(3);
                _columnsTeam.put("_id", new ba_2.l_2("_id", "INTEGER", true, 1, null, 1));
                _columnsTeam.put("team_id", new ba_2.l_2("team_id", "INTEGER", true, 0, null, 1));
                _columnsTeam.put("team_name", new ba_2.l_2("team_name", "TEXT", true, 0, null, 1));
                final HashSet<ba_2.o_2> _foreignKeysTeam = new HashSet<ba_2.o_2>(0);
                final HashSet<ba_2.e_2> _indicesTeam = new HashSet<ba_2.e_2>(0);
                final ba_2 _infoTeam = new ba_2("team", _columnsTeam, _foreignKeysTeam, _indicesTeam);
                final ba_2 _existingTeam = ba_2.do_(db, "team");
                if (!_infoTeam.equals(_existingTeam)) {
                    return new ne.o_2(false, "team(com.ixdenix.ags.repo.db.LocalGroup).\n"
                            + " Expected:\n" + _infoTeam + "\n"
                            + " Found:\n" + _existingTeam);
                }
                // Every column, its type, nullability, primary key flag and default here must
                // exactly match the CREATE statement above. Any change to one requires the same
                // change to the other.
                final HashMap<String, ba_2.l_2> _columnsBlock = new HashMap<String, ba_2.l_2>(17);
                _columnsBlock.put("_id", new ba_2.l_2("_id", "INTEGER", true, 1, null, 1));
                _columnsBlock.put("tool", new ba_2.l_2("tool", "INTEGER", true, 0, null, 1));
                _columnsBlock.put("type", new ba_2.l_2("type", "INTEGER", true, 0, null, 1));
                _columnsBlock.put("block_name", new ba_2.l_2("block_name", "TEXT", true, 0, null, 1));
                _columnsBlock.put("area", new ba_2.l_2("area", "REAL", true, 0, null, 1));
                _columnsBlock.put("boundary", new ba_2.l_2("boundary", "TEXT", true, 0, null, 1));
                _columnsBlock.put("calib_point", new ba_2.l_2("calib_point", "TEXT", true, 0, null, 1));
                _columnsBlock.put("remote_block_id", new ba_2.l_2("remote_block_id", "INTEGER", true, 0, null, 1));
                _columnsBlock.put("user_id", new ba_2.l_2("user_id", "INTEGER", true, 0, null, 1));
                _columnsBlock.put("group_id", new ba_2.l_2("group_id", "INTEGER", true, 0, null, 1));
                // farmer_name and farmer_phone are the only nullable columns, matching the CREATE
                // statement, which has no NOT NULL on them.
                _columnsBlock.put("farmer_name", new ba_2.l_2("farmer_name", "TEXT", false, 0, null, 1));
                _columnsBlock.put("farmer_phone", new ba_2.l_2("farmer_phone", "TEXT", false, 0, null, 1));
                _columnsBlock.put("altitude", new ba_2.l_2("altitude", "TEXT", true, 0, null, 1));
                _columnsBlock.put("lat", new ba_2.l_2("lat", "REAL", true, 0, null, 1));
                _columnsBlock.put("lng", new ba_2.l_2("lng", "REAL", true, 0, null, 1));
                _columnsBlock.put("create_time", new ba_2.l_2("create_time", "INTEGER", true, 0, null, 1));
                _columnsBlock.put("update_time", new ba_2.l_2("update_time", "INTEGER", true, 0, null, 1));
                final HashSet<ba_2.o_2> _foreignKeysBlock = new HashSet<ba_2.o_2>(0);
                final HashSet<ba_2.e_2> _indicesBlock = new HashSet<ba_2.e_2>(1);
                _indicesBlock.add(new ba_2.e_2("index_block_lat_lng", false, Arrays.asList("lat", "lng")));
                final ba_2 _infoBlock = new ba_2("block", _columnsBlock, _foreignKeysBlock, _indicesBlock);
                final ba_2 _existingBlock = ba_2.do_(db, "block");
                if (!_infoBlock.equals(_existingBlock)) {
                    return new ne.o_2(false, "block(com.ixdenix.ags.repo.db.LocalBlock).\n"
                            + " Expected:\n" + _infoBlock + "\n"
                            + " Found:\n" + _existingBlock);
                }
                final HashMap<String, ba_2.l_2> _columnsNavi = new HashMap<String, ba_2.l_2>(13);
                _columnsNavi.put("_id", new ba_2.l_2("_id", "INTEGER", true, 1, null, 1));
                // Default "1" mirrors DEFAULT 1 in the navi CREATE statement; if either one
                // changes without the other, the open check fails.
                _columnsNavi.put("mode", new ba_2.l_2("mode", "INTEGER", true, 0, "1", 1));
                _columnsNavi.put("track", new ba_2.l_2("track", "TEXT", true, 0, null, 1));
                _columnsNavi.put("width", new ba_2.l_2("width", "REAL", true, 0, null, 1));
                _columnsNavi.put("height", new ba_2.l_2("height", "REAL", true, 0, null, 1));
                _columnsNavi.put("speed", new ba_2.l_2("speed", "REAL", true, 0, null, 1));
                _columnsNavi.put("drug_qty", new ba_2.l_2("drug_qty", "REAL", true, 0, null, 1));
                _columnsNavi.put("drug_fix", new ba_2.l_2("drug_fix", "INTEGER", true, 0, null, 1));
                _columnsNavi.put("remote_block_id", new ba_2.l_2("remote_block_id", "INTEGER", true, 0, null, 1));
                _columnsNavi.put("remote_plan_id", new ba_2.l_2("remote_plan_id", "INTEGER", true, 0, null, 1));
                _columnsNavi.put("local_block_id", new ba_2.l_2("local_block_id", "INTEGER", true, 0, null, 1));
                _columnsNavi.put("plan_param", new ba_2.l_2("plan_param", "TEXT", true, 0, null, 1));
                _columnsNavi.put("createTime", new ba_2.l_2("createTime", "INTEGER", true, 0, null, 1));
                final HashSet<ba_2.o_2> _foreignKeysNavi = new HashSet<ba_2.o_2>(0);
                final HashSet<ba_2.e_2> _indicesNavi = new HashSet<ba_2.e_2>(0);
                final ba_2 _infoNavi = new ba_2("navi", _columnsNavi, _foreignKeysNavi, _indicesNavi);
                final ba_2 _existingNavi = ba_2.do_(db, "navi");
                if (!_infoNavi.equals(_existingNavi)) {
                    return new ne.o_2(false, "navi(com.ixdenix.ags.repo.db.LocalPlan).\n"
                            + " Expected:\n" + _infoNavi + "\n"
                            + " Found:\n" + _existingNavi);
                }
                final HashMap<String, ba_2.l_2> _columnsSortie = new HashMap<String, ba_2.l_2>(20);
                _columnsSortie.put("_id", new ba_2.l_2("_id", "INTEGER", true, 1, null, 1));
                _columnsSortie.put("sortie", new ba_2.l_2("sortie", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("sprayWidth", new ba_2.l_2("sprayWidth", "REAL", true, 0, null, 1));
                _columnsSortie.put("crop", new ba_2.l_2("crop", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("drug", new ba_2.l_2("drug", "REAL", true, 0, null, 1));
                _columnsSortie.put("work_area", new ba_2.l_2("work_area", "REAL", true, 0, null, 1));
                _columnsSortie.put("track", new ba_2.l_2("track", "TEXT", true, 0, null, 1));
                _columnsSortie.put("local_plan_id", new ba_2.l_2("local_plan_id", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("local_block_id", new ba_2.l_2("local_block_id", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("remote_plan_id", new ba_2.l_2("remote_plan_id", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("remote_block_id", new ba_2.l_2("remote_block_id", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("additional", new ba_2.l_2("additional", "TEXT", true, 0, null, 1));
                _columnsSortie.put("drone_id", new ba_2.l_2("drone_id", "TEXT", true, 0, null, 1));
                _columnsSortie.put("start_time", new ba_2.l_2("start_time", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("duration", new ba_2.l_2("duration", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("percent", new ba_2.l_2("percent", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("odometer", new ba_2.l_2("odometer", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("group_id", new ba_2.l_2("group_id", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("user_id", new ba_2.l_2("user_id", "INTEGER", true, 0, null, 1));
                _columnsSortie.put("uploaded", new ba_2.l_2("uploaded", "INTEGER", true, 0, null, 1));
                final HashSet<ba_2.o_2> _foreignKeysSortie = new HashSet<ba_2.o_2>(0);
                final HashSet<ba_2.e_2> _indicesSortie = new HashSet<ba_2.e_2>(1);
                // The true flag marks this index as unique, matching the CREATE UNIQUE INDEX
                // statement.
                _indicesSortie.add(new ba_2.e_2("index_sortie_drone_id_sortie", true, Arrays.asList("drone_id", "sortie")));
                final ba_2 _infoSortie = new ba_2("sortie", _columnsSortie, _foreignKeysSortie, _indicesSortie);
                final ba_2 _existingSortie = ba_2.do_(db, "sortie");
                if (!_infoSortie.equals(_existingSortie)) {
                    return new ne.o_2(false, "sortie(com.ixdenix.ags.repo.db.LocalSortie).\n"
                            + " Expected:\n" + _infoSortie + "\n"
                            + " Found:\n" + _existingSortie);
                }
                return new ne.o_2(true, null);
            }
        }, "0653e94615ad0ff984ebc891e409eea3", "28f5d1ad1b449c4bad934b8c0654c2cd");
        // Builds the helper configuration from the caller's name and context, then attaches the
        // callback above, so creation and checking run through it.
        final i0.v_2.o_2 _sqliteConfig = i0.v_2.o_2.do_(configuration.if_)
                .for_(configuration.for_)
                .if_(_openCallback)
                .do_();
        final  i0.v_2 _helper = configuration.do_.do_(_sqliteConfig);
        return _helper;
    }

    @Override
    protected  androidx.room.ly_2 try_() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Lists every table whose changes are tracked; a new table must be added here as well as
        // to the schema.
        return new androidx.room.ly_2(this, _shadowTablesMap, _viewTables, "team", "block", "navi", "sortie");
    }

    /**
     * Each DAO getter builds its DAO lazily, once, using double-checked locking. The volatile
     * field makes the instance visible to other threads, and the second check inside the lock
     * keeps two threads from each creating one.
     */
    @Override
    public TaskDao groupDao() {
        if (groupDao != null) {
            return groupDao;
        } else {
            synchronized(this) {
                if(groupDao == null) {
                    groupDao = new BlockDao(this);
                }
                return groupDao;
            }
        }
    }

    @Override
    public GroupDao blockDao() {
        if (blockDao != null) {
            return blockDao;
        } else {
            synchronized(this) {
                if(blockDao == null) {
                    blockDao = new GroupDaoImpl(this);
                }
                return blockDao;
            }
        }
    }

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
