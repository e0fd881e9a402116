/*
 * Defines the names and column layouts of the app's database tables as constants, with one nested
 * TableContract subclass per table. Each subclass pairs a COLUMNS array of column names with a
 * COLUMN_TYPES array of SQL type fragments, matched by index. It reports them through the
 * overridden getters, along with its table name: getColumnNames returns the names, getDefaults
 * returns the type fragments and getColumnTypes returns null. No subclass holds instance state;
 * everything it exposes is static. CommentTable also carries a complete CREATE TABLE statement of
 * its own.
 */
package app.notes;

import app.database.TableContract;

public class SchemaTables {
    /**
     * Sixteen reader display settings. The font identity is text; size, spacings and page margins
     * are int; the two colors are int; background is text; page-turn mode is int; and a time value
     * is INTEGER.
     */
    public static class ReadSettingsTable extends TableContract {

        public static final String TABLE_NAME = "read_settings";
        public static final String FONT = "font";
        public static final String FONT_NAME = "font_name";
        public static final String FONT_PATH = "font_path";
        public static final String FONT_DEFAULT = "font_default";
        public static final String FONT_SIZE = "font_size";
        public static final String LINE_SPACE = "line_space";
        public static final String WORD_SPACE = "word_space";
        public static final String PAGE_LEFT_SPACE = "page_left_space";
        public static final String PAGE_RIGHT_SPACE = "page_right_space";
        public static final String PAGE_TOP_SPACE = "page_top_space";
        public static final String PAGE_BOTTOM_SPACE = "page_bottom_space";
        public static final String FOREGROUND_COLOR = "foreground_color";       //字体颜色
        public static final String BACKGROUND_COLOR = "background_color";       //背景颜色
        public static final String BACKGROUND = "background";     //背景
        public static final String PAGE_TURN_MODE = "page_turn_mode"; //翻页模式
        public static final String UPDATE_TIME = "update_time";

        /**
         * Order matters: entry i here pairs with COLUMN_TYPES[i], so font_default is int,
         * background is TEXT and update_time is INTEGER. Adding or moving a column means editing
         * both arrays at the same position.
         */
        public static String[] COLUMNS = {FONT, FONT_NAME,FONT_PATH, FONT_DEFAULT, FONT_SIZE,
                LINE_SPACE, WORD_SPACE, PAGE_LEFT_SPACE, PAGE_RIGHT_SPACE, PAGE_TOP_SPACE,
                PAGE_BOTTOM_SPACE, FOREGROUND_COLOR, BACKGROUND_COLOR, BACKGROUND, PAGE_TURN_MODE,
                UPDATE_TIME
        };
        /**
         * Each fragment starts with a space, so appending it to the name at the same index gives a
         * definition such as "font_size int". Both arrays hold sixteen entries.
         */
        public static String[] COLUMN_TYPES = {
                " TEXT", " TEXT", " TEXT",
                " int", " int", " int",
                " int", " int", " int",
                " int", " int", " int",
                " int", " TEXT", " int",
                " INTEGER"
        };


        /**
         * Returns the shared static array itself, not a copy, so a caller that writes into it
         * changes the column list for every later caller.
         */
        @Override
        public String[] getColumnNames() {
            return COLUMNS;
        }

