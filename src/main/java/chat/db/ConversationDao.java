/*
 * Persists chat conversation entries for the signed-in account in a SQLite table named after
 * ConversationItem, using the database manager inherited from ConversationDbHolder.
 * toContentValues turns items into rows and stamps the current account's uid, and
 * conversationMapper reads rows back. Most lookups, updates and deletes are keyed by id, type and
 * that uid through keyCondition. Write methods synchronize on the instance, so writes through the
 * singleton run one at a time, while reads take no lock. saveConversation and saveAll check
 * whether the keyed row exists and then either update it or insert a new one.
 */
package chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.ConversationDbHolder;

import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class ConversationDao extends ConversationDbHolder {
    /**
     * Lazily created by getInstance and shared by every caller of it.
     */
    public static ConversationDao instance;

    public ConversationDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances. The
     * application context is stored instead of the passed one, so the singleton does not keep an
     * Activity or other short-lived context alive.
     */
    public static synchronized ConversationDao getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Upsert by key: hasConversation looks for a row with this id and type under the current uid.
     * If one is found, updateConversation overwrites the whole row; otherwise insert adds it. A
     * null or empty id makes hasConversation return false, so such an item always goes to insert.
     */
    public boolean saveConversation(ConversationItem conv) {
        boolean saved;
        if (hasConversation(conv.getId(), conv.getType())) {
            saved = updateConversation(conv);
        } else {
            saved = insert(conv);
        }
        return saved;
    }

    public List<ConversationItem> getConversations() {
        List<ConversationItem> conversations;
        // Only rows whose uid equals the current account's uid are returned, so conversations
        // saved under another account stay hidden. The inherited query builds the list from the
        // cursor with conversationMapper.
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String table = getTableName();
        String whereClause = "uid = ?";
        String[] whereArgs = new String[] {uid};
        // Every database call in this class uses this pattern: the instanceof check routes the
        // call through NBSSQLiteInstrumentation, which wraps the same SQLiteDatabase operation,
        // and the plain call is the other branch.
        Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, table, null, whereClause, whereArgs, null, null, null) : db.query(table, null, whereClause, whereArgs, null, null, null);
        conversations = query(cursor, conversationMapper);
        return conversations;
    }

    /**
     * Removes the row keyed by id, type and current uid. It returns true only if at least one row
     * was deleted, so deleting a missing conversation returns false.
     */
    public boolean deleteConversation(String cid, int type) {
        boolean deleted;
        synchronized (this) {
            int row;
            SQLiteDatabase db = dbManager.getWritableDatabase();
            String tableName = getTableName();
            String whereClause = keyCondition();
            // The int type becomes a string because selection arguments are bound as strings; for
            // example, type 2 becomes "2".
            String[] whereArgs = new String[] {cid, type + ""};
            if (db instanceof SQLiteDatabase) {
                row = NBSSQLiteInstrumentation.delete(db, tableName, whereClause, whereArgs);
            } else {
                row = db.delete(tableName, whereClause, whereArgs);
            }
            deleted = row > 0;
        }
        return deleted;
    }

    /**
     * Deletes current-account conversations that sit in no folder: folderId is "0" or NULL, and
     * status is 1. The explicit NULL test is needed because folderId = '0' is never true for a
     * NULL column in SQL.
     */
    public boolean deleteNormalConversations() {
        boolean deleted;
        synchronized (this) {
            int row;
            SQLiteDatabase db = dbManager.getWritableDatabase();
            String tableName = getTableName();
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            String whereClause = "(folderId = ? or folderId is null) and status = 1 and uid = ?";
            String[] whereArgs = new String[] {"0", uid};
            if (db instanceof SQLiteDatabase) {
                row = NBSSQLiteInstrumentation.delete(db, tableName, whereClause, whereArgs);
            } else {
                row = db.delete(tableName, whereClause, whereArgs);
            }
            deleted = row > 0;
        }
        return deleted;
    }

    public boolean deleteByFolder(String folderId) {
        boolean deleted;
        synchronized (this) {
            int row;
            SQLiteDatabase db = dbManager.getWritableDatabase();
            String tableName = getTableName();
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            String whereClause = "folderId = ? and uid = ?";
            String[] whereArgs = new String[] {folderId, uid};
            if (db instanceof SQLiteDatabase) {
                row = NBSSQLiteInstrumentation.delete(db, tableName, whereClause, whereArgs);
            } else {
                row = db.delete(tableName, whereClause, whereArgs);
            }
            deleted = row > 0;
        }
        return deleted;
    }

    /**
     * Has no uid filter, so it removes rows of every account except those in the two named system
     * folders. It returns true even when nothing was deleted. Rows with a NULL folderId are also
     * kept, because a != comparison with NULL yields NULL rather than true.
     */
    public boolean deleteExceptSystemFolders() {
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            String tableName = getTableName();
            String whereClause = "folderId!=? and folderId!=?";
            String[] whereArgs = new String[] {"ROOT_SYSTEM_MSG", "SYSTEM_MSG_FOLDER"};
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.delete(db, tableName, whereClause, whereArgs);
            } else {
                db.delete(tableName, whereClause, whereArgs);
            }
            return true;
        }
    }

    /**
     * Returns the item keyed by id, type and current uid, built by the inherited get with
     * conversationMapper. saveAll uses it to choose between insert and update.
     */
    public ConversationItem getConversation(String cid, int type) {
        ConversationItem conversationItem;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String tabName = getTableName();
        String whereClause = keyCondition();
        String[] whereArgs = new String[]{cid, type + ""};
        Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, tabName, null, whereClause, whereArgs, null, null, null) : db.query(tabName, null, whereClause, whereArgs, null, null, null);
        conversationItem = get(cursor, conversationMapper);
        return conversationItem;
    }

    /**
     * Counterpart of deleteNormalConversations: deletes current-account rows with status 1 whose
     * folderId is neither NULL nor "0". For example, a row with folderId "7" and status 1 is
     * removed here, while one with folderId "0" is left for deleteNormalConversations.
     */
    public boolean deleteFolderConversations() {
        boolean deleted;
        synchronized (this) {
            int row;
            SQLiteDatabase db = dbManager.getWritableDatabase();
            String tableName = getTableName();
            String uid = AccountManager.getInstance().getCurrentAccount().getUid();
            String whereClause = "folderId != ? and folderId is not null and status =1 and uid = ?";
            String[] whereArgs = new String[]{"0", uid};
            if (db instanceof SQLiteDatabase) {
                row = NBSSQLiteInstrumentation.delete(db, tableName, whereClause, whereArgs);
            } else {
                row = db.delete(tableName, whereClause, whereArgs);
            }
            deleted = row > 0;
        }
        return deleted;
    }

    /**
     * Overwrites every mapped column of the keyed row, including uid, which toContentValues takes
     * from the current account. It returns false when no row matches and never inserts one.
     */
    public boolean updateConversation(ConversationItem conv) {
        synchronized (this) {
            boolean updated;
            int row;
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ContentValues data = toContentValues(conv);
            String tableName = getTableName();
            String whereClause = keyCondition();
            String[] whereArgs = new String[] { conv.getId(), conv.getType() + "" };
            if (db instanceof SQLiteDatabase) {
                row = NBSSQLiteInstrumentation.update(db, tableName, data, whereClause, whereArgs);
            } else {
                row = db.update(tableName, data, whereClause, whereArgs);
            }
            updated = row > 0;
            return updated;
        }
    }

    /**
     * A null or empty id returns false without opening the database; otherwise the inherited exist
     * decides from the query cursor.
     */
    public boolean hasConversation(String cid, int type) {
        if (TextUtils.isEmpty(cid)) {
            return false;
        }
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String tabName = getTableName();
        String whereClause = keyCondition();
        String[] whereArgs = new String[] { cid, type + "" };
        Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, tabName, null, whereClause, whereArgs, null, null, null) : db.query(tabName, null, whereClause, whereArgs, null, null, null);
        return exist(cursor);
    }

    // Inserts or updates every item in one transaction; stops and rolls back at the first failure.
    public boolean saveAll(List<ConversationItem> conversations) {
        boolean result = true;
        synchronized (this) {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            db.beginTransaction();
            try {
            for (ConversationItem conv : conversations) {
                ContentValues values = toContentValues(conv);
                // Existence is checked through getConversation, so the key here also includes the
                // current account's uid.
                ConversationItem item = getConversation(conv.getId(), conv.getType());
                if (item == null) {
                    long row;
                    String tableName = getTableName();
                    String nullColumnHack = null;
                    if (db instanceof SQLiteDatabase) {
                        row = NBSSQLiteInstrumentation.insert(db, tableName, nullColumnHack, values);
                    } else {
                        row = db.insert(tableName, nullColumnHack, values);
                    }
                    // SQLiteDatabase.insert returns -1 on failure, so only a positive row id
                    // counts as success. Any other value falls through and marks the batch failed.
                    if (row > 0) {
                        continue;
                    }
                } else {
                    int row2;
                    String tableName2 = getTableName();
                    String whereClause = keyCondition();
                    String[] whereArgs = new String[] { conv.getId(), conv.getType() + "" };;
                    if (db instanceof SQLiteDatabase) {
                        row2 = NBSSQLiteInstrumentation.update(db, tableName2, values, whereClause, whereArgs);
                    } else {
                        row2 = db.update(tableName2, values, whereClause, whereArgs);
                    }
                    // update returns the count of changed rows. Zero means no row matched the key,
                    // which also fails the batch.
                    if (row2 > 0) {
                        continue;
                    }
                }
                // Reached only when this item's insert or update did not succeed. The break skips
                // setTransactionSuccessful, so endTransaction rolls back every write made so far.
                result = false;
                break;
            }
            // An empty list leaves result true, so an empty transaction is committed and true is
            // returned.
            if (result) {
                db.setTransactionSuccessful();
            }
            } finally {
            // This call also runs when an exception is thrown inside the loop, so the transaction
            // is always closed.
            db.endTransaction();
            }
        }
        return result;
    }

    /**
     * The uid column comes from the account signed in at save time, not from the item, so an item
     * saved after an account switch is filed under the new account. conversationMapper does not
     * read uid back.
     */
    private ContentValues toContentValues(ConversationItem conv) {
        ContentValues values = new ContentValues();
        values.put("id", conv.getId());
        values.put("type", conv.getType());
        values.put("update_time", conv.getUpdateTime());
        values.put("insert_time", conv.getInsertTime());
        values.put("folderId", conv.getFolderId());
        values.put("status", conv.getStatus());
        values.put("isDelConversation",conv.getIsDelConversation());
        values.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        return values;
    }

    /**
     * Plain insert with no existence check. It returns true only for a positive row id, since
     * insert yields -1 on failure.
     */
    public boolean insert(ConversationItem conv) {
        boolean inserted;
        synchronized (this) {
            long row;
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ContentValues values = toContentValues(conv);
            String nullColumnHack = null;
            String tableName = getTableName();
            if (db instanceof SQLiteDatabase) {
                row = NBSSQLiteInstrumentation.insert(db, tableName, nullColumnHack, values);
            } else {
                row = db.insert(tableName, nullColumnHack, values);
            }
            inserted = row > 0;
        }
        return inserted;
    }

    // Selects a conversation by id and type, limited to the current account.
    private String keyCondition() {
        return "id = ? and type = ? and uid = " + AccountManager.getInstance().getCurrentAccount().getUid();
    }

    /**
     * The table name is the simple class name, "ConversationItem", so renaming that class changes
     * the table that every query in this class targets.
     */
    private String getTableName() {
        return ConversationItem.class.getSimpleName();
    }

    /**
     * Changes only the status column of the keyed row and leaves the other stored columns as they
     * are. deleteNormalConversations and deleteFolderConversations select rows by status 1.
     */
    public boolean updateStatus(String cid, int type, int status) {
        synchronized (this) {
            boolean updated;
            int row;
            SQLiteDatabase db = dbManager.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status", status);
            String tableName = getTableName();
            String whereClause = keyCondition();
            String[] whereArgs = new String[] { cid, type + "" };
            if (db instanceof SQLiteDatabase) {
                row = NBSSQLiteInstrumentation.update(db, tableName, values, whereClause, whereArgs);
            } else {
                row = db.update(tableName, values, whereClause, whereArgs);
            }
            updated = row > 0;
            return updated;
        }
    }

    /**
     * Turns one cursor row into a ConversationItem by column name, using the typed getters of
     * AbstractRowMapper. The uid column is not mapped.
     */
    public static final RowMapper<ConversationItem> conversationMapper = new AbstractRowMapper<ConversationItem>() {

        @Override
        public ConversationItem mapRow(Cursor cursor) throws SQLiteException {
            ConversationItem ci = new ConversationItem();
            ci.setId(getString(cursor, "id"));
            ci.setType(getInt(cursor, "type"));
            ci.setUpdateTime(getLong(cursor, "update_time"));
            ci.setInsertTime(getLong(cursor, "insert_time"));
            ci.setFolderId(getString(cursor, "folderId"));
            ci.setStatus(getInt(cursor, "status"));
            ci.setIsDelConversation(getInt(cursor,"isDelConversation"));
            return ci;
        }
    };
}
