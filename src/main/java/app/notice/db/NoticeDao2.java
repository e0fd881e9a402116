/*
 * Stores and reads NoticeInfo rows in the SQLite table list_noticeinfo for the account signed in
 * at call time, through a shared NoticeDao2 obtained from getInstance. Every query and write on
 * that table filters on the puid read from AccountManager when the call runs, and toContentValues
 * writes that same puid, so switching accounts changes which rows each method sees. Writes go
 * through toContentValues and reads come back through noticeMapper, so the two must name the same
 * columns. Most list methods page the same way: pinned rows (top 1) first, then 20 unpinned rows
 * by descending id, continued below the smallest id already shown. Keyword search builds a ranked
 * temporary table notice_search on its first page and reads later pages from it.
 */
package app.notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.cache.store.Logger2;
import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.MainDbHolder;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Each database call chooses between the plain SQLiteDatabase method and the
 * NBSSQLiteInstrumentation wrapper with an instanceof test. Because db is declared as
 * SQLiteDatabase, that test is true for any non-null handle, so the wrapper is the path taken in
 * practice. When a statement changes, both branches have to change the same way.
 */
@NBSInstrumented
public class NoticeDao2 extends MainDbHolder {

    /**
     * Filled once by getInstance and returned on every later call. The synchronized blocks in
     * saveNotice, updateNotice, insertNotice and moveToFolder lock on the object itself, so they
     * only serialize callers that share this one instance.
     */
    public static NoticeDao2 instance;

    /**
     * Hands the context to the holder superclass. Callers normally go through getInstance, so that
     * the synchronized blocks all see one shared object.
     */
    public NoticeDao2(Context context) {
        super(context);
    }

