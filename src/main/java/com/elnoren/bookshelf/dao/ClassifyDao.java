package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.inject.Inject;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Classify;
import com.google.inject.Inject;

import app.database.BaseDatabase;
import app.database.RowMapper;
import app.notes.ClassifyDataSource;

/**
 * The shelf categories in the t_classify table of the shelf database.
 */
public class ClassifyDao implements ClassifyDataSource {

    public static final RowMapper<Classify> CLASSIFY_MAPPER = new RowMapper<Classify>() {
        @Override
        public Classify mapRow(Cursor cursor) throws SQLiteException {
            return new Classify(cursor.getString(cursor.getColumnIndex(SqliteShelfDao.CLASSIFY_UUID)),
                    cursor.getString(cursor.getColumnIndex(SqliteShelfDao.CLASSIFY_NAME)));
        }
    };

    public SqliteShelfDao shelfDao;

    @Inject
    public ClassifyDao(Context context) {
        shelfDao = new SqliteShelfDao(context);
    }

    @Override
    public Classify get(String uuid) {
        return new BaseDatabase().get(shelfDao.getReadableDatabase().query(SqliteShelfDao.CLASSIFY_TABLE_NAME,
                null, SqliteShelfDao.CLASSIFY_UUID + "=?", new String[]{uuid}, null, null, null), CLASSIFY_MAPPER);
    }
}
