/*
 * Reads and writes rows of the block table through Room, mapping them to and from LocalBlock.
 * Writes use statements built once in the constructor: a full-row insert-or-replace, an update of
 * name, shape and coordinates keyed by remote id, an update of sync ids and times keyed by local
 * _id, and a delete keyed by remote id. Reads acquire a pooled query on each call, bind the
 * arguments, walk the cursor, and release both the cursor and the query in finally. A row saved
 * with remote_block_id 0 is returned by getSortiesByGroup until update writes a non-zero remote id
 * for it.
 */
package app.ags.sync;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the `block` table. Every write runs between beginTransaction() and endTransaction().
 * setTransactionSuccessful() is reached only if the statement returns without throwing; endTransaction() runs either way
 * from the finally block.
 */
public final class BlockDao implements TaskDao {
    /**
     * Room database that supplies the statements and cursors, and the transaction calls that every
     * write wraps its work in.
     */
    private final RoomDatabase database;

    /**
     * Binds one LocalBlock to the 17-placeholder INSERT below; only save uses it.
     */
    private final EntityInsertionAdapter<LocalBlock> insertAdapter;

    /**
     * Each statement is compiled once and reused: a call acquires it, binds it, and must release
     * it afterwards so that the next call can reuse it. This one is keyed by remote_block_id and
     * is used by deleteById.
     */
    private final SharedSQLiteStatement deleteByRemoteIdStatement;

    /**
     * Keyed by remote_block_id and used by insert.
     */
    private final SharedSQLiteStatement updateBlockStatement;

    /**
     * Keyed by the local _id and used by update.
     */
    private final SharedSQLiteStatement updateSyncInfoStatement;

