package app.list.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.app.AppInfo;

import app.database.DbRegistry;
import app.database.RowMapper;
import app.database2.MainDbHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored app list of one category, kept per account (owner uid and unit fid) in the main
 * database. An empty category id is the home app list.
 */
public class AppDao extends MainDbHolder {

    public static Map<String, AppDao> instances = new HashMap<>();
    public static boolean tableReady;
    public String cataId;

    public AppDao(Context context, String cataId) {
        super(context);
        this.cataId = cataId == null ? "" : cataId;
    }

    public static synchronized AppDao getInstance(Context context, String cataId) {
        String key = cataId == null ? "" : cataId;
        AppDao dao = instances.get(key);
        if (dao == null) {
            // Holds the application context so the store does not keep an activity alive.
            dao = new AppDao(context.getApplicationContext(), key);
            instances.put(key, dao);
        }
        return dao;
    }

    /**
     * The table is not part of the database's table list, so it is created on first use.
     */
    private SQLiteDatabase openDb(boolean writable) {
        SQLiteDatabase db = writable ? dbManager.getWritableDatabase() : dbManager.getReadableDatabase();
        synchronized (AppDao.class) {
            if (!tableReady) {
                SQLiteDatabase wdb = writable ? db : dbManager.getWritableDatabase();
                DbRegistry.createTable(wdb, new AppTable(), AppTable.TABLE_NAME);
                tableReady = true;
            }
        }
        return db;
    }

    /**
     * The account's apps in their list order; focusOnly keeps only the apps the account follows.
     */
    public List<AppInfo> queryApps(String uid, String fid, boolean focusOnly) {
        String selection = AppTable.COLUMN_CATA_ID + " = ? and " + AppTable.COLUMN_OWNER + " = ? and "
                + AppTable.COLUMN_UNIT_ID + " = ?";
        String[] args;
        if (focusOnly) {
            selection += " and " + AppTable.COLUMN_FOCUS + " = ?";
            args = new String[]{cataId, valueOf(uid), valueOf(fid), "1"};
        } else {
            args = new String[]{cataId, valueOf(uid), valueOf(fid)};
        }
        SQLiteDatabase db = openDb(false);
        Cursor cursor = db.query(AppTable.TABLE_NAME, null, selection, args, null, null,
                AppTable.COLUMN_ORDER + " asc");
        return query(cursor, APP_MAPPER);
    }

    public List<AppInfo> getApps(String uid, String fid) {
        return queryApps(uid, fid, false);
    }

    /**
     * The stored app, or null when the account has no such app.
     */
    public AppInfo getApp(String aid, String uid, String fid) {
        SQLiteDatabase db = openDb(false);
        Cursor cursor = db.query(AppTable.TABLE_NAME, null, APP_SELECTION,
                new String[]{cataId, valueOf(aid), valueOf(uid), valueOf(fid)}, null, null, null);
        return get(cursor, APP_MAPPER);
    }

    public boolean containsApp(String aid, String uid, String fid) {
        SQLiteDatabase db = openDb(false);
        Cursor cursor = db.query(AppTable.TABLE_NAME, new String[]{AppTable.COLUMN_AID}, APP_SELECTION,
                new String[]{cataId, valueOf(aid), valueOf(uid), valueOf(fid)}, null, null, null);
        return exist(cursor);
    }

    /**
     * Whether the account has an app with the given app id in this category.
     */
    public boolean hasAppId(String appId, String uid, String fid) {
        return hasApp(AppTable.COLUMN_APP_ID, appId, uid, fid);
    }

    /**
     * Whether the account has an app opening the given URL in this category.
     */
    public boolean hasAppUrl(String url, String uid, String fid) {
        return hasApp(AppTable.COLUMN_URL, url, uid, fid);
    }

    private boolean hasApp(String column, String value, String uid, String fid) {
        SQLiteDatabase db = openDb(false);
        Cursor cursor = db.query(AppTable.TABLE_NAME, new String[]{AppTable.COLUMN_AID},
                AppTable.COLUMN_CATA_ID + " = ? and " + column + " = ? and " + AppTable.COLUMN_OWNER
                        + " = ? and " + AppTable.COLUMN_UNIT_ID + " = ?",
                new String[]{cataId, valueOf(value), valueOf(uid), valueOf(fid)}, null, null, null);
        return exist(cursor);
    }

