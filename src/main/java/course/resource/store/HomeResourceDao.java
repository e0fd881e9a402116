package course.resource.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.mobile.resource.home.HomeResource;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.MainDbHolder;

import java.util.List;

/**
 * Reads and writes the resources shown on the home page, kept in the main database's
 * {@link LegacyHomeResourceTable}. A row is known by its user, cataid and key.
 */
public class HomeResourceDao extends MainDbHolder {

    public String userSelection = LegacyHomeResourceTable.COL_USER_ID + " = ? ";

    public String userCataKeySelection =
            LegacyHomeResourceTable.COL_USER_ID + " = ? AND " +
                    LegacyHomeResourceTable.COL_CATA_ID + " = ? AND " +
                    LegacyHomeResourceTable.COL_RESOURCE_KEY + " = ? ";

    public HomeResourceDao(Context context) {
        super(context);
    }

    /**
     * The user's rows: pinned rows first, then by ascending order number.
     */
    public List<HomeResource> getByUser(String userId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(LegacyHomeResourceTable.TABLE_NAME, null, userSelection, new String[]{userId},
                null, null, LegacyHomeResourceTable.COL_TOP_SIGN + " DESC, "
                        + LegacyHomeResourceTable.COL_ORDER_NUMBER + " ASC");
        return query(cursor, ROW_MAPPER);
    }

    /**
     * Inserts the row, or rewrites it when the user already has one with this cataid and key.
     */
    public long save(HomeResource homeResource) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues values = toContentValues(homeResource);
        int updated = db.update(LegacyHomeResourceTable.TABLE_NAME, values, userCataKeySelection,
                new String[]{homeResource.getUserId(), homeResource.getCataid(), homeResource.getKey()});
        if (updated > 0) {
            return updated;
        }
        return db.insert(LegacyHomeResourceTable.TABLE_NAME, null, values);
    }

    public boolean deleteResource(String userId, String cataId, String key) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete(LegacyHomeResourceTable.TABLE_NAME, userCataKeySelection,
                new String[]{userId, cataId, key}) > 0;
    }

    /**
     * Replaces all of the user's rows with the given ones, in one transaction.
     */
    public void replaceResources(String userId, List<HomeResource> homeResources) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(LegacyHomeResourceTable.TABLE_NAME, userSelection, new String[]{userId});
            for (HomeResource homeResource : homeResources) {
                db.insert(LegacyHomeResourceTable.TABLE_NAME, null, toContentValues(homeResource));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static final RowMapper<HomeResource> ROW_MAPPER = new AbstractRowMapper<HomeResource>() {

        @Override
        public HomeResource mapRow(Cursor c) throws SQLiteException {
            HomeResource homeResource = new HomeResource();
            homeResource.setUserId(getString(c, LegacyHomeResourceTable.COL_USER_ID));
            homeResource.setCataid(getString(c, LegacyHomeResourceTable.COL_CATA_ID));
            homeResource.setKey(getString(c, LegacyHomeResourceTable.COL_RESOURCE_KEY));
            homeResource.setResourceJson(getString(c, LegacyHomeResourceTable.COL_RESOURCE_JSON));
            homeResource.setUpdateTime(getLong(c, LegacyHomeResourceTable.COL_UPDATE_TIME));
            homeResource.setTopSign(getInt(c, LegacyHomeResourceTable.COL_TOP_SIGN));
            homeResource.setOrderNumber(getInt(c, LegacyHomeResourceTable.COL_ORDER_NUMBER));
            homeResource.setRecordCount(getInt(c, LegacyHomeResourceTable.COL_RECORD_COUNT));
            return homeResource;
        }
    };

    private ContentValues toContentValues(HomeResource homeResource) {
        ContentValues values = new ContentValues();
        values.put(LegacyHomeResourceTable.COL_USER_ID, homeResource.getUserId());
        values.put(LegacyHomeResourceTable.COL_CATA_ID, homeResource.getCataid());
        values.put(LegacyHomeResourceTable.COL_RESOURCE_KEY, homeResource.getKey());
        values.put(LegacyHomeResourceTable.COL_RESOURCE_JSON, homeResource.getResourceJson());
        values.put(LegacyHomeResourceTable.COL_UPDATE_TIME, homeResource.getUpdateTime());
        values.put(LegacyHomeResourceTable.COL_TOP_SIGN, homeResource.getTopSign());
        values.put(LegacyHomeResourceTable.COL_ORDER_NUMBER, homeResource.getOrderNumber());
        values.put(LegacyHomeResourceTable.COL_RECORD_COUNT, homeResource.getRecordCount());
        return values;
    }
}
