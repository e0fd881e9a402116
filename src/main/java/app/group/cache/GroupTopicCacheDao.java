/*
 * Keeps a SQLite cache of group topic-list pages, one row per puids, group id, page and optional
 * folder, with the page text in the cache-content column. Rows are written through toContentValues
 * and read back through cursorMapper, both covering the same six columns. The save methods lead to
 * saveCache, which uses existsCache and findCache or findCacheWithFolder to choose between
 * updating, leaving the row as it is, or inserting; saveCacheEntry instead deletes the page and
 * inserts it again. Lookups keyed by group type build their WHERE clause at call time, while the
 * others use fixed selection builders whose placeholder order the argument arrays must follow.
 */
package app.group.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.TopicDbHolder;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:群组topic列表数据缓存
 */

@NBSInstrumented
public class GroupTopicCacheDao extends TopicDbHolder {
    public Context context;
    /**
     * Shared instance created lazily by getInstance; the constructor is public, so other instances
     * can still be made directly.
     */
    public static GroupTopicCacheDao instance;

    public GroupTopicCacheDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; the application
     * context is stored, so the cached singleton does not hold on to the caller's context.
     */
    public static synchronized GroupTopicCacheDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupTopicCacheDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the six columns back by column name; every value, group type and page included, is
     * returned as a string.
     */
    public static final RowMapper<GroupInTopicCache> cursorMapper = new AbstractRowMapper<GroupInTopicCache>() {
        @Override
        public GroupInTopicCache mapRow(Cursor cursor) throws SQLiteException {
            GroupInTopicCache topic = new GroupInTopicCache();
            topic.setGroupType(getString(cursor, TopicListInfoTable.COLUMN_GROUP_TYPE));
            topic.setGroupId(getString(cursor, TopicListInfoTable.COLUMN_GROUP_ID));
            topic.setPage(getString(cursor, TopicListInfoTable.COLUMN_PAGE));
            topic.setPuids(getString(cursor, TopicListInfoTable.COLUMN_PUIDS));
            topic.setCacheContent(getString(cursor, TopicListInfoTable.COLUMN_CACHE_CONTENT));
            topic.setFolder_uuid(getString(cursor, TopicListInfoTable.COLUMN_FOLDER_UUID));
            return topic;
        }
    };

    /**
     * Puts all six columns, including null values, so an update built from this overwrites every
     * column of the matched rows, folder included.
     */
    private ContentValues toContentValues(GroupInTopicCache info) {
        ContentValues cv = new ContentValues();
        cv.put(TopicListInfoTable.COLUMN_GROUP_TYPE, info.getGroupType());
        cv.put(TopicListInfoTable.COLUMN_GROUP_ID, info.getGroupId());
        cv.put(TopicListInfoTable.COLUMN_PAGE, info.getPage());
        cv.put(TopicListInfoTable.COLUMN_PUIDS, info.getPuids());
        cv.put(TopicListInfoTable.COLUMN_CACHE_CONTENT, info.getCacheContent());
        cv.put(TopicListInfoTable.COLUMN_FOLDER_UUID, info.getFolder_uuid());
        return cv;
    }

    /**
     * Every fixed selection starts with this clause, so the first selection argument is always
     * puids.
     */
    private String puidsSelection() {
        return TopicListInfoTable.COLUMN_PUIDS + " = ? ";
    }

    /**
     * Yields "puids = ?  AND group_id = ?  AND page = ? " with the real column names, taking
     * arguments in the order puids, groupId, page; group type is not part of it.
     */
    private String selectionByGroupPage() {
        return puidsSelection() + " " +
                "AND" + " " + TopicListInfoTable.COLUMN_GROUP_ID + " = ? " +
                " " + "AND" + " " + TopicListInfoTable.COLUMN_PAGE + " = ? ";
    }

    /**
     * The content test is "!=", so this matches rows with the same keys whose stored content
     * differs from the argument, and leaves out rows already holding that content.
     */
    private String selectionByGroupPageContent() {
        return puidsSelection() + " " +
                "AND" + " " + TopicListInfoTable.COLUMN_GROUP_ID + " = ? " +
                " " + "AND" + " " + TopicListInfoTable.COLUMN_PAGE + " = ? " +
                " " + "AND" + " " + TopicListInfoTable.COLUMN_CACHE_CONTENT + " != ? ";
    }

