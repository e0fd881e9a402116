/*
 * Data access code for the punch_remind table, mapping RemindInfo objects to rows and back.
 * Inserts and updates go through adapters built once in the constructor, whose bind methods fill
 * statement parameters in column order. Delete reuses one shared compiled statement, and the two
 * finders bind pooled queries and read columns by index. Each write runs in its own transaction,
 * which commits only if the statement returns without throwing. Lookups match on puid, and a null
 * puid is bound as SQL NULL, which matches no row.
 */
package app.punch.remind.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.office.bean.RemindInfo;

import java.util.ArrayList;
import java.util.List;

public class RemindDao implements RemindInfoDao {
    public final RoomDatabase database;
    /**
     * Its bind writes the 13 parameters in the order of the column list in createQuery; parameter
     * indexes start at 1.
     */
    public final EntityInsertionAdapter insertAdapter;
    public final EntityDeletionOrUpdateAdapter updateAdapter;
    public final SharedSQLiteStatement deleteStatement;

    public RemindDao(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<RemindInfo>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE replaces an existing row whose key conflicts. nullif(?, 0)
                // binds a remindId of 0 as NULL, which lets the table generate the id instead of
                // storing 0.
                return "INSERT OR REPLACE INTO `punch_remind`(`remindId`,`puid`,`looperType`,`remindTime`,`happenTime`,`operation`,`remindType`,`title`,`content`,`read`,`priority`,`repeat`,`open`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RemindInfo info) {
                statement.bindLong(1, info.getRemindId());
                // bindString cannot take null, so nullable text fields are bound with bindNull
                // instead.
                if (info.getPuid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, info.getPuid());
                }