    public BlockDao(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<LocalBlock>(database) {
            @Override
            public String createQuery() {
                // nullif turns a bound local id of 0 into NULL, so 0 is never written as a literal
                // _id. With OR REPLACE, SQLite first deletes any row that conflicts on a unique
                // constraint and then writes the new row.
                return "INSERT OR REPLACE INTO `block` (`_id`,`tool`,`type`,`block_name`,`area`,`boundary`,`calib_point`,`remote_block_id`,`user_id`,`group_id`,`farmer_name`,`farmer_phone`,`altitude`,`lat`,`lng`,`create_time`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LocalBlock entity) {
                // Placeholder indexes follow the column list in the query above, from 1 for _id to
                // 17 for update_time. Adding a column shifts every index after it.
                statement.bindLong(1, entity.getLocalBlockId());
                statement.bindLong(2, entity.getTool());
                statement.bindLong(3, entity.getType());
                // Nullable text columns are bound with bindNull so that they store SQL NULL. The
                // same pattern repeats for boundary, calib_point, farmer_name, farmer_phone and
                // altitude.
                if (entity.getBlockName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getBlockName());
                }
                // The float area is widened to double for binding; for example, 2.5f is stored as
                // 2.5.
                statement.bindDouble(5, entity.getArea());
                if (entity.getBoundary() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getBoundary());
                }
                if (entity.getCalibPoints() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getCalibPoints());
                }
                // A block saved with 0 here is returned by getSortiesByGroup.
                statement.bindLong(8, entity.getRemoteBlockId());
                statement.bindLong(9, entity.getUserId());
                statement.bindLong(10, entity.getGroupId());
                if (entity.getFarmerName() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getFarmerName());
                }
                if (entity.getFarmerPhone() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getFarmerPhone());
                }
                if (entity.getAltitude() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getAltitude());
                }
                statement.bindDouble(14, entity.getLat());
                statement.bindDouble(15, entity.getLng());
                // Both times come from the entity, so a LocalBlock that was only constructed
                // carries the moment of its construction for both.
                statement.bindLong(16, entity.getCreateTime());
                statement.bindLong(17, entity.getUpdateTime());
            }
        };
        this.deleteByRemoteIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Matches on the remote id, not on the local _id.
                return "DELETE FROM block WHERE remote_block_id = ?";
            }
        };
        this.updateBlockStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Seven new values come first and the remote id in the WHERE clause comes last.
                // The tool, type, user, group, farmer, altitude and create_time columns keep their
                // stored values.
                return "UPDATE block SET block_name = ?, area = ?, boundary = ?, calib_point = ?," + "lat = ?, lng = ?, update_time = ? WHERE remote_block_id = ?";
            }
        };
        this.updateSyncInfoStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Overwrites the remote id and both timestamps of the row whose local _id is bound
                // last.
                return "UPDATE block SET remote_block_id = ?, create_time = ?, update_time = ? WHERE _id = ?";
            }
        };
    }

    /**
     * The insert runs inside its own transaction. Replace-or-insert behaviour comes entirely
     * from the query text.
     */
    @Override
    public void save(final LocalBlock block) {
        // Room's check runs before the transaction opens, so a call from a disallowed context
        // fails without touching the database.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the write back.
            this.insertAdapter.insert(block);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // Returns the remote id of the block with the given local id, or 0 if there is none.
    @Override
    public long countBy(final long blockId) {
        // acquire takes a pooled query sized for one argument. It goes back to the pool in finally
        // and must not be used after release.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT remote_block_id FROM block WHERE _id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, blockId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final long _result;
            // Only the first row is read. With no matching row the result is 0, the same value as
            // for a row whose remote id is 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Updates the block that has the given remote id.
    @Override
    public void insert(final long remote, final String blockName, final float area,
                       final String boundary, final String calibPoint, final double lat,
                       final double lng, final long updateTime) {
        this.database.assertNotSuspendingTransaction();
        // All arguments are bound before the transaction begins; only the execution runs inside
        // it.
        final SupportSQLiteStatement _stmt = this.updateBlockStatement.acquire();
        int _argIndex = 1;
        if (blockName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, blockName);
        }
        _argIndex = 2;
        _stmt.bindDouble(_argIndex, area);
        _argIndex = 3;
        if (boundary == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, boundary);
        }
        _argIndex = 4;
        if (calibPoint == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, calibPoint);
        }
        _argIndex = 5;
        _stmt.bindDouble(_argIndex, lat);
        _argIndex = 6;
        _stmt.bindDouble(_argIndex, lng);
        _argIndex = 7;
        _stmt.bindLong(_argIndex, updateTime);
        _argIndex = 8;
        // Index 8 is the WHERE key, so remote must be the id already stored, not a new one. A
        // remote of 0 updates every row that still has no remote id.
        _stmt.bindLong(_argIndex, remote);
        this.database.beginTransaction();
        try {
            // The count of changed rows is discarded, so a call that matches no row returns
            // normally and changes nothing.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // release runs after endTransaction even when the execution throws, which returns the
            // statement for the next call.
            this.updateBlockStatement.release(_stmt);
        }
    }

    /**
     * Records sync results for the row with local id localBlockId. For example, update(5, 120, t1,
     * t2) sets row 5's remote_block_id to 120 and its times to t1 and t2. After that, row 5 no
     * longer appears in getSortiesByGroup.
     */
    @Override
    public void update(final long localBlockId, final long remoteBlockId,
                       final long createTime, final long updateTime) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateSyncInfoStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, remoteBlockId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, createTime);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, updateTime);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, localBlockId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateSyncInfoStatement.release(_stmt);
        }
    }

    /**
     * Deletes every row whose remote_block_id equals remoteId. A value of 0 removes all rows that
     * have no remote id yet, and a value with no match deletes nothing and raises no error.
     */
    @Override
    public void deleteById(final long remoteId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteByRemoteIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, remoteId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByRemoteIdStatement.release(_stmt);
        }
    }

    /**
     * Returns the remote id and update time of each stored row whose remote id appears in ids. Ids
     * with no row produce no entry, and repeated ids do not repeat rows, because IN matches each
     * row once. Rows come back in SQLite's order, not in the order of the list.
     */
    @Override
    public List<BlockTimes> getByIds(final List<Long> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT remote_block_id, update_time FROM block WHERE" +
                " remote_block_id IN (");
        final int _inputSize = ids.size();
        // One placeholder is added per id; for ids [7, 9] the SQL ends in IN (?,?), with 7 bound
        // at index 1 and 9 at index 2.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final Long _item : ids) {
            // A null id is bound as NULL, which IN never matches, so it only takes up a slot.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfRemoteBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_block_id");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final List<BlockTimes> _result = new ArrayList<BlockTimes>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BlockTimes _item_1;
                final long _tmpRemoteBlockId;
                _tmpRemoteBlockId = _cursor.getLong(_cursorIndexOfRemoteBlockId);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item_1 = new BlockTimes(_tmpRemoteBlockId, _tmpUpdateTime);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the user's blocks whose stored point lies strictly inside the box. For example, with
     * bottom 30, top 31, left 120 and right 121, a block at lat 30.5, lng 120.2 is returned but
     * one at lat 31.0 is not. If bottom is not below top, or left is not below right, nothing
     * matches.
     */
    @Override
    public List<LocalBlock> getInArea(final long userId, final double left, final double right,
                                      final double top, final double bottom) {
        // All bounds are strict, so a block lying exactly on an edge is excluded. lat is compared
        // against bottom then top, and lng against left then right.
        final String _sql = "SELECT * FROM block WHERE user_id = ? AND lat > ? AND lat < ? AND lng > ? AND lng < ?";
        final int _argCount = 5;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindDouble(_argIndex, bottom);
        _argIndex = 3;
        _statement.bindDouble(_argIndex, top);
        _argIndex = 4;
        _statement.bindDouble(_argIndex, left);
        _argIndex = 5;
        _statement.bindDouble(_argIndex, right);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Indexes are looked up by column name once per query, so the column order of SELECT *
            // does not matter. A missing column throws before any row is read.
            final int _cursorIndexOfLocalBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTool = CursorUtil.getColumnIndexOrThrow(_cursor, "tool");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfBlockName = CursorUtil.getColumnIndexOrThrow(_cursor, "block_name");
            final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
            final int _cursorIndexOfBoundary = CursorUtil.getColumnIndexOrThrow(_cursor, "boundary");
            final int _cursorIndexOfCalibPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "calib_point");
            final int _cursorIndexOfRemoteBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_block_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfFarmerName = CursorUtil.getColumnIndexOrThrow(_cursor, "farmer_name");
            final int _cursorIndexOfFarmerPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "farmer_phone");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final List<LocalBlock> _result = new ArrayList<LocalBlock>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LocalBlock _item;
                final long _tmpLocalBlockId;
                _tmpLocalBlockId = _cursor.getLong(_cursorIndexOfLocalBlockId);
                final int _tmpTool;
                _tmpTool = _cursor.getInt(_cursorIndexOfTool);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpBlockName;
                _tmpBlockName = _cursor.getString(_cursorIndexOfBlockName);
                final float _tmpArea;
                _tmpArea = _cursor.getFloat(_cursorIndexOfArea);
                final String _tmpBoundary;
                _tmpBoundary = _cursor.getString(_cursorIndexOfBoundary);
                final String _tmpCalibPoints;
                _tmpCalibPoints = _cursor.getString(_cursorIndexOfCalibPoints);
                final long _tmpRemoteBlockId;
                _tmpRemoteBlockId = _cursor.getLong(_cursorIndexOfRemoteBlockId);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                final long _tmpGroupId;
                _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                final String _tmpFarmerName;
                _tmpFarmerName = _cursor.getString(_cursorIndexOfFarmerName);
                final String _tmpFarmerPhone;
                _tmpFarmerPhone = _cursor.getString(_cursorIndexOfFarmerPhone);
                final String _tmpAltitude;
                _tmpAltitude = _cursor.getString(_cursorIndexOfAltitude);
                // The constructor stamps createTime and updateTime with the current clock. The
                // setters below replace those and the coordinates with the stored values, so all
                // four must be set after construction or the item carries the wrong times.
                _item = new LocalBlock(_tmpLocalBlockId, _tmpTool, _tmpType, _tmpBlockName, _tmpArea, _tmpBoundary, _tmpCalibPoints, _tmpRemoteBlockId, _tmpUserId, _tmpGroupId, _tmpFarmerName, _tmpFarmerPhone, _tmpAltitude);
                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                _item.setLat(_tmpLat);
                final double _tmpLng;
                _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
                _item.setLng(_tmpLng);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Blocks of the user that have not been uploaded yet (no remote id).
    @Override
    public List<LocalBlock> getSortiesByGroup(final long userId) {
        // Rows saved with a non-zero remote id, or given one later through update, are left out.
        final String _sql = "SELECT * FROM block WHERE remote_block_id = 0 AND user_id = ?";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfLocalBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTool = CursorUtil.getColumnIndexOrThrow(_cursor, "tool");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfBlockName = CursorUtil.getColumnIndexOrThrow(_cursor, "block_name");
            final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
            final int _cursorIndexOfBoundary = CursorUtil.getColumnIndexOrThrow(_cursor, "boundary");
            final int _cursorIndexOfCalibPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "calib_point");
            final int _cursorIndexOfRemoteBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_block_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfFarmerName = CursorUtil.getColumnIndexOrThrow(_cursor, "farmer_name");
            final int _cursorIndexOfFarmerPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "farmer_phone");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
            final List<LocalBlock> _result = new ArrayList<LocalBlock>(_cursor.getCount());
            // Each row is mapped as in getInArea, including restoring the times and coordinates
            // after construction.
            while (_cursor.moveToNext()) {
                final LocalBlock _item;
                final long _tmpLocalBlockId;
                _tmpLocalBlockId = _cursor.getLong(_cursorIndexOfLocalBlockId);
                final int _tmpTool;
                _tmpTool = _cursor.getInt(_cursorIndexOfTool);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpBlockName;
                _tmpBlockName = _cursor.getString(_cursorIndexOfBlockName);
                final float _tmpArea;
                _tmpArea = _cursor.getFloat(_cursorIndexOfArea);
                final String _tmpBoundary;
                _tmpBoundary = _cursor.getString(_cursorIndexOfBoundary);
                final String _tmpCalibPoints;
                _tmpCalibPoints = _cursor.getString(_cursorIndexOfCalibPoints);
                final long _tmpRemoteBlockId;
                _tmpRemoteBlockId = _cursor.getLong(_cursorIndexOfRemoteBlockId);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                final long _tmpGroupId;
                _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                final String _tmpFarmerName;
                _tmpFarmerName = _cursor.getString(_cursorIndexOfFarmerName);
                final String _tmpFarmerPhone;
                _tmpFarmerPhone = _cursor.getString(_cursorIndexOfFarmerPhone);
                final String _tmpAltitude;
                _tmpAltitude = _cursor.getString(_cursorIndexOfAltitude);
                _item = new LocalBlock(_tmpLocalBlockId, _tmpTool, _tmpType, _tmpBlockName, _tmpArea, _tmpBoundary, _tmpCalibPoints, _tmpRemoteBlockId, _tmpUserId, _tmpGroupId, _tmpFarmerName, _tmpFarmerPhone, _tmpAltitude);
                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                _item.setLat(_tmpLat);
                final double _tmpLng;
                _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
                _item.setLng(_tmpLng);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