    /**
     * Adds an exact folder match to the group/page keys; a null folder argument would match no
     * row.
     */
    private String selectionByGroupPageFolder() {
        return puidsSelection() + " " +
                "AND" + " " + TopicListInfoTable.COLUMN_GROUP_ID + " = ? " +
                " " + "AND" + " " + TopicListInfoTable.COLUMN_PAGE + " = ? " +
                " " + "AND" + " " + TopicListInfoTable.COLUMN_FOLDER_UUID + " = ? ";
    }

    /**
     * Folder must match exactly while content must differ, giving five arguments: puids, groupId,
     * page, folder, content.
     */
    private String selectionWithFolderAndContent() {
        return puidsSelection() + " " +
                "AND" + " " + TopicListInfoTable.COLUMN_GROUP_ID + " = ? " +
                " " + "AND" + " " + TopicListInfoTable.COLUMN_PAGE + " = ? " +
                " " + "AND" + " " + TopicListInfoTable.COLUMN_FOLDER_UUID + " = ? " +
                " " + "AND" + " " + TopicListInfoTable.COLUMN_CACHE_CONTENT + " != ? ";

    }

    /**
     * Builds the WHERE clause from whichever keys are present and returns the content of the first
     * matching row, or null when nothing matches. For groupType 1, empty groupId, puids "u" and
     * page 2 the clause is "type=?  and puids=?  and page=?" with arguments ["1", "u", "2"].
     */
    public String queryCacheContent(int groupType, String groupId, String puids, int page) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cs;
        StringBuilder sb = new StringBuilder();
        List<String> items = new ArrayList<>();
        sb.append(TopicListInfoTable.COLUMN_GROUP_TYPE).append("=? ");
        items.add(groupType + "");
        // An empty or null groupId drops the group filter, so rows of any group in that type and
        // page can match; puids is handled the same way below.
        if (!TextUtils.isEmpty(groupId)) {
            sb.append(" and ").append(TopicListInfoTable.COLUMN_GROUP_ID).append("=? ");
            items.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            sb.append(" and ").append(TopicListInfoTable.COLUMN_PUIDS).append("=? ");
            items.add(puids);
        }
        sb.append(" and ").append(TopicListInfoTable.COLUMN_PAGE).append("=?");
        items.add(page + "");
        String whereClause = sb.toString();
        String[] whereArgs = new String[items.size()];
        items.toArray(whereArgs);

        // The instrumented query runs whenever db is a non-null SQLiteDatabase; the plain call is
        // only the other branch.
        if (!(db instanceof SQLiteDatabase)) {
            cs = db.query(TopicListInfoTable.TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        } else {
            cs = NBSSQLiteInstrumentation.query(db, TopicListInfoTable.TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        }

        // Only the first mapped row is used; if several rows match, which one comes first follows
        // the query's unspecified order.
        List<GroupInTopicCache> infos = query(cs, cursorMapper);
        if (!infos.isEmpty())
            return infos.get(0).getCacheContent();
        return null;
    }

    /**
     * Overwrites every row matching puids, group id and page with the bean's six values, and
     * returns true if at least one row changed.
     */
    public boolean updateCache(GroupInTopicCache topic) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues cv = toContentValues(topic);
        // Without a group id nothing is written and false is returned, even if matching rows
        // exist.
        if (!StringUtils3.isEmpty(topic.getGroupId())) {
            String selection = selectionByGroupPage();
            String[] selectionArgs = new String[]{topic.getPuids(),
                    topic.getGroupId(), topic.getPage()};
            int count;
            if (!(db instanceof SQLiteDatabase)) {
                count = db.update(TopicListInfoTable.TABLE_NAME, cv, selection,
                        selectionArgs);
            } else {
                count = NBSSQLiteInstrumentation.update(db, TopicListInfoTable.TABLE_NAME, cv, selection,
                        selectionArgs);

            }
            return count > 0 ? true : false;
        }
        return false;
    }

