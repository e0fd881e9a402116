package app.database2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.course.CourseTable;
import app.database.DbRegistry;
import app.database.TableContract;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /**
     * CourseTable as a later version would declare it, with one more column.
     */
    public static class CourseTableV2 extends CourseTable {
        @Override
        public String[] getColumnNames() {
            String[] names = java.util.Arrays.copyOf(COLUMN_NAMES, COLUMN_NAMES.length + 1);
            names[names.length - 1] = "grade";
            return names;
        }

        @Override
        public String[] getColumnTypes() {
            String[] types = java.util.Arrays.copyOf(COLUMN_TYPES, COLUMN_TYPES.length + 1);
            types[types.length - 1] = TableContract.TYPE_INTEGER;
            return types;
        }
    }

    private DbManager open(String name) {
        DbManager.defaultDbVersion = 227;
        DbManager manager = new DbManager(RuntimeEnvironment.getApplication());
        manager.init(name, new Class[]{CourseTable.class});
        return manager;
    }

    @Test
    public void initCreatesTheRegisteredTables() {
        DbManager manager = open("course-test.db");
        SQLiteDatabase db = manager.getWritableDatabase();

        assertTrue(DbRegistry.tableExists(db, CourseTable.TABLE_NAME));
        assertEquals(-1, DbManager.upgradeFromVersion);
        String[] columns = DbRegistry.getColumnNames(db, CourseTable.TABLE_NAME);
        assertEquals("_id", columns[0]);
        assertEquals(CourseTable.COLUMN_NAMES.length + 1, columns.length);

        ContentValues values = new ContentValues();
        values.put(CourseTable.COLUMN_ID, 7);
        values.put(CourseTable.COLUMN_COURSE_NAME, "Algebra");
        db.insert(CourseTable.TABLE_NAME, null, values);
        Cursor cursor = manager.getReadableDatabase().query(CourseTable.TABLE_NAME, new String[]{CourseTable.COLUMN_COURSE_NAME},
                CourseTable.COLUMN_ID + " = ?", new String[]{"7"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Algebra", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void registerAddsMissingColumnsAndKeepsRows() {
        SQLiteDatabase db = open("course-upgrade.db").getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CourseTable.COLUMN_ID, 1);
        db.insert(CourseTable.TABLE_NAME, null, values);

        DbRegistry.register(db, new CourseTableV2(), CourseTable.TABLE_NAME);
        DbRegistry.register(db, new CourseTableV2(), CourseTable.TABLE_NAME);

        String[] columns = DbRegistry.getColumnNames(db, CourseTable.TABLE_NAME);
        assertEquals("grade", columns[columns.length - 1]);
        assertEquals(CourseTable.COLUMN_NAMES.length + 2, columns.length);
        Cursor cursor = db.rawQuery("select count(*) from " + CourseTable.TABLE_NAME, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void upgradeRecreatesATableItCannotUpgrade() {
        open("course-reopen.db").openHelper.close();
        DbManager.defaultDbVersion = 228;
        DbManager manager = new DbManager(RuntimeEnvironment.getApplication());
        manager.init("course-reopen.db", new Class[]{CourseTable.class});
        DbManager.defaultDbVersion = 227;

        assertEquals(227, DbManager.upgradeFromVersion);
        assertTrue(DbRegistry.tableExists(manager.getWritableDatabase(), CourseTable.TABLE_NAME));
    }

    @Test
    public void dropTableRemovesIt() {
        SQLiteDatabase db = open("course-drop.db").getWritableDatabase();

        DbRegistry.dropTable(db, CourseTable.TABLE_NAME);

        assertFalse(DbRegistry.tableExists(db, CourseTable.TABLE_NAME));
        assertArrayEquals(new String[0], DbRegistry.getColumnNames(db, CourseTable.TABLE_NAME));
    }
}
