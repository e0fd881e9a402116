/*
 * Describes the note_imgs table for the TableContract base class: its name, and ten columns whose
 * names in COLUMNS and types in COLUMN_TYPES are matched by index. canUpgrade adds a unique index
 * on id when moving from a schema version below 218, and passes other upgrades to the base class.
 */
package app.database2;

import android.database.sqlite.SQLiteDatabase;

import app.database.TableContract;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class NoteImageTable extends TableContract {
    public static final String TABLE_NAME = "note_imgs";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_IMG_URL = "img_url";
    public static final String COLUMN_LITIMG = "litimg";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_LIT_HEIGHT = "lit_height";
    public static final String COLUMN_LIT_WIDTH = "lit_width";
    public static final String COLUMN_LOCAL_PATH = "local_path";
    public static final String COLUMN_IS_UPLOAD_ORIGINAL = "is_uploadoriginal";
    public static final String COLUMN_LOCAL_FILE_TIME = "local_file_time";

    /**
     * Must stay index-aligned with COLUMN_TYPES. Here lit_height comes before lit_width, and both
     * are integer.
     */
    public static final String[] COLUMNS = new String[] {
            COLUMN_ID,
            COLUMN_IMG_URL,
            COLUMN_LITIMG,
            COLUMN_WIDTH,
            COLUMN_HEIGHT,
            COLUMN_LIT_HEIGHT,
            COLUMN_LIT_WIDTH,
            COLUMN_LOCAL_PATH,
            COLUMN_IS_UPLOAD_ORIGINAL,
            COLUMN_LOCAL_FILE_TIME
    };

    public static final String[] COLUMN_TYPES = new String[] {
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
            " text",
            " integer",
            " integer"
    };

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getDefaults() {
        // Returning null supplies no default values for any column.
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Below version 218, duplicate ids are removed before the unique index is built, because
     * creating the index would fail while duplicates remain. For every id, only the row with the
     * highest rowid survives. For example, rows 3 and 7 sharing id a leave row 7. Rows whose id is
     * null are grouped together, so only one of them survives.
     */
    @Override
    public boolean canUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 218) {
            // keep only the newest row per id so the unique index can be created
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db,"delete from note_imgs where rowid not in(select max(rowid) from note_imgs group by id)");
            } else {
                db.execSQL("delete from note_imgs where rowid not in(select max(rowid) from note_imgs group by id)");
            }
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(db,"create unique index if not exists idx_select_image on note_imgs(id)");
            } else {
                db.execSQL("create unique index if not exists idx_select_image on note_imgs(id)");
            }
            // Returning true here means the base class's upgrade handling is not consulted for
            // these versions.
            return true;
        }
        return super.canUpgrade(db, oldVersion, newVersion);
    }
}
