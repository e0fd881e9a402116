package app.group.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.AbstractRowMapper;
import app.database.DbRegistry;
import app.database.RowMapper;
import app.database2.MainDbHolder;

import java.util.List;

/**
 * 圈子搜索历史. Keywords are read newest first.
 */
public class SearchHistoryCache extends MainDbHolder {

    public static SearchHistoryCache instance;

    public static final RowMapper<SearchRecord> RECORD_MAPPER = new AbstractRowMapper<SearchRecord>() {

        @Override
        public SearchRecord mapRow(Cursor cursor) throws SQLiteException {
            SearchRecord record = new SearchRecord();
            record.setKeyword(getString(cursor, GroupSearchHistoryTable.COLUMN_KEYWORD));
            record.setCount(getInt(cursor, GroupSearchHistoryTable.COLUMN_COUNT));
            record.setSearchTime(getLong(cursor, GroupSearchHistoryTable.COLUMN_SEARCH_TIME));
            return record;
        }
    };

    public SearchHistoryCache(Context context) {
        super(context);
        // 注册数据表
        DbRegistry.register(dbManager.getWritableDatabase(), new GroupSearchHistoryTable(), GroupSearchHistoryTable.TABLE_NAME);
    }

    public static synchronized SearchHistoryCache getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryCache(context.getApplicationContext());
        }
        return instance;
    }

    public List<SearchRecord> getAll() {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(GroupSearchHistoryTable.TABLE_NAME, null, null, null, null, null,
                GroupSearchHistoryTable.COLUMN_SEARCH_TIME + " desc");
        return query(cursor, RECORD_MAPPER);
    }

    public void clear() {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        db.delete(GroupSearchHistoryTable.TABLE_NAME, null, null);
    }
}