    /**
     * Class-level synchronization makes the null check and the creation atomic, so two threads
     * calling this first at the same time still get one instance. The application context is
     * stored rather than the caller's, so the singleton does not keep an Activity alive. Later
     * calls ignore their context argument.
     */
    public static synchronized NoticeDao2 getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDao2(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Upserts on the key (puid, id, sendTag). The existence check and the insert or update that
     * follows run under one lock on this object, so two threads saving the same notice cannot both
     * see it missing and both insert it. updateNotice and insertNotice take the same monitor
     * again, which works because Java monitors are reentrant. A null notice returns false without
     * touching the database; otherwise the result is the success of the insert or the update.
     */
    public boolean saveNotice(NoticeInfo notice) {
        if (notice == null) return false;
        synchronized (this) {
            if (existsNotice(notice)) {
                return updateNotice(notice);
            }
            return insertNotice(notice);
        }
    }

    /**
     * Looks for a row with the same puid, id and sendTag, so one id can be stored twice with
     * different sendTag values, each as its own row. exist(cursor) turns the cursor into the
     * boolean result. The notice must be non-null; saveNotice checks this before calling.
     */
    public boolean existsNotice(NoticeInfo notice) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "puid =? and id =? and sendTag =?";
        String[] args = {AccountManager.getInstance().getAccount().getPuid(), "" + notice.getId(), "" + notice.getSendTag()};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticeinfo", null, sql, args, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, null);
        }
        return exist(cursor);
    }

    /**
     * Removes every row of the current puid, whatever its sendTag or folder, and leaves other
     * accounts' rows in place. The result is true even when nothing was deleted, so it says
     * nothing about whether rows existed.
     */
    public boolean deleteAllNotices() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String sql = "puid =?";
        String[] args = {AccountManager.getInstance().getAccount().getPuid()};
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("list_noticeinfo", sql, args);
        } else {
            NBSSQLiteInstrumentation.delete(db, "list_noticeinfo", sql, args);
        }
        return true;
    }

    /**
     * Saves the elements one at a time through saveNotice, so each element takes and releases the
     * lock on its own. A failure on one element neither stops the rest nor undoes the earlier
     * ones. Returns false only for a null or empty list. A non-empty list gives true even if every
     * save failed, and null elements are skipped because saveNotice returns false for them.
     */
    public boolean saveAllNotices(List<NoticeInfo> notices) {
        if (notices == null || notices.isEmpty()) {
            return false;
        }
        for (NoticeInfo noticeInfo : notices) {
            saveNotice(noticeInfo);
        }
        return true;
    }

    /**
     * Returns the rows where isread and readStatus are both 1, across every folder and sendTag.
     * There is no ORDER BY and no limit, so the whole matching set is loaded in the order SQLite
     * produces.
     */
    public List<NoticeInfo> listReadNotices() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "puid =? and isread =? and readStatus =?";
        String[] args = {AccountManager.getInstance().getAccount().getPuid(), "1", "1"};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticeinfo", null, sql, args, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, null);
        }
        return query(cursor, noticeMapper);
    }

    /**
     * Pages notices with sendTag 0, folderId 0 and sourceType 4000, 4001 or 4002. With an empty id
     * it returns all pinned matches by topTime descending, then the 20 unpinned ones with the
     * highest ids. With a non-empty id it returns only the next 20 unpinned rows whose id is below
     * it. Example: a first page whose last id is 57, followed by a call with "57", yields ids 56
     * downward, at most 20. Later pages filter on top 0, so pinned rows appear only on the first
     * page.
     */
    public List<NoticeInfo> listSpecialNotices(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            // One selection string serves both queries of the first page; only the top argument
            // changes, from "1" here to "0" in notTopArgs.
            String sql = "sendTag =? and folderId =? and sourceType in (4000,4001,4002) and top =? and puid =?";
            String[] args = {"0", "0", "1", puid};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                // The pinned query has no limit, so a first page can hold more than 20 entries.
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
            String[] notTopArgs = {"0", "0", "0", puid};
            if (!(db instanceof SQLiteDatabase)) {
                // The limit string "0,20" is the SQLite offset,count form: skip no rows and take
                // 20.
                cursor = db.query("list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        } else {
            String sql = "sendTag =? and folderId =? and sourceType in (4000,4001,4002) and top =? and puid =? and id <?";
            String[] args = {"0", "0", "0", puid, id};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        }
        return noticeInfoList;
    }

    /**
     * Same paging shape as listSpecialNotices, but for sourceType 0 or 14 with sendTag 0 and
     * folderId 0. An empty or null id starts from the top with pinned rows first. Any other id is
     * bound as the exclusive upper bound on id for the next 20 unpinned rows.
     */
    public List<NoticeInfo> listDefaultNotices(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            String sql = "sendTag =? and folderId =? and sourceType in (0,14) and top =? and puid =?";
            String[] args = {"0", "0", "1", puid};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
            String[] notTopArgs = {"0", "0", "0", puid};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        } else {
            String sql = "sendTag =? and folderId =? and sourceType in (0,14) and top =? and puid =? and id <?";
            String[] args = {"0", "0", "0", puid, id};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        }
        return noticeInfoList;
    }

    /**
     * Pages rows with sendTag 1 and folderId 0, of any sourceType. The first argument here is "1",
     * where the neighbouring listers bind "0". Pinned rows come first on the first page only;
     * after that, unpinned rows come 20 at a time by descending id, continued below the id passed
     * in.
     */
    public List<NoticeInfo> listAllNotices(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            String sql = "sendTag =? and folderId =? and top =? and puid =?";
            String[] args = {"1", "0", "1", puid};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
            String[] notTopArgs = {"1", "0", "0", puid};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        } else {
            String sql = "sendTag =? and folderId =? and top =? and puid =? and id <?";
            String[] args = {"1", "0", "0", puid, id};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        }
        return noticeInfoList;
    }

    /**
     * Pages sendTag 0 rows with folderId 0, of any sourceType, in the same pinned-then-20-unpinned
     * order as the other listers.
     */
    public List<NoticeInfo> listFolderNotices(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            String sql = "sendTag =? and folderId =? and top =? and puid =?";
            String[] args = {"0", "0", "1", puid};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
            String[] notTopArgs = {"0", "0", "0", puid};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        } else {
            String sql = "sendTag =? and folderId =? and top =? and puid =? and id <?";
            String[] args = {"0", "0", "0", puid, id};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        }
        return noticeInfoList;
    }

    /**
     * Has no folderId condition, unlike listFolderNotices, so sendTag 0 rows from every folder are
     * paged together. The argument arrays hold three or four values to match the shorter
     * selection. Adding a condition means adding a value at the same position in each array.
     */
    public List<NoticeInfo> listNoFolderNotices(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            String sql = "sendTag =? and top =? and puid =?";
            String[] args = {"0", "1", puid};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
            String[] notTopArgs = {"0", "0", puid};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        } else {
            String sql = "sendTag =? and top =? and puid =? and id <?";
            String[] args = {"0", "0", puid, id};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        }
        return noticeInfoList;
    }

    /**
     * Pages sendTag 0 rows from every folder whose foldTag is 0, leaving out rows with foldTag 1.
     * updateFoldTag sets foldTag to 1 on every row of a group except the one with the highest id,
     * so after it runs a group contributes only that one row here.
     */
    public List<NoticeInfo> listUnfoldedNotices(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            String sql = "sendTag =? and top =? and puid =? and foldTag =?";
            String[] args = {"0", "1", puid, "0"};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
            String[] notTopArgs = {"0", "0", puid, "0"};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        } else {
            String sql = "sendTag =? and top =? and puid =? and foldTag =? and id <?";
            String[] args = {"0", "0", puid, "0", id};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        }
        return noticeInfoList;
    }

    /**
     * Applies both the folderId 0 filter and the foldTag 0 filter, so it pages sendTag 0 rows
     * outside folders and hides folded group members. The argument order follows the selection:
     * sendTag, folderId, top, puid, foldTag and, on later pages, the id bound.
     */
    public List<NoticeInfo> listFoldTagNotices(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            String sql = "sendTag =? and folderId =? and top =? and puid =? and foldTag =?";
            String[] args = {"0", "0", "1", puid, "0"};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
            String[] notTopArgs = {"0", "0", "0", puid, "0"};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        } else {
            String sql = "sendTag =? and folderId =? and top =? and puid =? and foldTag =? and id <?";
            String[] args = {"0", "0", "0", puid, "0", id};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        }
        return noticeInfoList;
    }

    /**
     * Works like listFoldTagNotices but narrowed to one sourceType, which is bound as its decimal
     * string. For example, sourceType 1000 becomes "1000" in the third slot of every argument
     * array.
     */
    public List<NoticeInfo> listFoldTagBySource(String id, int sourceType) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            String sql = "sendTag =? and folderId =? and sourceType =? and top =? and puid =? and foldTag =?";
            String[] args = {"0", "0", "" + sourceType, "1", puid, "0"};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
            String[] notTopArgs = {"0", "0", "" + sourceType, "0", puid, "0"};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        } else {
            String sql = "sendTag =? and folderId =? and sourceType =? and top =? and puid =? and foldTag =? and id <?";
            String[] args = {"0", "0", "" + sourceType, "0", puid, "0", id};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        }
        return noticeInfoList;
    }

    /**
     * Pages rows of one sourceType with no sendTag, folderId or foldTag filter, so rows of every
     * sendTag in every folder are mixed together. The first page runs two queries: the pinned set
     * by topTime, then 20 unpinned rows by id. Later pages take 20 unpinned rows with an id below
     * the one passed in.
     */
    public List<NoticeInfo> listBySourceType(String id, int sourceType) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            String sql = "sourceType =? and top =? and puid =?";
            String[] args = {"" + sourceType, "1", puid};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));

            // nottopsql has the same text as sql; only the top argument differs.
            String nottopsql = "sourceType =? and top =? and puid =?";
            String[] nottopargs = {"" + sourceType, "0", puid};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, nottopsql, nottopargs, null, null, "id desc ",
                        "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, nottopsql, nottopargs, null, null, "id desc ",
                        "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        } else {
            String sql = "sourceType =? and top =? and puid =? and id <?";
            String[] args = {"" + sourceType, "0", puid, id};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        }
        return noticeInfoList;
    }

    /**
     * Pages sourceType 0 or 14 rows across all folders and sendTag values. The two IN values are
     * written into the SQL text, so the argument arrays hold only top, puid and, on later pages,
     * the id bound.
     */
    public List<NoticeInfo> listDefaultSourceNotices(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            String sql = "sourceType in (0,14) and top =? and puid =?";
            String[] args = {"1", puid};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
            String[] notTopArgs = {"0", puid};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        } else {
            String sql = "sourceType in (0,14) and top =? and puid =? and id <?";
            String[] args = {"0", puid, id};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        }
        return noticeInfoList;
    }

    /**
     * Counterpart of listDefaultSourceNotices for sourceType 4000, 4001 and 4002. Unlike
     * listSpecialNotices it has no sendTag or folderId filter.
     */
    public List<NoticeInfo> listSpecialPaged(String id) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(id)) {
            String sql = "sourceType in (4000,4001,4002) and top =? and puid =?";
            String[] args = {"1", puid};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
            String[] notTopArgs = {"0", puid};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        } else {
            String sql = "sourceType in (4000,4001,4002) and top =? and puid =? and id <?";
            String[] args = {"0", puid, id};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ", "0,20");
            }
            noticeInfoList.addAll(query(cursor, noticeMapper));
        }
        return noticeInfoList;
    }

    /**
     * Counts rows of the current puid with redDot 0 and sendTag 0 whose isread is 0 or whose
     * readStatus is 1. The result comes back in the single column count(1). A null cursor or an
     * empty result leaves the count at 0, and the cursor is closed here once the number has been
     * read.
     */
    public int countUnreadRedDot() {
        SQLiteDatabase db;
        db = dbManager.getReadableDatabase();
        String tableName = "list_noticeinfo";
        String[] columns = new String[]{"count(1)"};
        // The parentheses keep the OR local. Without them, AND binds tighter, so readStatus 1 rows
        // of any puid, redDot or sendTag would also be counted.
        String selection = "puid =? and redDot =? and sendTag =? and ( isread =? or readStatus =? ) ";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(), "0", "0", "0", "1"};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)){
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        }else{
            cursor = NBSSQLiteInstrumentation.query(db,tableName, columns, selection, selectionArgs, null, null, null);
        }
        int nums = 0;
        if (cursor != null && cursor.moveToNext()) {
            nums = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return nums;
    }

    /**
     * Applies the countUnreadRedDot rule to one folder, using folder.getId(). The folder must be
     * non-null because its id is read before the query runs. Arguments bind in selection order:
     * puid, redDot 0, folderId, sendTag 0, isread 0, readStatus 1.
     */
    public int countUnreadInFolder(Folders folder) {
        SQLiteDatabase db;
        db = dbManager.getReadableDatabase();
        String tableName = "list_noticeinfo";
        String[] columns = new String[]{"count(1)"};
        String selection = "puid =? and redDot =? and folderId =? and sendTag =? and ( isread =? or readStatus =? ) ";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(), "0", "" + folder.getId(), "0", "0", "1"};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)){
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        }else {
            cursor = NBSSQLiteInstrumentation.query(db,tableName, columns, selection, selectionArgs, null, null, null);
        }
        int nums = 0;
        if (cursor != null && cursor.moveToNext()) {
            nums = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return nums;
    }

    /**
     * Counts every row of the current puid with a raw SELECT instead of query(). The number is in
     * column 0 and stays 0 when the cursor is null or empty.
     */
    public int countAll() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "select count(1) from list_noticeinfo where puid =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid()};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql,args);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
        }
        int nums = 0;
        if (cursor != null && cursor.moveToNext()) {
            nums = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return nums;
    }

    /**
     * Counts rows of the current puid whose sendTag is 1, regardless of folder or read state.
     */
    public int countSent() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String tableName = "list_noticeinfo";
        String[] columns = new String[]{"count(1)"};
        String selection = "puid =? and sendTag =?";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(), "1"};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, tableName, columns, selection, selectionArgs, null, null, null);
        }
        int nums = 0;
        if (cursor != null && cursor.moveToNext()) {
            nums = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return nums;
    }

    /**
     * Counts all rows of the current puid in the given folder, with no sendTag, redDot or read
     * filter, so the result can be larger than countUnreadInFolder for the same folder.
     */
    public int countInFolder(Folders folder) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String tableName = "list_noticeinfo";
        String[] columns = new String[]{"count(1)"};
        String selection = "puid =? and folderId =?";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(), folder.getId() + ""};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, tableName, columns, selection, selectionArgs, null, null, null);
        }
        int nums = 0;
        if (cursor != null && cursor.moveToNext()) {
            nums = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return nums;
    }

    /**
     * Sets redDot to 1 on every sendTag 0 row of the current puid. Those rows then drop out of
     * countUnreadRedDot, countUnreadInFolder and the fold counters, which all require redDot 0.
     * Returns true when the update touched at least one row; for example, with no sendTag 0 rows
     * it changes 0 rows and returns false.
     */
    public boolean markAllRedDotRead() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("redDot", 1);
        String whereClause = "puid =? and sendTag =?";
        String[] whereArgs = {AccountManager.getInstance().getAccount().getPuid(), "0"};
        long nums;
        if (!(db instanceof SQLiteDatabase)) {
            nums = db.update("list_noticeinfo", v, whereClause, whereArgs);
        } else {
            nums = NBSSQLiteInstrumentation.update(db, "list_noticeinfo", v, whereClause, whereArgs);
        }
        return nums > 0;
    }

    /**
     * Overwrites the row keyed by puid, id and sendTag with every column from toContentValues. id
     * and sendTag are written too, but keep the values the where clause matched. content and
     * rtf_content are written only when non-null, so an update with a null body keeps the stored
     * one. Returns true when at least one row changed; false means no row had that key, which is
     * why saveNotice checks for existence first.
     */
    public boolean updateNotice(NoticeInfo notice) {
        synchronized (this) {
            SQLiteDatabase db;
            db = dbManager.getWritableDatabase();
            ContentValues contentValues = toContentValues(notice);
            String whereClause = "puid =? and id =? and sendTag =?";
            String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(), notice.getId() + "", notice.getSendTag() + ""};
            long nums;
            if (!(db instanceof SQLiteDatabase)) {
                nums = db.update("list_noticeinfo", contentValues, whereClause, whereArgs);
            }else {
                nums = NBSSQLiteInstrumentation.update(db, "list_noticeinfo", contentValues, whereClause, whereArgs);
            }
            return nums > 0;
        }
    }

    /**
     * Sets folderId on rows and returns how many rows changed, except that a null notice returns 1
     * without touching the database. With type 0, only the row with the notice's id moves,
     * whatever its sendTag. With any other type, every row sharing the notice's current folderId
     * and foldId moves, so a whole fold group changes folder together. Example: for a notice in
     * folder 0 with foldId 9 and type 1, every folder-0 row of group 9 moves.
     */
    public int moveNoticeFolder(NoticeInfo notice, int folderId, int type) {
        if (notice == null) return 1;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("folderId", folderId);
        if (type == 0) {
            String whereClause = "id =? and puid =?";
            String[] whereArgs = {"" + notice.getId(), AccountManager.getInstance().getAccount().getPuid()};
            if (!(db instanceof SQLiteDatabase)) {
                return db.update("list_noticeinfo", contentValues, whereClause, whereArgs);
            }
            return NBSSQLiteInstrumentation.update(db, "list_noticeinfo", contentValues, whereClause, whereArgs);
        } else {
            // The group is found through the notice's stored folderId and foldId, so the notice
            // object must still hold its old folderId when this runs.
            String whereClause = "folderId =? and puid =? and foldId =?";
            String[] whereArgs = {"" + notice.getFolderId(), AccountManager.getInstance().getAccount().getPuid(), "" + notice.getFoldId()};
            if (!(db instanceof SQLiteDatabase)) {
                return db.update("list_noticeinfo", contentValues, whereClause, whereArgs);
            }
            return NBSSQLiteInstrumentation.update(db, "list_noticeinfo", contentValues, whereClause, whereArgs);
        }
    }

    /**
     * Moves the listed notices to folderId with a single UPDATE and returns the number of rows
     * changed. A null or empty list returns 1 without running a query. Only sendTag 0 rows of the
     * current puid move, so listed rows with another sendTag stay where they are. The lock on this
     * object serializes it with the upsert methods.
     */
    public int moveToFolder(List<NoticeInfo> list, int folderId) {
        synchronized (this) {
            if (list == null || list.isEmpty()) return 1;
            // Builds a comma-separated id list. For example, ids 3, 8 and 15 give "3,8,15," and
            // the substring below drops the trailing comma, leaving "3,8,15". The list is
            // non-empty at this point, so there is always a trailing comma to remove.
            StringBuilder sb = new StringBuilder();
            for (NoticeInfo notice : list) {
                sb.append(notice.getId());
                sb.append(",");
            }
            String noticeIds = sb.substring(0, sb.length() - 1);
            Logger2.getLogger().d("sb", "----" + noticeIds);
            Logger2.getLogger().d("sb", "++++" + folderId);
            SQLiteDatabase db = dbManager.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("folderId", folderId);
            // The ids go into the SQL text as an IN list, while puid and sendTag stay bound
            // parameters, so whereArgs holds just those two values.
            String whereClause = "id in (" + noticeIds + ") and puid =? and sendTag =?";
            Logger2.getLogger().d("sb", "where=" + whereClause);
            String[] whereArgs = {AccountManager.getInstance().getAccount().getPuid(), "0"};
            int nums;
            if (!(db instanceof SQLiteDatabase)) {
                nums = db.update("list_noticeinfo", contentValues, whereClause, whereArgs);
            } else {
                nums = NBSSQLiteInstrumentation.update(db, "list_noticeinfo", contentValues, whereClause, whereArgs);
            }
            return nums;
        }
    }

    /**
     * Inserts a full row from toContentValues without checking whether the key already exists;
     * callers that may store the same notice twice go through saveNotice instead. insert returns
     * -1 on failure, so rowId > 0 reports success.
     */
    public boolean insertNotice(NoticeInfo notice) {
        synchronized (this) {
            SQLiteDatabase db;
            db = dbManager.getWritableDatabase();
            ContentValues contentValues = toContentValues(notice);
            long rowId;
            if (!(db instanceof SQLiteDatabase)) {
                rowId = db.insert("list_noticeinfo", null, contentValues);
            } else {
                rowId = NBSSQLiteInstrumentation.insert(db, "list_noticeinfo", null, contentValues);
            }
            return rowId > 0;
        }
    }

    /**
     * Removes the row matching the notice's puid, id and sendTag; a row with the same id but a
     * different sendTag stays. Returns true whether or not a row was deleted.
     */
    public boolean deleteNotice(NoticeInfo notice) {
        SQLiteDatabase db;
        db = dbManager.getWritableDatabase();
        String whereClause = "puid =? and id =? and sendTag =?";
        String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(), notice.getId() + "", notice.getSendTag() + ""};

        if (!(db instanceof SQLiteDatabase)) {
            db.delete("list_noticeinfo", whereClause, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, "list_noticeinfo", whereClause, whereArgs);
        }
        return true;
    }

    /**
     * Performs the same deletion as deleteNotice, but from raw id and sendTag values for callers
     * that have no NoticeInfo.
     */
    public boolean deleteByIdAndSendTag(int id, int sendTag) {
        SQLiteDatabase db;
        db = dbManager.getWritableDatabase();
        String whereClause = "puid =? and id =? and sendTag =?";
        String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(), "" + id, "" + sendTag};

        if (!(db instanceof SQLiteDatabase)) {
            db.delete("list_noticeinfo", whereClause, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, "list_noticeinfo", whereClause, whereArgs);
        }
        return true;
    }

    /**
     * Deletes every row of the current puid in the folder whose id is passed as a string, across
     * all sendTag values. The result is true even when the folder held no rows.
     */
    public boolean deleteByFolder(String folderId) {
        SQLiteDatabase db;

        db = dbManager.getWritableDatabase();

        String whereClause = "puid =? and folderId =?";
        String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(), folderId};

        if (!(db instanceof SQLiteDatabase)) {
            db.delete("list_noticeinfo", whereClause, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, "list_noticeinfo", whereClause, whereArgs);
        }
        return true;
    }

    /**
     * Deletes by id alone within the current puid, so every sendTag copy of that id is removed,
     * unlike deleteNotice.
     */
    public boolean delete(String id) {
        SQLiteDatabase db;

        db = dbManager.getWritableDatabase();

        String whereClause = "puid =? and id =?";
        String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(), id};

        if (!(db instanceof SQLiteDatabase)) {
            db.delete("list_noticeinfo", whereClause, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, "list_noticeinfo", whereClause, whereArgs);
        }
        return true;
    }

    /**
     * Fetches the row with this key and maps it with get(cursor, noticeMapper), which yields a
     * single NoticeInfo rather than a list.
     */
    public NoticeInfo getByIdAndSendTag(int id, int sendTag) {
        SQLiteDatabase db;

        db = dbManager.getReadableDatabase();

        String sql = "puid =? and id =? and sendTag =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid(), id + "", sendTag + ""};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticeinfo", null, sql, args, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, null);
        }
        return get(cursor, noticeMapper);
    }

    /**
     * Reloads the stored copy of a notice by its id and sendTag. The argument must be non-null
     * because both values are read from it.
     */
    public NoticeInfo getByNoticeAndSendTag(NoticeInfo noticeInfo) {
        SQLiteDatabase db;

        db = dbManager.getReadableDatabase();

        String sql = "puid =? and id =? and sendTag =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid(), noticeInfo.getId() + "", noticeInfo.getSendTag() + ""};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticeinfo", null, sql, args, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, null);
        }
        return get(cursor, noticeMapper);
    }

    /**
     * Looks up by id with sendTag fixed to 0, so a row stored only with sendTag 1 is not found.
     */
    public NoticeInfo getById(String id) {
        SQLiteDatabase db;

        db = dbManager.getReadableDatabase();

        String sql = "puid =? and id =? and sendTag =?";
        String[] args = new String[]{AccountManager.getInstance().getAccount().getPuid(), id, "0"};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticeinfo", null, sql, args, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, null);
        }
        return get(cursor, noticeMapper);
    }

    /**
     * Returns the highest id stored for the current puid, across every sendTag and folder. A null
     * cursor leaves the result at 0.
     */
    public int getMaxId() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "SELECT MAX( id ) from list_noticeinfo where puid =?";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getAccount().getPuid()};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, selectionArgs);
        }else{
            cursor = NBSSQLiteInstrumentation.rawQuery(db,sql,selectionArgs);
        }

        int maxId = 0;
        if (cursor != null && cursor.moveToNext()) {
            maxId = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return maxId;
    }

    /**
     * Pages sendTag 0 rows outside folders (folderId 0) with foldTag 0, whose isread equals
     * readType or whose readStatus is 1. With readType 0 this is the same read rule
     * countUnreadRedDot uses, without the redDot condition. With an empty lastId it returns pinned
     * rows and then 20 unpinned ones; otherwise it returns 20 unpinned rows with an id below
     * lastId.
     */
    public List<NoticeInfo> listUnreadByFolderPaged(String lastId, int readType ){
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        List<NoticeInfo> tempList;
        if (TextUtils.isEmpty(lastId)) {
            String sql = "sendTag =? and folderId =? and top =? and foldTag =? and puid =? and ( isread =? or readStatus =? )";
            String[] args = {"0", "0", "1", "0",   puid, "" + readType, "1"};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            tempList = query(cursor, noticeMapper);
            noticeInfoList.addAll(tempList);
            // sqlNotTop repeats the text of sql; only the top value in its arguments differs.
            String sqlNotTop = "sendTag =? and folderId =? and top =? and foldTag =? and puid =? and ( isread =? or readStatus =? )";
            String[] notTopAargs = {"0","0", "0", "0",  puid, "" + readType, "1"};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sqlNotTop, notTopAargs, null, null, "id desc ",
                        "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sqlNotTop, notTopAargs, null, null, "id desc ",
                        "0,20");
            }
            tempList= query(cursor, noticeMapper);
            noticeInfoList.addAll(tempList);
        } else {
            String sql = "sendTag =? and folderId =? and top =? and foldTag =? and puid =? and ( isread =? or readStatus =? ) and id <?";
            String[] notTopAargs = {"0","0", "0", "0",  puid, "" + readType, "1", lastId};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopAargs, null, null, "id desc ",
                        "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopAargs, null, null, "id desc ",
                        "0,20");
            }
            tempList= query(cursor, noticeMapper);
            noticeInfoList.addAll(tempList);
        }
        return noticeInfoList;
    }

    /**
     * Uses the same filter as listUnreadByFolderPaged but without the foldTag condition, so
     * members of folded groups are included. Argument order: sendTag, folderId, top, puid,
     * readType, readStatus 1 and, on later pages, lastId.
     */
    public List<NoticeInfo> listReadNoticesByFolder(String lastId, int readType){
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        List<NoticeInfo> tempList;
        if (TextUtils.isEmpty(lastId)) {
            String sql = "sendTag =? and folderId =? and top =? and puid =? and ( isread =? or readStatus =? )";
            String[] args = {"0", "0", "1", puid, "" + readType, "1"};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            tempList = query(cursor, noticeMapper);
            noticeInfoList.addAll(tempList);
            String sqlNotTop = "sendTag =? and folderId =? and top =? and puid =? and ( isread =? or readStatus =? )";
            String[] notTopAargs = {"0", "0", "0", puid, "" + readType, "1"};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sqlNotTop, notTopAargs, null, null, "id desc ",
                        "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sqlNotTop, notTopAargs, null, null, "id desc ",
                        "0,20");
            }
            tempList = query(cursor, noticeMapper);
            noticeInfoList.addAll(tempList);
        } else {
            String sql = "sendTag =? and folderId =? and top =? and puid =? and ( isread =? or readStatus =? ) and id <?";
            String[] notTopAargs = {"0", "0", "0", puid, "" + readType, "1", lastId};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopAargs, null, null, "id desc ",
                        "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopAargs, null, null, "id desc ",
                        "0,20");
            }
            tempList = query(cursor, noticeMapper);
            noticeInfoList.addAll(tempList);
        }
        return noticeInfoList;
    }

    /**
     * Returns one list with pinned rows first, then unpinned sendTag 0 rows from every folder.
     * Rows must match redDot and the read rule, with sType in the isread slot and readStatus 1 as
     * the alternative. Neither query has a limit or an id bound, so the whole matching set loads
     * in one call rather than in pages.
     */
    public List<NoticeInfo> listTopNotices(int sType, int redDot) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        String sql = "sendTag =? and top =? and redDot =? and puid =? and ( isread =? or readStatus =? )";
        String[] args = {"0", "1", "" + redDot, puid, "" + sType, "1"};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
        }
        noticeInfoList.addAll(query(cursor, noticeMapper));

        String sqlNotTop = "sendTag =? and top =? and redDot =? and puid =? and ( isread =? or readStatus =? )";
        String[] notTopArgs = {"0", "0", "" + redDot, puid, "" + sType, "1"};
        if (!(db instanceof SQLiteDatabase)) {
             cursor = db.query("list_noticeinfo", null, sqlNotTop, notTopArgs, null, null, "id desc ");
        } else {
             cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sqlNotTop, notTopArgs, null, null, "id desc ");
        }
        noticeInfoList.addAll(query(cursor, noticeMapper));

        return noticeInfoList;
    }

    /**
     * Pages sendTag 0 rows in folderId 0 whose sourceType equals bType. The first page shows
     * pinned rows first; after that, unpinned rows come 20 at a time below the id passed in.
     */
    public List<NoticeInfo> listByFolderAndSource(String id, int bType) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        List<NoticeInfo> tempList;
        if (TextUtils.isEmpty(id)) {
            String sql = "sendTag =? and folderId =? and sourceType =? and top =? and puid =?";
            String[] args = {"0", "0", "" + bType, "1", puid};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            tempList = query(cursor, noticeMapper);
            noticeInfoList.addAll(tempList);

            String sqlNotTop = "sendTag =? and folderId =? and sourceType =? and top =? and puid =?";
            String[] notTopArgs = {"0", "0", "" + bType, "0", puid};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sqlNotTop, notTopArgs, null, null, "id desc ",
                        "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sqlNotTop, notTopArgs, null, null, "id desc ",
                        "0,20");
            }
            tempList = query(cursor, noticeMapper);
            noticeInfoList.addAll(tempList);
        } else {
            String sql = "sendTag =? and folderId =? and sourceType =? and top =? and puid =? and id <?";
            String[] notTopArgs = {"0", "0", "" + bType, "0", puid, id};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ",
                        "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ",
                        "0,20");
            }
            tempList = query(cursor, noticeMapper);
            noticeInfoList.addAll(tempList);
        }
        return noticeInfoList;

    }

    /**
     * Pages foldTag 0 rows of one folder with raw SQL and no sendTag filter. Pinned rows come
     * first on the first page, and the unpinned queries stop at 20 through a bound LIMIT
     * parameter.
     */
    public List<NoticeInfo> listByTypePaged(String lastId, int folderId, int flag) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        List<NoticeInfo> tempList;
        // Only flag 2 is handled specially, narrowing to sourceType 1000. Every other flag,
        // including 1, takes the branch that keeps every sourceType.
        if (flag == 2) {
            if (TextUtils.isEmpty(lastId)) {
                String sql = "select * from list_noticeinfo where puid =? and folderId =? and sourceType =? and top =? and foldTag =? order by topTime desc";
                String[] args = {puid, "" + folderId, "1000", "1", "0"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, args);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);

                // LIMIT takes a bound "20" here, whereas the query()-based methods pass "0,20";
                // either way a page holds at most 20 rows.
                String sqlNotTop = "select * from list_noticeinfo where puid =? and folderId =? and sourceType =? and top =? and foldTag =? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "1000", "0", "0", "20"};
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sqlNotTop, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sqlNotTop, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            } else {
                // Continuation page: only unpinned rows with an id strictly below lastId. For
                // example, lastId "100" returns ids 99 downward, up to 20 rows.
                String sql = "select * from list_noticeinfo where puid =? and folderId =? and sourceType =? and top =? and foldTag =? and id < ? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "1000", "0", "0", "" + lastId, "20"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            }
        } else {
            if (TextUtils.isEmpty(lastId)) {
                String sql = "select * from list_noticeinfo where puid =? and folderId =? and top =? and foldTag =? order by topTime desc";
                String[] args = {puid, "" + folderId, "1", "0"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, args);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);

                String sqlNotTop = "select * from list_noticeinfo where puid =? and folderId =? and top =? and foldTag =? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "0", "0", "20"};
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sqlNotTop, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sqlNotTop, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            } else {
                String notTopSql = "select * from list_noticeinfo where puid =? and folderId =? and top =? and foldTag =? and id < ? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "0", "0", "" + lastId, "20"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(notTopSql, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, notTopSql, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            }
        }
        return noticeInfoList;
    }

    /**
     * Pages one folder's rows by flag: 1 keeps sourceType 0 or 14, 2 keeps sourceType 1000, 3
     * keeps 4000, 4001 or 4002, and 4 keeps sendTag 0 rows where isread is 0 or readStatus is 1.
     * Any other flag keeps every row of the folder. Unlike listByTypePaged there is no foldTag
     * filter. Every branch has the same shape: pinned rows by topTime, then 20 unpinned by id, or
     * 20 unpinned below lastId.
     */
    public List<NoticeInfo> listByTypeAndPage(String lastId, int folderId, int flag) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        List<NoticeInfo> tempList;
        if (flag == 1) {
            if (TextUtils.isEmpty(lastId)) {
                String sql = "select * from list_noticeinfo where puid =? and folderId =? and sourceType in (0,14) and top =? order by topTime desc";
                String[] args = {puid, "" + folderId, "1"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, args);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);

                String sqlNotTop = "select * from list_noticeinfo where puid =? and folderId =? and sourceType in (0,14) and top =? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "0", "20"};
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sqlNotTop, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sqlNotTop, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            } else {
                String sql = "select * from list_noticeinfo where puid =? and folderId =? and sourceType in (0,14) and top =? and id < ? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "0", "" + lastId, "20"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            }
        } else if (flag == 2) {
            if (TextUtils.isEmpty(lastId)) {
                String sql = "select * from list_noticeinfo where puid =? and folderId =? and sourceType =? and top =? order by topTime desc";
                String[] args = {puid, "" + folderId, "1000", "1"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, args);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);

                String sqlNotTop = "select * from list_noticeinfo where puid =? and folderId =? and sourceType =? and top =? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "1000", "0", "20"};
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sqlNotTop, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sqlNotTop, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            } else {
                String sql = "select * from list_noticeinfo where puid =? and folderId =? and sourceType =? and top =? and id < ? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "1000", "0", "" + lastId, "20"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            }
        } else if (flag == 3) {
            if (TextUtils.isEmpty(lastId)) {
                String sql = "select * from list_noticeinfo where puid =? and folderId =? and sourceType in (4000,4001,4002) and top =? order by topTime desc";
                String[] args = {puid, "" + folderId, "1"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, args);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);

                String sqlNotTop = "select * from list_noticeinfo where puid =? and folderId =? and sourceType in (4000,4001,4002) and top =? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "0", "20"};
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sqlNotTop, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sqlNotTop, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            } else {
                String notTopSql = "select * from list_noticeinfo where puid =? and folderId =? and sourceType in (4000,4001,4002) and top =? and id < ? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "0", "" + lastId, "20"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(notTopSql, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, notTopSql, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            }
        } else if (flag == 4) {
            if (TextUtils.isEmpty(lastId)) {
                // In the flag 4 branch the parentheses keep the OR inside. Arguments bind as puid,
                // folderId, sendTag 0, isread 0, readStatus 1, top and then, for the unpinned
                // query, the limit.
                String sql = "select * from list_noticeinfo where puid =? and folderId =? and sendTag =? and (isread =? or readStatus =? ) and top =? order by topTime desc";
                String[] args = {puid, "" + folderId, "0", "0", "1", "1"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, args);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
                String sqlNotTop = "select * from list_noticeinfo where puid =? and folderId =? and sendTag =? and (isread =? or readStatus =? ) and top =? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "0", "0", "1", "0", "20"};
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sqlNotTop, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sqlNotTop, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            } else {
                String notTopSql = "select * from list_noticeinfo where puid =? and folderId =? and sendTag =? and (isread =? or readStatus =? ) and top =? and id < ? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "0", "0", "1", "0", "" + lastId, "20"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(notTopSql, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, notTopSql, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            }
        } else {
            // Fallback for flag 0 and any value outside 1 to 4: the folder's rows with no
            // sourceType, sendTag or read filter.
            if (TextUtils.isEmpty(lastId)) {
                String sql = "select * from list_noticeinfo where puid =? and folderId =? and top =? order by topTime desc";
                String[] args = {puid, "" + folderId, "1"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, args);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);

                String sqlNotTop = "select * from list_noticeinfo where puid =? and folderId =? and top =? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "0", "20"};
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sqlNotTop, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sqlNotTop, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            } else {
                String notTopSql = "select * from list_noticeinfo where puid =? and folderId =? and top =? and id < ? order by id desc limit ?";
                String[] notTopArgs = {puid, "" + folderId, "0", "" + lastId, "20"};
                Cursor cursor;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(notTopSql, notTopArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, notTopSql, notTopArgs);
                }
                tempList = query(cursor, noticeMapper);
                noticeInfoList.addAll(tempList);
            }
        }
        return noticeInfoList;
    }

    /**
     * Returns every sendTag 0 row of fold group foldId outside folders, newest id first, with no
     * limit.
     */
    public List<NoticeInfo> listReceivedByFoldId(long foldId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "puid =? and foldId =? and sendTag =? and folderId =?";
        String[] args = {AccountManager.getInstance().getAccount().getPuid(), "" + foldId, "0", "0"};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ");
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ");
        }
        return query(cursor, noticeMapper);
    }

    /**
     * Returns rows of group foldId that are either in folderId or have sendTag 1 in any folder.
     * The parentheses stop that OR from escaping the puid and foldId filters. No limit is applied.
     */
    public List<NoticeInfo> listByFoldIdAndFolderId(long foldId, int folderId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "puid =? and foldId =? and ( folderId =? or sendTag =? ) ";
        String[] args = {AccountManager.getInstance().getAccount().getPuid(), foldId + "", folderId + "", "1"};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ");
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ");
        }
        return query(cursor, noticeMapper);
    }

    /**
     * Returns the sendTag 0 rows of group foldId inside the given folder, newest first.
     */
    public List<NoticeInfo> listByFoldIdNoSend(long foldId, int folderId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "puid =? and foldId =? and folderId =? and sendTag =?";
        String[] args = {AccountManager.getInstance().getAccount().getPuid(), foldId + "", folderId + "", "0"};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ");
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ");
        }
        return query(cursor, noticeMapper);
    }

    /**
     * Returns rows of group foldId with folderId 0, regardless of sendTag, newest first and with
     * no limit.
     */
    public List<NoticeInfo> listByFoldId(long foldId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql = "puid =? and foldId =? and folderId =?";
        String[] args = {AccountManager.getInstance().getAccount().getPuid(), foldId + "", "0"};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("list_noticeinfo", null, sql, args, null, null, "id desc ");
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "id desc ");
        }
        return query(cursor, noticeMapper);
    }

    /**
     * 先将该折叠组内的公告全部折叠，再展开其中 id 最大的一条
     */
    public int updateFoldTag(int folderId, long foldId) {
        // First pass: sets foldTag to 1 on every sendTag 0 row of the group in this folder. Its
        // return value is dropped; the method reports only the result of the second update.
        SQLiteDatabase db = dbManager.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("foldTag", 1);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("folderId =? and ");
        whereClause.append("foldId = ? and ");
        whereClause.append("sendTag = ? and ");
        whereClause.append("puid = ?");
        String[] whereArgs = new String[]{folderId + "", foldId + "", "0",
                AccountManager.getInstance().getAccount().getPuid()};
        if (!(db instanceof SQLiteDatabase)) {
            db.update("list_noticeinfo", contentValues, whereClause.toString(), whereArgs);
        } else {
            NBSSQLiteInstrumentation.update(db, "list_noticeinfo", contentValues, whereClause.toString(), whereArgs);
        }

        // The second pass reuses the same builder, so the clause keeps its first four placeholders
        // and gains a subquery that picks the largest id in the group. Example: group rows with
        // ids 10, 12 and 15 all get foldTag 1 in the first pass, then row 15 gets 0 here and the
        // method returns 1. An empty group returns 0.
        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("foldTag", 0);
        whereClause.append(" and id =" + "(select max( id) from list_noticeinfo where folderId = ? and foldId =? and sendTag =? and puid = ?)");
        // Eight arguments in placeholder order: folderId, foldId, sendTag 0 and puid for the outer
        // condition, then the same four again for the subquery.
        String[] whereArgs1 = new String[]{folderId + "", foldId + "", "0",
                AccountManager.getInstance().getAccount().getPuid(), folderId + "", foldId + "", "0",
                AccountManager.getInstance().getAccount().getPuid()};
        if (!(db instanceof SQLiteDatabase)) {
            return db.update("list_noticeinfo", contentValues1, whereClause.toString(), whereArgs1);
        }
        return NBSSQLiteInstrumentation.update(db, "list_noticeinfo", contentValues1, whereClause.toString(), whereArgs1);
    }

    /**
     * Counts rows of group foldId outside folders that have redDot 0 and sendTag 0 and meet the
     * read rule isread 0 or readStatus 1.
     */
    public int countByFoldId(long foldId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String tableName = "list_noticeinfo";
        String[] columns = new String[]{"count(1)"};
        String selection = "puid =? and foldId =? and folderId =? and redDot =? and sendTag =? and ( isread =? or readStatus =? ) ";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(), "" + foldId, "0", "0", "0",
                "0", "1"};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, tableName, columns, selection, selectionArgs, null, null, null);
        }
        int nums = 0;
        if (cursor != null && cursor.moveToNext()) {
            nums = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return nums;
    }

    /**
     * Gives the same count as countByFoldId, but for the given folder instead of folder 0.
     */
    public int countByFoldIdAndFolder(long foldId, int folder) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String tableName = "list_noticeinfo";
        String[] columns = new String[]{"count(1)"};
        String selection = "puid =? and foldId =? and folderId =? and redDot =? and sendTag =? and ( isread =? or readStatus =? ) ";
        String[] selectionArgs = new String[]{AccountManager.getInstance().getAccount().getPuid(), "" + foldId, "" + folder, "0", "0",
                "0", "1"};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, tableName, columns, selection, selectionArgs, null, null, null);
        }
        int nums = 0;
        if (cursor != null && cursor.moveToNext()) {
            nums = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return nums;
    }

    /**
     * Convenience entry that forwards to searchNoticesPaged with type 0 and the given offset.
     */
    public List<NoticeInfo> searchNotices(String keyword, int sourceType,int folderId,String source,int offset) {
        return searchNoticesPaged(keyword, sourceType,folderId,source,0, offset);
    }

    /**
     * 搜索，offset 为 0 时重新生成临时表 notice_search，否则从该表中继续分页读取
     */
    public List<NoticeInfo> searchNoticesPaged(String keyword, int sourceType, int folderId, String source, int type, int offset) {
        // An empty or null keyword returns an empty list before the database is opened, and
        // notice_search is left as it was.
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return noticeInfoList;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String sql;
        Cursor cursor;
        // The first page drops and rebuilds notice_search, so results from an earlier search are
        // replaced. Later pages only read from that table, so they need an earlier offset-0 call
        // on the same connection, since an SQLite temporary table is visible only to the
        // connection that created it.
        if (offset == 0) {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("drop table if exists notice_search");
            } else {
                NBSSQLiteInstrumentation.execSQL(db,"drop table if exists notice_search");
            }
            // res wraps the keyword for LIKE: "exam" becomes "%exam%" and matches any text
            // containing it. The keyword is not escaped, so a % or _ in it acts as a LIKE
            // wildcard.
            String res = TextUtils.concat("%", keyword, "%").toString();
            // Each branch binds arguments in the placeholder order produced by buildSearchSql: six
            // res for the ranking CASE, then puid, then any values the buildWhereClause filter
            // needs, then six res for the LIKE group. Example: sourceType 1 adds no values and
            // binds 13 arguments; sourceType 4 adds sendTag 0, isread 0 and readStatus 1, for 16.
            if (sourceType == 1) {
                sql = buildSearchSql(keyword, sourceType, folderId, source, type);
                Object[] args = {res, res, res, res, res, res, puid, res, res, res, res, res, res};
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql, args);
                } else {
                    NBSSQLiteInstrumentation.execSQL(db,sql, args);
                }
            } else if (sourceType == 2) {
                sql = buildSearchSql(keyword, sourceType, folderId, source, type);
                // The 1000 fills the sourceType =? placeholder that sourceType 2 adds.
                Object[] args = {res, res, res, res, res, res, puid, 1000, res, res, res, res, res, res};
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql, args);
                } else {
                    NBSSQLiteInstrumentation.execSQL(db,sql, args);
                }
            } else if (sourceType == 3) {
                sql = buildSearchSql(keyword, sourceType, folderId, source, type);
                Object[] args = {res, res, res, res, res, res, puid, res, res, res, res, res, res};
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql, args);
                } else {
                    NBSSQLiteInstrumentation.execSQL(db,sql, args);
                }
            } else if (sourceType == 4) {
                sql = buildSearchSql(keyword, sourceType,folderId,source,type);
                // The values 0, 0 and 1 fill the sendTag, isread and readStatus placeholders of
                // the unread filter.
                Object[] args = {res, res, res, res, res, res, puid, 0, 0, 1,   res, res, res, res, res, res};
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql,args);
                }else {
                    NBSSQLiteInstrumentation.execSQL(db,sql,args);
                }
            } else if (sourceType == 5) {
                sql = buildSearchSql(keyword, sourceType, folderId, source, type);
                // 1 and source fill sendTag and tag, so this branch searches sendTag 1 rows that
                // carry the given tag.
                Object[] args = {res, res, res, res, res, res, puid, 1, source, res, res, res, res, res, res};
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql, args);
                } else {
                    NBSSQLiteInstrumentation.execSQL(db,sql, args);
                }
            } else if (sourceType == 6) {
                // sourceType 6 always binds folderId right after puid. type then picks an extra
                // filter, and a type outside 1 to 4 searches the whole folder.
                if (type == 1) {
                    sql = buildSearchSql(keyword, sourceType, folderId, source, type);
                    Object[] args2 = {res, res, res, res, res, res, puid, folderId, res, res, res, res, res, res};
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(sql, args2);
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db,sql, args2);
                    }
                } else if (type == 2) {
                    sql = buildSearchSql(keyword, sourceType, folderId, source, type);
                    Object[] args2 = {res, res, res, res, res, res, puid, folderId, 1000, res, res, res, res, res, res};
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(sql, args2);
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db,sql, args2);
                    }
                } else if (type == 3) {
                    sql = buildSearchSql(keyword, sourceType, folderId, source, type);
                    Object[] args2 = {res, res, res, res, res, res, puid, folderId, res, res, res, res, res, res};
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(sql, args2);
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db,sql, args2);
                    }
                } else if (type == 4) {
                    sql = buildSearchSql(keyword, sourceType, folderId, source, type);
                    // Binds folderId, then sendTag 0, isread 0 and readStatus 1, for 17 arguments
                    // in all.
                    Object[] args2 = {res, res, res, res, res, res, puid, folderId, 0, 0, 1, res, res, res, res, res, res};
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(sql,args2);
                    }else {
                        NBSSQLiteInstrumentation.execSQL(db,sql,args2);
                    }
                } else {
                    sql = buildSearchSql(keyword, sourceType, folderId, source, type);
                    Object[] args = {res, res, res, res, res, res, puid, folderId, res, res, res, res, res, res};
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(sql, args);
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db,sql, args);
                    }
                }
            } else if (sourceType == 7) {
                sql = buildSearchSql(keyword, sourceType, folderId, source, type);
                // The 1 fills the sendTag placeholder that sourceType 7 adds.
                Object[] args = {res, res, res, res, res, res, puid, 1, res, res, res, res, res, res};
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql, args);
                } else {
                    NBSSQLiteInstrumentation.execSQL(db,sql, args);
                }
            } else {
                // Any other sourceType adds no filter beyond puid, so all of the account's rows
                // are searched.
                sql = buildSearchSql(keyword, sourceType, folderId, source, type);
                Object[] args = {res, res, res, res, res, res, puid, res, res, res, res, res, res};
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql, args);
                } else {
                    NBSSQLiteInstrumentation.execSQL(db,sql, args);
                }
            }
            // First page: the first 20 rows of notice_search.
            String sql2 = "select * from notice_search limit ? offset ?";
            String[] args2 = {"20", "0"};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql2, args2);
            }else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db,sql2, args2);
            }
        } else {
            // Later pages skip offset rows: offset 40 returns rows 41 to 60 of the stored results,
            // or fewer near the end. The offset is a row count, not a page number.
            String offsetArg = TextUtils.concat("", offset + "").toString();
            String sql2 = "select * from notice_search limit ? offset ?";
            String[] args2 = {"20", offsetArg};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql2, args2);
            }else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db,sql2, args2);
            }
        }
        // noticeMapper reads columns by name, so the extra searchType column of notice_search is
        // ignored.
        noticeInfoList.addAll(query(cursor, noticeMapper));
        return noticeInfoList;
    }

    /**
     * Pages rows whose sendTag and tag equal the given strings, across every folder. The first
     * page shows pinned rows first, then 20 unpinned rows; later pages take 20 unpinned rows below
     * lastId. Both values are bound exactly as passed, for example "1" for sendTag.
     */
    public List<NoticeInfo> listByTagPaged(String lastId,String sendTag,String tag) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        List<NoticeInfo> noticeInfoList = new ArrayList<>();
        List<NoticeInfo> tempList;
        if (TextUtils.isEmpty(lastId)) {
            String sql = "sendTag =? and tag =? and top =? and puid =?";
            String[] args = {sendTag, tag, "1", puid};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, args, null, null, "topTime desc ");
            }
            tempList = query(cursor, noticeMapper);
            noticeInfoList.addAll(tempList);

            String sqlNotTop = "sendTag =? and tag =? and top =? and puid =?";
            String[] notTopArgs = {sendTag,tag, "0", puid};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sqlNotTop, notTopArgs, null, null, "id desc ",
                        "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sqlNotTop, notTopArgs, null, null, "id desc ",
                        "0,20");
            }
            tempList = query(cursor, noticeMapper);
            noticeInfoList.addAll(tempList);
        } else {
            String sql = "sendTag =? and tag =? and top =? and puid =? and id <?";
            String[] notTopArgs = {sendTag,tag, "0", puid, lastId};
            Cursor cursor;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ",
                        "0,20");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "list_noticeinfo", null, sql, notTopArgs, null, null, "id desc ",
                        "0,20");
            }
            tempList = query(cursor, noticeMapper);
            noticeInfoList.addAll(tempList);
        }
        return noticeInfoList;
    }

    /**
     * Builds a CREATE TEMPORARY TABLE ... AS SELECT that copies the matching rows plus a
     * searchType rank: 5 for a title or creator-name hit, 4 for toNames, 3 for tocc, 2 for
     * content, 1 for reply. CASE takes the first branch that matches, so a row hitting both title
     * and content ranks 5. Rows are ordered by rank, then by highest id. The keyword never enters
     * the SQL text, because every LIKE uses a ? placeholder.
     */
    private String buildSearchSql(String keyword, int sourceType, int folderId, String tag, int type) {
        StringBuilder sb2;
        sb2 = new StringBuilder();
        sb2.append("create temporary table notice_search as select *, ");
        sb2.append("case when title like ? then 5 ");
        sb2.append("when createrName like ? then 5 ");
        sb2.append("when toNames like ? then 4 ");
        sb2.append("when tocc like ? then 3 ");
        sb2.append("when content like ? then 2 ");
        sb2.append("when reply like ? then 1 else 0 end as searchType ");
        // The clause from buildWhereClause starts with a space and ends with "and ", so it fits
        // between "where" and the parenthesized LIKE group.
        sb2.append("from list_noticeinfo where");
        String whereString = buildWhereClause(sourceType, folderId, tag, type);
        sb2.append(whereString);
        // This group lists the columns in a different order from the CASE above. That works only
        // because every one of these placeholders receives the same res value.
        sb2.append("(title like ? ");
        sb2.append("or createrName like ? ");
        sb2.append("or content like ? ");
        sb2.append("or toNames like ? ");
        sb2.append("or tocc like ? ");
        sb2.append("or reply like ?) ");
        sb2.append("order by searchType desc, id desc");
        // Logs the finished SQL text, which holds placeholders rather than the keyword.
        Logger2.getLogger().d("#getQueryString#", sb2.toString());
        return sb2.toString();
    }

    /**
     * Returns the condition prefix for a search: puid first, then a filter chosen by sourceType,
     * and for sourceType 6 a folderId filter plus one chosen by type. Each ? added here must get a
     * value at the same position in searchNoticesPaged. Example: sourceType 6 with type 2 gives
     * the placeholders puid, folderId and sourceType, bound as puid, folderId and 1000.
     */
    private String buildWhereClause(int sourceType, int folderId, String tag, int type){
        String whereString;
        AccountManager.getInstance().getAccount().getPuid();
        StringBuilder sb1 = new StringBuilder();
        sb1.append(" puid =? and ");
        if (sourceType == 1) {
            sb1.append(" sourceType in (0,14) and ");
        } else if (sourceType == 2) {
            sb1.append(" sourceType =? and ");
        } else if (sourceType == 3) {
            sb1.append(" sourceType in (4000,4001,4002) and ");
        } else if (sourceType == 4) {
            sb1.append(" sendTag =? and (isread =? or readStatus =? ) and ");
        } else if (sourceType == 5) {
            sb1.append(" sendTag =? and tag =? and ");
        } else if (sourceType == 6) {
            sb1.append(" folderId =? and ");
            if (type == 1) {
                sb1.append(" sourceType in (0,14) and ");
            } else if (type == 2) {
                sb1.append(" sourceType =? and ");
            } else if (type == 3) {
                sb1.append(" sourceType in (4000,4001,4002) and ");
            } else if (type == 4) {
                sb1.append(" sendTag =? and (isread =? or readStatus =? ) and ");
            }
        } else if (sourceType == 7) {
            sb1.append(" sendTag =? and ");
        }
        whereString = sb1.toString();
        return whereString;
    }

    /**
     * Turns the current cursor row into a NoticeInfo by column name, so it works on any SELECT *
     * over list_noticeinfo, including notice_search. Its column names must stay in step with the
     * keys written by toContentValues; puid is written there but not read back here.
     */
    public static final RowMapper<NoticeInfo> noticeMapper = new AbstractRowMapper<NoticeInfo>() {
        @Override
        public NoticeInfo map(Cursor cursor) throws SQLiteException {
            NoticeInfo noticeInfo = new NoticeInfo();
            noticeInfo.setId(getInt(cursor, "id"));
            noticeInfo.setLogo(getString(cursor, "logo"));
            noticeInfo.setTitle(getString(cursor, "title"));
            noticeInfo.setContent(getString(cursor, "content"));
            noticeInfo.setCreaterPuid(getString(cursor, "createrPuid"));
            noticeInfo.setInsertTime(getLong(cursor, "insertTime"));
            noticeInfo.setCreaterName(getString(cursor, "createrName"));

            // The toNames column fills the ToNameStr property. Several other columns also differ
            // from their property names: tocc, receiverArray, editor_data_id, imgs and reply.
            noticeInfo.setToNameStr(getString(cursor, "toNames"));

            noticeInfo.setSourceType(getInt(cursor, "sourceType"));

            noticeInfo.setTag(getString(cursor, "tag"));

            noticeInfo.setIdCode(getString(cursor, "idCode"));

            // send_sign is read back as true only when the stored number is 1; any other value
            // gives false.
            noticeInfo.setSend_sign(getInt(cursor, "send_sign") == 1);
            noticeInfo.setTop(getInt(cursor, "top"));
            noticeInfo.setCount_all(getInt(cursor, "count_all"));
            noticeInfo.setCount_read(getInt(cursor, "count_read"));
            noticeInfo.setIsread(getInt(cursor, "isread"));

            noticeInfo.setReadStatus(getInt(cursor, "readStatus"));
            noticeInfo.setFolderId(getInt(cursor, "folderId"));
            noticeInfo.setLetterMode(getString(cursor, "letterMode"));
            noticeInfo.setAllowComments(getInt(cursor, "allowComments"));
            noticeInfo.setReceiverArrayStr(getString(cursor, "receiverArray"));
            noticeInfo.setToccStr(getString(cursor, "tocc"));
            noticeInfo.setEditorId(getString(cursor, "editor_data_id"));
            noticeInfo.setIsRtf(getInt(cursor, "is_rtf"));
            noticeInfo.setRtf_content(getString(cursor, "rtf_content"));
            noticeInfo.setExtendParamStr(getString(cursor, "extend_param"));
            noticeInfo.setImgStr(getString(cursor, "imgs"));
            noticeInfo.setAttachment(getString(cursor, "attachment"));
            noticeInfo.setReplyStr(getString(cursor, "reply"));
            noticeInfo.setIssuingDeptId(getString(cursor, "issuing_dept_id"));
            noticeInfo.setSourceUrl(getString(cursor, "sourceUrl"));
            noticeInfo.setIsProcess(getInt(cursor, "isProcess"));
            noticeInfo.setStatus(getInt(cursor, "status"));
            noticeInfo.setIssuingArrayStr(getString(cursor, "issuingArray"));
            noticeInfo.setSendTag(getInt(cursor, "sendTag"));
            noticeInfo.setTopTime(getLong(cursor, "topTime"));
            noticeInfo.setUpdateTime(getLong(cursor, "updateTime"));
            noticeInfo.setReqSendParams(getString(cursor, "reqSendParams"));
            noticeInfo.setRedDot(getInt(cursor, "redDot"));
            noticeInfo.setFoldId(getInt(cursor, "foldId"));
            noticeInfo.setFoldTag(getInt(cursor, "foldTag"));
            return noticeInfo;
        }
    };

    /**
     * Builds a full row for insert or update. puid comes from the signed-in account rather than
     * from the notice, so a notice saved after switching accounts is stored under the new account.
     */
    private ContentValues toContentValues(NoticeInfo notice) {
        ContentValues v = new ContentValues();
        v.put("puid", AccountManager.getInstance().getAccount().getPuid());
        v.put("id", notice.getId());
        v.put("logo", notice.getLogo());
        v.put("title", notice.getTitle());
        // content is put only when non-null. On update this keeps the stored content; on insert
        // the column is left unset.
        if (notice.getContent() != null)
            v.put("content", notice.getContent());
        v.put("createrPuid", notice.getCreaterPuid());
        v.put("insertTime", notice.getInsertTime());
        v.put("createrName", notice.getCreaterName());

        v.put("toNames", notice.getToNameStr());

        v.put("sourceType", notice.getSourceType());

        v.put("tag", notice.getTag());

        v.put("idCode", notice.getIdCode());

        v.put("send_sign", notice.getSend_sign());
        v.put("top", notice.getTop());
        v.put("count_all", notice.getCount_all());
        v.put("count_read", notice.getCount_read());
        v.put("isread", notice.getIsread());
        v.put("readStatus", notice.getReadStatus());
        v.put("folderId", notice.getFolderId());
        v.put("letterMode", notice.getLetterMode());
        v.put("allowComments", notice.getAllowComments());
        v.put("receiverArray", notice.getReceiverArrayStr());
        v.put("tocc", notice.getToccStr());
        v.put("editor_data_id", notice.getEditorId());
        v.put("is_rtf", notice.getIsRtf());
        // rtf_content follows the same null rule as content.
        if (notice.getRtf_content() != null)
            v.put("rtf_content", notice.getRtf_content());
        v.put("extend_param", notice.getExtendParamStr());
        v.put("imgs", notice.getImgStr());
        v.put("attachment", notice.getAttachment());
        v.put("reply", notice.getReplyStr());
        v.put("issuing_dept_id", notice.getIssuingDeptId());
        v.put("sourceUrl", notice.getSourceUrl());
        v.put("isProcess", notice.getIsProcess());
        v.put("status", notice.getStatus());
        v.put("issuingArray", notice.getIssuingArrayStr());
        v.put("sendTag", notice.getSendTag());
        // topTime is the sort key for pinned rows in the paged listers, and top decides whether a
        // row goes to the pinned or the unpinned query.
        v.put("topTime", notice.getTopTime());
        v.put("updateTime", notice.getUpdateTime());
        v.put("reqSendParams", notice.getReqSendParams());
        v.put("redDot", notice.getRedDot());
        // foldId and foldTag drive the fold-group queries. Saving a notice writes its foldTag as
        // given, which can replace a value that updateFoldTag set on that row.
        v.put("foldId", notice.getFoldId());
        v.put("foldTag", notice.getFoldTag());
        return v;
    }

}