    /**
     * The categories the account has stored app lists under.
     */
    public List<String> getCataIds(String uid, String fid) {
        SQLiteDatabase db = openDb(false);
        Cursor cursor = db.query(true, AppTable.TABLE_NAME, new String[]{AppTable.COLUMN_CATA_ID},
                AppTable.COLUMN_OWNER + " = ? and " + AppTable.COLUMN_UNIT_ID + " = ?",
                new String[]{valueOf(uid), valueOf(fid)}, null, null, null, null);
        List<String> cataIds = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    cataIds.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return cataIds;
    }

    /**
     * Stores the app for its owner and unit; a new app goes to the end of the list unless it
     * brings its own order.
     */
    public synchronized boolean insertApp(AppInfo appInfo) {
        SQLiteDatabase db = openDb(true);
        ContentValues values = toValues(appInfo);
        if (appInfo.getOrder() <= 0) {
            values.put(AppTable.COLUMN_ORDER, nextOrder(db, appInfo.getOwner(), appInfo.getUnitId()));
        }
        return db.insert(AppTable.TABLE_NAME, null, values) > 0;
    }

    public synchronized boolean updateApp(AppInfo appInfo) {
        SQLiteDatabase db = openDb(true);
        return db.update(AppTable.TABLE_NAME, toValues(appInfo), APP_SELECTION,
                new String[]{cataId, valueOf(appInfo.getAid()), valueOf(appInfo.getOwner()),
                        valueOf(appInfo.getUnitId())}) > 0;
    }

    public synchronized boolean deleteApp(String aid, String uid, String fid) {
        SQLiteDatabase db = openDb(true);
        return db.delete(AppTable.TABLE_NAME, APP_SELECTION,
                new String[]{cataId, valueOf(aid), valueOf(uid), valueOf(fid)}) > 0;
    }