    /**
     * Updates only rows whose stored content differs from the bean's, so calling it again with the
     * same bean changes no rows and returns false.
     */
    public boolean updateByContent(GroupInTopicCache topic) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues cv = toContentValues(topic);
        if (!StringUtils3.isEmpty(topic.getGroupId())) {
            // Without a folder the folder column is left out of the selection, so rows under any
            // folder with these keys can be overwritten, and their folder is set to the bean's
            // value.
            boolean noFolder = TextUtils.isEmpty(topic.getFolder_uuid());
            String selection = noFolder ? selectionByGroupPageContent() : selectionWithFolderAndContent();
            String[] selectionArgs = noFolder ? new String[]{topic.getPuids(),
                    topic.getGroupId(), topic.getPage(), topic.getCacheContent()}
                    : new String[]{topic.getPuids(), topic.getGroupId(), topic.getPage(),
                    topic.getFolder_uuid(), topic.getCacheContent()};
            int count;
            if (!(db instanceof SQLiteDatabase)) {
                count = db.update(TopicListInfoTable.TABLE_NAME, cv, selection,
                        selectionArgs);
            } else {
                count = NBSSQLiteInstrumentation.update(db, TopicListInfoTable.TABLE_NAME, cv, selection,
                        selectionArgs);

            }
            return count > 0 ? true : false;
        }
        return false;
    }

    /**
     * Removes every page for the given keys; with empty groupId and puids it clears every row of
     * that group type.
     */
    public void deleteCache(int groupType, String groupId, String puids) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        List<String> items = new ArrayList<>();
        sb.append(TopicListInfoTable.COLUMN_GROUP_TYPE).append("=?");
        items.add(groupType + "");
        if (!TextUtils.isEmpty(groupId)) {
            sb.append(" and ").append(TopicListInfoTable.COLUMN_GROUP_ID).append("=?");
            items.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            sb.append(" and ").append(TopicListInfoTable.COLUMN_PUIDS).append("=?");
            items.add(puids);
        }
        String whereClause = sb.toString();
        String[] whereArgs = new String[items.size()];
        items.toArray(whereArgs);


        if (!(db instanceof SQLiteDatabase)) {
            db.delete(TopicListInfoTable.TABLE_NAME,
                    whereClause, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, TopicListInfoTable.TABLE_NAME,
                    whereClause, whereArgs);
        }
    }

    /**
     * Same as deleteCache but limited to one page number; saveCacheEntry relies on it to clear the
     * page before reinserting.
     */
    public void deleteByPage(int groupType, String groupId, String puids, int page) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        List<String> items = new ArrayList<>();
        sb.append(TopicListInfoTable.COLUMN_GROUP_TYPE).append("=?");
        items.add(groupType + "");
        if (!TextUtils.isEmpty(groupId)) {
            sb.append(" and ").append(TopicListInfoTable.COLUMN_GROUP_ID).append("=?");
            items.add(groupId);
        }
        if (!TextUtils.isEmpty(puids)) {
            sb.append(" and ").append(TopicListInfoTable.COLUMN_PUIDS).append("=?");
            items.add(puids);
        }
        sb.append(" and ").append(TopicListInfoTable.COLUMN_PAGE).append("=?");
        items.add(page + "");
        String whereClause = sb.toString();
        String[] whereArgs = new String[items.size()];
        items.toArray(whereArgs);


        if (!(db instanceof SQLiteDatabase)) {
            db.delete(TopicListInfoTable.TABLE_NAME,
                    whereClause, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, TopicListInfoTable.TABLE_NAME,
                    whereClause, whereArgs);
        }
    }

    /**
     * Deletes every row and always returns true, whatever the delete did; synchronized on the
     * singleton.
     */
    public synchronized boolean clearAll() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(TopicListInfoTable.TABLE_NAME, null, null);
        } else {
            NBSSQLiteInstrumentation.delete(db, TopicListInfoTable.TABLE_NAME, null, null);
        }
        return true;
    }

    /**
     * Three outcomes: a row with these keys but different content is updated to the new content; a
     * row with these keys and matching content already exists, so nothing is written and true is
     * returned; otherwise a new row is inserted. With an empty group id the first two checks find
     * nothing, so it always inserts.
     */
    public boolean saveCache(GroupInTopicCache topic) {
        if (existsCache(topic.getPuids(), topic.getGroupId(), topic.getPage(), topic.getFolder_uuid(), topic.getCacheContent())) {
            return updateByContent(topic);
        } else if ((TextUtils.isEmpty(topic.getFolder_uuid())
                ? findCache(topic.getPuids(), topic.getGroupId(), topic.getPage())
                : findCacheWithFolder(topic.getPuids(), topic.getGroupId(), topic.getPage(), topic.getFolder_uuid())) != null) {
            return true;
        } else {
            return insertCache(topic);
        }
    }

    /**
     * Delete-then-insert keeps one row per page for these keys; the folder is never set here, and
     * a failed insert is not reported because the result is dropped.
     */
    public void saveCacheEntry(int groupType, String groupId, int page, String puids, String cacheContent) {
        deleteByPage(groupType, groupId, puids, page);
        GroupInTopicCache info = new GroupInTopicCache();
        info.setGroupType(groupType + "");
        info.setGroupId(groupId);
        info.setPage(page + "");
        info.setPuids(puids);
        info.setCacheContent(cacheContent);
        insertCache(info);
    }

    /**
     * The existing string groupType is concatenated with "" again, so a null groupType is stored
     * as the text "null".
     */
    public void saveCacheWithoutFolder(String groupType, String groupId, int page, String puids, String cacheContent) {
        GroupInTopicCache info = new GroupInTopicCache();
        info.setGroupType(groupType + "");
        info.setGroupId(groupId);
        info.setPage(page + "");
        info.setPuids(puids);
        info.setCacheContent(cacheContent);
        saveCache(info);
    }

    /**
     * Same as saveCacheWithoutFolder but sets the folder, so saveCache uses the folder-aware
     * selections.
     */
    public void saveCacheWithFolder(String groupType, String groupId, int page, String puids, String cacheContent, String folder) {
        GroupInTopicCache info = new GroupInTopicCache();
        info.setGroupType(groupType + "");
        info.setGroupId(groupId);
        info.setPage(page + "");
        info.setPuids(puids);
        info.setCacheContent(cacheContent);
        info.setFolder_uuid(folder);
        saveCache(info);
    }


    /**
     * SQLiteDatabase.insert returns the new row ID, or -1 on failure, so any positive value counts
     * as success.
     */
    public boolean insertCache(GroupInTopicCache topic) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues cv = toContentValues(topic);

        long ret = 0;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.insert(TopicListInfoTable.TABLE_NAME, null, cv);
        } else {
            ret = NBSSQLiteInstrumentation.insert(db, TopicListInfoTable.TABLE_NAME, null, cv);
        }
        return ret > 0;
    }

    /**
     * Returns all cached rows for one puids across every group, page and folder, mapped through
     * cursorMapper.
     */
    public List<GroupInTopicCache> queryByPuids(String puids) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cs;

        String selection = puidsSelection();
        String[] selectionArgs = new String[]{puids};
        if (!(db instanceof SQLiteDatabase)) {
            cs = db.query(TopicListInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        } else {
            cs = NBSSQLiteInstrumentation.query(db, TopicListInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        }
        return query(cs, cursorMapper);
    }

    /**
     * Matches on puids, group id and page only, so it can return a row of another group type or
     * folder; an empty group id returns null without querying.
     */
    public GroupInTopicCache findCache(String puids, String groupId, String page) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cs;

        if (!StringUtils3.isEmpty(groupId)) {
            String selection = selectionByGroupPage();
            String[] selectionArgs = new String[]{puids, groupId, page};

            if (!(db instanceof SQLiteDatabase)) {
                cs = db.query(TopicListInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            } else {
                cs = NBSSQLiteInstrumentation.query(db, TopicListInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            }
            return get(cs, cursorMapper);
        }
        return null;
    }


    /**
     * Like findCache but also requires an exact folder match; saveCache uses it only when the bean
     * has a folder.
     */
    public GroupInTopicCache findCacheWithFolder(String puids, String groupId, String page, String folder) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cs;

        if (!StringUtils3.isEmpty(groupId)) {
            String selection = selectionByGroupPageFolder();
            String[] selectionArgs = new String[]{puids, groupId, page, folder};

            if (!(db instanceof SQLiteDatabase)) {
                cs = db.query(TopicListInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            } else {
                cs = NBSSQLiteInstrumentation.query(db, TopicListInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            }
            return get(cs, cursorMapper);
        }
        return null;
    }

    /**
     * Despite the name, true means a row with these keys exists whose content differs from the
     * given content, because both selections test content with "!=".
     */
    public boolean existsCache(String puids, String groupId, String page, String folder, String content) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cs;

        if (!StringUtils3.isEmpty(groupId)) {
            String selection;
            String[] selectionArgs;
            // The arguments must follow the placeholder order of the chosen selection: folder
            // comes before content in the five-argument form.
            if (!TextUtils.isEmpty(folder)) {
                selection = selectionWithFolderAndContent();
                selectionArgs = new String[]{puids, groupId, page, folder, content};
                if (!(db instanceof SQLiteDatabase)) {
                    cs = db.query(TopicListInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
                } else {
                    cs = NBSSQLiteInstrumentation.query(db, TopicListInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
                }
            } else {
                selection = selectionByGroupPageContent();
                selectionArgs = new String[]{puids, groupId, page, content};
                if (!(db instanceof SQLiteDatabase)) {
                    cs = db.query(TopicListInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
                } else {
                    cs = NBSSQLiteInstrumentation.query(db, TopicListInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
                }
            }
            return exist(cs);

        }
        return false;
    }

}