                statement.bindLong(3, info.getLooperType());
                statement.bindLong(4, info.getRemindTime());
                statement.bindLong(5, info.getHappenTime());
                statement.bindLong(6, info.getOperation());
                statement.bindLong(7, info.getRemindType());
                if (info.getTitle() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, info.getTitle());
                }

                if (info.getContent() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, info.getContent());
                }

                statement.bindLong(10, info.getRead());
                statement.bindLong(11, info.getPriority());
                if (info.getRepeat() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, info.getRepeat());
                }

                statement.bindLong(13, info.getOpen());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<RemindInfo>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation abort this statement and throw, and the
                // transaction in updateInfo then rolls back.
                return "UPDATE OR ABORT `punch_remind` SET `remindId` = ?,`puid` = ?,`looperType` = ?,`remindTime` = ?,`happenTime` = ?,`operation` = ?,`remindType` = ?,`title` = ?,`content` = ?,`read` = ?,`priority` = ?,`repeat` = ?,`open` = ? WHERE `remindId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RemindInfo info) {
                statement.bindLong(1, info.getRemindId());
                if (info.getPuid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, info.getPuid());
                }

                statement.bindLong(3, info.getLooperType());
                statement.bindLong(4, info.getRemindTime());
                statement.bindLong(5, info.getHappenTime());
                statement.bindLong(6, info.getOperation());
                statement.bindLong(7, info.getRemindType());
                if (info.getTitle() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, info.getTitle());
                }

                if (info.getContent() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, info.getContent());
                }

                statement.bindLong(10, info.getRead());
                statement.bindLong(11, info.getPriority());
                if (info.getRepeat() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, info.getRepeat());
                }

                statement.bindLong(13, info.getOpen());
                // Parameters 1 and 14 both come from getRemindId, so SET remindId writes back the
                // id the row was matched by, and this query cannot change a row's key.
                statement.bindLong(14, info.getRemindId());
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // puid must match too, so an id that belongs to another account deletes nothing.
                return "delete from punch_remind where remindId = ? and puid = ?";
            }
        };
    }

    @Override
    public int updateInfo(RemindInfo info) {
        // Begin, mark successful only after the write returns, and end in finally: endTransaction
        // commits if marked and otherwise rolls back.
        this.database.beginTransaction();

        int count;
        try {
            // handle returns the number of rows changed, which is 0 when no row has this remindId.
            // Adding 0 leaves it unchanged.
            count = this.updateAdapter.handle(info) + 0;
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return count;
    }

    @Override
    public long insertInfo(RemindInfo info) {
        this.database.beginTransaction();

        long id;
        try {
            // Returns the row id of the inserted row. With REPLACE, that is the id of the new row
            // that replaced the old one.
            id = this.insertAdapter.insertAndReturnId(info);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return id;
    }

    @Override
    public int deleteRemind(long remindId, String puid) {
        // acquire hands out the shared compiled statement, and the release in finally returns it
        // for reuse. Every acquire needs that release, even when the delete throws.
        SupportSQLiteStatement statement = this.deleteStatement.acquire();
        this.database.beginTransaction();

        int count;
        try {
            statement.bindLong(1, remindId);
            if (puid == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, puid);
            }

            // Returns the number of rows deleted, so 0 means nothing matched the id and puid
            // together.
            count = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(statement);
        }

        return count;
    }

    @Override
    public RemindInfo findInfoByIdAndPuid(long remindId, String puid) {
        // Takes a pooled query sized for two arguments; release in finally returns it to the pool.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from punch_remind where remindId = ? and puid = ?", 2);
        query.bindLong(1, remindId);
        // In SQL, puid = NULL is never true, so a null puid always yields null here.
        if (puid == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, puid);
        }

        Cursor cursor = this.database.query(query);

        RemindInfo info;
        try {
            // Every expected column is looked up before any row is read, so a missing column
            // throws at once.
            int remindIdIndex = cursor.getColumnIndexOrThrow("remindId");
            int puidIndex = cursor.getColumnIndexOrThrow("puid");
            int looperTypeIndex = cursor.getColumnIndexOrThrow("looperType");
            int remindTimeIndex = cursor.getColumnIndexOrThrow("remindTime");
            int happenTimeIndex = cursor.getColumnIndexOrThrow("happenTime");
            int operationIndex = cursor.getColumnIndexOrThrow("operation");
            int remindTypeIndex = cursor.getColumnIndexOrThrow("remindType");
            int titleIndex = cursor.getColumnIndexOrThrow("title");
            int contentIndex = cursor.getColumnIndexOrThrow("content");
            int readIndex = cursor.getColumnIndexOrThrow("read");
            int priorityIndex = cursor.getColumnIndexOrThrow("priority");
            int repeatIndex = cursor.getColumnIndexOrThrow("repeat");
            int openIndex = cursor.getColumnIndexOrThrow("open");
            // Only the first matching row is read. With no match the method returns null.
            if (cursor.moveToFirst()) {
                info = new RemindInfo();
                info.setRemindId(cursor.getLong(remindIdIndex));
                info.setPuid(cursor.getString(puidIndex));
                info.setLooperType(cursor.getInt(looperTypeIndex));
                info.setRemindTime(cursor.getLong(remindTimeIndex));
                info.setHappenTime(cursor.getLong(happenTimeIndex));
                info.setOperation(cursor.getInt(operationIndex));
                info.setRemindType(cursor.getInt(remindTypeIndex));
                // Text columns that hold NULL come back as null from getString and are set as
                // such.
                info.setTitle(cursor.getString(titleIndex));
                info.setContent(cursor.getString(contentIndex));
                info.setRead(cursor.getInt(readIndex));
                info.setPriority(cursor.getInt(priorityIndex));
                info.setRepeat(cursor.getString(repeatIndex));
                info.setOpen(cursor.getInt(openIndex));
            } else {
                info = null;
            }
        } finally {
            // The cursor is closed and the query released on every path, including exceptions.
            cursor.close();
            query.release();
        }

        return info;
    }

    @Override
    public List<RemindInfo> findInfosByPuid(String puid) {
        // A pooled query with one argument. As in findInfoByIdAndPuid, a null puid matches no
        // rows.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from punch_remind where puid = ?", 1);
        if (puid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, puid);
        }

        Cursor cursor = this.database.query(query);

        List<RemindInfo> result;
        try {
            int remindIdIndex = cursor.getColumnIndexOrThrow("remindId");
            int puidIndex = cursor.getColumnIndexOrThrow("puid");
            int looperTypeIndex = cursor.getColumnIndexOrThrow("looperType");
            int remindTimeIndex = cursor.getColumnIndexOrThrow("remindTime");
            int happenTimeIndex = cursor.getColumnIndexOrThrow("happenTime");
            int operationIndex = cursor.getColumnIndexOrThrow("operation");
            int remindTypeIndex = cursor.getColumnIndexOrThrow("remindType");
            int titleIndex = cursor.getColumnIndexOrThrow("title");
            int contentIndex = cursor.getColumnIndexOrThrow("content");
            int readIndex = cursor.getColumnIndexOrThrow("read");
            int priorityIndex = cursor.getColumnIndexOrThrow("priority");
            int repeatIndex = cursor.getColumnIndexOrThrow("repeat");
            int openIndex = cursor.getColumnIndexOrThrow("open");
            // The list is sized from getCount. No match gives an empty list, never null.
            ArrayList<RemindInfo> infos = new ArrayList<>(cursor.getCount());

            // A fresh cursor sits before the first row, so moveToNext visits each row exactly
            // once.
            while(cursor.moveToNext()) {
                RemindInfo info = new RemindInfo();
                info.setRemindId(cursor.getLong(remindIdIndex));
                info.setPuid(cursor.getString(puidIndex));
                info.setLooperType(cursor.getInt(looperTypeIndex));
                info.setRemindTime(cursor.getLong(remindTimeIndex));
                info.setHappenTime(cursor.getLong(happenTimeIndex));
                info.setOperation(cursor.getInt(operationIndex));
                info.setRemindType(cursor.getInt(remindTypeIndex));
                info.setTitle(cursor.getString(titleIndex));
                info.setContent(cursor.getString(contentIndex));
                info.setRead(cursor.getInt(readIndex));
                info.setPriority(cursor.getInt(priorityIndex));
                info.setRepeat(cursor.getString(repeatIndex));
                info.setOpen(cursor.getInt(openIndex));
                infos.add(info);
            }

            result = infos;
        } finally {
            cursor.close();
            query.release();
        }

        return result;
    }
}