        /**
         * The SQL type fragments from COLUMN_TYPES are handed out here, in the same order as the
         * names from getColumnNames.
         */
        @Override
        public String[] getDefaults() {
            return COLUMN_TYPES;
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


    public static class ShareRecordsTable extends TableContract {

        public static final String TABLE_NAME = "share_records";
        public static final String SSID = "ssid";
        public static final String USER_NAME = "user_name";
        public static final String SHARE = "share";
        public static final String DATA_TYPE = "data_type";
        public static final String UPDATE_TIME = "update_time";

        /**
         * Pairs by index with the five fragments below: ssid and user_name TEXT, share and
         * data_type int, update_time INTEGER.
         */
        public static String[] COLUMNS = {SSID,USER_NAME, SHARE, DATA_TYPE, UPDATE_TIME};
        public static String[] COLUMN_TYPES = {
                " TEXT", " TEXT",
                " int",  " int",
                " INTEGER"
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
        public String[] getColumnTypes() {
            return null;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }


    /**
     * BookMarkCloudLogTable and NoteCloudLogTable below have identical column names and types and
     * differ only in TABLE_NAME. A change meant for both must be made in both classes.
     */
    public static class BookMarkCloudLogTable extends TableContract {

        public static final String TABLE_NAME = "book_mark_cloud_log";
        public static final String SSID = "ssid";
        public static final String USER_NAME = "user_name";
        public static final String REVISION = "revision";
        public static final String LAST_UPDATE_MD5 = "last_update_md5";
        public static final String UPDATE_TIME = "update_time";

        /**
         * By index, revision is int and last_update_md5 is TEXT, between the two TEXT identity
         * columns and the INTEGER update_time.
         */
        public static String[] COLUMNS = {SSID,USER_NAME, REVISION, LAST_UPDATE_MD5, UPDATE_TIME};
        public static String[] COLUMN_TYPES = {
                " TEXT", " TEXT",
                " int",  " TEXT",
                " INTEGER"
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
        public String[] getColumnTypes() {
            return null;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }



    public static class NoteCloudLogTable extends TableContract {

        public static final String TABLE_NAME = "note_cloud_log";
        public static final String SSID = "ssid";
        public static final String USER_NAME = "user_name";
        public static final String REVISION = "revision";
        public static final String LAST_UPDATE_MD5 = "last_update_md5";
        public static final String UPDATE_TIME = "update_time";

        public static String[] COLUMNS = {SSID,USER_NAME, REVISION, LAST_UPDATE_MD5, UPDATE_TIME};
        public static String[] COLUMN_TYPES = {
                " TEXT", " TEXT",
                " int",  " TEXT",
                " INTEGER"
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
        public String[] getColumnTypes() {
            return null;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }



    public static class CloudSettingsTable extends TableContract {

        public static final String TABLE_NAME = "cloud_settings";
        public static final String AUTO_CLOUD = "auto_cloud";
        public static final String CLOUD_NOTE = "cloud_note";
        public static final String CLOUD_BOOKMARK = "cloud_bookmark";
        public static final String CLOUD_CLASSIFY = "cloud_classify";
        public static final String CLOUD_BOOKS = "cloud_books";

        /**
         * All five settings columns are declared int.
         */
        public static String[] COLUMNS = {AUTO_CLOUD,CLOUD_NOTE,CLOUD_BOOKMARK,CLOUD_CLASSIFY,CLOUD_BOOKS};
        public static String[] COLUMN_TYPES = {
                " int", " int",
                " int", " int",
                " int"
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
        public String[] getColumnTypes() {
            return null;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }


    public static class DbVersionTable extends TableContract {

        public static final String TABLE_NAME = "db_version";
        public static final String VERSION = "version";
        public static final String REMARK = "remark";
        public static final String UPDATE_TIME = "update_time";

        /**
         * version is int, remark TEXT and update_time INTEGER.
         */
        public static String[] COLUMNS = {VERSION, REMARK, UPDATE_TIME};
        public static String[] COLUMN_TYPES = {
                " int", " TEXT",
                " INTEGER"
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
        public String[] getColumnTypes() {
            return null;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }


    public static class BookFontTable extends TableContract {

        /**
         * Column names from here on are camelCase ("fontTitle", "insertTime"), unlike the
         * snake_case tables above. Code that builds column names by one rule across tables would
         * not fit both groups.
         */
        public static final String TABLE_NAME = "bookFont";
        public static final String FONT_TITLE = "fontTitle";
        public static final String FONT_NAME = "fontName";
        public static final String FONT_DEFAULT = "fontDefault";
        public static final String INSERT_TIME = "insertTime";
        public static final String UPDATE_TIME = "updateTime";

        public static String[] COLUMNS = {FONT_TITLE, FONT_NAME, FONT_DEFAULT, INSERT_TIME, UPDATE_TIME};
        /**
         * fontDefault carries its own constraint, INTEGER NOT NULL DEFAULT 0, so a row inserted
         * without it stores 0. Both time columns are declared LONG.
         */
        public static String[] COLUMN_TYPES = {
                " TEXT", " TEXT",
                " INTEGER NOT NULL DEFAULT 0", " LONG",
                " LONG"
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
        public String[] getColumnTypes() {
            return null;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    public static class BookMarkTable extends TableContract {

        public static final String TABLE_NAME = "bookMark";
        public static final String SSID = "ssid";
        public static final String TITLE = "title";
        public static final String PAGE_TYPE = "pageType";
        public static final String PAGE_NO = "pageNo";
        public static final String REMARK = "remark";
        public static final String BM_TYPE = "bmType";
        public static final String INSERT_TIME = "insertTime";
        public static final String UPDATE_TIME = "updateTime";
        /**
         * IS_DEFAULT, FONT_TITLE and FONT_NAME are declared here but are not listed in COLUMNS, so
         * getColumnNames does not report them.
         */
        public static final String IS_DEFAULT = "isDefault";
        public static final String FONT_TYPE = "fontType";
        public static final String FONT_NO = "fontNo";
        public static final String READ_RECORD = "readRecord";
        public static final String FONT_TITLE = "fontTitle";
        public static final String FONT_NAME = "fontName";

        /**
         * Eleven names paired by index with the eleven fragments below. ssid is TEXT NOT NULL.
         * pageType, bmType and fontNo default to 0, and pageNo defaults to 1. fontType and
         * readRecord are TEXT.
         */
        public static String[] COLUMNS = {SSID, TITLE, PAGE_TYPE, PAGE_NO, REMARK, BM_TYPE, INSERT_TIME, UPDATE_TIME, FONT_TYPE, FONT_NO, READ_RECORD};
        public static String[] COLUMN_TYPES = {
                 " TEXT NOT NULL", " TEXT",
                " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 1", //页码 1开始
                " TEXT", " INTEGER NOT NULL DEFAULT 0",
                " LONG",
                " LONG", " TEXT",
                " INTEGER NOT NULL DEFAULT 0", " TEXT"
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
        public String[] getColumnTypes() {
            return null;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    public static class BookNoteTable extends TableContract {

        public static final String TABLE_NAME = "bookNote";
        public static final String BOOK_ID = "bookID";
        public static final String FILE_ID = "fileID";
        public static final String BOFFSET = "boffset";
        public static final String EOFFSET = "eoffset";
        public static final String NOTE = "note";
        public static final String BCONTENT_ID = "bcontentID";
        public static final String ECONTENT_ID = "econtentID";
        public static final String TYPE = "type";
        public static final String COLOR = "color";
        public static final String TIME = "time";
        public static final String DATE = "date";

        /**
         * The order in this array, not the order of the constants above, decides the pairing. note
         * sits after econtentID, so it takes the seventh fragment, TEXT; type and color take
         * INTEGER, and time and date take LONG.
         */
        public static String[] COLUMNS = {BOOK_ID, FILE_ID, BOFFSET, EOFFSET, BCONTENT_ID, ECONTENT_ID, NOTE, TYPE, COLOR, TIME, DATE};
        public static String[] COLUMN_TYPES = {
                " TEXT", " INTEGER",
                " TEXT", " TEXT",
                " TEXT", " TEXT",
                " TEXT", " INTEGER",
                " INTEGER", " LONG",
                " LONG"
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
        public String[] getColumnTypes() {
            return null;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }

    public static class CommentTable extends TableContract {

        public static final String TABLE_NAME = "commentTable";
        /**
         * getTableName reports TABLE_NAME, while CREATE_SQL below is built on LEGACY_TABLE_NAME.
         * The two differ only in the case of the first letter.
         */
        public static final String LEGACY_TABLE_NAME = "CommentTable";
        public static final String SSID = "ssid";
        public static final String TITLE = "title";
        public static final String TIMER = "timer";
        public static final String PUBLISHER = "publisher";

        /**
         * Concatenates to CREATE TABLE CommentTable(ssid int , title TEXT ,timer TEXT ,publisher
         * TEXT); this statement uses the legacy name and its own type words, separate from COLUMNS
         * and COLUMN_TYPES.
         */
        public static final String CREATE_SQL = "CREATE TABLE " + LEGACY_TABLE_NAME + "("
                + SSID + " int , " + TITLE + " TEXT ,"
                + TIMER + " TEXT ,"
                + PUBLISHER + " TEXT);";

        public static String[] COLUMNS = {SSID, TITLE, TIMER, PUBLISHER};
        /**
         * In this array every column, ssid included, is TEXT.
         */
        public static String[] COLUMN_TYPES = {
                " TEXT", " TEXT",
                " TEXT", " TEXT"};

        @Override
        public String[] getColumnNames() {
            return COLUMNS;
        }

        @Override
        public String[] getDefaults() {
            return COLUMN_TYPES;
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
}