    /**
     * Stores the list order the user arranged: each app id gets its place in appIds, counted
     * from 1.
     */
    public synchronized void updateOrder(List<String> appIds, String fid, String uid) {
        SQLiteDatabase db = openDb(true);
        db.beginTransaction();
        try {
            for (int i = 0; i < appIds.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(AppTable.COLUMN_ORDER, i + 1);
                db.update(AppTable.TABLE_NAME, values, AppTable.COLUMN_CATA_ID + " = ? and "
                                + AppTable.COLUMN_APP_ID + " = ? and " + AppTable.COLUMN_OWNER + " = ? and "
                                + AppTable.COLUMN_UNIT_ID + " = ?",
                        new String[]{cataId, valueOf(appIds.get(i)), valueOf(uid), valueOf(fid)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private int nextOrder(SQLiteDatabase db, String uid, String fid) {
        Cursor cursor = db.rawQuery("select max(" + AppTable.COLUMN_ORDER + ") from " + AppTable.TABLE_NAME
                        + " where " + AppTable.COLUMN_CATA_ID + " = ? and " + AppTable.COLUMN_OWNER + " = ? and "
                        + AppTable.COLUMN_UNIT_ID + " = ?",
                new String[]{cataId, valueOf(uid), valueOf(fid)});
        int order = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    order = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return order + 1;
    }

    private ContentValues toValues(AppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put(AppTable.COLUMN_AID, appInfo.getAid());
        values.put(AppTable.COLUMN_APP_ID, appInfo.getAppId());
        values.put(AppTable.COLUMN_CATA_ID, cataId);
        values.put(AppTable.COLUMN_OWNER, valueOf(appInfo.getOwner()));
        values.put(AppTable.COLUMN_UNIT_ID, valueOf(appInfo.getUnitId()));
        values.put(AppTable.COLUMN_NAME, appInfo.getName());
        values.put(AppTable.COLUMN_DESCRIPTION, appInfo.getDescription());
        values.put(AppTable.COLUMN_LOGO_URL, appInfo.getLogoUrl());
        values.put(AppTable.COLUMN_URL, appInfo.getUrl());
        values.put(AppTable.COLUMN_LOGIN_URL, appInfo.getLoginUrl());
        values.put(AppTable.COLUMN_PROPERTIES, appInfo.getProperties());
        values.put(AppTable.COLUMN_MSG, appInfo.getMsg());
        values.put(AppTable.COLUMN_OTHER_CONFIG, appInfo.getOtherConfig());
        values.put(AppTable.COLUMN_LEVEL, appInfo.getLevel());
        values.put(AppTable.COLUMN_LOGIN_ID, appInfo.getLoginId());
        values.put(AppTable.COLUMN_USABLE, appInfo.getUsable());
        values.put(AppTable.COLUMN_AVAILABLE, appInfo.getAvailable());
        values.put(AppTable.COLUMN_NEED_LOGIN, appInfo.getNeedLogin());
        values.put(AppTable.COLUMN_FOCUS, appInfo.getFocus());
        values.put(AppTable.COLUMN_USE_CLIENT_TOOL, appInfo.getUseClientTool());
        values.put(AppTable.COLUMN_ORDER, appInfo.getOrder());
        values.put(AppTable.COLUMN_ACCOUNT_KEY, appInfo.getAccountKey());
        return values;
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    private static final String APP_SELECTION = AppTable.COLUMN_CATA_ID + " = ? and " + AppTable.COLUMN_AID
            + " = ? and " + AppTable.COLUMN_OWNER + " = ? and " + AppTable.COLUMN_UNIT_ID + " = ?";

    private static final RowMapper<AppInfo> APP_MAPPER = new RowMapper<AppInfo>() {
        @Override
        public AppInfo mapRow(Cursor c) {
            AppInfo appInfo = new AppInfo();
            appInfo.setAid(c.getString(c.getColumnIndex(AppTable.COLUMN_AID)));
            appInfo.setAppId(c.getString(c.getColumnIndex(AppTable.COLUMN_APP_ID)));
            appInfo.setCataId(c.getString(c.getColumnIndex(AppTable.COLUMN_CATA_ID)));
            appInfo.setOwner(c.getString(c.getColumnIndex(AppTable.COLUMN_OWNER)));
            appInfo.setUnitId(c.getString(c.getColumnIndex(AppTable.COLUMN_UNIT_ID)));
            appInfo.setName(c.getString(c.getColumnIndex(AppTable.COLUMN_NAME)));
            appInfo.setDescription(c.getString(c.getColumnIndex(AppTable.COLUMN_DESCRIPTION)));
            appInfo.setLogoUrl(c.getString(c.getColumnIndex(AppTable.COLUMN_LOGO_URL)));
            appInfo.setUrl(c.getString(c.getColumnIndex(AppTable.COLUMN_URL)));
            appInfo.setLoginUrl(c.getString(c.getColumnIndex(AppTable.COLUMN_LOGIN_URL)));
            appInfo.setProperties(c.getString(c.getColumnIndex(AppTable.COLUMN_PROPERTIES)));
            appInfo.setMsg(c.getString(c.getColumnIndex(AppTable.COLUMN_MSG)));
            appInfo.setOtherConfig(c.getString(c.getColumnIndex(AppTable.COLUMN_OTHER_CONFIG)));
            appInfo.setLevel(c.getInt(c.getColumnIndex(AppTable.COLUMN_LEVEL)));
            appInfo.setLoginId(c.getInt(c.getColumnIndex(AppTable.COLUMN_LOGIN_ID)));
            appInfo.setUsable(c.getString(c.getColumnIndex(AppTable.COLUMN_USABLE)));
            appInfo.setAvailable(c.getInt(c.getColumnIndex(AppTable.COLUMN_AVAILABLE)));
            appInfo.setNeedLogin(c.getInt(c.getColumnIndex(AppTable.COLUMN_NEED_LOGIN)));
            appInfo.setFocus(c.getInt(c.getColumnIndex(AppTable.COLUMN_FOCUS)));
            appInfo.setUseClientTool(c.getInt(c.getColumnIndex(AppTable.COLUMN_USE_CLIENT_TOOL)));
            appInfo.setOrder(c.getInt(c.getColumnIndex(AppTable.COLUMN_ORDER)));
            appInfo.setAccountKey(c.getString(c.getColumnIndex(AppTable.COLUMN_ACCOUNT_KEY)));
            return appInfo;
        }
    };
}
