/*
 * Describes the tb_res_course table for the table registry. It provides the column names, a
 * parallel array of SQL types, and an upgrade rule. The rule rebuilds the table from scratch when
 * the database is older than version 51. DbRegistry gets the name and arrays through the
 * overridden getters.
 */
package course.resource.store;

import android.database.sqlite.SQLiteDatabase;

import app.database.DbRegistry;
import app.database.TableContract;

public class CourseResourceTable extends TableContract {

    public static final String TABLE_NAME = "tb_res_course";

    public static final String COL_USER_ID = "user_id";
    public static final String COL_CATA_ID = "cata_id";
    public static final String COL_KEY = "key";
    public static final String COL_CFID = "cfid";
    public static final String COL_CONTENT = "content";
    public static final String COL_SN = "sn";
    public static final String COL_TOP_SIGN = "top_sign";
    public static final String COL_PERSON_ID = "personid";
    public static final String COL_COURSE_ID = "courseId";
    /**
     * Entry i is matched by position with COLUMN_TYPES[i], so sn, cfid and top_sign are the
     * integer columns and the rest are text.
     */
    public static String[] COLUMNS = new String[]{
            COL_USER_ID, COL_CATA_ID, COL_KEY, COL_CONTENT, COL_SN, COL_CFID, COL_TOP_SIGN, COL_PERSON_ID, COL_COURSE_ID
    };
    public static final String[] COLUMN_TYPES = new String[]{
            " text", " text", " text", " text", " integer", " integer", " integer", " text", " text"
    };

    public static final String[] COLUMN_DEFAULTS = new String[]{
            " ", " ", " ", " ", " ", " -1","0",""
    };

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String[] getDefaults() {
        return COLUMN_TYPES;
    }

    @Override
    public boolean canUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only oldVersion decides the outcome. A database at version 50 or below has the table
        // dropped and registered again, which loses its rows, and the method returns true. Version
        // 51 and above returns false and leaves the table unchanged.
        if (oldVersion < 51) {
            DbRegistry.dropTable(db, TABLE_NAME);
            DbRegistry.register(db, this, TABLE_NAME);
            return true;
        }
        return false;
    }

    @Override
    public String[] getColumnTypes() {
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
