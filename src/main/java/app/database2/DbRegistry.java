/*
 * Lists the file name and table contract classes for each of the app's SQLite databases, and opens
 * all of them through initAll. Each array goes to one manager's init, which creates missing tables
 * or runs the upgrade path against the shared dbVersion. The static initializer copies that
 * version into DbManager, so DbRegistry must be loaded before any manager builds its helper.
 */
package app.database2;

import android.content.Context;

import app.course.FolderTable;
import app.course.CourseTable;
import app.note.draft.ChatRoomTable;
import app.group.cache.TopicTable;
import app.group.cache.TopicListBodyInfoTable;
import app.group.cache.TopicListInfoTable;
import app.group.cache.TopicReplyCacheTable;
import app.group.cache.NetInGroupInfoTable;
import app.group.cache.TopInTopicInfoTable;
import app.note.draft.ChatAttachTable;
import app.note.draft.ChatBlockTable;
import app.note.draft.ChatDraftTable;
import app.note.draft.ChatFriendTable;
import app.note.draft.ChatGroupTable;
import app.note.draft.ChatMemberTable;
import app.note.draft.ChatMessageTable;
import app.note.draft.ChatReadTable;
import app.note.draft.ChatSessionTable;
import app.note.draft.ChatSettingTable;
import app.notice.db.DraftNoticeInfoTable;
import app.notice.db.ListNoticeInfoTable;
import app.notice.db.NoticeFolderOperTable;
import app.notice.db.NoticeFolderTable;
import app.notice.db.NoticeInfoTable;
import app.notice.db.NoticeOperInfoTable;
import app.notice.db.NoticePraiseOperTable;
import app.reminder.data.ReminderTable;
import course.resource.store.CourseResourceTable;
import course.resource.store.HomeRecommendTable;
import course.resource.store.HomeResourceTable;
import course.resource.store.LegacyHomeResourceTable;
import app.resource.data.MessageBoxTable;
import app.resource.data.MessageRecordTable;
import course.resource.store.NewResourceLogTable;
import course.resource.store.ResControlTable;
import course.resource.store.ResourceTable;
import app.resource.message.data.MessageIndexTable;
import app.search.data.SearchHistoryTable;
import app.calendar.data.db.CalendarTable;
import app.search.history.db.HistoryTable;
import app.study.data.StudyConversationTable;
import app.study.data.StudyGroupTable;
import app.study.data.StudyMemberTable;
import app.study.data.StudyMessageTable;
import app.study.data.StudyNoticeTable;
import app.study.data.StudyRecordTable;
import app.study.data.StudySessionTable;
import app.contacts.dao.LegacyKeyTable;
import app.contacts.dao.PersonGroupTable;
import app.editor.db.EditorDataDraftTable;
import app.editor.db.EditorDataTable;

public class DbRegistry {
    public static final String mainDbName = "elnoren.db";
    /**
     * Every helper is given this version. Raising it sends all eight files opened by initAll
     * through onUpgrade on their next open, and lowering it goes through onDowngrade, which does
     * the same.
     */
    public static final int dbVersion = 227;
    public static final String contactDbName = "elnoren_contact.db";
    public static final String noteDbName = "elnoren_note.db";
    public static final String chatDbName = "elnoren_chat.db";
    public static final String conversationDbName = "elnoren_conversation.db";
    public static final String fileDbName = "elnoren_file.db";
    public static final String logDbName = "elnoren_log.db";
    public static final String topicDbName = "elnoren_topic.db";

    /**
     * Array order is the creation order in onCreate and the walk order in onUpgrade; each class
     * must implement TableContract with an accessible no-argument constructor.
     */
    public static Class[] mainTables = new Class[]{
            SearchHistoryTable.class,
            ReminderTable.class,
            CalendarTable.class,
            HistoryTable.class,

            ResourceTable.class,
            ResControlTable.class,
            HomeResourceTable.class,
            MessageIndexTable.class,
            TopicTable.class,
            TopicReplyCacheTable.class,

            CourseResourceTable.class,
            StudyRecordTable.class,
            NewResourceLogTable.class,
            MessageRecordTable.class,
            LegacyHomeResourceTable.class,
            CourseTable.class,
            FolderTable.class,
            DraftNoticeInfoTable.class,
            MessageBoxTable.class,
            ListNoticeInfoTable.class,
            NoticeInfoTable.class,
            NoticeFolderTable.class,
            HomeRecommendTable.class,
            NoticeOperInfoTable.class,
            NoticeFolderOperTable.class,
            NoticePraiseOperTable.class,

    };

    public static Class[] contactTables = new Class[]{
            LegacyKeyTable.class,
            PersonGroupTable.class,
    };

    public static Class[] noteTables = new Class[]{
            ChatGroupTable.class,
            NoteImageTable.class,
            ChatSessionTable.class,
            ChatSettingTable.class,
            ChatBlockTable.class,
            ChatFriendTable.class,
            ChatMessageTable.class,
            EditorDataTable.class,
            ChatAttachTable.class,
            ChatDraftTable.class,
            ChatReadTable.class,
            EditorDataDraftTable.class,

    };

    /**
     * StudyRecordTable is also listed in mainTables, so that table is created in both the main and
     * the chat files.
     */
    public static Class[] chatTables = new Class[]{
            StudyRecordTable.class,
            StudyMessageTable.class,
            StudyMemberTable.class,
            StudyGroupTable.class,
            StudyNoticeTable.class,
    };

    public static Class[] conversationTables = new Class[]{
            StudyConversationTable.class,
            StudySessionTable.class,
    };

    public static Class[] fileTables = new Class[]{
            ChatMemberTable.class,
    };

    public static Class[] logTables = new Class[]{
            ChatRoomTable.class,
    };

    public static Class[] topicTables = new Class[]{
            NetInGroupInfoTable.class,
            TopInTopicInfoTable.class,
            TopicListInfoTable.class,
            TopicListBodyInfoTable.class,
    };


    static {
        // Runs when DbRegistry is first initialized, for example on the first initAll call; a
        // helper built before that gets version 0 and SQLiteOpenHelper throws.
        DbManager.defaultDbVersion = dbVersion;
    }

    /**
     * Each line builds or reuses a singleton and forces a writable open, so missing tables are
     * created and pending upgrades run now, in the order shown. A file that fails to open gives
     * null inside init, and the sequence goes on. Because upgradeFromVersion is static, afterwards
     * it holds the value from the last file here that was created or upgraded.
     */
    public static void initAll(Context context) {
        DbManager.getInstance(context).init(mainDbName, mainTables);
        ChatDbManager.getInstance(context).init(chatDbName, chatTables);
        ContactDbManager.getInstance(context).init(contactDbName, contactTables);
        ConversationDbManager.getInstance(context).init(conversationDbName, conversationTables);
        FileDbManager.getInstance(context).init(fileDbName, fileTables);
        LogDbManager.getInstance(context).init(logDbName, logTables);
        NoteDbManager.getInstance(context).init(noteDbName, noteTables);
        TopicDbManager.getInstance(context).init(topicDbName, topicTables);
    }

}
