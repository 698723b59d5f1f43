/*
 * Stores and reads route-plan rows in the SQLite table navi through Room. The constructor builds
 * one insert adapter and two shared statements on the same RoomDatabase. Writes acquire one of
 * these, bind values by position and run inside a transaction. Reads acquire a pooled
 * RoomSQLiteQuery, look up cursor columns by name, build LocalPlan objects, then close the cursor
 * and release the query in finally. getPending returns rows whose remote_plan_id is 0, and writing
 * a nonzero id with updateRemoteIds takes a row out of that list. The two getLatestBy lookups pick
 * the newest row by createTime.
 */
package app.ags.sync;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NaviDaoImpl implements NaviDao {
  // Database that every statement and query here runs against. Transactions begun on it wrap the
  // three write methods.
  private final RoomDatabase __db;

  // Binds a whole LocalPlan into the INSERT OR REPLACE statement. insert uses it to get back the
  // row id.
  private final EntityInsertionAdapter<LocalPlan> __insertionAdapterOfLocalPlan;

  // Reused by updateRemoteIds. Each acquire is paired with a release, so later calls can reuse the
  // same compiled statement.
  private final SharedSQLiteStatement __updateAdapterOfLocalPlan;

  // Same reuse pattern for the DELETE by _id in deleteById.
  private final SharedSQLiteStatement __deletionAdapterOfLocalPlan;

  // Only creates the adapters, and their SQL is compiled when first acquired. Building this object
  // therefore runs nothing against the table.
  public NaviDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalPlan = new EntityInsertionAdapter<LocalPlan>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a plan id of 0 into NULL, so an unsaved LocalPlan never writes the
        // literal id 0. OR REPLACE makes a conflicting insert overwrite the existing row instead
        // of failing. This column order fixes bind indexes 1 to 13 in bind.
        return "INSERT OR REPLACE INTO `navi` (`_id`,`mode`,`track`,`width`,`height`,`speed`,`drug_qty`,`drug_fix`,`remote_block_id`,`remote_plan_id`,`local_block_id`,`plan_param`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalPlan value) {
        // Indexes follow the column list above, from 1 for _id to 13 for createTime. Reordering
        // either side shifts values into the wrong columns without any error.
        stmt.bindLong(1, value.getLocalPlanId());
        stmt.bindLong(2, value.getRouteMode());
        // Track and plan_param are the only columns with a bindNull branch. The other columns are
        // bound straight from their getters.
        if (value.getTrack() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTrack());
        }
        // Float values are widened to double here, and the read methods narrow them back with
        // getFloat.
        stmt.bindDouble(4, value.getWidth());
        stmt.bindDouble(5, value.getHeight());
        stmt.bindDouble(6, value.getSpeed());
        stmt.bindDouble(7, value.getDrugQuantity());
        stmt.bindLong(8, value.getDrugFix());
        stmt.bindLong(9, value.getRemoteBlockId());
        stmt.bindLong(10, value.getRemotePlanId());
        stmt.bindLong(11, value.getLocalBlockId());
        if (value.getPlanParam() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPlanParam());
        }
        // createTime comes from the plan's timestamp, which both getLatestBy queries sort on.
        stmt.bindLong(13, value.getTimestamp());
      }
    };
    this.__updateAdapterOfLocalPlan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders run remote_block_id, remote_plan_id, then _id, which differs from the
        // argument order of updateRemoteIds.
        return "UPDATE navi SET remote_block_id = ?, remote_plan_id = ? WHERE _id = ?";
      }
    };
    this.__deletionAdapterOfLocalPlan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM navi WHERE _id = ?";
      }
    };
  }

  // Returns only the two remote id columns of one row, or null when no row has this _id. Callers
  // can therefore tell a missing plan apart from one whose ids are still zero.
  @Override
  public RemoteIds getRemoteIds(long planId) {
    final String _sql = "SELECT remote_block_id, remote_plan_id FROM navi WHERE _id = ?";
    // Pooled query object sized for one argument. It returns to the pool in finally and must not
    // be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, planId);
    // Room's check that this blocking call is not made inside a suspending transaction. Every
    // method in this class runs it before touching the database.
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor and null passes no cancellation signal. The cursor
    // stays open until finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name, so a renamed or missing column throws here instead of
      // reading the wrong value.
      final int _cursorIndexOfRemoteBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_block_id");
      final int _cursorIndexOfRemotePlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_plan_id");

      final RemoteIds _result;
      // Only the first row is read. An id with no row gives null.
      if (_cursor.moveToFirst()) {
        final long _tmpRemoteBlockId;
        _tmpRemoteBlockId = _cursor.getLong(_cursorIndexOfRemoteBlockId);
        final long _tmpRemotePlanId;
        _tmpRemotePlanId = _cursor.getLong(_cursorIndexOfRemotePlanId);
        _result = new RemoteIds(_tmpRemoteBlockId, _tmpRemotePlanId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, on success and on exception
      // alike.
      _cursor.close();
      _statement.release();
    }
  }

  // Lists every plan whose remote_plan_id is 0. For example, a row inserted with remote plan id 0
  // appears here until updateRemoteIds(its _id, 12, 34) stores 34, after which it no longer
  // matches. A row holding NULL in that column never matches = 0.
  @Override
  public List<LocalPlan> getPending() {
    final String _sql = "SELECT * FROM navi WHERE remote_plan_id = 0";
    // There are no placeholders, so the pooled query is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfRouteMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "track");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfDrugQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "drug_qty");
      final int _cursorIndexOfDrugFix = CursorUtil.getColumnIndexOrThrow(_cursor, "drug_fix");
      final int _cursorIndexOfRemoteBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_block_id");
      final int _cursorIndexOfRemotePlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_plan_id");
      final int _cursorIndexOfLocalBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_block_id");
      final int _cursorIndexOfPlanParam = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_param");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      // Presized to the row count. When no row is pending the result is an empty list, not null.
      final List<LocalPlan> _result = new ArrayList<LocalPlan>(_cursor.getCount());
      // The cursor starts before the first row, so this loop visits each matching row once.
      while(_cursor.moveToNext()) {
        final LocalPlan _item;
        final long _tmpLocalPlanId;
        _tmpLocalPlanId = _cursor.getLong(_cursorIndexOfLocalPlanId);
        final int _tmpRouteMode;
        _tmpRouteMode = _cursor.getInt(_cursorIndexOfRouteMode);
        final String _tmpTrack;
        _tmpTrack = _cursor.getString(_cursorIndexOfTrack);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        final float _tmpDrugQuantity;
        _tmpDrugQuantity = _cursor.getFloat(_cursorIndexOfDrugQuantity);
        final int _tmpDrugFix;
        _tmpDrugFix = _cursor.getInt(_cursorIndexOfDrugFix);
        final long _tmpRemoteBlockId;
        _tmpRemoteBlockId = _cursor.getLong(_cursorIndexOfRemoteBlockId);
        final long _tmpRemotePlanId;
        _tmpRemotePlanId = _cursor.getLong(_cursorIndexOfRemotePlanId);
        final long _tmpLocalBlockId;
        _tmpLocalBlockId = _cursor.getLong(_cursorIndexOfLocalBlockId);
        final String _tmpPlanParam;
        _tmpPlanParam = _cursor.getString(_cursorIndexOfPlanParam);
        // The LocalPlan constructor takes twelve values without createTime, so the timestamp is
        // set separately. Without this step a read plan keeps whatever timestamp the constructor
        // gives it.
        _item = new LocalPlan(_tmpLocalPlanId,_tmpRouteMode,_tmpTrack,_tmpWidth,_tmpHeight,_tmpSpeed,_tmpDrugQuantity,_tmpDrugFix,_tmpRemoteBlockId,_tmpRemotePlanId,_tmpLocalBlockId,_tmpPlanParam);
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Writes the server ids onto one row. A localPlanId with no row updates nothing and raises no
  // error.
  @Override
  public void updateRemoteIds(long localPlanId, long remoteBlockId, long remotePlanId) {
    __db.assertNotSuspendingTransaction();
    // Claims the shared compiled UPDATE. The release in finally hands it back even when the update
    // fails.
    final SupportSQLiteStatement _stmt = __updateAdapterOfLocalPlan.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, remoteBlockId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, remotePlanId);
    _argIndex = 3;
    // localPlanId fills the third placeholder, the WHERE clause. Binding it in argument order
    // would update the wrong row with swapped values.
    _stmt.bindLong(_argIndex, localPlanId);
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the change back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateAdapterOfLocalPlan.release(_stmt);
    }
  }

  // Reads the full row for one _id, or returns null when none exists.
  @Override
  public LocalPlan getById(long _id) {
    // Same column-to-field mapping as getPending, but limited to the first row.
    final String _sql = "SELECT * FROM navi WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, _id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfRouteMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "track");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfDrugQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "drug_qty");
      final int _cursorIndexOfDrugFix = CursorUtil.getColumnIndexOrThrow(_cursor, "drug_fix");
      final int _cursorIndexOfRemoteBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_block_id");
      final int _cursorIndexOfRemotePlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_plan_id");
      final int _cursorIndexOfLocalBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_block_id");
      final int _cursorIndexOfPlanParam = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_param");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final LocalPlan _result;
      if(_cursor.moveToFirst()) {
        final long _tmpLocalPlanId;
        _tmpLocalPlanId = _cursor.getLong(_cursorIndexOfLocalPlanId);
        final int _tmpRouteMode;
        _tmpRouteMode = _cursor.getInt(_cursorIndexOfRouteMode);
        final String _tmpTrack;
        _tmpTrack = _cursor.getString(_cursorIndexOfTrack);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        final float _tmpDrugQuantity;
        _tmpDrugQuantity = _cursor.getFloat(_cursorIndexOfDrugQuantity);
        final int _tmpDrugFix;
        _tmpDrugFix = _cursor.getInt(_cursorIndexOfDrugFix);
        final long _tmpRemoteBlockId;
        _tmpRemoteBlockId = _cursor.getLong(_cursorIndexOfRemoteBlockId);
        final long _tmpRemotePlanId;
        _tmpRemotePlanId = _cursor.getLong(_cursorIndexOfRemotePlanId);
        final long _tmpLocalBlockId;
        _tmpLocalBlockId = _cursor.getLong(_cursorIndexOfLocalBlockId);
        final String _tmpPlanParam;
        _tmpPlanParam = _cursor.getString(_cursorIndexOfPlanParam);
        _result = new LocalPlan(_tmpLocalPlanId,_tmpRouteMode,_tmpTrack,_tmpWidth,_tmpHeight,_tmpSpeed,_tmpDrugQuantity,_tmpDrugFix,_tmpRemoteBlockId,_tmpRemotePlanId,_tmpLocalBlockId,_tmpPlanParam);
        // Timestamp is restored after construction for the same reason as in getPending.
        _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row id SQLite reports for the new row.
  @Override
  public long insert(LocalPlan localPlan) {
    __db.assertNotSuspendingTransaction();
    // The adapter runs inside this transaction, so a failed insert ends without being marked
    // successful and is rolled back.
    __db.beginTransaction();
    try {
      // Binds through the insertion adapter, where a plan id of 0 becomes NULL.
      long _result = __insertionAdapterOfLocalPlan.insertAndReturnId(localPlan);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row with this _id. An unknown id deletes nothing and raises no error.
  @Override
  public void deleteById(long localId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deletionAdapterOfLocalPlan.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, localId);
    __db.beginTransaction();
    try {
      // Runs between setting up the transaction and marking it successful, so an exception here
      // leaves the table unchanged.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deletionAdapterOfLocalPlan.release(_stmt);
    }
  }

  // Matches local_block_id and keeps only the row with the largest createTime. Among rows with
  // equal createTime, SQL leaves the choice unspecified. Returns null when the block has no plans.
  @Override
  public LocalPlan getLatestByLocalBlockId(long LocalBlockId) {
    final String _sql = "SELECT * FROM navi WHERE local_block_id = ? ORDER BY createTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, LocalBlockId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfRouteMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "track");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfDrugQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "drug_qty");
      final int _cursorIndexOfDrugFix = CursorUtil.getColumnIndexOrThrow(_cursor, "drug_fix");
      final int _cursorIndexOfRemoteBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_block_id");
      final int _cursorIndexOfRemotePlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_plan_id");
      final int _cursorIndexOfLocalBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_block_id");
      final int _cursorIndexOfPlanParam = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_param");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final LocalPlan _result;
      // LIMIT 1 leaves at most one row, so only moveToFirst is needed.
      if(_cursor.moveToFirst()) {
        final long _tmpLocalPlanId;
        _tmpLocalPlanId = _cursor.getLong(_cursorIndexOfLocalPlanId);
        final int _tmpRouteMode;
        _tmpRouteMode = _cursor.getInt(_cursorIndexOfRouteMode);
        final String _tmpTrack;
        _tmpTrack = _cursor.getString(_cursorIndexOfTrack);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        final float _tmpDrugQuantity;
        _tmpDrugQuantity = _cursor.getFloat(_cursorIndexOfDrugQuantity);
        final int _tmpDrugFix;
        _tmpDrugFix = _cursor.getInt(_cursorIndexOfDrugFix);
        final long _tmpRemoteBlockId;
        _tmpRemoteBlockId = _cursor.getLong(_cursorIndexOfRemoteBlockId);
        final long _tmpRemotePlanId;
        _tmpRemotePlanId = _cursor.getLong(_cursorIndexOfRemotePlanId);
        final long _tmpLocalBlockId;
        _tmpLocalBlockId = _cursor.getLong(_cursorIndexOfLocalBlockId);
        final String _tmpPlanParam;
        _tmpPlanParam = _cursor.getString(_cursorIndexOfPlanParam);
        _result = new LocalPlan(_tmpLocalPlanId,_tmpRouteMode,_tmpTrack,_tmpWidth,_tmpHeight,_tmpSpeed,_tmpDrugQuantity,_tmpDrugFix,_tmpRemoteBlockId,_tmpRemotePlanId,_tmpLocalBlockId,_tmpPlanParam);
        _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same lookup as the local-block version but keyed on remote_block_id. A lookup for 0 matches
  // every row that still has no remote block id.
  @Override
  public LocalPlan getLatestByRemoteBlockId(long RemoteBlockId) {
    final String _sql = "SELECT * FROM navi WHERE remote_block_id = ? ORDER BY createTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, RemoteBlockId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfRouteMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "track");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfDrugQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "drug_qty");
      final int _cursorIndexOfDrugFix = CursorUtil.getColumnIndexOrThrow(_cursor, "drug_fix");
      final int _cursorIndexOfRemoteBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_block_id");
      final int _cursorIndexOfRemotePlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_plan_id");
      final int _cursorIndexOfLocalBlockId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_block_id");
      final int _cursorIndexOfPlanParam = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_param");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final LocalPlan _result;
      // An empty result gives null, as in the other single-row reads.
      if(_cursor.moveToFirst()) {
        final long _tmpLocalPlanId;
        _tmpLocalPlanId = _cursor.getLong(_cursorIndexOfLocalPlanId);
        final int _tmpRouteMode;
        _tmpRouteMode = _cursor.getInt(_cursorIndexOfRouteMode);
        final String _tmpTrack;
        _tmpTrack = _cursor.getString(_cursorIndexOfTrack);
        final float _tmpWidth;
        _tmpWidth = _cursor.getFloat(_cursorIndexOfWidth);
        final float _tmpHeight;
        _tmpHeight = _cursor.getFloat(_cursorIndexOfHeight);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        final float _tmpDrugQuantity;
        _tmpDrugQuantity = _cursor.getFloat(_cursorIndexOfDrugQuantity);
        final int _tmpDrugFix;
        _tmpDrugFix = _cursor.getInt(_cursorIndexOfDrugFix);
        final long _tmpRemoteBlockId;
        _tmpRemoteBlockId = _cursor.getLong(_cursorIndexOfRemoteBlockId);
        final long _tmpRemotePlanId;
        _tmpRemotePlanId = _cursor.getLong(_cursorIndexOfRemotePlanId);
        final long _tmpLocalBlockId;
        _tmpLocalBlockId = _cursor.getLong(_cursorIndexOfLocalBlockId);
        final String _tmpPlanParam;
        _tmpPlanParam = _cursor.getString(_cursorIndexOfPlanParam);
        _result = new LocalPlan(_tmpLocalPlanId,_tmpRouteMode,_tmpTrack,_tmpWidth,_tmpHeight,_tmpSpeed,_tmpDrugQuantity,_tmpDrugFix,_tmpRemoteBlockId,_tmpRemotePlanId,_tmpLocalBlockId,_tmpPlanParam);
        _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
