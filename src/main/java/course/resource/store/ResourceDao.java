package course.resource.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.MainDbHolder;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the subscribed resources of the shelf, kept in the main database's
 * {@link ResourceTable}. A row is known by its owner, cataId and key.
 */
public class ResourceDao extends MainDbHolder {

    public static ResourceDao instance;

    public String userSelection =
            ResourceTable.COL_OWNER + " = ? ";

    public String userCataKeySelection =
            ResourceTable.COL_OWNER + " = ? AND " +
                    ResourceTable.COL_CATA_ID + " = ? AND " +
                    ResourceTable.COL_KEY + " = ? ";

    public String userFolderSelection =
            ResourceTable.COL_OWNER + " = ? AND " +
                    ResourceTable.COL_FOLDER_ID + " = ? ";

    public ResourceDao(Context context) {
        super(context);
    }

    /**
     * The application context is kept so the singleton does not hold on to an Activity.
     */
    public static synchronized ResourceDao getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the stored row of the user with this cataId and key, or null.
     */
    public Resource find(String userId, String cataId, String key) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(ResourceTable.TABLE_NAME, null, userCataKeySelection,
                new String[]{userId, cataId, key}, null, null, null);
        return get(cursor, ROW_MAPPER);
    }

    public Resource query(String userId, String cataId, String key) {
        return find(userId, cataId, key);
    }

    public Resource findResource(String userId, String cataId, String key) {
        return find(userId, cataId, key);
    }

    public boolean exists(String userId, String cataId, String key) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(ResourceTable.TABLE_NAME, new String[]{ResourceTable.COL_KEY}, userCataKeySelection,
                new String[]{userId, cataId, key}, null, null, null);
        return exist(cursor);
    }

    /**
     * The rows of one folder of the user: pinned rows first, then by ascending order.
     */
    public List<Resource> listByCfid(String userId, long cfid) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(ResourceTable.TABLE_NAME, null, userFolderSelection,
                new String[]{userId, String.valueOf(cfid)}, null, null,
                ResourceTable.COL_TOP_SIGN + " DESC, " + ResourceTable.COL_RES_ORDER + " ASC");
        return query(cursor, ROW_MAPPER);
    }

    /**
     * Every row of the user: pinned rows first, then by ascending order.
     */
    public List<Resource> queryAll(String userId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(ResourceTable.TABLE_NAME, null, userSelection,
                new String[]{userId}, null, null,
                ResourceTable.COL_TOP_SIGN + " DESC, " + ResourceTable.COL_RES_ORDER + " ASC");
        return query(cursor, ROW_MAPPER);
    }

    /**
     * Removes the user's row with this cataId and key; true when a row was removed.
     */
    public boolean delete(String userId, String cataId, String key) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete(ResourceTable.TABLE_NAME, userCataKeySelection,
                new String[]{userId, cataId, key}) > 0;
    }

    /**
     * Of the given resources, those the user has stored, as read from the table.
     */
    public List<Resource> getSavedResources(String userId, List<Resource> resources) {
        List<Resource> saved = new ArrayList<>();
        for (Resource resource : resources) {
            Resource stored = find(userId, resource.getCataid(), resource.getKey());
            if (stored != null) {
                saved.add(stored);
            }
        }
        return saved;
    }

    /**
     * One more than the largest order among the current account's rows, so a row given this order
     * sorts after the others; 0 when the account has no rows.
     */
    public int nextOrder() {
        String userId = AccountManager.getInstance().getCurrentAccount().getUid();
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT MAX(" + ResourceTable.COL_RES_ORDER + ") FROM " + ResourceTable.TABLE_NAME
                + " WHERE " + userSelection, new String[]{userId});
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0) + 1;
            }
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the resource, or when the owner already has it, rewrites its content and counts; the
     * stored folder, order and pin of an existing row are kept. A resource without an owner is
     * saved for the current account.
     */
    public long save(Resource resource) {
        if (StringUtils3.isEmpty(resource.getOwner())) {
            resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
        }
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues values = toContentValues(resource);
        if (exists(resource.getOwner(), resource.getCataid(), resource.getKey())) {
            values.remove(ResourceTable.COL_FOLDER_ID);
            values.remove(ResourceTable.COL_RES_ORDER);
            values.remove(ResourceTable.COL_TOP_SIGN);
            return db.update(ResourceTable.TABLE_NAME, values, userCataKeySelection,
                    new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()});
        }
        return db.insert(ResourceTable.TABLE_NAME, null, values);
    }

    /**
     * Saves each resource as save does.
     */
    public void saveAll(List<Resource> resources) {
        for (Resource resource : resources) {
            save(resource);
        }
    }

    /**
     * Writes every column of the stored row; true when a row was updated.
     */
    public boolean update(Resource resource) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues values = toContentValues(resource);
        return db.update(ResourceTable.TABLE_NAME, values, userCataKeySelection,
                new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()}) > 0;
    }

    public boolean updateResource(Resource resource) {
        return update(resource);
    }

    public boolean updateSortOrder(Resource resource, int order) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ResourceTable.COL_RES_ORDER, order);
        return db.update(ResourceTable.TABLE_NAME, values, userCataKeySelection,
                new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()}) > 0;
    }

    public boolean updateTopSign(String userId, String cataId, String key, int topSign) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ResourceTable.COL_TOP_SIGN, topSign);
        return db.update(ResourceTable.TABLE_NAME, values, userCataKeySelection,
                new String[]{userId, cataId, key}) > 0;
    }

    /**
     * Column names here must stay in step with toContentValues.
     */
    public static final RowMapper<Resource> ROW_MAPPER = new AbstractRowMapper<Resource>() {

        @Override
        public Resource mapRow(Cursor c) throws SQLiteException {
            Resource resource = new Resource();
            resource.setOwner(getString(c, ResourceTable.COL_OWNER));
            resource.setUnitId(getString(c, ResourceTable.COL_UNIT_ID));
            resource.setCataid(getString(c, ResourceTable.COL_CATA_ID));
            resource.setCataName(getString(c, ResourceTable.COL_CATA_NAME));
            resource.setKey(getString(c, ResourceTable.COL_KEY));
            resource.setCfid(getLong(c, ResourceTable.COL_FOLDER_ID));
            resource.setContent(getString(c, ResourceTable.COL_CONTENT));
            resource.setOrder(getInt(c, ResourceTable.COL_RES_ORDER));
            resource.setTopsign(getInt(c, ResourceTable.COL_TOP_SIGN));
            resource.setSubscriberCnt(getInt(c, ResourceTable.COL_SUB_COUNT));
            resource.setPraiseCnt(getInt(c, ResourceTable.COL_PRAISE_COUNT));
            resource.set_flag(getInt(c, ResourceTable.COL_FLAG));
            return resource;
        }
    };

    private ContentValues toContentValues(Resource resource) {
        ContentValues values = new ContentValues();
        values.put(ResourceTable.COL_OWNER, resource.getOwner());
        values.put(ResourceTable.COL_UNIT_ID, resource.getUnitId());
        values.put(ResourceTable.COL_CATA_ID, resource.getCataid());
        values.put(ResourceTable.COL_CATA_NAME, resource.getCataName());
        values.put(ResourceTable.COL_KEY, resource.getKey());
        values.put(ResourceTable.COL_FOLDER_ID, resource.getCfid());
        values.put(ResourceTable.COL_CONTENT, resource.getContent());
        values.put(ResourceTable.COL_RES_ORDER, resource.getOrder());
        values.put(ResourceTable.COL_TOP_SIGN, resource.getTopsign());
        values.put(ResourceTable.COL_SUB_COUNT, resource.getSubscriberCnt());
        values.put(ResourceTable.COL_PRAISE_COUNT, resource.getPraiseCnt());
        values.put(ResourceTable.COL_FLAG, resource.get_flag());
        return values;
    }
}
