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

/**
 * Room-style DAO over the `sortie` table, written like the other DAO implementations. The
 * `uploaded` column holds the sortie's progress (1 once the server has it).
 */
public final class LocalSortieDaoImpl implements LocalSortieDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocalSortie> __insertionAdapterOfLocalSortie;

  private final SharedSQLiteStatement __updateProgress;

  private final SharedSQLiteStatement __updateStatus;

  private final SharedSQLiteStatement __deleteById;

  public LocalSortieDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalSortie = new EntityInsertionAdapter<LocalSortie>(__db) {
      @Override
      public String createQuery() {
        // The same sortie of the same drone replaces its earlier row (unique drone_id, sortie).
        return "INSERT OR REPLACE INTO `sortie` (`_id`,`sortie`,`sprayWidth`,`crop`,`drug`,`work_area`,`track`,`local_plan_id`,`local_block_id`,`remote_plan_id`,`remote_block_id`,`additional`,`drone_id`,`start_time`,`duration`,`percent`,`odometer`,`group_id`,`user_id`,`uploaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalSortie value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSortieId());
        stmt.bindDouble(3, value.getSprayWidth());
        stmt.bindLong(4, value.getCrop());
        stmt.bindDouble(5, value.getDrug());
        stmt.bindDouble(6, value.getWorkArea());
        stmt.bindString(7, value.getTrack());
        stmt.bindLong(8, value.getLocalPlanId());
        stmt.bindLong(9, value.getLocalBlockId());
        stmt.bindLong(10, value.getRemotePlanId());
        stmt.bindLong(11, value.getRemoteBlockId());
        stmt.bindString(12, value.getAdditional());
        stmt.bindString(13, value.getDroneId());
        stmt.bindLong(14, value.getStartTime());
        stmt.bindLong(15, value.getDuration());
        stmt.bindLong(16, value.getPercent());
        stmt.bindLong(17, value.getTotalArea());
        stmt.bindLong(18, value.getGroupId());
        stmt.bindLong(19, value.getUserId());
        stmt.bindLong(20, value.getProgress());
      }
    };
    this.__updateProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE sortie SET uploaded = ? WHERE _id = ?";
      }
    };
    this.__updateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE sortie SET percent = ? WHERE _id = ?";
      }
    };
    this.__deleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM sortie WHERE _id = ?";
      }
    };
  }

  @Override
  public void insert(LocalSortie sortie) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalSortie.insert(sortie);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocalSortie> getAll() {
    return query("SELECT * FROM sortie", new long[0]);
  }

  /** The start time of the oldest sortie not yet uploaded, or null when every sortie is. */
  @Override
  public Long getLatestId() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT MIN(start_time) FROM sortie WHERE uploaded = 0", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateProgress(long id, int progress) {
    update(__updateProgress, progress, id);
  }

  @Override
  public void updateStatus(long id, int remoteRecordId) {
    update(__updateStatus, remoteRecordId, id);
  }

  @Override
  public void deleteById(long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteById.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteById.release(_stmt);
    }
  }

  /** The sorties flown on one local plan over one local block. */
  @Override
  public List<LocalSortie> getBetween(long localPlanId, long localBlockId) {
    return query("SELECT * FROM sortie WHERE local_plan_id = ? AND local_block_id = ?", new long[] {localPlanId, localBlockId});
  }

  @Override
  public List<LocalSortie> getByGroupId(long groupId) {
    return query("SELECT * FROM sortie WHERE group_id = ?", new long[] {groupId});
  }

  private void update(SharedSQLiteStatement statement, long value, long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    _stmt.bindLong(1, value);
    _stmt.bindLong(2, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  private List<LocalSortie> query(String sql, long[] args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    for (int i = 0; i < args.length; i++) {
      _statement.bindLong(i + 1, args[i]);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<LocalSortie> _result = new ArrayList<LocalSortie>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalSortie _item = new LocalSortie(
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "_id")),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sortie")),
            _cursor.getFloat(CursorUtil.getColumnIndexOrThrow(_cursor, "sprayWidth")),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "crop")),
            _cursor.getFloat(CursorUtil.getColumnIndexOrThrow(_cursor, "drug")),
            _cursor.getFloat(CursorUtil.getColumnIndexOrThrow(_cursor, "work_area")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "track")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "local_plan_id")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "local_block_id")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "remote_plan_id")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "remote_block_id")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "additional")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "drone_id")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "start_time")),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "duration")),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "percent")),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "odometer")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "group_id")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "user_id")));
        _item.setProgress(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded")));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
