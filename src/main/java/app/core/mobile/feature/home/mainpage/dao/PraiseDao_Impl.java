package app.core.mobile.feature.home.mainpage.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of PraiseDao on Room adapters, as Room generates it. The SQL and bind order must
 * match the praiseTable columns (id, recommendId, puid).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class PraiseDao_Impl implements PraiseDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter __insertionAdapterOfPraiseItem;

    public final SharedSQLiteStatement __preparedStmtOfDelete;

    public PraiseDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPraiseItem = new EntityInsertionAdapter<PraiseItem>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `praiseTable`(`id`,`recommendId`,`puid`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PraiseItem value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getRecommendId());
                if (value.getPuid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPuid());
                }
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM praiseTable WHERE puid = ? AND recommendId = ?";
            }
        };
    }

    @Override
    public void insert(PraiseItem item) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfPraiseItem.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<PraiseItem> getPraiseItems(String puid) {
        final String _sql = "SELECT * FROM praiseTable WHERE puid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (puid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, puid);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfRecommendId = _cursor.getColumnIndexOrThrow("recommendId");
            final int _cursorIndexOfPuid = _cursor.getColumnIndexOrThrow("puid");
            final List<PraiseItem> _result = new ArrayList<PraiseItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PraiseItem _item = new PraiseItem();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setRecommendId(_cursor.getInt(_cursorIndexOfRecommendId));
                _item.setPuid(_cursor.getString(_cursorIndexOfPuid));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void delete(String puid, int recommendId) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (puid == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, puid);
            }
            _argIndex = 2;
            _stmt.bindLong(_argIndex, recommendId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }
}
