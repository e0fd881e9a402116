package app.database2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.contacts.dao.PersonGroupTable;
import app.database.TableContract;

@RunWith(RobolectricTestRunner.class)
public class DbRegistryTest {

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // The managers are singletons: drop the ones an earlier start left behind, so the files
        // are opened for this application.
        DbManager.instance = null;
        ChatDbManager.chatInstance = null;
        ContactDbManager.contactInstance = null;
        ConversationDbManager.conversationInstance = null;
        FileDbManager.fileInstance = null;
        LogDbManager.logInstance = null;
        NoteDbManager.noteInstance = null;
        TopicDbManager.topicInstance = null;
    }

    private void assertTables(DbManager manager, String dbName, Class[] tables) throws Exception {
        assertEquals(dbName, manager.dbName);
        assertTrue(dbName, application.getDatabasePath(dbName).exists());
        SQLiteDatabase db = manager.getReadableDb();
        for (Class tableClass : tables) {
            String tableName = ((TableContract) tableClass.newInstance()).getTableName();
            assertTrue(dbName + ": " + tableName, app.database.DbRegistry.tableExists(db, tableName));
        }
    }

    @Test
    public void initAllOpensEveryFileWithItsTables() throws Exception {
        DbRegistry.initAll(application);

        assertEquals(DbRegistry.dbVersion, DbManager.defaultDbVersion);
        assertEquals(DbRegistry.dbVersion, DbManager.getInstance(application).getReadableDb().getVersion());
        assertTables(DbManager.getInstance(application), DbRegistry.mainDbName, DbRegistry.mainTables);
        assertTables(ChatDbManager.getInstance(application), DbRegistry.chatDbName, DbRegistry.chatTables);
        assertTables(ContactDbManager.getInstance(application), DbRegistry.contactDbName, DbRegistry.contactTables);
        assertTables(ConversationDbManager.getInstance(application), DbRegistry.conversationDbName, DbRegistry.conversationTables);
        assertTables(FileDbManager.getInstance(application), DbRegistry.fileDbName, DbRegistry.fileTables);
        assertTables(LogDbManager.getInstance(application), DbRegistry.logDbName, DbRegistry.logTables);
        assertTables(NoteDbManager.getInstance(application), DbRegistry.noteDbName, DbRegistry.noteTables);
        assertTables(TopicDbManager.getInstance(application), DbRegistry.topicDbName, DbRegistry.topicTables);
        // Each file has its own manager.
        assertSame(ChatDbManager.chatInstance, ChatDbManager.getInstance(application));
        assertTrue(DbManager.instance != ChatDbManager.chatInstance);
    }

    @Test
    public void typesGivenAsDefaultsAreDeclared() {
        DbRegistry.initAll(application);

        SQLiteDatabase db = ContactDbManager.getInstance(application).getReadableDb();
        Cursor cursor = db.rawQuery("pragma table_info(" + PersonGroupTable.TABLE_NAME + ")", null);
        String cntType = null;
        while (cursor.moveToNext()) {
            if (PersonGroupTable.CNT_COLUMN.equals(cursor.getString(cursor.getColumnIndex("name")))) {
                cntType = cursor.getString(cursor.getColumnIndex("type"));
            }
        }
        cursor.close();
        assertEquals("integer", String.valueOf(cntType).toLowerCase());
    }
}
