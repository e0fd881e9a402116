/*
 * Android fragment that runs one keyword search over chats, people, chat-message records and inbox
 * notices, and shows all of them in one ConversationAdapter list. A search starts in onSearch or
 * search. These reset the paging and expand flags and call startKeywordSearch, which searches
 * local contacts on a background pool; reloadData then reaches loadConversations, which builds the
 * matching conversation rows on another pool. Remote person pages arrive through
 * ContactLoaderCallbacks. Once paging reports no more data, searchMessageRecords refills
 * searchResults with message hits and then pages notices in through searchNotices. The fields
 * keyword, searchRange, personList, conversations and searchResults are shared by all these steps,
 * and swipe or click handlers route rows to other screens. Notice edits made offline or refused by
 * the server are kept as pending operations through insertUnreadRecord.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.bean.SearchResultLabel;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ChattingForSearchActivity;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.elnoren.mobile.chat.ui.ConversationListInFolderActivity;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.CourseChatForSearchActivity;
import com.elnoren.mobile.chat.ui.CourseMissionListActivity;
import com.elnoren.mobile.chat.ui.CreateConversationFolderActivity;
import com.elnoren.mobile.chat.ui.GroupNameEditActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.chat.ui.MoveConversationFolderActivity;
import com.elnoren.mobile.chat.ui.MsgRecordSearchResultActivity;
import com.elnoren.mobile.chat.viewmodel.MessageSearchViewModel;
import com.elnoren.mobile.fanya.ui.HomeworkListActivity;
import com.elnoren.mobile.group.ui.AtMeActivity;
import com.elnoren.mobile.group.ui.CommentValidateMsgActivity;
import com.elnoren.mobile.group.ui.GroupMessageActivity;
import com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.notify.IssuingArray;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.ui.MoveNoticeFolderActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.gartetor.widget.FragmentTabHost;
import com.gartetor.widget.SwipeListView;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.base.BaseFragment;
import account.ConfirmCallback;
import app.event.report.EventReporter;
import app.contacts.person.ContactsHostFragment;
import app.mine.info.ProfileIntents;
import app.base2.util.StringUtils2;
import app.chat.model.ConversationUpdateEvent;
import app.chat.model.PlaceholderF;
import app.chat.model.PlaceholderR2;
import app.chat.model.DeleteConversationEvent;
import app.chat.model.MessageIconDoubleClickEvent;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.MessageSpeciesManager;
import app.attachment.videoupload.ChatManager;
import app.datalist.ThreadPools;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import app.main.mobile.theme.ActivityResumeRegistry;
import app.search.history.SearchExtendedView;
import app.search.history.SearchCallback;
import app.api.ApiUrls;
import app.notice.db.NoticeDao2;
import app.notice.db.NoticeOperStore;
import app.notice.db.FolderManager;
import app.notice.api.NoticeApi;
import app.notice.api.NoticeSyncTask;
import app.notice.model.NoticeOperEvent;
import notice.data.NoticeRepo;
import app.notice.util.NoticeLauncher;
import app.image3.ParcelUtil;
import app.popup2.CacheManager;
import app.classtask.PageState;
import app.classtask.BookState;
import app.list.IntentRouter;
import app.contacts.ContactManager2;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.UnitDeptCountManager;
import app.contacts.load.ChatCallback;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.base.lifecycle.ActivityLauncher;
import app.cache.store.Logger2;
import com.elnoren.mobile.chat.ui.AddFriendActivity;
import app.mine.ui.MineMessageFragment;
import app.async.AsyncCallback;
import app.common.util.tools.DensityUtil;
import app.swipeback.view.ViewUtils;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.net.Resource2;
import app.net.ApiClient;
import app.list.KeyboardUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * Serves as the adapter's row-action listener, a tab listener and a theme-change listener
 * registered with ActivityResumeRegistry. It is also the SearchExtendedView that the host search
 * screen drives through search, setSearchType, filterSuggestions and setCallback.
 */
