/*
 * Reads and writes the team table through Room: insertAll stores Group2 objects, getAll rebuilds
 * one Group2 per row, and deleteAll empties the table. The insert and delete statements are built
 * once in the constructor and reused. Each write runs in its own transaction, so a batch that
 * throws partway leaves the table unchanged.
 */
package app.ags.sync;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public final class TeamDao implements GroupDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Group2> insertionAdapter;
    private final SharedSQLiteStatement deleteStatement;

    public TeamDao(RoomDatabase database) {
        super();
        this.database = database;

        // Binds parentId to _id, groupId to team_id and name to team_name, matching the column
        // order of the query below.
        this.insertionAdapter = new EntityInsertionAdapter<Group2>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Group2 value) {
                stmt.bindLong(1, value.getParentId());
                stmt.bindLong(2, value.getGroupId());
                stmt.bindString(3, value.getName());
            }

            // An _id of 0 is turned into NULL so SQLite assigns a new row id.
            @Override
            public String createQuery() {
                // A group whose nonzero _id already exists replaces that row instead of failing.
                return "INSERT OR REPLACE INTO `team` (`_id`,`team_id`,`team_name`) VALUES (nullif(?, 0),?,?)";
            }
        };

        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM team";
            }
        };
    }

    @Override
    public void insertAll(List<Group2> groups) {
        // Fails fast if called inside a suspending transaction, before a new transaction is
        // opened.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(groups);
            // Without this mark, endTransaction rolls the batch back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<Group2> getAll() {
        // The query has no bind arguments, hence size 0; the pooled statement is released in
        // finally.
        var statement = RoomSQLiteQuery.acquire("SELECT * FROM team", 0);
        database.assertNotSuspendingTransaction();
        var cursor = DBUtil.query(database, statement, false, null);

        try {
            // Looking up by name throws if a column is missing.
            var colId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            var colTeamId = CursorUtil.getColumnIndexOrThrow(cursor, "team_id");
            var colName = CursorUtil.getColumnIndexOrThrow(cursor, "team_name");

            // An empty table yields an empty list, not null.
            var result = new ArrayList<Group2>(cursor.getCount());

            while (cursor.moveToNext()) {
                var id = cursor.getLong(colId);
                var teamId = cursor.getLong(colTeamId);
                var name = cursor.getString(colName);

                // Argument order mirrors the insert binding: _id, team_id, team_name.
                result.add(new Group2(id, teamId, name));
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        var stmt = deleteStatement.acquire();
        database.beginTransaction();

        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Runs after the transaction ends, even if the delete throws.
            deleteStatement.release(stmt);
        }
    }
}
