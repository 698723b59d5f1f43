/*
 * Maps annotated Java objects to SQLite rows by reflection. A class marked with Table names its
 * table, and its fields marked with Column give the column names and a numeric type code. The
 * public save method looks up rows matching a where clause through query, then inserts the object
 * if none match and updates the matching rows otherwise. Each read or write opens the database
 * through the helper and stores it in the shared database field, then closes and clears it in a
 * finally block, so no connection stays open between calls. All database work locks on the
 * migration object passed to the constructor.
 */
package app.cellinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DbAccessor {
    /**
     * Holds a connection only for one operation; each operation sets it, then closes it and sets
     * it back to null.
     */
    private SQLiteDatabase database;
    private DbOpenHelper helper;
    /**
     * Serves as the lock for every database operation, so accessors built with the same migration
     * instance run one at a time.
     */
    private DbMigration mapper;
    /**
     * Cache of one migration instance per class, filled lazily by getInstance.
     */
    private static Map<Class<? extends DbMigration>, DbMigration> instances = new HashMap<Class<? extends DbMigration>, DbMigration>();

    public DbAccessor(Context ctx, DbMigration migration) {
        try {
            // If creating the helper throws, the error is only printed and helper stays null. The
            // later open calls then catch the resulting exception and return null, so saves do
            // nothing and queries return empty lists.
            helper = new DbOpenHelper(ctx.getApplicationContext(), migration.getName(), migration);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        mapper = migration;
    }

    // Column type codes: 1 short, 2 int, 3 float, 4 double, 5 long, 6 text, 7 blob.
    private static void putFieldValue(Object obj, Field field, ContentValues values) {
        // Fields without a Column annotation are skipped, and an unknown type code matches no
        // case, so neither adds a key. The field must already be accessible; toContentValues
        // arranges that before calling.
        Column column = field.getAnnotation(Column.class);

        if (column == null) {
            return;
        }

        switch (column.type()) {
            case 2:
                // The primitive is read and boxed so the matching ContentValues.put overload is
                // chosen; an IllegalAccessException only prints and leaves the column out.
                try {
                    int v = field.getInt(obj);
                    values.put(column.name(), v);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;
            case 6:
                try {
                    String s = (String) field.get(obj);
                    values.put(column.name(), s);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;
            case 7:
                try {
                    byte[] b = (byte[]) field.get(obj);
                    values.put(column.name(), b);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;
            case 4:
                try {
                    Double v = field.getDouble(obj);
                    values.put(column.name(), v);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;
            case 3:
                try {
                    Float v = field.getFloat(obj);
                    values.put(column.name(), v);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;
            case 5:
                try {
                    Long v = field.getLong(obj);
                    values.put(column.name(), v);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;
            case 1:
                try {
                    Short v = field.getShort(obj);
                    values.put(column.name(), v);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Creates the instance with the no-argument constructor on first request and returns that same
     * object afterwards; the method lock keeps two threads from creating two instances of one
     * class.
     */
    public static synchronized DbMigration getInstance(Class<? extends DbMigration> c) throws IllegalAccessException, InstantiationException {
        if (instances.get(c) == null) {
            instances.put(c, c.newInstance());
        }

        return instances.get(c);
    }

    private <T> void updateRow(String selection, Object obj) {
        synchronized (mapper) {
            if (obj == null) {
                return;
            }

            // Objects whose class has no Table annotation or an empty table name are ignored.
            Class<?> clazz = obj.getClass();
            Table table = getTableAnnotation(clazz);
            String name = getTableName(table);

            if (TextUtils.isEmpty(name)) {
                return;
            }

            ContentValues cv = toContentValues(obj, table);
            SQLiteDatabase db = openWritable();
            database = db;

            if (db == null) {
                return;
            }

            try {
                // The selection is used as the where clause with no bound arguments, so it must be
                // complete SQL; every matching row receives all annotated column values.
                database.update(name, cv, selection, null);
            } catch (Throwable th) {
                CrcUtils.log(th, "dbs", "udd");
            } finally {
                // Closing here means the next operation opens the database again.
                if (database != null) {
                    database.close();
                    database = null;
                }
            }
        }
    }

    /**
     * With isSuper true, only the superclass's declared fields are returned and not the class's
     * own. A null class yields null.
     */
    private static Field[] getFields(final Class<?> clazz, final boolean isSuper) {
        if (clazz == null) {
            return null;
        }

        if (isSuper) {
            return clazz.getSuperclass().getDeclaredFields();
        } else {
            return clazz.getDeclaredFields();
        }
    }

    private SQLiteDatabase openWritable() {
        try {
            // A read-only connection left from an earlier read is closed and replaced, because
            // update and insert need write access. Failures are logged, and the current field
            // value, possibly null, is returned.
            if (database == null || database.isReadOnly()) {
                if (database != null) {
                    database.close();
                }

                database = helper.getWritableDatabase();
            }
        } catch (Throwable th) {
            CrcUtils.log(th, "dbs", "gwd");
        }

        return database;
    }

    private static ContentValues toContentValues(Object obj, final Table table) {
        ContentValues contentValues = new ContentValues();

        for (Field field : getFields(obj.getClass(), table.includeSuper())) {
            // Lets private annotated fields be read.
            field.setAccessible(true);
            putFieldValue(obj, field, contentValues);
        }

        return contentValues;
    }

    private static <T> void insertRow(SQLiteDatabase db, T obj) {
        final Class<?> clazz = obj.getClass();
        final Table table = getTableAnnotation(clazz);
        final String name = getTableName(table);

        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (db == null) {
            return;
        }

        // Exceptions from the insert are not caught here; insertSafely logs them.
        db.insert(name, null, toContentValues(obj, table));
    }

    private <T> List<T> queryList(String selection, Class<T> clazz) {
        synchronized (mapper) {
            List<T> objList = new ArrayList<T>();
            Table table = getTableAnnotation(clazz);
            String tableName = getTableName(table);

            // A connection already in the field is reused; otherwise a readable one is opened.
            if (database == null) {
                database = openReadable();
            }

            if (database == null) {
                return objList;
            }

            if (TextUtils.isEmpty(tableName)) {
                return objList;
            }

            // A null selection returns an empty list instead of querying every row.
            if (selection == null) {
                return objList;
            }

            Cursor cursor = null;

            try {
                cursor = database.query(tableName, null, selection, null, null, null, null);

                if (cursor == null) {
                    database.close();
                    database = null;
                    return objList;
                }

                // Each row becomes one new object. An exception from readRow stops the loop, and
                // the rows read before it stay in the returned list.
                while (cursor.moveToNext()) {
                    objList.add(readRow(cursor, clazz, table));
                }
            } catch (Throwable th) {
                CrcUtils.log(th, "dbs", "sld");
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th) {
                        CrcUtils.log(th, "dbs", "sld");
                    }
                }

                // Closing after the read lets the insert or update that save performs next open a
                // writable connection from scratch.
                try {
                    if (database != null) {
                        database.close();
                        database = null;
                    }
                } catch (Throwable th) {
                    CrcUtils.log(th, "dbs", "sld");
                }
            }

            return objList;
        }
    }

    private static <T> T readRow(Cursor cursor, Class<T> clazz, final Table table) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Field[] fields = getFields(clazz, table.includeSuper());
        // The class needs a no-argument constructor; it may be private because it is made
        // accessible.
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        final T obj = constructor.newInstance();

        for (Field field : fields) {
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);

            if (column == null) {
                continue;
            }

            int columnType = column.type();
            // Columns are found by name, so the order of the cursor's columns does not matter.
            int columnIndex = cursor.getColumnIndex(column.name());
            Object value = null;

            // Each cursor value is boxed and stored with Field.set, which unboxes it into a
            // primitive field of the matching type; for example, type 2 reads getInt and fills an
            // int field.
            switch (columnType) {
                case 7:
                    field.set(obj, cursor.getBlob(columnIndex));
                    break;
                case 4:
                    value = cursor.getDouble(columnIndex);
                    field.set(obj, value);
                    break;
                case 3:
                    value = cursor.getFloat(columnIndex);
                    field.set(obj, value);
                    break;
                case 2:
                    value = cursor.getInt(columnIndex);
                    field.set(obj, value);
                    break;
                case 5:
                    value = cursor.getLong(columnIndex);
                    field.set(obj, value);
                    break;
                case 6:
                    value = cursor.getString(columnIndex);
                    field.set(obj, value);
                    break;
                case 1:
                    value = cursor.getShort(columnIndex);
                    field.set(obj, value);
                    break;
                default:
                    break;
            }
        }

        return obj;
    }

    private <T> void insert(T obj) {
        insertSafely(obj);
    }

    private SQLiteDatabase openReadable() {
        try {
            if (database == null) {
                database = helper.getReadableDatabase();
            }
        } catch (Throwable th) {
            CrcUtils.log(th, "dbs", "grd");
        }

        return database;
    }

    private static <T> String getTableName(final Table table) {
        return (table == null) ? null : table.name();
    }

    private static <T> Table getTableAnnotation(Class<T> clazz) {
        boolean isExist = clazz.getAnnotation(Table.class) != null;

        return isExist ? (Table) clazz.getAnnotation(Table.class) : null;
    }

    private <T> void insertSafely(T obj) {
        synchronized (mapper) {
            // The opened connection is closed in finally even when insertRow returns early because
            // the class has no table name.
            SQLiteDatabase db = openWritable();
            database = db;

            if (db == null) {
                return;
            }

            try {
                insertRow(db, obj);
            } catch (Throwable th) {
                CrcUtils.log(th, "dbs", "itd");
            } finally {
                if (database != null) {
                    database.close();
                    database = null;
                }
            }
        }
    }

    private <T> void update(String selection, Object obj) {
        updateRow(selection, obj);
    }

    public final void save(Object obj, String whereClause) {
        synchronized (mapper) {
            // The lock is reentrant, so query and the later insert or update can take it again.
            // Holding it across both keeps another thread on the same migration from writing
            // between the check and the write. If whereClause matches two rows, both are updated;
            // if it matches none, or is null, one row is inserted.
            List<?> oldObjs = query(whereClause, obj.getClass());

            if (oldObjs == null || oldObjs.size() == 0) {
                insert(obj);
            } else {
                update(whereClause, obj);
            }
        }
    }

    public final <T> List<T> query(String selection, Class<T> clazz) {
        return queryList(selection, clazz);
    }
}
