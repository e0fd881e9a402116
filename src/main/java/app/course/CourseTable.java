/*
 * Describes the course table to the shared table machinery: its name, nine column names, SQL type
 * strings matched to them by position, and no defaults. The registry's create and drop helpers
 * read these descriptors. canUpgrade decides whether an existing database gets this table rebuilt.
 */
package app.course;

import android.database.sqlite.SQLiteDatabase;

import app.database.DbRegistry;
import app.database.TableContract;

public class CourseTable extends TableContract {
    public static final String TABLE_NAME = "tb_cc_course";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CLASSIFY = "classify";
    public static final String COLUMN_COURSE_NAME = "course_name";
    public static final String COLUMN_COVER_IMG = "cover_img";
    public static final String COLUMN_EXPIRY_TIME = "expiry_time";
    public static final String COLUMN_CHAPTER_COUNT = "chapter_count";
    public static final String COLUMN_TIME_STAMP = "time_stamp";
    public static final String COLUMN_SHARE = "share";
    public static final String COLUMN_PUID = "puid";

    /**
     * Entries pair by index with COLUMN_NAMES, so both arrays must keep the same length and order.
     * Index 0 gives id integer and index 5 gives chapter_count integer; every other column is
     * text.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " integer",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " text",
            " text",
            " text"};

    public static String[] COLUMN_NAMES = {
            COLUMN_ID,
            COLUMN_CLASSIFY,
            COLUMN_COURSE_NAME,
            COLUMN_COVER_IMG,
            COLUMN_EXPIRY_TIME,
            COLUMN_CHAPTER_COUNT,
            COLUMN_TIME_STAMP,
            COLUMN_SHARE,
            COLUMN_PUID};

    @Override
    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getDefaults() {
        // No column has a default value declared.
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean canUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than version 51 get the table rebuilt from scratch
        if (oldVersion < 51) {
            DbRegistry.dropTable(db, TABLE_NAME);
            // The rebuild discards every stored course row instead of migrating it. Upgrading from
            // 50 to 52 rebuilds the table and returns true, which reports that this table handled
            // the upgrade. Upgrading from 51 to 52 changes nothing and returns false.
            DbRegistry.createTable(db, this, TABLE_NAME);
            return true;
        }
        return false;
    }
}