@NBSInstrumented
public class ConversationSearchFragment extends BaseFragment implements ConversationAdapter.ConversationActionListener, FragmentTabHost.OnTabChangedListener,
        ActivityResumeRegistry.DynamicEventListener, SearchExtendedView {
    /**
     * Id of the single loader used for remote person pages. loadPersonList destroys it before each
     * initLoader so that every page gets a new loader with new args, and onLoadFinished destroys
     * it again.
     */
    public static final int PERSON_LOADER_ID = 79;
    /**
     * Handled in onActivityResult: on RESULT_OK the list is only redrawn.
     */
    public static final int REQUEST_REFRESH = 3;
    /**
     * On RESULT_OK, the returned conversationInfo is added to its folder or removed from it,
     * depending on the boolean extra "in".
     */
    public static final int REQUEST_CONVERSATION_FOLDER = 4;
    /**
     * Used when a notice without a source url opens its body screen; the result swaps in the
     * updated notice that the body screen leaves in CacheManager under "notice".
     */
    public static final int REQUEST_NOTICE_BODY = 20;
    public static int defaultRange = 2;
    /**
     * Page size of the remote person search. The next page number is loadedPersons.size() / 20 +
     * 1, so with 40 entries already loaded the request asks for page 3.
     */
    public static final int PERSON_PAGE_SIZE = 20;
    /**
     * Result code of the notice move screen; onActivityResult moves the folder counters and then
     * syncs the move.
     */
    public static final int REQUEST_MOVE_NOTICE_FOLDER = 22;
    /**
     * uiHandler message that triggers reloadData. It is removed before each send, so a burst of
     * requests collapses into one reload.
     */
    public static final int REQ_SEARCH_PERSON = 1;
    /**
     * uiHandler message that only redraws the adapter, sent 500 ms after the last single-item
     * update event.
     */
    public static final int REQ_SEARCH = 2;
    public final static String FROM_KEY = "from";
    public static final int FROM_MESSAGE = 1;
    public static final int REQUEST_COMMENT_VALIDATE = 0xff13;  // 验证消息
    /**
     * Shared pool for the cache preload, folder read marking, folder id collection and the notice
     * read sync.
     */
    public static Executor loadExecutor = ThreadPools.newPool(3, 3, 6);
    /**
     * Pool that runs the background build of conversation rows in loadConversations.
     */
    public static Executor conversationExecutor = ThreadPools.newDefault();
    /**
     * Pool that runs the local contact search started by startKeywordSearch.
     */
    public static Executor personExecutor = ThreadPools.newFixedPool(16);
    public static boolean sessionReloading = false;

    /**
     * Total reported by the server for the current person search; paging stops once loadedPersons
     * reaches it.
     */
    public int totalPersonCount;
    /**
     * Main-thread handler created in onCreate. It carries debounced reloads and the delayed
     * loadComplete calls, and onDetach clears all its pending messages.
     */
    public Handler uiHandler;
    public View containerView;
    /**
     * Host callback set through setCallback; openConversation calls onSearchFinished on it while a
     * keyword is active.
     */
    public SearchCallback listener;
    public FragmentActivity activity;
    public ChatCallback chatHelper;
    public MessageSearchViewModel searchViewModel;
    /**
     * Count of notices already appended for the current keyword. searchNotices uses it as the
     * query offset, and each message-record reload resets it to 0.
     */
    public int noticeOffset;
    /**
     * Handle of the running conversation build. It is handed to conversationManager as sync
     * callback and checked for cancellation before sorting.
     */
    public TaskHandle<List<ConversationInfo>> loadTask;
    /**
     * When true, conversation rows are shown in full instead of cut at six. It is set by search
     * and by expanding, and cleared by onSearch.
     */
    public boolean conversationFilterOn;
    /**
     * Same role as conversationFilterOn, for the chat-record section in searchResults.
     */
    public boolean labelFilterOn;
    public SwipeListView listView;
    public ViewGroup noDataLayout;
    public TextView noDataArrow;
    public TextView noDataTip;
    public CircleProgressBar loadingProgress;
    public ConversationAdapter adapter;
    public LoaderManager loaderManager;
    public View loadingView;
    public View loadingView2;
    /**
     * Current search text. Background tasks compare it with the value they captured, to drop
     * results of a search that has since been replaced.
     */
    public String keyword;
    public NoticeDao2 noticeManager;
    public FolderManager folderManager;
    public NoticeOperStore noticeRecordManager;
    public NoticeSyncTask noticeOperManager;
    public NoticeViewModel noticeViewModel;
    /**
     * The adapter is built over this exact list in onActivityCreated, so it is always cleared and
     * refilled in place, never reassigned.
     */
    public List<ConversationInfo> conversations;//会话
    /**
     * Replaced by a new synchronized list on every loadConversations run, filled on the background
     * thread and read in onComplete on the main thread.
     */
    public List<ConversationInfo> searchConversations; //用来存储从数据库加载的搜索会话数据
    public ContactPersonInfoDao contactManager;
    public ConversationManager conversationManager;
    public MessageSpeciesManager messageNotifier;
    public ConversationFolderManager conversationFolderManager;
    /**
     * Matched persons that become conversation rows. It is filled by the local search, and remote
     * pages add entries whose uid it does not have yet.
     */
    public List<ContactPersonInfo> personList = new ArrayList<>();
    /**
     * Every remote person entry received for the current keyword. Its size sets the next page
     * number and the stop condition, whatever the range.
     */
    public List<ContactPersonInfo> loadedPersons = new ArrayList<>();
    /**
     * Conversation rows past the first six, held back until the expand row (type 30) is tapped.
     */
    public List<ConversationInfo> pendingConversations = new ArrayList<>();
    /**
     * False until the first updateSearchState for a keyword starts remote person paging; after
     * that, updateSearchState only ends the loading state and sets the no-result tip.
     */
    public boolean searchStarted = false;
    /**
     * Guards loadConversations together with lastLoadTime. A request made while a load runs, or
     * within 300 ms of the last one ending, is retried 200 ms later through REQ_SEARCH_PERSON.
     */
    public boolean conversationLoading = false;
    public long lastLoadTime = 0L;
    /**
     * Pull-to-refresh is switched off during the first loadDatas call only.
     */
    public boolean firstLoad = true;
    /**
     * Blocks a second remote person request while one loader is still running; onLoadFinished
     * clears it.
     */
    public boolean personLoading = false;
    /**
     * Extra items given to the adapter through setExtraItems: section labels, MessageSearchResult
     * items and NoticeInfo items, mixed as Parcelables.
     */
    public List<Parcelable> searchResults = new ArrayList<>();
    /**
     * Message results past the first six, inserted in place of the expand label when it is tapped.
     */
    public List<MessageSearchResult> pendingLabelResults = new ArrayList<>();

    /**
     * Orders message results by the top value of their conversations, higher first, and returns 0
     * for equal values, so the stable Collections.sort keeps their incoming order. With tops 1 and
     * 0, the result whose conversation has top 1 comes first.
     */
    public Comparator<MessageSearchResult> conversationComparator = new Comparator<MessageSearchResult>() {
        @Override
        public int compare(MessageSearchResult o1, MessageSearchResult o2) {
            ConversationInfo c1 = o1.getConversationInfo();
            ConversationInfo c2 = o2.getConversationInfo();
            if (c1.getTop() != c2.getTop()) {
                return c1.getTop() > c2.getTop() ? -1 : 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Swipe actions on chat-record rows, where each MessageSearchResult wraps the conversation it
     * belongs to.
     */
    public ConversationAdapter.SearchResultListener conversationActions = new ConversationAdapter.SearchResultListener() {

        @Override
        public void onMove(MessageSearchResult mRsult) {
            ConversationInfo item = mRsult.getConversationInfo();
            Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
            intent.putExtra("conversationInfo", item);
            String curFolderId = conversationFolderManager.getFolderId(item);
            // An empty folder id is sent as "0", the value the move screen receives for a
            // conversation outside any folder.
            intent.putExtra("curFolderId", TextUtils.isEmpty(curFolderId) ? "0" : curFolderId);
            startActivity(intent);
            // Closes the swiped row so that it is not left open when the user returns.
            listView.closeOpenedItems();
        }

        @Override
        public void onDelete(MessageSearchResult mResult) {
            final ConversationInfo item = mResult.getConversationInfo();
            // Deletion happens only after the user confirms; the cancel button has no action.
            new CustomerDialog(activity).setMessageRes(R.string.conversation_delete)
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteConversation(item);
                        }
                    })
                    .show();
            listView.closeOpenedItems();

        }

        /**
         * 是否置顶
         */
        @Override
        public void onStick(MessageSearchResult mResult) {
            ConversationInfo item = mResult.getConversationInfo();
            listView.closeOpenedItems();
            // toggleTop flips the pin state. The conversation rows are then re-sorted, and the
            // message search runs again so that the record section is ordered by the new top
            // values through conversationComparator.
            conversationManager.toggleTop(item);
            conversationManager.sortConversationList(conversations, true);
            adapter.notifyDataSetChanged();
            searchMessageRecords();
        }
    };

    /**
     * 搜索范围
     */
    public int searchRange = 6;

    /**
     * Swipe actions on notice rows. Each change is saved locally through noticeManager first, then
     * sent to the server when a network is available, or else queued as a pending operation by
     * insertUnreadRecord.
     */
    public ConversationAdapter.NoticeActionListener noticeActions = new ConversationAdapter.NoticeActionListener() {

        @Override
        public void onRead(NoticeInfo item) {
            listView.closeOpenedItems();
            // Toggles between read (1) and unread (0).
            if (item.getIsread() == 0) {
                item.setIsread(1);
            } else {//未读
                item.setIsread(0);
            }
            noticeManager.updateNotice(item);
            NoticeLauncher.openNotice(activity.getApplicationContext(), "===onReadNotice===" + item.getId() + "---" + item.getIsread());
            adapter.notifyDataSetChanged();
            // The second argument is true when the notice has just become unread and false when it
            // has just become read.
            messageNotifier.adjustDefaultUnread(1, item.getIsread() == 0);
            if (!StringUtils2.isNetworkAvailable(activity)) {
                // Offline, the change is kept as a type 1 pending operation; online,
                // syncNoticeRead sends it on a background thread.
                insertUnreadRecord(item, 1);
            } else {
                syncNoticeRead(item);
            }
        }

        /**
         * 置顶
         */
        @Override
        public void onStick(NoticeInfo item) {
            listView.closeOpenedItems();
            item.setTop(1);
            // The pinned notice is taken out and put back at the index of the first remaining
            // notice in searchResults, which moves it to the top of the notice section without a
            // reload.
            searchResults.remove(item);
            for (int i = 0; i < searchResults.size(); i++) {
                Object obj = searchResults.get(i);
                if (obj instanceof NoticeInfo) {
                    searchResults.add(i, item);
                    break;
                }
            }
            adapter.notifyDataSetChanged();

            noticeManager.updateNotice(item);
            if (!StringUtils2.isNetworkAvailable(activity)) {
                insertUnreadRecord(item, 1);
            } else {
                setNoticeTop(item);
            }
        }

        @Override
        public void onMove(NoticeInfo item) {
            Intent entry = new Intent(activity, MoveNoticeFolderActivity.class);
            // A copy of the notice goes into CacheManager under "noticeInfo". onActivityResult for
            // REQUEST_MOVE_NOTICE_FOLDER reads it back and removes it.
            CacheManager.getInstance().put("noticeInfo", ParcelUtil.copyParcelable(item));
            entry.putExtra("folderId", item.getFolderId());
            startActivityForResult(entry, REQUEST_MOVE_NOTICE_FOLDER);
        }

        /**
         * 撤回消息
         */
        @Override
        public void onRecall(final NoticeInfo item) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            // Recall runs only after confirmation; recallNotice itself also checks for a network
            // first.
            dialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recallNotice(item);
                        }
                    })
                    .setNegativeButton(getString(R.string.comment_cancle), null);
            dialog.show();
        }

        @Override
        public void onDelete(final NoticeInfo item) {
            // After confirmation, deleteNotice removes the notice locally and then on the server.
            new CustomerDialog(activity)
                    .setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNotice(item);
                        }
                    })
                    .show();
        }

        /**
         * 取消置顶
         */
        @Override
        public void onUnstick(NoticeInfo conversation) {
            listView.closeOpenedItems();
            conversation.setTop(0);
            // Runs the message search again, which rebuilds searchResults and restarts notice
            // paging at offset 0, so the unpinned notice is placed again by the notice query.
            searchMessageRecords();
            adapter.notifyDataSetChanged();
            noticeManager.updateNotice(conversation);
            if (!StringUtils2.isNetworkAvailable(activity)) {
                insertUnreadRecord(conversation, 1);
            } else {
                cancelNoticeTop(conversation);
            }
        }
    };

    /**
     * The unread bubble of a row was dragged away: the row is marked read.
     */
    @Override
    public void onRecall(ConversationInfo conversation) {
        onMarkRead(conversation);
    }

    @Override
    public void onStick(ConversationInfo conversation) {
        onPin(conversation);
    }

    @Override
    public void onUnstick(ConversationInfo conversation) {
        onPin(conversation);
    }

    /**
     * A row's pin state changed elsewhere: the results are sorted again.
     */
    @Override
    public void onConversationChanged(ConversationInfo conversation, boolean isTop) {
        conversationManager.sortConversationList(conversations, true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSearchType(int type) {
        searchRange = type;
    }

    /**
     * The search history is the search screen's own; this list adds nothing to it.
     */
    @Override
    public void showSearchHistory() {
    }

    @Override
    public void filterSuggestions(String key) {
        onSearch(key);
    }

    public void onConversationBound(ConversationInfo item) {

    }

    @Override
    public void onRefreshRequested() {
        applyTheme();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTabReselected() {

    }

    /**
     * Local person search, run on personExecutor from startKeywordSearch; it returns an empty list
     * unless searchRange is 60 or 61. Contact hits for the keyword get aliases applied. Above 500
     * hits they are returned as they are; otherwise type 1 friends that match are tagged 14 and
     * appended only when indexOf does not find them among the contact hits. Example: contact hits
     * [A, B] and matching friends [B, C] give [A, B, C]. The match relies on
     * ContactPersonInfo.equals.
     */
    private List<ContactPersonInfo> searchPersons(String keyword) {
        if (!isNoticeRangeSearchable()) {
            Logger2.get().log("不支持搜索人员");
            return new ArrayList<>();
        }
        Logger2.get().log("开始搜索人员");
        long timestart = System.currentTimeMillis();
        List<ContactPersonInfo> persons = contactManager.searchByKeyword(keyword);
        List<ContactPersonInfo> personFilterTemp = ChatCallback.getInstance(activity).applyAlias(persons);
        List<ContactPersonInfo> result = new ArrayList<>();
        if (personFilterTemp.size() > 500) {
            //结果超过500条时只显示用户数据库中的结果
            result.addAll(personFilterTemp);
        } else {
            long timeEnd1 = System.currentTimeMillis();
            Logger2.get().i("ConversationFragment", "searchTime1:" + (timeEnd1 - timestart));
            List<ContactPersonInfo> personFilterTemp2 = new ArrayList<>();
            if (personFilterTemp != null) {
                personFilterTemp2.addAll(personFilterTemp);
            }
            List<ContactPersonInfo> allFriendContacts = ContactManager2
                    .getInstance(getContext()).getFriendsByType(1);
            long timeEnd2 = System.currentTimeMillis();
            Logger2.get().i("ConversationFragment", "searchTime2:" + (timeEnd2 - timeEnd1));
            List<ContactPersonInfo> personFilterTemp3 = new ArrayList<>();
            for (ContactPersonInfo info : allFriendContacts) {
                if (info.isSearchResult(keyword)) {
                    info.setType(14);
                    // indexOf compares with equals against the copy of the contact hits.
                    int index = personFilterTemp2.indexOf(info);
                    if (index < 0) {
                        personFilterTemp3.add(info);
                    } else {
                        personFilterTemp2.remove(index);
                    }
                }
            }
            timestart = System.currentTimeMillis();
            Logger2.get().i("ConversationFragment", "searchTime3:" + (timestart - timeEnd2));
            if (personFilterTemp != null) {
                result.addAll(personFilterTemp);
            }
            result.addAll(personFilterTemp3);
        }
        long timeEnd3 = System.currentTimeMillis();
        Logger2.get().i("ConversationFragment", "searchTime4:" + (timeEnd3 - timestart));
        return result;
    }

    /**
     * Turns persons into conversation rows. A uid that already has a type 1 conversation in
     * searchConversations is skipped, so a person with an existing chat appears once, and a null
     * from toConversationInfo is dropped. It runs in the background task of loadConversations
     * after searchConversations is filled.
     */
    private List<ConversationInfo> buildConversationsFromList(List<ContactPersonInfo> results) {
        List<String> synConversationUidList = new ArrayList<>();
        if (searchConversations != null && !searchConversations.isEmpty()) {
            for (int i = 0; i < searchConversations.size(); i++) {
                ConversationInfo conversation = searchConversations.get(i);
                if (conversation.getType() == 1) {
                    synConversationUidList.add(conversation.getId());
                }
            }
        }
        List<ConversationInfo> personConversations = new ArrayList<>();
        if (results != null && results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                ContactPersonInfo contactPersonInfo = results.get(i);
                if (!synConversationUidList.contains(contactPersonInfo.getUid())) {
                    ConversationInfo conversationInfo = conversationManager.toConversationInfo(contactPersonInfo);
                    if (conversationInfo != null) {
                        personConversations.add(conversationInfo);
                    }
                }
            }
        }
        return personConversations;
    }

    private void openNoticeList() {
        // Opened with FLAG_ACTIVITY_NEW_TASK; the click is then reported through EventReporter.
        Intent intent = new Intent(activity, NoticeListActivity.class);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromConversation);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        EventReporter.reportEvent2041();
    }

    private void addFriend() {
        // The add-friend screen opens from the callback that requireLogin runs, not directly.
        AccountManager.getInstance().requireLogin(this, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                startActivity(new Intent(getContext(), AddFriendActivity.class));
            }
        });
    }

    public void openInvitationCode() {
        Intent intent = new Intent(getActivity(), InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        startActivity(intent);
    }


    private void openCourseMissionList() {
        Intent intent = new Intent(activity, CourseMissionListActivity.class);
        startActivity(intent);
    }

    private void openHomeworkList() {
        Intent intent = new Intent(activity, HomeworkListActivity.class);
        intent.putExtra("type", BookState.LIST_TYPE);
        startActivity(intent);
    }

    private void openExamList() {
        Intent intent = new Intent(activity, HomeworkListActivity.class);
        intent.putExtra("type", PageState.LIST_TYPE);
        startActivity(intent);
    }

    private void preloadConversationCache() {
        // Loads the conversation cache on loadExecutor so that onCreate does not wait for it.
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                ConversationManager.getInstance(activity).loadCache();
                return null;
            }
        }, loadExecutor).execute();
    }

    /**
     * Opens a profile. When the id contains the signed-in user's uid followed by "/", the plain
     * uid is used instead: with uid "u1", the id "u1/x" opens profile "u1".
     */
    private void openChatById(String id) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (!TextUtils.isEmpty(uid) && id.contains(uid + "/"))
            id = uid;
        startActivity(ProfileIntents.createProfileIntentForIds(getContext(), null, id));
    }

    /**
     * Marks the search as started, turns on paging and asks for the first person page. It also
     * makes reaching the list end ask for the next page with the same keyword, until
     * searchMessageRecords switches that listener to notices.
     */
    private void startSearch(final String keyword) {
        searchStarted = true;
        listView.setHasMoreData(true);
        loadPersonList(keyword);
        listView.loadComplete(false, null);
        listView.setLoadNextPageListener(() -> loadPersonList(keyword));
    }

    /**
     * Null-safe redraw used by the REQ_SEARCH message, which can arrive before the adapter exists.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the background thread of loadConversations, and only for range 60. It builds the
     * species conversations, adds a folder row when createFolderConversation returns one, and
     * keeps in searchConversations only the rows whose title contains the keyword.
     */
    private void loadSpecialConversations(String keyword) {
        if (!shouldLoadSpecial()) {
            Logger2.get().log("不加载特殊条目");
            return;
        }

        List<ConversationInfo> conversations2 = conversationManager.buildSpeciesConversations();
        if (!conversations2.isEmpty()) {
            ConversationInfo group = conversationFolderManager.createFolderConversation(conversations2, false);
            if (group != null) {
                conversations2.add(group);
            }

            for (ConversationInfo conversation : conversations2) {
                addMatchingConversation(searchConversations, conversation, keyword);
            }
        }

    }

    private boolean shouldLoadSpecial() {
        return isRangeAll();
    }

    /**
     * The first call for a keyword starts remote person paging. Later calls end the list's loading
     * state after 50 ms, and show the no-result tip when the list is not refreshing and
     * personList, conversations and searchResults are all empty. The adapter is redrawn in both
     * cases.
     */
    private void updateSearchState(String keyword) {
        if (!searchStarted) {
            listView.loadComplete(false, null);
            startSearch(keyword);
        } else {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task may run after the activity has started finishing, so it
                    // returns without touching the list.
                    if (CommonUtils2.isFinishing(getActivity())) {
                        return;
                    }
                    listView.loadComplete(true, null);
                }
            }, 50);

            if (!listView.isRefreshing() && personList.isEmpty()
                    && conversations.isEmpty() && StringUtils2.isEmpty(new Collection[]{searchResults})) {
                noDataLayout.setVisibility(View.VISIBLE);
                noDataArrow.setVisibility(View.GONE);
                noDataTip.setText(com.gartetor.R.string.common_no_search_result);
                noDataTip.setVisibility(View.VISIBLE);
            } else {
                noDataTip.setVisibility(View.GONE);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the notice locally and lowers the unread count when it was unread (isread 0 or
     * readStatus 1). It also lowers its folder's notice count, and unread count when unread, and
     * takes it out of searchResults. Then it asks the server to delete it; offline, an error or a
     * result other than 1 queues a type 2 pending operation.
     */
    private void deleteNotice(final NoticeInfo notice) {
        listView.closeOpenedItems();
        noticeManager.deleteNotice(notice);
        if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
            messageNotifier.adjustDefaultUnread(1, false);
        }
        if (notice.getFolderId() != 0) {
            Folders folder = folderManager.getFolder("" + notice.getFolderId());
            if (folder != null) {
                folder.setNoticeCount(folder.getNoticeCount() - 1);
                if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                    folder.setNoReadCount(folder.getNoReadCount() - 1);
                }
                folderManager.updateFolder(folder);
            }
        }
        if (!StringUtils2.isEmpty(new Collection[]{searchResults})) {
            for (Parcelable obj : searchResults) {
                if (obj instanceof NoticeInfo) {
                    NoticeInfo notice2 = (NoticeInfo) obj;
                    if (notice2.getId() == notice.getId()) {
                        searchResults.remove(notice2);
                        adapter.notifyDataSetChanged();
                        // Breaking right after remove keeps the for-each iterator from advancing
                        // over the changed list, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
        if (!StringUtils2.isNetworkAvailable(activity)) {
            insertUnreadRecord(notice, 2);
        } else {
            String sendTag = "" + notice.getSendTag();
            // Observed with the fragment as lifecycle owner, so the callback is not delivered once
            // the fragment's lifecycle is destroyed.
            noticeViewModel.delete("" + notice.getId(), sendTag).observe(this, new Observer<Resource2<TMsg<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TMsg<String>> tmsgResource2) {
                    if (tmsgResource2.isError()) {
                        insertUnreadRecord(notice, 2);
                    } else if (tmsgResource2.isSuccess()) {
                        TMsg<String> status = tmsgResource2.data;
                        if (status == null || status.getResult() != 1) {
                            insertUnreadRecord(notice, 2);
                        }
                    }
                }
            });
        }
    }

    /**
     * Recall needs a network; without one, a toast is shown and nothing is queued. On result 1 the
     * notice gets status 1 and the returned logo when it is non-empty, and it is saved and the
     * server message shown. Any other result shows the error message, and an error response is
     * ignored.
     */
    private void recallNotice(final NoticeInfo notice) {
        listView.closeOpenedItems();
        if (!StringUtils2.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetwork(activity);
            return;
        }

        noticeViewModel.recall("" + notice.getId(), notice.getIdCode()).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> tDataResource2) {
                if (tDataResource2.isSuccess()) {
                    TData<NoticeInfo> status = tDataResource2.data;
                    if (status == null) {
                        return;
                    }
                    if (status.getResult() == 1) {
                        NoticeInfo noticeInfo = status.getData();
                        notice.setStatus(1);
                        if (!TextUtils.isEmpty(noticeInfo.getLogo())) {
                            notice.setLogo(noticeInfo.getLogo());
                        }
                        adapter.notifyDataSetChanged();
                        noticeManager.updateNotice(notice);
                        ToastUtils2.show(activity, status.getMsg());
                    } else {
                        ToastUtils2.show(activity, status.getErrorMsg());
                    }
                }
            }
        });
    }

    private void setNoticeTop(final NoticeInfo notice) {
        // Sends the pin to the server; an error, a missing body or a result other than 1 queues a
        // type 1 pending operation.
        noticeViewModel.setTop("" + notice.getId(), notice.getIdCode()).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> tDataResource2) {
                if (tDataResource2.isError()) {
                    insertUnreadRecord(notice, 1);
                } else if (tDataResource2.isSuccess()) {
                    TData<NoticeInfo> status = tDataResource2.data;
                    if (status == null || status.getResult() != 1) {
                        insertUnreadRecord(notice, 1);
                    }
                }
            }
        });
    }

    /**
     * Creates the small progress indicator that is hidden when a conversation load completes or
     * fails.
     */
    private void initLoadingIndicator() {
        loadingProgress = new CircleProgressBar(activity);
        loadingProgress.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params
                = new LinearLayout.LayoutParams(DensityUtil.dp2px(activity, 18), DensityUtil.dp2px(activity, 18));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = DensityUtil.dp2px(activity, 6);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ConversationSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
        activity = getActivity();
        loaderManager = getLoaderManager();
        contactManager = ContactPersonInfoDao.getInstance(activity);
        conversationManager = ConversationManager.getInstance(activity);
        messageNotifier = new MessageSpeciesManager(activity);
        chatHelper = new ChatCallback(getContext());
        noticeManager = NoticeDao2.getInstance(activity);
        folderManager = FolderManager.getInstance(activity);
        noticeRecordManager = NoticeOperStore.getInstance(activity);
        noticeOperManager = NoticeSyncTask.getInstance(activity);
        noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
        initFolderManager();
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // Created on the main thread in onCreate, so its messages run on the main looper.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages delivered after the fragment is detached are dropped.
                if (!isAdded()) {
                    return;
                }

                switch (msg.what) {
                    case REQ_SEARCH_PERSON:
                        reloadData();
                        break;

                    case REQ_SEARCH:
                        refreshAdapter();
                        break;
                }
            }
        };

        EventBus.getDefault().register(this);
        preloadConversationCache();
        searchViewModel = ViewModelProviders.of(this).get(MessageSearchViewModel.class);

        NBSFragmentSession.fragmentOnCreateEnd(ConversationSearchFragment.class.getName());
    }

    /**
     * Fetches the folder manager and loads its folders; loadDatas repeats this when the static
     * instance is null.
     */
    public void initFolderManager() {
        conversationFolderManager = ConversationFolderManager.getInstance(activity);
        conversationFolderManager.loadFolders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ConversationSearchFragment.class.getName(), "com.elnoren.mobile.chat.ui.ConversationSearchFragment", container);
        View view = inflater.inflate(R.layout.fragment_conversation_search, null);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(ConversationSearchFragment.class.getName(), "com.elnoren.mobile.chat.ui.ConversationSearchFragment");
        return view;
    }

    /**
     * The indicator is created before the views are looked up, and the fragment registers for
     * theme events, which onDestroy unregisters.
     */
    private void initViews(View rootView) {
        initLoadingIndicator();
        listView = findView(rootView, R.id.lvMessage);
        noDataLayout = findView(rootView, R.id.vg_no_list_tip);
        noDataArrow = findView(rootView, R.id.v_no_data_arrow);
        noDataTip = findView(rootView, R.id.tv_no_data_tip);
        containerView = findView(rootView, R.id.contaier);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        loadingView = rootView.findViewById(R.id.viewLoading);
        loadingView2 = rootView.findViewById(R.id.viewLoading2);
        applyTheme();
        ActivityResumeRegistry.register(this);
    }

    private void applyTheme() {
        containerView.setBackgroundResource(ActivityResumeRegistry.getResourceId(activity, R.color.background));
        loadingView.setBackgroundResource(ActivityResumeRegistry.getResourceId(activity, R.color.background));
        listView.setThemeMode(ActivityResumeRegistry.getThemeMode());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        conversations = new ArrayList<>();
        adapter = new ConversationAdapter(activity, conversations);
        adapter.setConversationListener(this);
        adapter.setSearchResultListener(conversationActions);
        adapter.setNoticeListener(noticeActions);
        adapter.setChatListener(chatHelper);
        adapter.setOldLayout(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps within one second of the last one are ignored.
                if (CommonUtils.isFastClick(1000)) {
                    return;
                }

                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof ConversationInfo) {
                    ConversationInfo info = (ConversationInfo) obj;
                    openConversation(info);
                } else if (obj instanceof MessageSearchResult) {
                    MessageSearchResult info = (MessageSearchResult) obj;
                    // A result with more than one matched message opens the record list for that
                    // chat. A single match opens the chat screen at that message's time, with the
                    // keyword for highlighting.
                    if (info.getListMsg().size() > 1) {
                        Intent intent = new Intent(activity, MsgRecordSearchResultActivity.class);
                        intent.putExtra("kw", keyword);
                        intent.putExtra("messageSearchResult", info);
                        startActivity(intent);
                    } else {
                        int type = info.getConversationType();
                        Intent intent;
                        ChatCourseInfo courseInfo = info.getChatCourseInfo();
                        if (courseInfo != null) {
                            intent = new Intent(activity, CourseChatForSearchActivity.class);
                            intent.putExtra("chatCourseInfo", courseInfo);
                        } else {
                            intent = new Intent(activity, ChattingForSearchActivity.class);
                        }
                        // For conversation types 1 and 2 the id is passed as group name, for other
                        // types as user name.
                        if (type == 1 || type == 2) {
                            intent.putExtra("imGroupName", info.getId());
                        } else {
                            intent.putExtra("imUsername", info.getId());
                        }
                        intent.putExtra("firstMsgTime", info.getLastMsgTime());
                        intent.putExtra("kw", keyword);
                        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromMessageSearch);
                        startActivity(intent);
                    }
                } else if (obj instanceof NoticeInfo) {
                    NoticeInfo notice = (NoticeInfo) obj;
                    // A notice with a source url opens in the web viewer. An unread one (isread 0)
                    // first becomes read with count_read + 1 and one less inbox unread; otherwise
                    // a readStatus of 1 is reset to 0 and the unread count adjusted. A notice
                    // without a url opens its body screen for a result.
                    if (!TextUtils.isEmpty(notice.getSourceUrl())) {
                        if (notice.getIsread() == 0) {
                            notice.setIsread(1);
                            notice.setCount_read(notice.getCount_read() + 1);
                            noticeManager.updateNotice(notice);
                            MessageSpeciesManager.getInstance(activity).decrementUnreadByType(MessageSpeciesManager.TYPE_INBOX);
                        } else if (notice.getReadStatus() == 1) {
                            notice.setReadStatus(0);
                            noticeManager.updateNotice(notice);
                            MessageSpeciesManager.getInstance(activity).adjustDefaultUnread(1, false);
                        }
                        Intent intent = new Intent(activity, WebAppViewerActivity.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setTitle("");
                        params.setUseClientTool(1);
                        params.setUrl(notice.getSourceUrl());
                        intent.putExtra("webViewerParams", params);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, NoticeBodyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("sendTag", notice.getSendTag());
                        bundle.putInt("noticeId", notice.getId());
                        bundle.putInt("folderId", notice.getFolderId());
                        bundle.putInt("sourceType", notice.getSourceType());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_NOTICE_BODY);
                    }
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /* 隐藏键盘 */
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (KeyboardUtils.isKeyboardShown(activity)) {
                        KeyboardUtils.hide(activity.getCurrentFocus());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        conversationManager.loadCache();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CONVERSATION_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ConversationInfo conversation = data.getParcelableExtra("conversationInfo");
                boolean in = data.getBooleanExtra("in", false);
                if (conversation != null) {
                    if (in) {
                        conversationFolderManager.addToFolder(conversation);
                        // Adding to a folder reloads the rows; removing does not.
                        reloadData();
                    } else {
                        conversationFolderManager.removeFromFolder(conversation);
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTICE_BODY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The body screen hands back the edited notice through CacheManager. It is removed
                // after reading so that it is not picked up again, and it replaces the row with
                // the same id at the same index.
                NoticeInfo notice = (NoticeInfo) CacheManager.getInstance().get("notice");
                if (notice != null) {
                    CacheManager.getInstance().remove("notice");
                    if (searchResults != null) {
                        for (int i = 0; i < searchResults.size(); i++) {
                            Parcelable obj = searchResults.get(i);
                            if (obj instanceof NoticeInfo && ((NoticeInfo) obj).getId() == notice.getId()) {
                                searchResults.remove(i);
                                searchResults.add(i, notice);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_MOVE_NOTICE_FOLDER && resultCode == Activity.RESULT_OK) {
            NoticeInfo notice = (NoticeInfo) CacheManager.getInstance().get("noticeInfo");
            if (notice != null) {
                CacheManager.getInstance().remove("noticeInfo");
            }
            Folders targetFolder = data.getParcelableExtra("folder");
            if (notice != null) {
                if (notice.getFolderId() != 0) {
                    Folders folder = folderManager.getFolder("" + notice.getFolderId());
                    if (folder != null) {
                        folder.setNoticeCount(folder.getNoticeCount() - 1);
                        if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                            folder.setNoReadCount(folder.getNoReadCount() - 1);
                        }
                        folderManager.updateFolder(folder);
                    }
                }
                if (targetFolder != null) {
                    targetFolder.setNoticeCount(targetFolder.getNoticeCount() + 1);
                    if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                        targetFolder.setNoReadCount(targetFolder.getNoReadCount() + 1);
                    }
                    folderManager.updateFolder(targetFolder);
                }
                notice.setFolderId(targetFolder != null ? targetFolder.getId() : 0);
                noticeManager.updateNotice(notice);
                moveNoticeToFolder(targetFolder, notice);
                ToastUtils2.show(activity, "操作成功");
            }
        }
    }

    /**
     * Range 60 enables every category; each check below accepts 60 plus one more value.
     */
    private boolean isRangeAll() {
        return searchRange == 60;
    }

    /**
     * Ranges 60 and 63 search chat records.
     */
    private boolean isChatRecordRange() {
        return isRangeAll() || searchRange == 63;
    }

    /**
     * Ranges 60 and 62 pass this check.
     */
    private boolean isSessionRange() {
        return isRangeAll() || searchRange == 62;
    }

    /**
     * Ranges 60 and 64 search notices.
     */
    private boolean isNoticeRange() {
        return isRangeAll() || searchRange == 64;
    }

    /**
     * Ranges 60 and 61 allow the person search in searchPersons and mergePersons.
     */
    private boolean isNoticeRangeSearchable() {
        return isRangeAll() || searchRange == 61;
    }

    /**
     * 搜索聊天记录
     */
    private void searchMessageRecords() {
        Logger2.get().log("searchMessageRecord...");
        // Observes the view model's result for the keyword; outside ranges 60 and 63 the result is
        // replaced by an empty list. The sorted hits get a section label unless the range is 63,
        // and they are cut to six plus an expand row unless labelFilterOn. searchResults is then
        // replaced, scrolling to the end switches to notice paging, and notices restart at offset
        // 0. Example: 9 hits with the filter off give label, 6 hits, expand row, with 3 in
        // pendingLabelResults.
        searchViewModel.searchMessages(keyword).observe(this, messageSearchResults -> {
            if (!isChatRecordRange()) {
                Logger2.get().log("不搜索聊天记录");
                messageSearchResults = new ArrayList<>();
            } else {
                Logger2.get().log("开始搜索聊天记录");
            }

            // Sorting comes before the cut, so records of pinned conversations fill the first six
            // places.
            Collections.sort(messageSearchResults, conversationComparator);
            List<Parcelable> values = new ArrayList<>();
            if (!StringUtils2.isEmpty(new Collection[]{messageSearchResults})) {
                if (searchRange != 63) {
                    SearchResultLabel label = new SearchResultLabel();
                    label.setLabel(activity.getString(com.gartetor.R.string.message_chat_history));
                    values.add(label);
                }
                if (!labelFilterOn) {
                    if (messageSearchResults.size() > 6) {
                        Logger2.get().log("listAllResults 装载 6条 ");
                        values.addAll(messageSearchResults.subList(0, 6));
                        List<MessageSearchResult> left = messageSearchResults.subList(6, messageSearchResults.size());
                        pendingLabelResults.clear();
                        pendingLabelResults.addAll(left);
                        // The expand row is a SearchResultLabel without text; onExpandClick finds
                        // it by its empty label.
                        SearchResultLabel extend = new SearchResultLabel();
                        values.add(extend);
                    } else {
                        values.addAll(messageSearchResults);
                    }
                } else {
                    values.addAll(messageSearchResults);
                }
            }

            searchResults.clear();
            searchResults.addAll(values);
            updateSearchState(keyword);
            adapter.setExtraItems(searchResults);
            adapter.setSearchKeyword(keyword);
            adapter.notifyDataSetChanged();
            // From here on, reaching the list end loads the next page of notices instead of
            // persons.
            listView.setLoadNextPageListener(() -> searchNotices());
            noticeOffset = 0;
            searchNotices();
        });
    }

    /**
     * Loads one page of matching notices from the local store at noticeOffset, and parses their
     * JSON string fields into objects. The inbox label is added only on the first page and when
     * the range is not 64. Example: a first page of 20 notices adds the label and 20 rows and sets
     * the offset to 20; an empty page turns off further paging.
     */
    private void searchNotices() {
        List<NoticeInfo> noticeInfos;
        if (!isNoticeRange()) {
            Logger2.get().e("不支持收搜通知");
            noticeInfos = new ArrayList<>();
        } else {
            Logger2.get().log("开始搜索通知");
            noticeInfos = noticeManager.searchNotices(keyword, 0, 0, null, noticeOffset);
        }
        if (!StringUtils2.isEmpty(new Collection[]{noticeInfos})) {
            for (NoticeInfo info : noticeInfos) {
                if (info != null) {
                    String toNameStr = info.getToNameStr();
                    // Each TypeToken keeps the generic element type, which Gson needs to build
                    // typed lists.
                    info.setToNames(GsonProvider.get().fromJson(toNameStr, new TypeToken<ArrayList<String>>() {
                    }.getType()));

                    String extendParamStr = info.getExtendParamStr();
                    info.setExtendParam(GsonProvider.get().fromJson(extendParamStr, new TypeToken<ExtendParam>() {
                    }.getType()));

                    String issuingArrayStr = info.getIssuingArrayStr();
                    info.setIssuingArray(GsonProvider.get().fromJson(issuingArrayStr, new TypeToken<ArrayList<IssuingArray>>() {
                    }.getType()));

                    String receiverArrayStr = info.getReceiverArrayStr();
                    info.setReceiverArray(GsonProvider.get().fromJson(receiverArrayStr, new TypeToken<ArrayList<NoticePersonnelInfo>>() {
                    }.getType()));
                }
            }
            // The label is added only at offset 0, so later pages continue the same section.
            if (noticeOffset == 0 && searchRange != 64) {
                SearchResultLabel noticeLabel = new SearchResultLabel();
                noticeLabel.setLabel(activity.getString(com.gartetor.R.string.in_box));
                searchResults.add(noticeLabel);
            }
            searchResults.addAll(noticeInfos);
            noticeOffset += noticeInfos.size();
            listView.setHasMoreData(true);
        } else {
            listView.setHasMoreData(false);
        }
        updateSearchState(keyword);
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加搜索的会话
     */
    private void addMatchingConversation(List<ConversationInfo> result, ConversationInfo conversation,
                                         String keyword) {
        if (conversation == null) {
            return;
        }

        if (matchesKeyword(conversation, keyword)) {
            result.add(conversation);
        }
    }

    /**
     * An empty keyword matches every conversation. Otherwise the title must contain the keyword
     * with case-sensitive String.contains: "Math 101" matches "Math" but not "math", and a null
     * title never matches.
     */
    private boolean matchesKeyword(ConversationInfo conversation, String keyword) {
        if(!TextUtils.isEmpty(keyword)){
            if (conversation.getTitle() == null) {
                return false;
            }
            if (!conversation.getTitle().contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the next remote page unless one is already loading. The page number comes from
     * loadedPersons, and the old loader is destroyed first, because initLoader with an existing id
     * would reuse that loader and its old url.
     */
    private void loadPersonList(String keyword) {
        Logger2.get().log("loadPersonList...");
        if (personLoading)
            return;

        personLoading = true;
        loaderManager.destroyLoader(PERSON_LOADER_ID);
        String url = ApiUrls.searchPersonUrl(keyword, loadedPersons.size() / PERSON_PAGE_SIZE + 1, PERSON_PAGE_SIZE);

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(PERSON_LOADER_ID, args, new ContactLoaderCallbacks());
    }

    /**
     * Scrolls to the next conversation with unread messages. The scan starts one row above the
     * first visible position and skips negative indexes. A row counts when its unread count is
     * above 0 and it is either not type 1, 2 or 11 or not muted. Example: first visible 5, first
     * match 7 selects position 7 plus the header count; with no match the list goes to the top.
     */
    private void scrollToNextUnread() {
        if (conversations.isEmpty()) {
            return;
        }

        int headSize = listView.getHeaderViewsCount();
        int firstVisibleItem = listView.getFirstVisiblePosition();

        int startIndex = -1;
        for (int i = firstVisibleItem - 1; i < conversations.size(); i++) {
            startIndex = i;
            if (i < 0) {
                continue;
            }

            ConversationInfo conversation = conversations.get(i);
            int type = conversation.getType();
            if (conversation.getUnReadCount() > 0
                    && (type != 2 && type != 1 && type != 11
                    || !ConversationManager.isMutedConversation(type != 1, conversation.getId()))) {
                break;
            } else {
                startIndex = -1;
            }
        }

        if (startIndex < 0) {
            listView.setSelection(0);
        } else {
            listView.setSelection(startIndex + headSize);
        }
    }

    /**
     * Adds every received entry to loadedPersons, even outside ranges 60 and 61, because paging
     * counts on it. Within those ranges, persons whose uid is not yet in personList are tagged 11
     * and added. Example: personList holds uid "a" and the page holds "a" and "b", so only "b" is
     * added.
     */
    private void mergePersons(List<ContactPersonInfo> data) {
        loadedPersons.addAll(data);
        if (!isNoticeRangeSearchable()) {
            return;
        }
        for (ContactPersonInfo person : data) {
            boolean found = false;
            Iterator<ContactPersonInfo> iterator = personList.iterator();
            while (iterator.hasNext()) {
                ContactPersonInfo existInfo = iterator.next();
                if (person.getUid().equals(existInfo.getUid())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                continue;
            }
            person.setType(11);
            personList.add(person);

        }
    }

    /**
     * Captures the keyword, then clears the person lists and runs searchPersons on personExecutor;
     * the result becomes personList and starts the row reload. An empty keyword instead clears
     * every list and shows the refresh state without searching.
     */
    public void startKeywordSearch() {
        final String keywordNow = keyword;
        if (!TextUtils.isEmpty(keywordNow)) {
            loadingView.setVisibility(View.VISIBLE);
            TaskExecutor.getInstance().submit(new BackgroundTask<List<ContactPersonInfo>>() {
                @Override
                public List<ContactPersonInfo> doInBackground() {
                    // A keyword that changed before the task ran returns null, and onComplete
                    // checks again, so a search that has been replaced never overwrites the
                    // current one.
                    if (!TextUtils.equals(keywordNow, keyword)) {
                        return null;
                    }
                    personList.clear();
                    loadedPersons.clear();
                    return searchPersons(keywordNow);
                }
            }, personExecutor).subscribe(new TaskCallback<List<ContactPersonInfo>>() {
                @Override
                public void onComplete(List<ContactPersonInfo> contactPersons) {
                    if (!TextUtils.equals(keywordNow, keyword)) {
                        return;
                    }

                    if (contactPersons == null) {
                        contactPersons = new ArrayList<>();
                    }
                    // The list is replaced in place because loadConversations takes a copy of it
                    // when it builds the rows.
                    personList.clear();
                    personList.addAll(contactPersons);
                    reloadData();
                }

                @Override
                public void onError(Throwable error) {
                }
            });
        } else {
            loadingView.setVisibility(View.GONE);

            personList.clear();
            loadedPersons.clear();
            conversations.clear();
            searchResults.clear();
            listView.setHasMoreData(true);
            listView.startRefresh();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads for the current keyword and shares every guard in loadConversations.
     */
    public void reloadData() {
        loadDatas(keyword);
    }

    /**
     * 人员分页加载
     */
    public final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>>
    {
        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle loaderArgs)
        {
            // Ids other than PERSON_LOADER_ID get a null loader.
            Loader<TDataList<ContactPersonInfo>> loader = null;
            switch (id) {
                case PERSON_LOADER_ID:
                    loader = new DataListLoader<>(activity, loaderArgs,
                            ContactPersonInfo.class, false);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data)
        {
            // Destroying the loader at once lets the next initLoader build a new one with the next
            // page's url.
            loaderManager.destroyLoader(PERSON_LOADER_ID);
            personLoading = false;
            boolean noMoreData = false;
            if (data.getResult() == 1) {
                totalPersonCount = data.getData().getAllCount();
                mergePersons(data.getData().getList());
                reloadData();

                // Example: a total of 45 reached after pages of 20, 20 and 5 gives 45 >= 45, and
                // paging stops.
                if (loadedPersons.size() >= totalPersonCount) {
                    noMoreData = true;
                    listView.setHasMoreData(false);
                } else {
                    listView.setHasMoreData(true);
                }
            } else {
                noMoreData = true;
                listView.setHasMoreData(false);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonUtils2.isFinishing(getActivity())) {
                            return;
                        }

                        listView.loadComplete(true, null);
                    }
                }, 50);
            }

            // Once persons are done, successful or not, the message records and then the notices
            // are searched, so those sections always come after the person paging.
            if (noMoreData) {
                searchMessageRecords();
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader)
        {
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ConversationSearchFragment.class.getName(),this);
        super.onPause();
        listView.closeOpenedItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityResumeRegistry.unregister(this);
    }

    @Override
    public void onDestroyView() {
        AccountManager.getInstance().unregisterLifecycleCallback(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        uiHandler.removeCallbacksAndMessages(null);
        conversationManager.setSyncCallback(null);
        EventBus.getDefault().unregister(this);
        chatHelper.release();
    }

    @Subscribe
    public void onLoadPersonFinished(PlaceholderR2 action) {
        uiHandler.removeMessages(REQ_SEARCH_PERSON);
        uiHandler.sendEmptyMessage(REQ_SEARCH_PERSON);
    }

    @Subscribe
    public void onNoticeOper(NoticeOperEvent event) {
        NoticeInfo notice = event.getNotice();
        if (event.getType() == 1) {
            if (searchResults != null) {
                for (Parcelable obj : searchResults) {
                    if (obj instanceof NoticeInfo) {
                        NoticeInfo notice2 = (NoticeInfo) obj;
                        if (notice2.getId() == notice.getId()) {
                            searchResults.remove(notice2);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        } else if (event.getType() == 2 && searchResults != null) {
            for (int i = 0; i < searchResults.size(); i++) {
                Parcelable obj = searchResults.get(i);
                if (obj instanceof NoticeInfo && ((NoticeInfo) obj).getId() == notice.getId()) {
                    searchResults.remove(i);
                    searchResults.add(i, notice);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Subscribe(priority = 10, threadMode = ThreadMode.POSTING)
    public void updateConversation(ConversationUpdateEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                reloadData();
            }
        });
    }

    /**
     * 更新单条数据项
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateConversationInfo(PlaceholderF event) {
        uiHandler.removeMessages(REQ_SEARCH);
        uiHandler.sendEmptyMessageDelayed(REQ_SEARCH, 500);
    }

    @Subscribe
    public void onDoubleClickMessageIcon(MessageIconDoubleClickEvent event) {
        if (getUserVisibleHint()) {
            scrollToNextUnread();
        }
    }

    @Subscribe
    public void onDeleteConversationEvent(DeleteConversationEvent event) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        searchMessageRecords();
    }

    /**
     * Refreshes the groups and unread counts and turns off pull-to-refresh on the first call. It
     * recreates the folder manager when its static instance is null, and then loads the
     * conversation rows.
     */
    public void loadDatas(String keyword) {
        Logger2.get().log("loadDatas....");
        sessionReloading = false;
        ChatManager.getInstance(activity).refreshGroups();
        if (firstLoad) {
            listView.setPullRefreshEnabled(false);
        }
        setMessageVisible(true);
        messageNotifier.refreshUnreadCount();

        if (ConversationFolderManager.instance == null) {
            conversationFolderManager = ConversationFolderManager.getInstance(activity);
            conversationFolderManager.loadFolders();
        }
        loadConversations(keyword);
        if (firstLoad)
            firstLoad = false;
    }

    /**
     * Reloads only when uiRefresh is true.
     */
    public void markNotifications(boolean uiRefresh) {
        if (uiRefresh)
            loadDatas(keyword);
    }

    public void setMessageVisible(boolean visibiliy) {
        messageNotifier.setLoading(visibiliy);
    }

    /**
     * Builds the conversation rows for the keyword. It returns early when the context is
     * finishing, the list is missing, or the keyword is empty. Calls while a load runs, or within
     * 300 ms of the last one ending, are retried 200 ms later. On completion more than six rows
     * are cut to six plus an expand row unless conversationFilterOn: 10 rows give rows 0 to 5, the
     * type 30 row, and 4 pending.
     */
    public void loadConversations(String keyword) {
        if (CommonUtils2.isFinishing(getContext())) {
            return;
        }

        if (listView == null) {
            return;
        }

        if (conversationLoading
                || System.currentTimeMillis() - lastLoadTime < 300) {
            uiHandler.removeMessages(REQ_SEARCH_PERSON);
            uiHandler.sendEmptyMessageDelayed(REQ_SEARCH_PERSON, 200);
            return;
        }

        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        conversationLoading = true;
        Logger2.get().d("startLoad...");
        // The refresh indicator is shown only before the search for this keyword has started.
        if (!TextUtils.isEmpty(keyword) && !searchStarted) {
            listView.startRefresh();
        }
        loadTask = TaskExecutor.getInstance().submit(new BackgroundTask<List<ConversationInfo>>() {
            @Override
            public List<ConversationInfo> doInBackground() {
                Thread.currentThread().setName("conversation_list");
                // Created for each run as a synchronized list because the background steps add
                // rows to it.
                searchConversations = Collections.synchronizedList(new ArrayList<ConversationInfo>());
                try {
                    // Lets the manager see this task while it loads.
                    conversationManager.setSyncCallback(loadTask);
                    loadSpecialConversations(keyword);
                    // 64 和 63 范围不搜索会话
                    boolean skipSearch = searchRange == 64 || searchRange == 63;
                    boolean personRange = searchRange == 61;
                    boolean sessionRange = searchRange == 62;
                    if (!skipSearch) {
                        conversationManager.loadConversationListWithOptions(searchConversations, keyword, false, false,
                                personRange, sessionRange);
                    }
                    Logger2.get().log(skipSearch ? "不" : "开始搜索会话");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // A canceled task returns what it has, unsorted and without person rows.
                if (loadTask.isCanceled()) {
                    return searchConversations;
                }
                conversationManager.sortConversationList(searchConversations, true);
                // A copy of personList is taken so the conversion works on a fixed list.
                ArrayList<ContactPersonInfo> personTemp = new ArrayList<>(personList);
                List<ConversationInfo> result = buildConversationsFromList(personTemp);
                conversationManager.collectConversations(searchConversations, keyword);
                // Person rows go after the sorted conversation rows.
                searchConversations.addAll(result);
                return searchConversations;
            }
        }, conversationExecutor);


        loadTask.observe(this, new TaskCallback<List<ConversationInfo>>() {
            @Override
            public void onComplete(List<ConversationInfo> result) {
                conversationLoading = false;
                lastLoadTime = System.currentTimeMillis();
                loadingView.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);

                // Refilled in place because the adapter holds this list.
                conversations.clear();
                if (!conversationFilterOn && searchConversations.size() > 6) {
                    //对搜索会话进行分段
                    Logger2.get().log("list_conversation 装载 6条 ");
                    conversations.addAll(searchConversations.subList(0, 6));
                    List<ConversationInfo> pendingConversationlist = searchConversations.subList(6, searchConversations.size());
                    pendingConversations.clear();
                    pendingConversations.addAll(pendingConversationlist);
                    // 类型 30 为“展开更多”条目
                    ConversationInfo conversationInfo = new ConversationInfo();
                    conversationInfo.setType(30);
                    conversations.add(conversationInfo);
                } else {
                    conversations.addAll(searchConversations);
                }
                Logger2.get().log("onComplete " + conversations.size());
                adapter.notifyDataSetChanged();

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonUtils2.isFinishing(getContext())) {
                            return;
                        }
                        listView.loadComplete(true, null);
                    }
                }, 50);
                // On the first result for a keyword this starts the remote person paging.
                updateSearchState(keyword);
            }

            @Override
            public void onError(Throwable error) {
                // The load state is reset and the no-result check runs here as well, so a failed
                // build still ends the loading view.
                if (CommonUtils2.isFinishing(getActivity())) {
                    return;
                }
                conversationLoading = false;
                lastLoadTime = System.currentTimeMillis();
                loadingView.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                updateSearchState(keyword);
            }
        });
    }

    private void openSettingsModule() {
        Bundle args = new Bundle();
        args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.fromConversation);

        // Opens the contacts host with the source marked as the conversation list, then reports
        // the click.
        ActivityLauncher.startFragment(getContext(), ContactsHostFragment.class, args);
        EventReporter.reportEvent2035();
    }

    /**
     * Launches MessageSpeciesFragment through ActivityLauncher with the species id and title.
     */
    private void openTaskChat(ConversationInfo conversation) {
        Bundle bundle = new Bundle();
        bundle.putString("messageSpeciesId", conversation.getId());
        bundle.putString("title", conversation.getTitle());
        Intent intent = new Intent(activity, MessageSpeciesFragment.class);
        intent.putExtras(bundle);
        ActivityLauncher.launch(getContext(), intent);
    }

    private void openGroupNameEdit() {
        // Same screen as createGroupChat, but with the classChat flag set.
        Intent intent = new Intent(activity, GroupNameEditActivity.class);
        intent.putExtra("classChat", true);
        startActivity(intent);
    }

    public void createGroupChat() {
        Intent intent = new Intent(activity, GroupNameEditActivity.class);
        startActivity(intent);
        EventReporter.reportEvent2109();
    }

    private void openAtMe(ConversationInfo conversation) {
        // The unread count for this row's id is cleared after the screen is opened.
        startActivity(new Intent(activity, AtMeActivity.class));
        messageNotifier.clearUnreadById(conversation.getId());
    }

    /**
     * An empty im group name for the course chat opens the large course screen; otherwise
     * openCourseChat opens the course chat.
     */
    private void openCourseOrLarge(ConversationInfo conversation) {
        if (TextUtils.isEmpty(ChatManager.findCourseChat(conversation.getId()).getImGroupName())) {
            startActivity(new Intent(activity, LargeCourseMessageActivity.class));
        } else {
            openCourseChat(conversation);
        }
    }

    /**
     * Opens the message center in the web viewer and clears the unread count of this species type
     * only when there was any.
     */
    private void openMessageCenter(ConversationInfo conversation) {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", " ");
        intent.putExtra("url", ApiUrls.getMessageCenterUrl());
        startActivity(intent);
        if (conversation.getUnReadCount() > 0) {
            messageNotifier.clearSpeciesUnread(ConversationInfo.convertToMessageSpeciesType(conversation.getType()));
        }
    }

    /**
     * The species is taken from tagObj2; without it nothing opens.
     */
    private void openMessageSpecies(ConversationInfo conversation) {
        MessageSpecies species = (MessageSpecies) conversation.getTagObj2();
        if (species == null) {
            return;
        }
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", species.getToolbarType());
        intent.putExtra("title", "");
        intent.putExtra("url", species.getMessageListUrl());
        startActivity(intent);
    }

    private void openGroupMessage() {
        Intent intent = new Intent(activity, GroupMessageActivity.class);
        startActivity(intent);
    }

    private void openCommentValidate(ConversationInfo conversation) {
        EventReporter.reportEvent2104();
        Intent intent = new Intent(activity, CommentValidateMsgActivity.class);
        startActivity(intent);
        if (conversation.getUnReadCount() > 0) {
            messageNotifier.clearSpeciesUnread(ConversationInfo.convertToMessageSpeciesType(conversation.getType()));
        }
    }

    /**
     * Opens the validation screen with from = 1 and the row's unread count, then clears the
     * species unread count when there was any.
     */
    private void openAttachmentValidate(final ConversationInfo conversation) {
        Intent intent = new Intent(getActivity(), CommentValidateMsgActivity.class);
        Bundle args = new Bundle();
        args.putInt("from", 1);
        args.putInt("unReadAttachCount", conversation.getUnReadCount());
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_COMMENT_VALIDATE);
        if (conversation.getUnReadCount() > 0) {
            messageNotifier.clearSpeciesUnread(ConversationInfo.convertToMessageSpeciesType(conversation.getType()));
        }
    }

    /**
     * Opens the reply screen with its top bar shown and clears the species unread count when there
     * was any.
     */
    private void openReplyMe(ConversationInfo conversation) {
        EventReporter.reportEvent2100();
        Intent intent = new Intent(activity, ReplyMeAndMyReplyActivity.class);
        intent.putExtra("isShowTopBar", true);
        startActivity(intent);

        if (conversation.getUnReadCount() > 0) {
            messageNotifier.clearSpeciesUnread(ConversationInfo.convertToMessageSpeciesType(conversation.getType()));
        }
    }

    private void openFriendRequests(ConversationInfo conversation) {
        Intent intent = new Intent(activity, MineMessageFragment.class);
        ActivityLauncher.launch(getContext(), intent);
    }

    @Override
    public void onAvatarClick(ConversationInfo conversation) {
        if (conversation.getType() == 1 || conversation.getType() == 17) {
            openChatById(conversation.getId());
        }
    }

    @Override
    public void onMove(ConversationInfo conversation) {
        if (conversation.getType() == 21) {
            ConversationFolderManager.FolderCache folderCache = (ConversationFolderManager.FolderCache) conversation.getTagObj();
            if (folderCache != null) {
                Intent intent = new Intent(activity, CreateConversationFolderActivity.class);
                intent.putExtra("conversationFolder", folderCache.folder);
                startActivity(intent);
            }
            listView.closeOpenedItems();
        } else {
            Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
            intent.putExtra("conversationInfo", conversation);
            Parcelable tagObj = conversation.getTagObj();
            if (tagObj instanceof ConversationFolder) {
                intent.putExtra("curFolderId", ((ConversationFolder) tagObj).getId());
            } else {
                intent.putExtra("curFolderId", "0");
            }
            startActivity(intent);
            listView.closeOpenedItems();
        }
    }

    @Override
    public void onPin(ConversationInfo conversation) {
        listView.closeOpenedItems();
        conversationManager.toggleTop(conversation);
        List<ConversationInfo> list = new ArrayList<>();
        for (int i = 0; i < conversations.size(); i++) {
            ConversationInfo item = conversations.get(i);
            if (item.getType() != 17) {
                list.add(item);
            }
        }
        conversationManager.sortConversationList(list, true);
        searchMessageRecords();
        conversations.clear();
        conversations.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMarkRead(ConversationInfo conversation) {
        if (conversation.getType() == 21) {
            ConversationFolderManager.FolderCache folderCache = (ConversationFolderManager.FolderCache) conversation.getTagObj();
            if ("SYSTEM_MSG_FOLDER".equals(conversation.getId())) {
                removeFolderConversations(folderCache);
            } else {
                markFolderRead(folderCache);
            }
        } else if (conversation.getType() == 3) {
            showClearDialog(getString(R.string.message_tip_clear_notice_unread), new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    messageNotifier.clearNoticeUnread();
                }
            });
        } else {
            EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(conversation.getId());
            if (emConversation != null) {
                conversationManager.markConversationRead(emConversation);
                reloadData();
            }
        }
    }

    /**
     * Types 1, 2 and 11 are removed through ChatManager. A folder (type 21) is deleted
     * asynchronously behind a loading view and reloads only on result 1; otherwise it shows the
     * server error or a fallback text. The folder path returns early, so the shared
     * close-and-reload at the end runs only for the other types.
     */
    public void deleteConversation(final ConversationInfo conversation) {
        int type = conversation.getType();
        if (type == 1 ||
                type == 2 ||
                type == 11) {
            ChatManager.removeConversation(getContext(), conversation.getId());
        } else if (conversation.getType() == 21) {
            conversationFolderManager.deleteFolder(conversation.getId(), new AsyncCallback() {
                @Override
                public void onPostExecute(Object obj) {
                    if (CommonUtils2.isFinishing(activity)) {
                        return;
                    }
                    loadingView2.setVisibility(View.GONE);
                    // The callback hands back an Object that is cast to the expected result type.
                    TData<String> tData = (TData<String>) obj;
                    if (tData != null && tData.getResult() == 1) {
                        listView.closeOpenedItems();

                        reloadData();
                    } else {
                        String msg = tData != null ? tData.getErrorMsg() : null;
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(R.string.message_unknown_error);
                        }
                        ToastUtils2.show(activity, msg);
                    }
                }

                @Override
                public void onPreExecute() {
                    loadingView2.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        listView.closeOpenedItems();
        reloadData();
    }

    /**
     * With an active keyword, the host is told the search finished and the rows reload before
     * anything opens. The row then opens the screen for its type, and most branches reload again
     * after launching it. A type 2 chat that passes isGroupType105 goes to course handling and
     * returns, and type 21 opens the folder in its FolderCache.
     */
    public void openConversation(ConversationInfo conversation) {
        if (!TextUtils.isEmpty(keyword)) {
            listener.onSearchFinished();
            reloadData();
        }
        int type = conversation.getType();
        if (type == 3) {
            openNoticeList();
            reloadData();
        } else if (type == 1 || type == 17) {
            Intent intent = new Intent(activity, ChattingActivity.class);
            intent.putExtra("imUsername", conversation.getId());
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromConversation);
            startActivity(intent);
        } else if (type == 2) {
            if (ConversationManager.isGroupType105(ChatManager.findCourseChat(conversation.getId()))) {
                openCourseOrLarge(conversation);
                return;
            }
            Intent intent = new Intent(activity, ChattingActivity.class);
            intent.putExtra("imGroupName", conversation.getId());
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromConversation);
            startActivity(intent);
        } else if (type == 4) {
            openHomeworkList();
            reloadData();
        } else if (type == 6) {
            openExamList();
            reloadData();
        } else if (type == 7) {
            openGroupMessage();
            reloadData();
        } else if (type == 8 || type == 16 || type == 27 || type == 28 || type == 29) {
            openChatById(conversation.getId());
            reloadData();
        } else if (type == 9) {
            openAtMe(conversation);
            reloadData();
        } else if (type == 10) {
            openTaskChat(conversation);
            reloadData();
        } else if (type == 11) {
            openCourseOrLarge(conversation);
            reloadData();
        } else if (type == 12) {
            openReplyMe(conversation);
            reloadData();
        } else if (type == 13) {
            openSettingsModule();
        } else if (type == 14) {
            openMessageCenter(conversation);
            reloadData();
        } else if (type == 15) {
            openNotificationSettings();
            reloadData();
        } else if (type == 18) {
            openCommentValidate(conversation);
            reloadData();
        } else if (type == 20) {
            openMessageSpecies(conversation);
            reloadData();
        } else if (type == 21) {
            openFolder(((ConversationFolderManager.FolderCache) conversation.getTagObj()).folder);
        } else if (type == 22) {
            startActivity(new Intent(activity, RemindBoxActivity.class));
            reloadData();
        } else if (type == 23) {
            openCourseMissionList();
            reloadData();
        } else if (type == 24) {
            openAttachmentValidate(conversation);
            reloadData();
        } else if (type == 25) {
            openFriendRequests(conversation);
            reloadData();
        } else if (type == 26) {
            addFriend();
            reloadData();
        }
    }

    /**
     * Collects the ids of the folder's conversations on loadExecutor. Unread counts are cleared on
     * completion only while the fragment is still added, and an empty or missing list does
     * nothing.
     */
    public void removeFolderConversations(final ConversationFolderManager.FolderCache folderCache) {
        if (folderCache == null || folderCache.conversionInfoList == null
                || folderCache.conversionInfoList.isEmpty()) {
            return;
        }

        TaskExecutor.getInstance().submit(new BackgroundTask<List<String>>() {
            @Override
            public List<String> doInBackground() {

                List<String> ids = new ArrayList<>();
                for (ConversationInfo conversation : folderCache.conversionInfoList) {
                    ids.add(conversation.getId());
                }

                return ids;
            }
        }, loadExecutor).subscribe(new TaskCallback<List<String>>() {
            @Override
            public void onComplete(List<String> ts) {
                if (!isAdded()) {
                    return;
                }

                messageNotifier.clearUnreadByIds(ts);
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * 标记文件夹会话已读
     *
     * @param folderCache 文件夹缓存对象
     */
    public void markFolderRead(final ConversationFolderManager.FolderCache folderCache) {
        if (folderCache == null || folderCache.conversionInfoList == null
                || folderCache.conversionInfoList.isEmpty()) {
            return;
        }

        // Each contained chat is marked read on loadExecutor. The ConversationUpdateEvent posted
        // at the end reaches updateConversation, which reloads the rows.
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                for (ConversationInfo conversationInfo : folderCache.conversionInfoList) {
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationInfo.getId());
                    if (conversation != null) {
                        conversationManager.markConversationRead(conversation);
                    }
                }
                return null;
            }
        }, loadExecutor).subscribe(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                EventBus.getDefault().post(new ConversationUpdateEvent());
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Sends the read toggle with a blocking Retrofit call on loadExecutor, off the main thread. A
     * failed HTTP response, a missing body or a result other than 1 queues a type 1 pending
     * operation, and an IOException is only printed.
     */
    public void syncNoticeRead(final NoticeInfo notice) {
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<TData<String>> response = ApiClient.createRetrofit("https://notice.example/")
                            .create(NoticeApi.class)
                            .toggleRead(AccountManager.getInstance().getAccount().getPuid(), notice.getIdCode())
                            .execute();
                    if (response.isSuccessful()) {
                        TData<String> data = response.body();
                        if (data == null || data.getResult() != 1) {
                            insertUnreadRecord(notice, 1);
                        }
                    } else {
                        insertUnreadRecord(notice, 1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onPageShown() {
    }

    public void openNotificationSettings() {
    }

    public void onSearchCancel() {
    }

    /**
     * Opens the course chat with the im group name of the row's course chat.
     */
    private void openCourseChat(ConversationInfo conversationInfo) {
        Intent intent = new Intent(activity, CourseChatActivity.class);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromConversation);
        intent.putExtra("imGroupName", "" + ChatManager.findCourseChat(conversationInfo.getId()).getImGroupName());
        startActivity(intent);
    }


    /**
     * Opens the pin-order screen and closes the swiped row.
     */
    public void onSortTop(ConversationInfo conversation) {
        openSortedConversations();
        listView.closeOpenedItems();
    }

    /**
     * Works on a copy of conversations, keeping rows whose top is 0 or more, and passes them to
     * ConversationTopSortFragment.
     */
    private void openSortedConversations() {
        ArrayList<ConversationInfo> listData = new ArrayList<>();
        ArrayList<ConversationInfo> infos = new ArrayList<>(conversations);
        for (ConversationInfo conversationInfo : infos) {
            if (conversationInfo.getTop() >= 0) {
                listData.add(conversationInfo);
            }
        }
        Intent intent = new Intent(activity, ConversationTopSortFragment.class);
        intent.putParcelableArrayListExtra("listSortConversation", listData);
        ActivityLauncher.launch(getContext(), intent);
    }

    /**
     * The return type is inferred from the assignment target, so callers need no cast.
     */
    public <T extends View> T findView(View view, int id) {
        return ViewUtils.findView(view, id);
    }

    @Override
    public void onFolderClick(ConversationFolder folder) {
        openFolder(folder);
    }

    @Override
    public void onExpandClick(Parcelable object) {
        if (object instanceof ConversationInfo) {
            conversationFilterOn = true;
            if (StringUtils2.isEmpty(new Collection[]{conversations}) || StringUtils2.isEmpty(new Collection[]{pendingConversations})) {
                return;
            }

            for (int index = 0; index < conversations.size(); index++) {
                Object obj = conversations.get(index);
                if (obj instanceof ConversationInfo) {
                    ConversationInfo conversationInfo = (ConversationInfo) obj;
                    if (conversationInfo.getType() == 30) {
                        conversations.remove(object);
                        conversations.addAll(index, pendingConversations);
                        pendingConversations.clear();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (object instanceof SearchResultLabel) {
            labelFilterOn = true;
            if (StringUtils2.isEmpty(new Collection[]{searchResults}) || StringUtils2.isEmpty(new Collection[]{pendingLabelResults})) {
                return;
            }

            for (int index = 0; index < searchResults.size(); index++) {
                Object obj = searchResults.get(index);
                if (obj instanceof SearchResultLabel) {
                    SearchResultLabel label = (SearchResultLabel) obj;
                    if (TextUtils.isEmpty(label.getLabel())) {
                        searchResults.remove(object);
                        searchResults.addAll(index, pendingLabelResults);
                        pendingLabelResults.clear();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDelete(final ConversationInfo conversation) {
        if (conversation.getType() == 21) {
            String msg = getString(R.string.comment_delete_folder_message);
            new CustomerDialog(activity).setMessage(msg)
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.common_delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    deleteConversation(conversation);
                                }
                            }).show();
        } else {
            new CustomerDialog(activity).setMessageRes(R.string.conversation_delete)
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.common_delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    deleteConversation(conversation);
                                }
                            }).show();
        }
    }

    /**
     * The dialog can't be dismissed without choosing. "No clear" posts ConversationUpdateEvent,
     * which reloads the rows, and "clear" runs the callback when one is given.
     */
    public void showClearDialog(String message, final ConfirmCallback callback) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.message_btn_no_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new ConversationUpdateEvent());
            }
        });
        dialog.setPositiveButton(R.string.message_btn_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens a new search screen limited to the chosen range.
     */
    public void onSelectRange(int range) {
        Logger2.get().log("onSelectRange = " + range);
        Intent intent = new Intent(activity, ConversationSearchActivity.class);
        intent.putExtra("searchType", range);
        startActivity(intent);
    }

    public void onValidateFriend(ConversationInfo conversation, boolean isMy) {
        // Passes the inverse of isMy to the validation screen.
        ValidateFriendActivity.start(getActivity(), 3, conversation.getId(), !isMy);
    }

    /**
     * Starts a new search in the current range with both sections collapsed to six rows. Paging
     * and no-data tips are reset first, so nothing from the last keyword carries over.
     */
    public void onSearch(String keyword) {
        this.keyword = keyword;
        conversationFilterOn = false;
        labelFilterOn = false;
        searchStarted = false;
        listView.setLoadNextPageListener(null);
        listView.setHasMoreData(false);
        noDataTip.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        startKeywordSearch();
    }

    /**
     * Opens the conversations of the given folder.
     */
    private void openFolder(ConversationFolder folder) {
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);

        Intent intent = new Intent(activity, ConversationListInFolderActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onTabSelected() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Like onSearch, but it also sets the range and turns both filters on, so every row of each
     * section is shown without expand rows.
     */
    @Override
    public void search(String keyword, int range) {
        this.keyword = keyword;
        this.searchRange = range;
        Logger2.get().log("range = " + range);
        conversationFilterOn = true;
        labelFilterOn = true;
        searchStarted = false;
        listView.setLoadNextPageListener(null);
        listView.setHasMoreData(false);
        noDataTip.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        startKeywordSearch();
    }

    @Override
    public void setCallback(SearchCallback callback) {
        this.listener = callback;
    }

    private void cancelNoticeTop(final NoticeInfo notice) {
        // Sends the unpin to the server; an error, a missing body or a result other than 1 queues
        // a type 1 pending operation.
        noticeViewModel.cancelTop("" + notice.getId(), notice.getIdCode()).observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeInfo>> tDataResource2) {
                if (tDataResource2.isError()) {
                    insertUnreadRecord(notice, 1);
                } else if (tDataResource2.isSuccess()) {
                    TData<NoticeInfo> status = tDataResource2.data;
                    if (status == null || status.getResult() != 1) {
                        insertUnreadRecord(notice, 1);
                    }
                }
            }
        });
    }

    /**
     * Offline, the move is queued as a type 1 pending operation. Online it is sent with the target
     * folder's uuid, or null when there is no target, and a failed answer is queued the same way.
     */
    private void moveNoticeToFolder(Folders folder, final NoticeInfo notice) {
        if (!StringUtils2.isNetworkAvailable(activity)) {
            insertUnreadRecord(notice, 1);
        } else {
            NoticeRepo.getInstance().moveNotice(this, folder == null ? null : folder.getUuid(), "" + notice.getId(),
                    new Observer<Resource2<TData<Folders>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<Folders>> tDataResource2) {
                            if (tDataResource2.isError()) {
                                insertUnreadRecord(notice, 1);
                            } else if (tDataResource2.isSuccess()) {
                                TData<Folders> status = tDataResource2.data;
                                if (status == null || status.getResult() != 1) {
                                    insertUnreadRecord(notice, 1);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Turns the notice into a pending operation of the given type (1 for read, pin and move, 2 for
     * delete) and stores it in NoticeOperStore. Nothing is stored when the conversion returns
     * null.
     */
    private void insertUnreadRecord(NoticeInfo notice, int type) {
        NoticeOperInfo operInfo = noticeOperManager.toNoticeOperInfo(notice, type);
        if (operInfo != null) {
            noticeRecordManager.saveOper(operInfo);
            NoticeLauncher.openNotice(activity.getApplicationContext(), "===insertUnreadRecord===" + operInfo.getId() + "---" + operInfo.getIsread());
        }
    }
}
