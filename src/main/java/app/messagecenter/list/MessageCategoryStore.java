package app.messagecenter.list;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.messagecenter.MessageCategory;
import com.elnoren.mobile.messagecenter.MessageProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of the message center: the categories of each unit (fid) and the messages of each
 * user, kept in the "message_center.db" database.
 */
public class MessageCategoryStore {

    private static final String DB_NAME = "message_center.db";
    private static final int DB_VERSION = 1;

    private static final String T_CATEGORY = "message_category";
    private static final String T_PROFILE = "message_profile";

    private static final String[] PROFILE_COLUMNS = {"id", "uid", "cataid", "cataname", "typeid", "typename",
            "title", "sender", "sendername", "sendtime", "endtime", "updatetime", "description", "body",
            "logoimg", "invaild", "unread", "sid", "pid", "messageID", "atype", "abname", "wt", "wst", "wlogo"};

    private static DbHelper dbHelper;

    public MessageCategoryStore(Context context) {
        synchronized (MessageCategoryStore.class) {
            if (dbHelper == null) {
                dbHelper = new DbHelper(context.getApplicationContext());
            }
        }
    }

    // ---------------------------------------------------------------- categories

    public List<MessageCategory> getCategories(String fid) {
        List<MessageCategory> list = new ArrayList<MessageCategory>();
        Cursor cursor = dbHelper.getReadableDatabase().query(T_CATEGORY, null, "unitId = ?",
                new String[]{fid == null ? "" : fid}, null, null, "position ASC");
        try {
            while (cursor.moveToNext()) {
                MessageCategory category = new MessageCategory();
                category.setId(cursor.getInt(cursor.getColumnIndex("id")));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                category.setNeedLogin(cursor.getInt(cursor.getColumnIndex("needLogin")));
                category.setUnitId(cursor.getString(cursor.getColumnIndex("unitId")));
                category.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                category.setPageSize(cursor.getInt(cursor.getColumnIndex("pageSize")));
                category.setTotalCount(cursor.getInt(cursor.getColumnIndex("totalCount")));
                list.add(category);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Saves a category of its unit, replacing the stored one with the same id; categories keep the
     * order they were saved in.
     */
    public void saveCategory(MessageCategory category) {
        String unitId = category.getUnitId() == null ? "" : category.getUnitId();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", category.getId());
        values.put("name", category.getName());
        values.put("needLogin", category.getNeedLogin());
        values.put("unitId", unitId);
        values.put("page", category.getPage());
        values.put("pageSize", category.getPageSize());
        values.put("totalCount", category.getTotalCount());
        values.put("position", DatabaseUtils.longForQuery(db, "SELECT COALESCE(MAX(position), 0) + 1 FROM "
                + T_CATEGORY + " WHERE unitId = ?", new String[]{unitId}));
        db.delete(T_CATEGORY, "id = ? AND unitId = ?", new String[]{String.valueOf(category.getId()), unitId});
        db.insert(T_CATEGORY, null, values);
    }

    public void deleteCategories(String fid) {
        dbHelper.getWritableDatabase().delete(T_CATEGORY, "unitId = ?", new String[]{fid == null ? "" : fid});
    }

    // ---------------------------------------------------------------- messages

    /**
     * Stores a pushed message: updated when the user already has it, inserted otherwise.
     */
    public void save(MessageProfile profile) {
        if (queryProfile(profile.getId(), profile.getUid()) != null) {
            updateProfile(profile);
        } else {
            insertProfile(profile);
        }
    }

    public void insertProfile(MessageProfile profile) {
        dbHelper.getWritableDatabase().insert(T_PROFILE, null, toValues(profile));
    }

    public void updateProfile(MessageProfile profile) {
        dbHelper.getWritableDatabase().update(T_PROFILE, toValues(profile), "id = ? AND uid = ?",
                new String[]{nonNull(profile.getId()), nonNull(profile.getUid())});
    }

    public MessageProfile queryProfile(String id, String uid) {
        Cursor cursor = dbHelper.getReadableDatabase().query(T_PROFILE, PROFILE_COLUMNS, "id = ? AND uid = ?",
                new String[]{nonNull(id), nonNull(uid)}, null, null, null);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The user's messages of one category, newest first.
     */
    public List<MessageProfile> queryProfiles(int cataid, String uid) {
        List<MessageProfile> list = new ArrayList<MessageProfile>();
        Cursor cursor = dbHelper.getReadableDatabase().query(T_PROFILE, PROFILE_COLUMNS, "cataid = ? AND uid = ?",
                new String[]{String.valueOf(cataid), nonNull(uid)}, null, null, "sendtime DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static ContentValues toValues(MessageProfile p) {
        ContentValues values = new ContentValues();
        values.put("id", nonNull(p.getId()));
        values.put("uid", nonNull(p.getUid()));
        values.put("cataid", p.getCataid());
        values.put("cataname", p.getCataname());
        values.put("typeid", p.getTypeid());
        values.put("typename", p.getTypename());
        values.put("title", p.getTitle());
        values.put("sender", p.getSender());
        values.put("sendername", p.getSendername());
        values.put("sendtime", p.getSendtime());
        values.put("endtime", p.getEndtime());
        values.put("updatetime", p.getUpdatetime());
        values.put("description", p.getDescription());
        values.put("body", p.getBody());
        values.put("logoimg", p.getLogoimg());
        values.put("invaild", p.getInvaild());
        values.put("unread", p.getUnread());
        values.put("sid", p.getSid());
        values.put("pid", p.getPid());
        values.put("messageID", p.getMessageID());
        values.put("atype", p.getAtype());
        values.put("abname", p.getAbname());
        values.put("wt", p.getWt());
        values.put("wst", p.getWst());
        values.put("wlogo", p.getWlogo());
        return values;
    }

    private static MessageProfile fromCursor(Cursor c) {
        MessageProfile p = new MessageProfile();
        p.setId(c.getString(0));
        p.setUid(c.getString(1));
        p.setCataid(c.getInt(2));
        p.setCataname(c.getString(3));
        p.setTypeid(c.getInt(4));
        p.setTypename(c.getString(5));
        p.setTitle(c.getString(6));
        p.setSender(c.getString(7));
        p.setSendername(c.getString(8));
        p.setSendtime(c.getLong(9));
        p.setEndtime(c.getLong(10));
        p.setUpdatetime(c.getLong(11));
        p.setDescription(c.getString(12));
        p.setBody(c.getString(13));
        p.setLogoimg(c.getString(14));
        p.setInvaild(c.getInt(15));
        p.setUnread(c.getInt(16));
        p.setSid(c.getString(17));
        p.setPid(c.getString(18));
        p.setMessageID(c.getString(19));
        p.setAtype(c.getInt(20));
        p.setAbname(c.getString(21));
        p.setWt(c.getString(22));
        p.setWst(c.getString(23));
        p.setWlogo(c.getString(24));
        return p;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + T_CATEGORY + " (id INTEGER, name TEXT, needLogin INTEGER, unitId TEXT,"
                    + " page INTEGER, pageSize INTEGER, totalCount INTEGER, position INTEGER)");
            db.execSQL("CREATE TABLE " + T_PROFILE + " (id TEXT, uid TEXT, cataid INTEGER, cataname TEXT,"
                    + " typeid INTEGER, typename TEXT, title TEXT, sender TEXT, sendername TEXT, sendtime INTEGER,"
                    + " endtime INTEGER, updatetime INTEGER, description TEXT, body TEXT, logoimg TEXT,"
                    + " invaild INTEGER, unread INTEGER, sid TEXT, pid TEXT, messageID TEXT, atype INTEGER,"
                    + " abname TEXT, wt TEXT, wst TEXT, wlogo TEXT, PRIMARY KEY (id, uid))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + T_CATEGORY);
            db.execSQL("DROP TABLE IF EXISTS " + T_PROFILE);
            onCreate(db);
        }
    }
}
