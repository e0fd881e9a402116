/*
 * Shows the message list of chat conversations, special entries and folders, and, when a
 * SearchHost is set, works as a search result list that stacks matching conversations, contacts,
 * chat-record hits and notices. A load goes through loadConversations, which builds, sorts and
 * counts rows on a serial executor and hands them to onComplete, which refills conversationList,
 * the list the adapter renders. A search goes from onSearch to a local contact search, then paged
 * network contacts through a Loader, then chat records and paged notices appended to listItems.
 * Callbacks share the fragment's fields, and bursts of reloads are throttled through uiHandler
 * messages.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.bean.SearchResultLabel;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.AddFriendActivity;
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
import com.elnoren.mobile.chat.widget.ConversationNotificationHeaderView;
import com.elnoren.mobile.fanya.ui.HomeworkListActivity;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.group.ui.AtMeActivity;
import com.elnoren.mobile.group.ui.CommentValidateMsgActivity;
import com.elnoren.mobile.group.ui.GroupMessageActivity;
import com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.notify.IssuingArray;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.ui.MoveNoticeFolderActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.FragmentTabHost;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;

import account.AccountCallback;
import account.AccountStateListener;
import account.ConfirmCallback;
import app.api.ApiUrls;
import app.async.AsyncCallback;
import app.startup.api.AttachmentConverter;
import app.base.BaseFragment;
import app.base.lifecycle.ActivityLauncher;
import app.chat.model.PlaceholderF;
import app.chat.model.ConversationUpdateEvent;
import app.chat.model.DeleteConversationEvent;
import app.chat.model.PlaceholderR2;
import app.chat.model.MessageIconDoubleClickEvent;
import app.chat.model.IntStringPair;
import app.attachment.videoupload.ChatManager;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.ForwardMessageManager;
import app.attachment.videoupload.MessageSpeciesManager;
import app.chat.model.FolderCacheRegistry;
import app.chat.util.ConversationLoader;
import app.popup2.CacheManager;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.imaging.GsonProvider;
import app.contacts.ContactManager2;
import app.contacts.ContactManager;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.ChatCallback;
import app.contacts.person.ContactsHostFragment;
import app.classtask.PageState;
import app.classtask.BookState;
import app.event.report.EventReporter;
import group.topic.detail.ForwardManager;
import app.insets.ContainerInterface;
import app.insets.FragmentHubHolder;
import app.mine.info.ProfileIntents;
import app.mine.ui.MineMessageFragment;
import app.notice.api.NoticeApi;
import app.notice.api.NoticeSyncTask;
import notice.data.NoticeRepo;
import app.notice.db.FolderManager;
import app.notice.db.NoticeDao2;
import app.notice.db.NoticeOperStore;
import app.notice.model.NoticeOperEvent;
import app.notice.util.NoticeLauncher;
import app.course.select.NoticeListFragment;
import app.search.history.SearchCallback;
import app.search.history.SearchExtendedView;
import app.search.SearchHost;
import app.main.mobile.theme.ActivityResumeRegistry;
import app.net.ApiClient;
import app.util2.AppConfig;
import app.base2.task.BackgroundTask;
import app.common.util.tools.DensityUtil;
import app.list.KeyboardUtils;
import app.util.LogManager;
import app.util.NotificationHelper;
import app.core.menu.OptionMenu;
import app.image3.ParcelUtil;
import app.image3.PreferenceUtils;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.swipeback.view.ViewUtils;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import app.util2.HttpUtils2;
import chat.model.GroupWrapper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * groupSessionDelegate selects the mode everywhere in this class: null means the main message list
 * with headers, pull-to-refresh, unread totals and long-press editing; non-null means
 * search-result mode, fed by search() or filterSuggestions(). The fragment is also the adapter's
 * row action listener, a tab listener and a theme listener, the last registered in initViews and
 * unregistered in onDestroy.
 */
public class ConversationListFragment extends BaseFragment implements
        View.OnClickListener, ConversationAdapter.ConversationActionListener, FragmentTabHost.TabChangeListener,
        ActivityResumeRegistry.DynamicEventListener, SearchExtendedView {
    /**
     * TAG also travels as the text of the IntStringPair unread event that each list-mode load
     * posts.
     */
    public static final String TAG = "ConversationListFragment";
    /**
     * Loader id for the network contact search; loadNetContacts destroys the loader before each
     * initLoader so every page is built from fresh arguments, and onLoadFinished destroys it again
     * once a page arrives.
     */
    public static final int CONTACT_LOADER_ID = 79;
    public static final int REQUEST_REFRESH = 3;
    public static final int REQUEST_FOLDER = 4;
    public static final int REQUEST_NOTICE_BODY = 20;
    public static int SEARCH_MODE = 2;
    /**
     * Rows per network contact page; the page number asked for is derived from how many contacts
     * are already held, as shown in loadNetContacts.
     */
    public static final int PAGE_SIZE = 20;
    public static final int REQUEST_MOVE_NOTICE = 22;
    /**
     * Message codes handled by uiHandler: MSG_LOAD runs reload(), MSG_NOTIFY only calls
     * notifyDataSetChanged on the adapter.
     */
    public static final int MSG_LOAD = 1;
    public static final int MSG_NOTIFY = 2;
    /**
     * First-visible index beyond which the back-to-top button shows in list mode; with a value of
     * 30, index 31 or more shows it and 30 or less hides it.
     */
    public static final int SCROLL_TOP_THRESHOLD = 30;
    public static final String FROM_KEY = "from";
    public static final int FROM_CONVERSATION = 1;
    public static final int REQUEST_VALIDATE = 65299;
    public static final int REQUEST_FORWARD = 58;

    /**
     * backgroundExecutor runs server group syncs, folder read marking and notice read toggles;
     * conversationExecutor is serial, so two conversation loads never run at once;
     * contactSearchExecutor runs the local contact searches of startSearch. All three are static
     * and shared by every instance of this fragment.
     */
    public static Executor backgroundExecutor = ThreadPools.newExecutor(3, 3, 6);
    public static Executor conversationExecutor = ThreadPools.newSerialExecutor();
    public static Executor contactSearchExecutor = ThreadPools.newFixedExecutor(16);

    public static boolean reloadPending = false;

    /**
     * The list the adapter is built on in onActivityCreated; after that it is only cleared and
     * refilled in place, never reassigned, so the adapter keeps reading the same object.
     */
    public List<ConversationInfo> conversationList;
    /**
     * Rebuilt as a new synchronized list on the loader thread at the start of every load, then
     * read by onComplete and by buildConversationsFromContacts; addSession prepends to whichever
     * list is current.
     */
    public List<ConversationInfo> sessionList;
    /**
     * Search-mode buckets filled by buildConversationsForFilter: groupSessionList also receives
     * rows made from matching contacts and is shown first, folderSessionList is shown after a
     * type-31 header row.
     */
    public List<ConversationInfo> groupSessionList;
    public List<ConversationInfo> folderSessionList;
    public ContactPersonInfoDao contactDbManager;
    public ConversationManager conversationDataManager;
    public MessageSpeciesManager loadMoreNotices;
    public ConversationFolderManager conversationFolderManager;
    public FragmentActivity activity;
    public ChatCallback adapterDataHelper;
    public View contactHeaderView;
    public MessageSearchViewModel messageSearchViewModel;
    /**
     * Total contact count reported by the last successful network page; paging stops once
     * netContacts reaches it.
     */
    public int pageLimit;
    /**
     * Created in onCreate with the no-argument Handler constructor, so it runs on the main
     * thread's looper; its queued messages are dropped in onDetach.
     */
    public Handler uiHandler;
    /**
     * Row offset of the next notice search page used by searchNoticeInfo; reset to 0 each time
     * searchMessageRecord rebuilds the chat-record rows.
     */
    public int contactLoadOffset;
    /**
     * The current conversation load; a new load cancels it first, and the background body checks
     * this field for cancellation before sorting and counting.
     */
    public TaskHandle<List<ConversationInfo>> loadingTask;
    /**
     * Set by updateUnReadMsgCount from the event each list-mode load posts, and read by
     * markReadAll to choose which clearing dialog to show.
     */
    public int totalUnreadCount;
    public View contentContainer;
    /**
     * expandSearch, expandGroupSearch and labelCollapsed record that the user opened the full
     * single-chat, group or chat-record section; while set, later rebuilds show that section in
     * full, and onSearch clears all three.
     */
    public boolean expandSearch;
    /**
     * Lazily built entry for the contacts row, reused by createContactConversation on every later
     * call.
     */
    public ConversationInfo contactConversationInfo;
    public boolean expandGroupSearch;
    public boolean labelCollapsed;
    public SearchHost groupSessionDelegate;
    public SearchCallback searchCallback;
    /**
     * Set by the search host; value 71 skips the local contact search, and both 70 and 71 skip the
     * chat-record search and show every group row without an expand row.
     */
    public int searchType;
    public int fromType;
    public SwipeListView listView;
    public TextView titleView;
    public ActionView leftAction;
    public ActionView addAction;
    public ActionView clearUnreadAction;
    public ViewGroup noListTipView;
    public TextView emptyArrowView;
    public TextView emptyTipView;
    public CircleProgressBar loadingProgress;
    public ConversationAdapter adapter;
    public LoaderManager loaderManager;
    public View loadingView;
    public View waitingView;
    public TextView waitingTextView;
    public CToolbar toolbar;
    public ImageView toTopView;
    public String keyword;
    public NoticeDao2 noticeDataManager;
    public FolderManager folderManager;
    public NoticeOperStore noticeRecordManager;
    public NoticeSyncTask noticeOperFactory;
    public NoticeViewModel noticeViewModel;
    public SearchBar searchBar;
    /**
     * Synchronized because the loader thread copies it in doInBackground while UI callbacks and
     * the contact search completion clear and fill it.
     */
    public List<ContactPersonInfo> contactPersons = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());
    /**
     * Every network contact fetched in the current search, including those already in
     * contactPersons, so its size stays in step with the server's paging.
     */
    public List<ContactPersonInfo> netContacts = new ArrayList<>();
    /**
     * Rows beyond the first six of each search section, held until onExpandClick puts them in
     * place of the expand row.
     */
    public List<ConversationInfo> searchExpandSingles = new ArrayList<>();
    public List<ConversationInfo> searchExpandGroups = new ArrayList<>();
    public boolean paused = false;
    /**
     * Whether the network contact paging of the current search has begun; onSearch clears it and
     * the first refreshSearchResult call starts the paging.
     */
    public boolean searchStarted = false;
    /**
     * loadRunning and lastLoadTime throttle loadConversations: a new load starts only when none
     * runs and 300 ms have passed since the last one ended.
     */
    public boolean loadRunning = false;
    public long lastLoadTime = 0L;
    public boolean firstLoad = true;
    /**
     * Guards loadNetContacts so only one network contact page is in flight; cleared when the page
     * arrives.
     */
    public boolean reloadingContacts = false;
    public boolean notificationHeaderShown = false;
    /**
     * Extra rows shown below the conversations in search mode: chat-record results, section labels
     * and notices, handed to the adapter through setExtraItems.
     */
    public List<Parcelable> listItems = new ArrayList<>();
    public List<MessageSearchResult> overflowResults = new ArrayList<>();
    public Observer<Boolean> contactsObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean changed) {
        }
    };
    /**
     * Forward targets: taken from the "selectedItems" argument when present, or replaced by a
     * single row in startForwardFor.
     */
    public ArrayList<ConversationInfo> selectedConversations = new ArrayList<>();
    /**
     * Orders chat-record results by their conversation's top value, larger first, and reports
     * every other pair equal; Collections.sort is stable, so results with equal top keep the order
     * the search returned. Example: tops 0, 2, 0 become 2, 0, 0, with the two zeros in their
     * original order.
     */
    public Comparator<MessageSearchResult> messageResultComparator = new Comparator<MessageSearchResult>() {
        @Override
        public int compare(MessageSearchResult o1, MessageSearchResult o2) {
            ConversationInfo ci1 = o1.getConversationInfo();
            ConversationInfo ci2 = o2.getConversationInfo();
            if (ci1.getTop() != ci2.getTop()) {
                return ci1.getTop() > ci2.getTop() ? -1 : 1;
            }
            return 0;
        }
    };
    /**
     * Same toolbar handling as onClick: the left action goes back, the second right action opens
     * the add menu, the right action clears unread counts.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar bar, View view) {
            if (view == toolbar.getLeftAction()) {
                activity.onBackPressed();
            } else if (view == toolbar.getRightAction2()) {
                showAddMenu(view);
            } else if (view == toolbar.getRightAction()) {
                markReadAll();
            }
        }
    };
    /**
     * Swipe actions on chat-record search rows; each acts on the conversation the result belongs
     * to.
     */
    public ConversationAdapter.SearchResultListener searchResultListener =
            new ConversationAdapter.SearchResultListener() {
        @Override
        public void onMove(MessageSearchResult result) {
            ConversationInfo conversationInfo = result.getConversationInfo();
            Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
            intent.putExtra("conversationInfo", conversationInfo);
            String folderId = conversationFolderManager.getFolderId(conversationInfo);
            // A conversation in no folder has an empty folder id, which the move screen receives
            // as "0".
            intent.putExtra("curFolderId", TextUtils.isEmpty(folderId) ? "0" : folderId);
            startActivity(intent);
            listView.closeOpenedItems();
        }

        @Override
        public void onDelete(MessageSearchResult result) {
            final ConversationInfo conversationInfo = result.getConversationInfo();
            new CustomerDialog(activity).setMessageRes(com.elnoren.mobile.R.string.conversation_delete)
                    .setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null)
                    .setPositiveButton(getString(com.elnoren.mobile.R.string.common_delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteConversation(conversationInfo);
                                }
                            }).show();
            listView.closeOpenedItems();
        }

        @Override
        public void onStick(MessageSearchResult result) {
            ConversationInfo conversationInfo = result.getConversationInfo();
            listView.closeOpenedItems();
            // After the top state flips, conversationList is sorted again and the chat-record
            // search re-runs, so the result rows are reordered by the comparator on the new top
            // value.
            conversationDataManager.toggleTop(conversationInfo);
            conversationDataManager.sortConversationList(conversationList, true);
            adapter.notifyDataSetChanged();
            searchMessageRecord();
        }
    };
    public ConversationAdapter.NoticeActionListener noticeActionListener = new ConversationAdapter.NoticeActionListener() {
        @Override
        public void onRead(NoticeInfo info) {
            listView.closeOpenedItems();
            // Flips the read flag: 0 becomes 1, any other value becomes 0.
            if (info.getIsread() == 0) {
                info.setIsread(1);
            } else {
                info.setIsread(0);
            }
            // The local row is saved before any server call, so the change shows offline too;
            // online the server is told, offline the change is queued by recordNoticeOper for a
            // later sync.
            noticeDataManager.updateNotice(info);
            NoticeLauncher.openNotice(activity.getApplicationContext(),
                    "===onReadNotice===" + info.getId() + "---" + info.getIsread());
            NoticeLauncher.openNotice(getContext(), "===onReadNotice===" + info.getId() + "---" + info.getIsread());
            adapter.notifyDataSetChanged();
            // Adjusts the species unread count by one; the second argument is true when the notice
            // has just become unread.
            loadMoreNotices.adjustDefaultUnread(1, info.getIsread() == 0);
            if (!StringUtils2.isNetworkConnected(activity)) {
                recordNoticeOper(info, 1);
            } else {
                toggleNoticeRead(info);
            }
        }

        @Override
        public void onStick(NoticeInfo info) {
            listView.closeOpenedItems();
            // The pinned notice is moved in place in front of the first NoticeInfo in listItems,
            // so it heads the notice rows while labels and chat-record rows stay above. Example:
            // [label, r1, label, n1, n2] with n2 pinned becomes [label, r1, label, n2, n1].
            info.setTop(1);
            listItems.remove(info);
            for (int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i) instanceof NoticeInfo) {
                    listItems.add(i, info);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            noticeDataManager.updateNotice(info);
            if (!StringUtils2.isNetworkConnected(activity)) {
                recordNoticeOper(info, 1);
            } else {
                setNoticeTop(info);
            }
        }

        @Override
        public void onMove(NoticeInfo info) {
            Intent intent = new Intent(activity, MoveNoticeFolderActivity.class);
            // A copy of the notice travels through CacheManager under "noticeInfo"; the
            // REQUEST_MOVE_NOTICE branch of onActivityResult reads and removes it.
            CacheManager.getInstance().put("noticeInfo", ParcelUtil.copyParcelable(info));
            intent.putExtra("folderId", info.getFolderId());
            startActivityForResult(intent, REQUEST_MOVE_NOTICE);
        }

        @Override
        public void onRecall(final NoticeInfo info) {
            // Recall only runs after the user confirms; recallNotice then needs a network
            // connection and queues nothing when offline.
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessage(getString(com.elnoren.mobile.R.string.message_notice_recall_message))
                    .setPositiveButton(getString(com.elnoren.mobile.R.string.message_notice_recall),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    recallNotice(info);
                                }
                            }).setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null);
            dialog.show();
        }

        @Override
        public void onDelete(final NoticeInfo info) {
            new CustomerDialog(activity)
                    .setMessage(getString(com.elnoren.mobile.R.string.message_notice_delete_message))
                    .setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null)
                    .setPositiveButton(getString(com.elnoren.mobile.R.string.delete_resource),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    deleteNotice(info);
                                }
                            }).show();
        }

        @Override
        public void onUnstick(NoticeInfo info) {
            listView.closeOpenedItems();
            // Unlike onStick, which moves the row in place, unpinning rebuilds the search rows
            // through searchMessageRecord.
            info.setTop(0);
            searchMessageRecord();
            adapter.notifyDataSetChanged();
            noticeDataManager.updateNotice(info);
            if (!StringUtils2.isNetworkConnected(activity)) {
                recordNoticeOper(info, 1);
            } else {
                cancelNoticeTop(info);
            }
        }
    };
    public AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onLogin() {
            // Login marks the folder list for a refresh and posts ConversationUpdateEvent, which
            // updateConversation turns into a reload.
            ConversationFolderManager.getInstance(getContext()).setNeedRefresh(true);
            EventBus.getDefault().post(new ConversationUpdateEvent());
        }

        @Override
        public void onLogout() {
            super.onLogout();
            // On logout the shown rows are cleared at once; the guard covers a logout that arrives
            // before onActivityCreated built the list and adapter.
            if (conversationList != null && adapter != null) {
                conversationList.clear();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Asks AccountManager to require a login for this fragment; when the user confirms, the
     * profile screen opens with no ids. Used for type-26 rows.
     */
    private void registerAccountListener() {
        AccountManager.getInstance().requireLogin(this, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                startActivity(ProfileIntents.createProfileIntent(getContext(), null));
            }
        });
    }

    private void showForwardDialog() {
        if (selectedConversations == null) {
            return;
        }
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        ArrayList<Parcelable> attachmentList = arguments.getParcelableArrayList("attachmentList");
        ArrayList<Parcelable> pictureList = arguments.getParcelableArrayList("pictureList");
        ArrayList<String> content = arguments.getStringArrayList("textContent");
        // With none of the three argument lists, the forward sends the "chatMessageBodyList"
        // argument after a confirmation dialog; otherwise ShareToChatActivity composes the share
        // and its answer arrives in onActivityResult as REQUEST_FORWARD.
        if (attachmentList == null && pictureList == null && content == null) {
            final CustomerDialog dialog = new CustomerDialog(activity);
            if (selectedConversations.size() == 1) {
                ConversationInfo conversationInfo = selectedConversations.get(0);
                String groupName = conversationInfo.getTitle();
                // For a type-2 target the dialog appends the member count when the IM client knows
                // the group and reports more than zero members, otherwise a fixed group suffix.
                if (conversationInfo.getType() == 2) {
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(conversationInfo.getId());
                    if (group != null && group.getMemberCount() > 0) {
                        groupName = groupName + "(" + group.getMemberCount() + "人)";
                    } else {
                        groupName = groupName + "(群聊)";
                    }
                }
                dialog.setMessage("确定转发给：\n\n" + groupName);
            } else {
                // Several targets get a fixed message instead of a list of names.
                dialog.setMessage("发送");
            }
            dialog.setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.setPositiveButton(getString(com.gartetor.R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog1, int which) {
                    dialog.dismiss();
                    forwardMessages(selectedConversations);
                }
            });
            dialog.show();
        } else {
            Intent intent = new Intent(activity, ShareToChatActivity.class);
            if (selectedConversations.size() == 1) {
                intent.putExtra("title", getString(com.elnoren.mobile.R.string.comment_send_to)
                        + selectedConversations.get(0).getTitle());
                intent.putExtra("conversationInfo", selectedConversations.get(0));
            } else {
                intent.putExtra("title", "发送");
            }
            intent.putParcelableArrayListExtra("attachment", attachmentList);
            intent.putParcelableArrayListExtra("pictureList", pictureList);
            intent.putStringArrayListExtra("textContent", content);
            startActivityForResult(intent, REQUEST_FORWARD);
        }
    }

    /**
     * Rebuilds the chat-record rows for the current keyword and then the notice rows; the observer
     * fires whenever the view model delivers results, and each delivery replaces listItems from
     * scratch.
     */
    private void searchMessageRecord() {
        LogManager.getInstance().getLogger().i(TAG, "searchMessageRecord.聊天记录.");
        // Search types 70 and 71 show neither chat records nor notices, since the notice search is
        // only started from inside this observer.
        if (searchType != 70 && searchType != 71) {
            messageSearchViewModel.searchMessages(keyword).observe(this, resource -> {
                Collections.sort(resource, messageResultComparator);
                List<Parcelable> datalist = new ArrayList<>();
                if (!StringUtils2.isEmpty(resource)) {
                    SearchResultLabel searchResultTitle = new SearchResultLabel();
                    searchResultTitle.setLabel(activity.getString(com.gartetor.R.string.message_chat_history));
                    datalist.add(searchResultTitle);
                    // Unless the user already expanded the section, more than six results show the
                    // first six plus an empty SearchResultLabel that serves as the expand row; the
                    // rest wait in overflowResults. Example: 9 results give a label, 6 rows and
                    // the expand row, with 3 held back.
                    if (!labelCollapsed && resource.size() > 6) {
                        datalist.addAll(resource.subList(0, 6));
                        List<MessageSearchResult> overflows = resource.subList(6, resource.size());
                        overflowResults.clear();
                        overflowResults.addAll(overflows);
                        //添加展示更多item
                        datalist.add(new SearchResultLabel());
                    } else {
                        datalist.addAll(resource);
                    }
                }
                // listItems is replaced, so notices appended by earlier pages are dropped and
                // reloaded by searchNoticeInfo from offset 0 at the end of this callback.
                listItems.clear();
                listItems.addAll(datalist);
                refreshSearchResult(keyword);
                adapter.setExtraItems(listItems);
                adapter.setSearchKeyword(keyword);
                adapter.notifyDataSetChanged();
                // From here on, load-more requests go to PullRefreshListener instead of the
                // contact pager set in startPersonLoad.
                listView.setLoadNextPageListener(new PullRefreshListener(this));
                contactLoadOffset = 0;
                searchNoticeInfo();
            });
        }
    }

    /**
     * Only on the message tab of a non-embedded list: on the first resume, when an earlier load
     * left ConversationLoader.cachedConversations, those rows are shown at once while the real
     * load runs. The task does no background work; its completion only copies the cache into
     * conversationList and hides the loading view. loadDatas clears firstLoad right after, so
     * later resumes skip this.
     */
    private void loadFirstTab(String tabTag) {
        if (TextUtils.equals(tabTag, "tabMessage") && !isEmbedded()) {
            if (ConversationLoader.cachedConversations != null && conversationList != null && firstLoad) {
                LogManager.getInstance().getLogger().i(TAG, "firstLoad...");
                TaskExecutor.getInstance().create(new BackgroundTask<List<ConversationInfo>>() {
                    @Override
                    public List<ConversationInfo> doInBackground() {
                        return null;
                    }
                }).subscribe(new TaskCallback<List<ConversationInfo>>() {
                    @Override
                    public void onComplete(List<ConversationInfo> conversationInfos) {
                        if (CommonUtils2.isDestroyed(getActivity())) {
                            return;
                        }
                        conversationList.clear();
                        conversationList.addAll(ConversationLoader.cachedConversations);
                        adapter.notifyDataSetChanged();
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
            }
            return;
        }
        LogManager.getInstance().getLogger().i(TAG, "not message page return");
    }

    /**
     * The next page of the notice search, asked for by the list while searching.
     */
    public static void refreshFromPull(ConversationListFragment fragment) {
        fragment.searchNoticeInfo();
    }

    private void searchNoticeInfo() {
        LogManager.getInstance().getLogger().i(TAG, "searchNoticeInfo.通知.");
        // Reads one page of matching notices starting at contactLoadOffset from the local notice
        // store.
        List<NoticeInfo> datalist = noticeDataManager.searchNotices(keyword, 0, 0, null, contactLoadOffset);
        if (!StringUtils2.isEmpty(datalist)) {
            // The notice store keeps names, extended parameters, issuing and receiver lists as
            // JSON text; each is parsed into its object form so the adapter can show them.
            for (NoticeInfo info : datalist) {
                if (info != null) {
                    Gson gson = GsonProvider.get();
                    Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    info.setToNames((ArrayList<String>) gson.fromJson(info.getToNameStr(), type));
                    Gson gson1 = GsonProvider.get();
                    Type type1 = new TypeToken<ExtendParam>() {
                    }.getType();
                    info.setExtendParam((ExtendParam) gson1.fromJson(info.getExtendParamStr(), type1));
                    Gson gson2 = GsonProvider.get();
                    Type type2 = new TypeToken<ArrayList<IssuingArray>>() {
                    }.getType();
                    info.setIssuingArray((List) gson2.fromJson(info.getIssuingArrayStr(), type2));
                    Gson gson3 = GsonProvider.get();
                    Type type3 = new TypeToken<ArrayList<NoticePersonnelInfo>>() {
                    }.getType();
                    info.setReceiverArray((ArrayList) gson3.fromJson(info.getReceiverArrayStr(), type3));
                }
            }
            // The inbox label is added only for the first page, so later pages extend the same
            // section.
            if (contactLoadOffset == 0) {
                SearchResultLabel searchResultTitle = new SearchResultLabel();
                searchResultTitle.setLabel(activity.getString(com.gartetor.R.string.in_box));
                listItems.add(searchResultTitle);
            }
            listItems.addAll(datalist);
            // Any non-empty page keeps load-more open; only an empty page closes it. Example:
            // pages of 20 and 5 rows move the offset to 20 and then 25, and the next, empty, query
            // ends paging.
            contactLoadOffset += datalist.size();
            listView.setHasMoreData(true);
        } else {
            listView.setHasMoreData(false);
        }
        refreshSearchResult(keyword);
        adapter.notifyDataSetChanged();
    }

    private void openHomeworkList() {
        Intent it = new Intent(activity, HomeworkListActivity.class);
        it.putExtra("type", PageState.LIST_TYPE);
        startActivity(it);
    }

    /**
     * Local contact search run on contactSearchExecutor; the returned list replaces contactPersons
     * only if the keyword has not changed meanwhile.
     */
    private List<ContactPersonInfo> loadSearchContact(String keyword) {
        LogManager.getInstance().getLogger().i(TAG, "loadSearchContact.通讯录.");
        if (searchType == 71) {
            return new ArrayList<>();
        }
        long startTime = System.currentTimeMillis();
        List<ContactPersonInfo> dbInfos = contactDbManager.searchByKeyword(keyword);
        List<ContactPersonInfo> aliasInfos = ChatCallback.getInstance(activity).applyAlias(dbInfos);
        List<ContactPersonInfo> searchResult = new ArrayList<>();
        // Above 500 local hits, the friend list is not scanned and the local hits are returned as
        // they are.
        if (aliasInfos.size() > 500) {
            searchResult.addAll(aliasInfos);
        } else {
            long searchTime1 = System.currentTimeMillis();
            LogManager.getInstance().getLogger().i(TAG, "searchTime1:" + (searchTime1 - startTime));
            List<ContactPersonInfo> newList = new ArrayList<>();
            if (aliasInfos != null) {
                newList.addAll(aliasInfos);
            }
            // Friends of type 1 whose data matches the keyword are marked type 14; those not
            // already among the local hits (found through indexOf, so by equals) are appended
            // after the local hits. Example: 3 local hits and 2 matching friends, one of them
            // already local, give 4 results.
            List<ContactPersonInfo> personInfoList = ContactManager2.getInstance(getContext()).getFriendsByType(1);
            long searchTime2 = System.currentTimeMillis();
            LogManager.getInstance().getLogger().i(TAG, "searchTime2:" + (searchTime2 - searchTime1));
            List<ContactPersonInfo> netInfos = new ArrayList<>();
            for (ContactPersonInfo info : personInfoList) {
                if (info.isSearchResult(keyword)) {
                    info.setType(14);
                    int index = newList.indexOf(info);
                    if (index < 0) {
                        netInfos.add(info);
                    } else {
                        newList.remove(index);
                    }
                }
            }
            startTime = System.currentTimeMillis();
            LogManager.getInstance().getLogger().i(TAG, "searchTime3:" + (startTime - searchTime2));
            if (aliasInfos != null) {
                searchResult.addAll(aliasInfos);
            }
            searchResult.addAll(netInfos);
        }
        long searchTime4 = System.currentTimeMillis();
        LogManager.getInstance().getLogger().i(TAG, "searchTime4:" + (searchTime4 - startTime));
        return searchResult;
    }

    /**
     * Opens the notice list. A host that is both a FragmentHubHolder and a ContainerInterface gets
     * it pushed as a fragment; any other attached host starts the notice list activity.
     */
    private void openContactForwardPage() {
        FragmentActivity hostActivity = activity;
        if (hostActivity instanceof FragmentHubHolder && hostActivity instanceof ContainerInterface) {
            Bundle bundle = new Bundle();
            bundle.putInt(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_MESSAGE);
            NoticeListFragment noticeFragment = new NoticeListFragment();
            noticeFragment.setArguments(bundle);
            ((FragmentHubHolder) activity).getFragmentHub().pushFragment(noticeFragment);
            EventReporter.reportEvent2041();
        } else if (hostActivity != null) {
            // Hosts without a fragment hub (the main tab screen) open the notice list screen.
            Intent intent = new Intent(hostActivity, com.elnoren.mobile.notify.ui.NoticeListActivity.class);
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromConversation);
            startActivity(intent);
        }
    }

    /**
     * Starts the network contact paging of a new search: the first page is asked for at once, and
     * every later load-more request asks for the next page with the same keyword.
     */
    private void startPersonLoad(final String keyword) {
        searchStarted = true;
        listView.setHasMoreData(true);
        loadNetContacts(keyword);
        listView.setLoadComplete(false, null);
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNetContacts(keyword);
            }
        });
    }

    private void openCourseMissionList() {
        startActivity(new Intent(activity, CourseMissionListActivity.class));
    }

    private void openUserProfile(String receiver) {
        String uid = AccountManager.getInstance().getCurrentUser().getUid();
        // When the receiver id contains the current user's uid followed by "/", the profile opened
        // is the user's own; otherwise the receiver id is used as it is.
        String target = !TextUtils.isEmpty(uid) && receiver.contains(uid + "/") ? uid : receiver;
        startActivity(ProfileIntents.createProfileIntentForIds(getContext(), null, target));
    }

    private void openHomeworkList2() {
        Intent it = new Intent(activity, HomeworkListActivity.class);
        it.putExtra("type", BookState.LIST_TYPE);
        startActivity(it);
    }

    /**
     * Runs on the loader thread and fills the freshly created sessionList with the special species
     * rows plus the folder row, each kept only if its title matches the keyword; an empty keyword
     * keeps them all.
     */
    private void addConversationsFiltered(String keyword) {
        List<ConversationInfo> rawList = conversationDataManager.buildSpeciesConversations();
        if (!rawList.isEmpty()) {
            ConversationInfo folderInfo = conversationFolderManager.createFolderConversation(rawList,
                    groupSessionDelegate == null);
            if (folderInfo != null) {
                rawList.add(folderInfo);
            }
            for (ConversationInfo conversationInfo : rawList) {
                addIfMatch(sessionList, conversationInfo, keyword);
            }
        }
    }

    private void scrollToNextUnread() {
        if (conversationList.isEmpty()) {
            return;
        }
        int headerCount = listView.getHeaderViewsCount();
        // Scanning starts at data index firstVisiblePosition minus one, skipping negative indexes,
        // and the found index is shifted by the header count to get a list position. Example: with
        // 2 headers and first visible 4, scanning starts at index 3, and an unread row at index 7
        // is selected at position 9.
        int start = listView.getFirstVisiblePosition() - 1;
        int index = -1;
        for (int i = start; i < conversationList.size(); i++) {
            if (i >= 0) {
                ConversationInfo info = conversationList.get(i);
                if (info.getUnReadCount() > 0) {
                    int type = info.getType();
                    if (type == 2 || type == 1 || type == 11) {
                        // 免打扰的会话不作为跳转目标
                        if (ConversationManager.isMutedConversation(type != 1, info.getId())) {
                            continue;
                        }
                    }
                    index = i;
                    break;
                }
            }
        }
        // With no further unread row the list returns to the top, so the next double-tap scans
        // from the start again.
        if (index < 0) {
            listView.setSelection(0);
            return;
        }
        listView.setSelection(index + headerCount);
    }

    /**
     * The first call after a new search starts the contact paging; later calls end the load-more
     * indicator 50 ms later and show the no-result tip when nothing is loading and conversations,
     * contacts and extra rows are all empty.
     */
    private void refreshSearchResult(String keyword) {
        if (!searchStarted) {
            listView.setLoadComplete(false, null);
            startPersonLoad(keyword);
        } else {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CommonUtils2.isDestroyed(getActivity())) {
                        return;
                    }
                    listView.setLoadComplete(true, null);
                }
            }, 50L);
            if (!listView.isLoading() && contactPersons.isEmpty() && conversationList.isEmpty()
                    && StringUtils2.isEmpty(listItems)) {
                noListTipView.setVisibility(View.VISIBLE);
                emptyArrowView.setVisibility(View.GONE);
                emptyTipView.setText(com.gartetor.R.string.common_no_search_result);
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only rows with a top value of 0 or more are passed to the sort screen; the list is iterated
     * over a copy.
     */
    private void openSortedConversations() {
        ArrayList<ConversationInfo> conversationsResult = new ArrayList<>();
        for (ConversationInfo info : new ArrayList<>(conversationList)) {
            if (info.getTop() >= 0) {
                conversationsResult.add(info);
            }
        }
        Intent intent = new Intent(activity, ConversationTopSortFragment.class);
        intent.putParcelableArrayListExtra("listSortConversation", conversationsResult);
        ActivityLauncher.launch(getContext(), intent);
    }

    /**
     * Syncs groups from the server on backgroundExecutor, started once in onCreate; the result
     * reaches the list through later reloads.
     */
    private void fetchServerSessions() {
        TaskExecutor.getInstance().createOn(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                ConversationManager.getInstance(activity).syncGroupsFromServer();
                return null;
            }
        }, backgroundExecutor).execute();
    }

    private void notifyAdapterChanged() {
        ConversationAdapter conversationAdapter = adapter;
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An 18 dp spinner inserted left of the toolbar title; each load's completion or error hides
     * it.
     */
    private void initProgressBar() {
        loadingProgress = new CircleProgressBar(activity);
        loadingProgress.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(activity, 18.0F),
                DensityUtil.dp2px(activity, 18.0F));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = DensityUtil.dp2px(activity, 6.0F);
        toolbar.getTitleLayout().addView(loadingProgress, 0, params);
    }

    /**
     * Called from initViews and again from onRefreshRequested, so each theme change re-resolves
     * icons, backgrounds and the title color.
     */
    private void applyTheme() {
        addAction.setCompoundDrawablesWithIntrinsicBounds(
                ActivityResumeRegistry.resolveResource(activity, com.elnoren.mobile.R.drawable.toolbar_add), 0, 0, 0);
        clearUnreadAction.setCompoundDrawablesWithIntrinsicBounds(
                ActivityResumeRegistry.resolveResource(activity, com.elnoren.mobile.R.drawable.icon_clear_unread), 0, 0, 0);
        searchBar.applyTheme(ActivityResumeRegistry.getThemeMode());
        contentContainer.setBackgroundResource(ActivityResumeRegistry.resolveResource(activity, com.elnoren.mobile.R.color.background));
        loadingView.setBackgroundResource(ActivityResumeRegistry.resolveResource(activity, com.elnoren.mobile.R.color.background));
        toolbar.setBackgroundResource(ActivityResumeRegistry.resolveResource(activity, com.gartetor.R.drawable.top_toolbar_bg));
        titleView.setTextColor(ActivityResumeRegistry.getColor(activity, com.elnoren.mobile.R.color.CommentTextColor));
        listView.setThemeMode(ActivityResumeRegistry.getThemeMode());
    }

    private void openGroupNameEdit() {
        Intent intent = new Intent(activity, GroupNameEditActivity.class);
        intent.putExtra("classChat", true);
        startActivity(intent);
    }

    /**
     * getString throws when the fragment is not attached; that is caught and the entry keeps no
     * title while still being returned with its icon.
     */
    private ConversationInfo createContactConversation() {
        if (contactConversationInfo == null) {
            contactConversationInfo = new ConversationInfo();
            contactConversationInfo.setType(13);
            try {
                contactConversationInfo.setTitle(getString(com.gartetor.R.string.pcenter_message_Contacts));
            } catch (Exception e) {
                e.printStackTrace();
            }
            contactConversationInfo.setImageResourse(com.elnoren.mobile.R.drawable.ic_contact);
        }
        return contactConversationInfo;
    }

    private void openMessageSpeciesOf(ConversationInfo conversationInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("messageSpeciesId", conversationInfo.getId());
        bundle.putString("title", conversationInfo.getTitle());
        Intent intent = new Intent(activity, MessageSpeciesFragment.class);
        intent.putExtras(bundle);
        ActivityLauncher.launch(getContext(), intent);
    }

    /**
     * Looks for the search bar among the list's visible children within the header count and
     * returns its index, or -1 when it is not found.
     */
    private int findHeaderPosition() {
        for (int i = 0; i < listView.getHeaderViewsCount(); i++) {
            if (listView.getChildAt(i) == searchBar) {
                return i;
            }
        }
        return -1;
    }

    private void openContactList() {
        Bundle bundle = new Bundle();
        bundle.putInt(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_MESSAGE);
        ActivityLauncher.launch(getContext(), ContactsHostFragment.class, bundle);
        EventReporter.reportEvent2035();
    }

    private void openGroupMessage() {
        startActivity(new Intent(activity, GroupMessageActivity.class));
    }

    /**
     * Entry point for a full refresh: logs into IM, marks the species data as loading and
     * refreshes it, recreates the folder manager if its singleton is gone, then loads
     * conversations.
     */
    public void loadDatas(String keyword) {
        LogManager.getInstance().getLogger().i(TAG, "loadDatas....");
        reloadPending = false;
        ChatManager.getInstance(activity).loginIm();
        // In search mode the first load only ends a refresh indicator; the search rows come from
        // onSearch.
        if (groupSessionDelegate != null && firstLoad) {
            listView.onRefreshComplete();
        }
        setSpeciesLoading(true);
        loadMoreNotices.refresh();
        // A missing singleton means folders were never loaded in this process, so they are loaded
        // before the conversations that depend on them.
        if (ConversationFolderManager.instance == null) {
            conversationFolderManager = ConversationFolderManager.getInstance(activity);
            conversationFolderManager.loadFolders();
        }
        loadConversations(keyword);
        if (firstLoad) {
            firstLoad = false;
            findHeaderPosition();
        }
    }

    /**
     * Loads the conversation rows off the main thread and shows them in onComplete; calls arriving
     * too soon after the last load are folded into one delayed retry.
     */
    public void loadConversations(final String keyword) {
        if (CommonUtils2.isDestroyed(getContext())) {
            return;
        }
        if (listView == null) {
            return;
        }
        if (!loadRunning && System.currentTimeMillis() - lastLoadTime >= 300L) {
            // In search mode an empty keyword loads nothing and schedules no retry, leaving
            // startSearch's cleared state in place.
            if (groupSessionDelegate != null && TextUtils.isEmpty(keyword)) {
                return;
            }
            // Set before the task is created so that calls arriving while it runs hit the throttle
            // branch. It is cleared only in onComplete or onError.
            loadRunning = true;
            LogManager.getInstance().getLogger().d(TAG, "startLoad...");
            // A new keyword before contact paging starts resets the list's load-more state.
            if (!TextUtils.isEmpty(keyword) && !searchStarted) {
                listView.resetLoadMore();
            }
            // Any earlier load still running is cancelled so its partial result is not shown over
            // the new one.
            TaskHandle<List<ConversationInfo>> previousTask = loadingTask;
            if (previousTask != null && !previousTask.isCanceled()) {
                loadingTask.cancel();
            }
            loadingTask = TaskExecutor.getInstance().createOn(new BackgroundTask<List<ConversationInfo>>() {
                @Override
                public List<ConversationInfo> doInBackground() {
                    Thread.currentThread().setName("conversation_list");
                    // A new list per load, so the list an earlier onComplete is reading is not
                    // changed under it.
                    sessionList = Collections.synchronizedList(new ArrayList<ConversationInfo>());
                    int unreadCount = 0;
                    try {
                        // Hands this task's handle to ConversationManager; onDetach clears it
                        // again.
                        conversationDataManager.setSyncCallback(loadingTask);
                        addConversationsFiltered(keyword);
                        if (groupSessionDelegate != null) {
                            LogManager.getInstance().getLogger().i(TAG, "updateMessage.会话.");
                            groupSessionList = Collections.synchronizedList(new ArrayList<ConversationInfo>());
                            folderSessionList = Collections.synchronizedList(new ArrayList<ConversationInfo>());
                            conversationDataManager.buildConversationsForFilter(sessionList, groupSessionList,
                                    folderSessionList, keyword, false);
                        } else {
                            conversationDataManager.loadConversationList(sessionList, keyword, false);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // A cancelled load skips sorting, contact merging and unread counting and
                    // returns its partial list.
                    if (loadingTask.isCanceled()) {
                        return sessionList;
                    }
                    if (groupSessionDelegate != null) {
                        conversationDataManager.sortConversationList(groupSessionList, true);
                        conversationDataManager.sortConversationList(folderSessionList, true);
                    } else {
                        // In this branch the second argument is always false, since
                        // groupSessionDelegate is null here.
                        conversationDataManager.sortConversationList(sessionList, groupSessionDelegate != null);
                    }
                    if (groupSessionDelegate != null) {
                        // Matching contacts without an existing single chat become extra rows,
                        // merged into the single-chat bucket and sorted by pinyin against the
                        // keyword.
                        List<ContactPersonInfo> personInfos = new ArrayList<>(contactPersons);
                        List<ConversationInfo> fromContacts = buildConversationsFromContacts(personInfos);
                        groupSessionList.addAll(fromContacts);
                        conversationDataManager.sortPinyin(groupSessionList, keyword);
                        LogManager.getInstance().getLogger()
                                .i(TAG, "list_conversation_temp.. = " + sessionList.size());
                    } else {
                        FolderCacheRegistry folderCacheRegistry = new FolderCacheRegistry();
                        for (ConversationInfo conversationInfo : sessionList) {
                            // Folder rows register their cache for the sticky FolderCacheRegistry
                            // event and always add their unread count, even though the rows inside
                            // them are not counted separately.
                            if (conversationInfo.getType() == 21) {
                                folderCacheRegistry.addCache(
                                        (ConversationFolderManager.FolderCache) conversationInfo.getTagObj());
                                unreadCount += conversationInfo.getUnReadCount();
                                continue;
                            }
                            // Other rows count only when not set to no-disturb and flagged to show
                            // a number. Example: a chat with 3 unread, a no-disturb chat with 5
                            // and a folder with 2 give a total of 5.
                            if (!conversationInfo.isNoDisturbing() && conversationInfo.getShowNum() == 1) {
                                int converUnreadCount;
                                // The IM conversation's unread count is preferred when present;
                                // group rows are skipped when ChatManager knows no such group or
                                // when isGroupType105 is true for it.
                                if (conversationInfo.getEmConversation() != null) {
                                    converUnreadCount = conversationInfo.getEmConversation().getUnreadMsgCount();
                                    if (conversationInfo.getEmConversation().isGroup()) {
                                        GroupWrapper em = ChatManager.getGroup(conversationInfo.getId());
                                        if (em == null) {
                                            LogManager.getInstance().getLogger().i(TAG, "conti em = null id ="
                                                    + conversationInfo.getId() + " ; count = " + converUnreadCount);
                                            continue;
                                        }
                                        if (ConversationManager.isGroupType105(em)) {
                                            LogManager.getInstance().getLogger().i(TAG, "conti 105 id ="
                                                    + conversationInfo.getId() + " ; count = " + converUnreadCount);
                                            continue;
                                        }
                                    }
                                } else {
                                    converUnreadCount = conversationInfo.getUnReadCount();
                                }
                                unreadCount += converUnreadCount;
                                if (converUnreadCount > 0) {
                                    LogManager.getInstance().getLogger().i(TAG, "conversationInfo is ="
                                            + conversationInfo.getId() + " ; converUnreadCount = " + converUnreadCount);
                                }
                            }
                        }
                        LogManager.getInstance().getLogger().i(TAG, "conversationInfo is =" + unreadCount);
                        // The total goes to updateUnReadMsgCount in this class and any other
                        // subscriber; the folder caches are posted sticky, so a subscriber
                        // registering later still gets the latest set.
                        EventBus.getDefault().post(new IntStringPair(unreadCount, TAG));
                        EventBus.getDefault().postSticky(folderCacheRegistry);
                    }
                    return sessionList;
                }
            }, conversationExecutor);
            loadingTask.subscribe(new TaskCallback<List<ConversationInfo>>() {
                @Override
                public void onComplete(List<ConversationInfo> result) {
                    // loadRunning is reset before the attach check, so a load that completes
                    // while the fragment is detached does not block later loads.
                    loadRunning = false;
                    // The throttle gap counts from when the last load ended, not from when it
                    // started.
                    lastLoadTime = System.currentTimeMillis();
                    if (!isAdded()) {
                        return;
                    }
                    if (CommonUtils2.isDestroyed(getActivity())) {
                        return;
                    }
                    if (groupSessionDelegate == null) {
                        listView.onRefreshComplete();
                    }
                    loadingView.setVisibility(View.GONE);
                    // Restores the normal title that onActivityCreated replaced with the
                    // receiving-data text.
                    titleView.setText(getString(com.elnoren.mobile.R.string.message_communication));
                    loadingProgress.setVisibility(View.GONE);
                    conversationList.clear();
                    if (groupSessionDelegate != null) {
                        // Unless already expanded, more than six single-chat rows show six plus a
                        // type-30 expand row, the rest held in searchExpandSingles. Example: 10
                        // rows show 6 and the expand row, with 4 held.
                        if (!expandSearch && groupSessionList.size() > 6) {
                            LogManager.getInstance().getLogger().i(TAG, "add 6 single");
                            conversationList.addAll(groupSessionList.subList(0, 6));
                            List<ConversationInfo> subList = groupSessionList.subList(6, groupSessionList.size());
                            searchExpandSingles.clear();
                            searchExpandSingles.addAll(subList);
                            //添加展示更多item
                            ConversationInfo expandInfo = new ConversationInfo();
                            expandInfo.setType(30);
                            conversationList.add(expandInfo);
                        } else {
                            LogManager.getInstance().getLogger().i(TAG, "add all  single");
                            conversationList.addAll(groupSessionList);
                        }
                        if (folderSessionList.size() > 0) {
                            LogManager.getInstance().getLogger().i(TAG, "deal group");
                            // A type-31 header row separates the group section; groups then follow
                            // the same six-plus-expand rule with a type-301 expand row.
                            conversationList.add(createSpecialConversation(31, "群聊"));
                            if (searchType != 70 && searchType != 71) {
                                if (!expandGroupSearch && folderSessionList.size() > 6) {
                                    LogManager.getInstance().getLogger().i(TAG, "add 6 group");
                                    conversationList.addAll(folderSessionList.subList(0, 6));
                                    List<ConversationInfo> subList =
                                            folderSessionList.subList(6, folderSessionList.size());
                                    searchExpandGroups.clear();
                                    searchExpandGroups.addAll(subList);
                                    //添加展示更多item
                                    ConversationInfo expandInfo = new ConversationInfo();
                                    expandInfo.setType(301);
                                    conversationList.add(expandInfo);
                                } else {
                                    LogManager.getInstance().getLogger().i(TAG, "add all group");
                                    conversationList.addAll(folderSessionList);
                                }
                            } else {
                                LogManager.getInstance().getLogger().i(TAG, "add all group");
                                conversationList.addAll(folderSessionList);
                            }
                        }
                    } else {
                        LogManager.getInstance().getLogger().i(TAG, "add all sessions");
                        conversationList.addAll(sessionList);
                        // Kept for loadFirstTab, which shows these rows at once the next time the
                        // fragment is first resumed.
                        ConversationLoader.cachedConversations = new ArrayList<>(sessionList);
                    }
                    adapter.notifyDataSetChanged();
                    // The load-more indicator is finished 50 ms later, after the adapter has
                    // redrawn the rows.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (CommonUtils2.isDestroyed(getContext())) {
                                return;
                            }
                            listView.setLoadComplete(true, null);
                        }
                    }, 50L);
                    if (groupSessionDelegate != null) {
                        // In search mode this also starts the network contact paging on the first
                        // load after onSearch.
                        refreshSearchResult(keyword);
                    }
                }

                @Override
                public void onError(Throwable cause) {
                    // The same flags are reset on failure so a failed load does not block later
                    // ones.
                    loadRunning = false;
                    lastLoadTime = System.currentTimeMillis();
                    if (CommonUtils2.isDestroyed(getActivity())) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    titleView.setText(getString(com.elnoren.mobile.R.string.message_communication));
                    loadingProgress.setVisibility(View.GONE);
                    if (groupSessionDelegate != null) {
                        refreshSearchResult(keyword);
                    } else {
                        listView.onRefreshComplete();
                    }
                }
            });
            return;
        }
        // 加载过于频繁时延后重试
        uiHandler.removeMessages(MSG_LOAD);
        // Each throttled call replaces the pending MSG_LOAD, so a burst collapses into one reload
        // that goes through the same check again. Example: calls 100 ms and 150 ms after a load
        // ended leave one reload at about 350 ms, which passes the 300 ms gap.
        uiHandler.sendEmptyMessageDelayed(MSG_LOAD, 200L);
    }

    @Override
    public void onRefreshRequested() {
        // Theme change callback: re-applies colors and icons, then redraws the rows.
        applyTheme();
        ConversationAdapter conversationAdapter = adapter;
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTabUnselected() {
        paused = true;
    }

    @Override
    public void onTabSelected() {
        paused = false;
    }

    /**
     * Added in onActivityCreated before the contact header, so the search bar is the first header.
     */
    public void addSearchHeader() {
        searchBar.setSearchText(getString(com.elnoren.mobile.R.string.pcenter_message_search));
        listView.addHeaderView(searchBar);
    }

    public void showNotificationHeader() {
        // Added at most once per fragment, only in list mode and only while system notifications
        // are off for the app.
        if (!notificationHeaderShown && groupSessionDelegate == null
                && !NotificationHelper.isNotificationEnabled(getContext())) {
            final ConversationNotificationHeaderView headerView = new ConversationNotificationHeaderView(getContext());
            listView.addHeaderView(headerView);
            notificationHeaderShown = true;
            // The contact header is removed and added again so it sits below the notification
            // header.
            View header = contactHeaderView;
            if (header != null) {
                listView.removeHeaderView(header);
                addHeaderView(contactHeaderView);
            }
            headerView.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system notification settings and hides the header;
                    // notificationHeaderShown stays true, so it is not added again on the next
                    // resume.
                    NotificationHelper.openNotificationSettings(getContext());
                    listView.removeHeaderView(headerView);
                }
            });
            headerView.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.removeHeaderView(headerView);
                }
            });
        }
    }

    public void markReadAll() {
        // Unread notice count used to choose between the clearing dialogs below.
        int noticUnreadCount = NoticeDao2.getInstance(activity).countUnreadRedDot();
        List<ConversationInfo> list = conversationList;
        int otherUnreadCount = 0;
        if (list != null) {
            // Takes the unread count of the first row of a type other than 1, 2 or 3 that has one,
            // not a sum. Example: rows of types 9 with 0 and 12 with 4 give 4.
            for (ConversationInfo info : list) {
                if (info.getType() != 3 && info.getType() != 2 && info.getType() != 1) {
                    otherUnreadCount = info.getUnReadCount();
                    if (otherUnreadCount > 0) {
                        break;
                    }
                }
            }
        }
        if (totalUnreadCount <= 0 && otherUnreadCount <= 0) {
            ToastUtils2.show(activity, getString(com.elnoren.mobile.R.string.message_tip_no_unread));
            return;
        }
        int unread = totalUnreadCount;
        if (unread > 0) {
            // When notices make up only part of a positive total, a first dialog offers to clear
            // everything and a second asks about the notices; declining the second still resets
            // the other unread state there. Example: total 10 with 4 unread notices takes this
            // path.
            if (noticUnreadCount > 0 && unread > noticUnreadCount) {
                showClearDialog(getString(com.elnoren.mobile.R.string.message_tip_clear_all_unread),
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                showClearYearDialog(getString(
                                        com.elnoren.mobile.R.string.message_tip_clear_year_notice_unread),
                                        new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                conversationDataManager.resetUnreadStateAll();
                                            }
                                        });
                            }
                        });
            } else if (otherUnreadCount > 0 && totalUnreadCount == noticUnreadCount) {
                showClearDialog(getString(com.elnoren.mobile.R.string.message_tip_clear_notice_unread),
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                conversationDataManager.resetUnreadStateAll();
                            }
                        });
            } else if (totalUnreadCount == noticUnreadCount && otherUnreadCount <= 0) {
                showClearDialog(getString(com.elnoren.mobile.R.string.message_tip_clear_notice_unread),
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                loadMoreNotices.clearNoticeUnread();
                            }
                        });
            } else {
                showClearDialog(getString(com.elnoren.mobile.R.string.message_tip_clear_all_unread),
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                conversationDataManager.resetUnreadState();
                            }
                        });
            }
        } else if (unread <= 0 && otherUnreadCount > 0) {
            showClearDialog(getString(com.elnoren.mobile.R.string.message_tip_clear_all_unread),
                    new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            conversationDataManager.resetUnreadState();
                        }
                    });
        }
    }

    public void createGroupChat() {
        startActivity(new Intent(activity, GroupNameEditActivity.class));
        EventReporter.reportEvent2109();
    }

    public void initFolderManager() {
        conversationFolderManager = ConversationFolderManager.getInstance(activity);
        conversationFolderManager.loadFolders();
    }

    /**
     * Reports true so the long-press that opened the batch edit screen counts as handled.
     */
    public boolean openBatchEdit() {
        Intent intent = new Intent(activity, ConversationListEditFragment.class);
        intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_MESSAGE);
        ActivityLauncher.launch(getContext(), intent);
        return true;
    }

    public void openAddFriend() {
        startActivity(new Intent(getActivity(), AddFriendActivity.class));
    }

    public void openInvitationCode() {
        Intent intent = new Intent(getActivity(), InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        conversationList = new ArrayList<>();
        Bundle arguments = getArguments();
        // Having arguments means the list is embedded in another screen, so its own toolbar is
        // hidden.
        if (arguments != null) {
            searchType = arguments.getInt("chatSearchType", 0);
            fromType = arguments.getInt(ListRequestCodes.KEY_FROM);
            ArrayList<ConversationInfo> list = arguments.getParcelableArrayList("selectedItems");
            if (list != null) {
                selectedConversations = list;
            }
            toolbar.setVisibility(View.GONE);
        }
        // Headers exist only in list mode: the search bar, then the contacts entry that opens the
        // contact list.
        if (groupSessionDelegate == null) {
            addSearchHeader();
            contactHeaderView = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.header_common_use2, null);
            ((TextView) contactHeaderView.findViewById(com.elnoren.mobile.R.id.tv_content))
                    .setText(getString(com.elnoren.mobile.R.string.message_contact));
            ((CircleImageView) contactHeaderView.findViewById(com.elnoren.mobile.R.id.iv_icon))
                    .setImageResource(com.elnoren.mobile.R.drawable.ic_message_contact);
            contactHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContactList();
                }
            });
            addHeaderView(contactHeaderView);
        }
        adapter = new ConversationAdapter(activity, conversationList);
        adapter.setConversationListener(this);
        adapter.setSearchResultListener(searchResultListener);
        adapter.setNoticeListener(noticeActionListener);
        adapter.setChatListener(adapterDataHelper);
        if (groupSessionDelegate != null) {
            // Search mode uses the adapter's older row layout.
            adapter.setOldLayout(true);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps within one second of the previous one are ignored.
                if (CommonUtils.isFastClick(1000L)) {
                    return;
                }
                Object itemAt = parent.getItemAtPosition(position);
                // In this forward mode a tap picks a forward target instead of opening the row.
                if (fromType == ListRequestCodes.FROM_PERSONAL_INFO_TO_MSG_GROUP) {
                    if (itemAt != null && itemAt instanceof ConversationInfo) {
                        ConversationInfo info = (ConversationInfo) itemAt;
                        forward(info);
                    }
                    return;
                }
                if (itemAt instanceof ConversationInfo) {
                    ConversationInfo conversationInfo = (ConversationInfo) itemAt;
                    openConversation(conversationInfo);
                } else if (itemAt instanceof MessageSearchResult) {
                    MessageSearchResult messageSearchResult = (MessageSearchResult) itemAt;
                    // A result with several matching messages opens the result list for that
                    // conversation; a single match opens the chat positioned at that message.
                    if (messageSearchResult.getListMsg().size() > 1) {
                        Intent intent = new Intent(activity, MsgRecordSearchResultActivity.class);
                        intent.putExtra("kw", keyword);
                        intent.putExtra("messageSearchResult", messageSearchResult);
                        startActivity(intent);
                    } else {
                        int type = messageSearchResult.getConversationType();
                        ChatCourseInfo chatCourseInfo = messageSearchResult.getChatCourseInfo();
                        Intent intent;
                        if (chatCourseInfo != null) {
                            intent = new Intent(activity, CourseChatForSearchActivity.class);
                            intent.putExtra("chatCourseInfo", chatCourseInfo);
                        } else {
                            intent = new Intent(activity, ChattingForSearchActivity.class);
                        }
                        // Conversation types 1 and 2 pass their id as "imGroupName", every other
                        // type as "imUsername".
                        if (type != 1 && type != 2) {
                            intent.putExtra("imUsername", messageSearchResult.getId());
                        } else {
                            intent.putExtra("imGroupName", messageSearchResult.getId());
                        }
                        intent.putExtra("firstMsgTime", messageSearchResult.getLastMsgTime());
                        intent.putExtra("kw", keyword);
                        intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_CHAT_SEARCH);
                        startActivity(intent);
                    }
                } else if (itemAt instanceof NoticeInfo) {
                    NoticeInfo info = (NoticeInfo) itemAt;
                    // A notice with a source URL is marked read here and opened in the web viewer:
                    // an unread one gains a read count and clears the inbox species unread, while
                    // a read one with readStatus 1 is reset and lowers the unread count by one.
                    if (!TextUtils.isEmpty(info.getSourceUrl())) {
                        if (info.getIsread() == 0) {
                            info.setIsread(1);
                            info.setCount_read(info.getCount_read() + 1);
                            noticeDataManager.updateNotice(info);
                            MessageSpeciesManager.getInstance(activity).clearSpeciesUnread(MessageSpeciesManager.TYPE_INBOX);
                        } else if (info.getReadStatus() == 1) {
                            info.setReadStatus(0);
                            noticeDataManager.updateNotice(info);
                            MessageSpeciesManager.getInstance(activity).adjustDefaultUnread(1, false);
                        }
                        Intent intent = new Intent(activity, WebAppViewerActivity.class);
                        WebViewerParams params = new WebViewerParams();
                        params.setTitle("");
                        params.setUseClientTool(1);
                        params.setUrl(info.getSourceUrl());
                        intent.putExtra("webViewerParams", params);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, NoticeBodyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("sendTag", info.getSendTag());
                        bundle.putInt("noticeId", info.getId());
                        bundle.putInt("folderId", info.getFolderId());
                        bundle.putInt("sourceType", info.getSourceType());
                        intent.putExtras(bundle);
                        // The notice body screen is opened for a result, handled in the
                        // REQUEST_NOTICE_BODY branch.
                        startActivityForResult(intent, REQUEST_NOTICE_BODY);
                    }
                }
            }
        });
        // The list's own long-click listener is kept so the new one can fall back to it.
        final AdapterView.OnItemLongClickListener defaultLongClickListener = listView.getOnItemLongClickListener();
        if (groupSessionDelegate == null) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ConversationInfo conversationInfo = (ConversationInfo) parent.getItemAtPosition(position);
                    if (conversationInfo != null) {
                        if (openBatchEdit()) {
                            return true;
                        }
                        if (conversationInfo.getTop() >= 0) {
                            openSortedConversations();
                            return true;
                        }
                        AdapterView.OnItemLongClickListener listener = defaultLongClickListener;
                        if (listener != null) {
                            return listener.onItemLongClick(parent, view, position, id);
                        }
                    }
                    return false;
                }
            });
            // Long-click mode is enabled and load-more is marked complete, since list mode has no
            // paging.
            listView.setOpenLongClickMod(true);
            listView.setLoadComplete(true, null);
        } else {
            // In search mode the contact sync state is observed for the fragment's lifetime
            // instead.
            ContactManager.getInstance(getContext()).syncState.observe(this, contactsObserver);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (groupSessionDelegate != null) {
                    return;
                }
                if (firstVisibleItem > SCROLL_TOP_THRESHOLD) {
                    toTopView.setVisibility(View.VISIBLE);
                } else {
                    toTopView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // In search mode, starting to drag the list hides the soft keyboard.
                if (groupSessionDelegate != null && scrollState == SCROLL_STATE_TOUCH_SCROLL
                        && KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity.getCurrentFocus());
                }
            }
        });
        // Tapping the toolbar scrolls smoothly back to the first row.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });
        if (groupSessionDelegate == null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Shows the receiving-data title until the first load completes or fails.
        titleView.setText(com.elnoren.mobile.R.string.message_receive_data_message);
        conversationDataManager.messageManager.loadSpecies(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_FOLDER) {
            // A conversation moved into a folder triggers a reload so it leaves the top level;
            // moving one out only updates the folder manager.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ConversationInfo conversationInfo = data.getParcelableExtra("conversationInfo");
                boolean in = data.getBooleanExtra("in", false);
                if (conversationInfo != null) {
                    if (in) {
                        conversationFolderManager.moveIntoFolder(conversationInfo);
                        reload();
                    } else {
                        conversationFolderManager.moveOutOfFolder(conversationInfo);
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTICE_BODY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Reads the NoticeInfo stored under "notice" in CacheManager, removes the entry,
                // and replaces the shown row with the same id; nothing changes when no row
                // matches.
                NoticeInfo noticeInfo = (NoticeInfo) CacheManager.getInstance().get("notice");
                if (noticeInfo != null) {
                    CacheManager.getInstance().remove("notice");
                    if (listItems != null) {
                        for (int i = 0; i < listItems.size(); i++) {
                            Parcelable parcelable = listItems.get(i);
                            if (parcelable instanceof NoticeInfo
                                    && ((NoticeInfo) parcelable).getId() == noticeInfo.getId()) {
                                listItems.remove(i);
                                listItems.add(i, noticeInfo);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        } else if (requestCode == REQUEST_MOVE_NOTICE) {
            if (resultCode == Activity.RESULT_OK) {
                NoticeInfo noticeInfo = (NoticeInfo) CacheManager.getInstance().get("noticeInfo");
                if (noticeInfo != null) {
                    CacheManager.getInstance().remove("noticeInfo");
                }
                Folders newFolder = (Folders) data.getParcelableExtra("folder");
                if (noticeInfo != null) {
                    //原文件夹数量信息更新
                    if (noticeInfo.getFolderId() != 0) {
                        Folders localOldFolder = folderManager.getFolder("" + noticeInfo.getFolderId());
                        if (localOldFolder != null) {
                            localOldFolder.setNoticeCount(localOldFolder.getNoticeCount() - 1);
                            if (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) {
                                localOldFolder.setNoReadCount(localOldFolder.getNoReadCount() - 1);
                            }
                            folderManager.updateFolder(localOldFolder);
                        }
                    }
                    //新文件夹数量信息更新
                    if (newFolder != null) {
                        newFolder.setNoticeCount(newFolder.getNoticeCount() + 1);
                        if (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) {
                            newFolder.setNoReadCount(newFolder.getNoReadCount() + 1);
                        }
                        folderManager.updateFolder(newFolder);
                    }
                    //更新此通知
                    noticeInfo.setFolderId(newFolder != null ? newFolder.getId() : 0);
                    //更新数据库
                    noticeDataManager.updateNotice(noticeInfo);
                    //移动此通知
                    moveNotice(newFolder, noticeInfo);
                    //移动成功提示
                    ToastUtils2.show(activity, "操作成功");
                }
            }
        } else if (requestCode == REQUEST_FORWARD && resultCode == Activity.RESULT_OK && data != null) {
            // The share screen returns the texts and pictures to send, which go to the targets in
            // selectedConversations.
            ArrayList<String> contentList = data.getStringArrayListExtra("content");
            ArrayList<AlbumItem> selectedBmp = data.getParcelableArrayListExtra("selectedBmp");
            forwardSharedContent(selectedConversations, contentList, selectedBmp);
        }
    }

    @Override
    public void onClick(View v) {
        // Same targets as the toolbar listener, matched by view id or by view.
        if (v.getId() == com.elnoren.mobile.R.id.btnRight) {
            showAddMenu(v);
        } else if (v == leftAction) {
            activity.onBackPressed();
        } else if (v == toTopView) {
            listView.setSelection(0);
        } else if (v.getId() == com.elnoren.mobile.R.id.btnRight2) {
            markReadAll();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Managers and view models are created before any view exists, so later callbacks can use
        // them directly.
        activity = getActivity();
        loaderManager = getLoaderManager();
        contactDbManager = ContactPersonInfoDao.getInstance(activity);
        conversationDataManager = ConversationManager.getInstance(activity);
        loadMoreNotices = new MessageSpeciesManager(activity);
        adapterDataHelper = new ChatCallback(getContext());
        noticeDataManager = NoticeDao2.getInstance(activity);
        folderManager = FolderManager.getInstance(activity);
        noticeRecordManager = NoticeOperStore.getInstance(activity);
        noticeOperFactory = NoticeSyncTask.getInstance(activity);
        noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
        initFolderManager();
        ((NotificationManager) activity.getSystemService("notification")).cancelAll();
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after the fragment is detached are ignored.
                if (!isAdded()) {
                    return;
                }
                int what = msg.what;
                if (what == MSG_LOAD) {
                    reload();
                } else if (what == MSG_NOTIFY) {
                    notifyAdapterChanged();
                }
            }
        };
        // Registered here and unregistered in onDetach; the event handlers below depend on this
        // registration.
        EventBus.getDefault().register(this);
        fetchServerSessions();
        messageSearchViewModel = ViewModelProviders.of(this).get(MessageSearchViewModel.class);
        // Added here and removed in onDestroy.
        AccountManager.getInstance().registerLifecycleCallback(this, accountListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_message_merge, null);
        // The search bar is inflated separately because onActivityCreated later adds it to the
        // list as a header.
        searchBar = (SearchBar) inflater.inflate(com.elnoren.mobile.R.layout.search_bar_normal, null);
        searchBar.setMode(ActivityResumeRegistry.getThemeMode());
        initViews(view);
        return view;
    }

    @Subscribe
    public void onDeleteConversationEvent(DeleteConversationEvent event) {
        // A deleted conversation only needs the chat-record rows rebuilt while a search is shown.
        if (!TextUtils.isEmpty(keyword)) {
            searchMessageRecord();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityResumeRegistry.unregister(this);
        // The account listener is added in onCreate and removed here.
        AccountManager.getInstance().unregisterLifecycleCallback(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending reloads and adapter refreshes are dropped so none run after the fragment is
        // detached.
        uiHandler.removeCallbacksAndMessages(null);
        conversationDataManager.setSyncCallback((TaskHandle) null);
        EventBus.getDefault().unregister(this);
        adapterDataHelper.release();
    }

    @Subscribe
    public void onDoubleClickMessageIcon(MessageIconDoubleClickEvent event) {
        // Only the visible list responds to a double-tap on the message tab icon.
        if (getUserVisibleHint()) {
            scrollToNextUnread();
        }
    }

    @Subscribe
    public void onLoadPersonFinished(PlaceholderR2 event) {
        // Replaces any delayed reload with an immediate one.
        uiHandler.removeMessages(MSG_LOAD);
        uiHandler.sendEmptyMessage(MSG_LOAD);
    }

    @Subscribe
    public void onNoticeOper(NoticeOperEvent event) {
        NoticeInfo noticeInfo = event.getNotice();
        // Type 1 removes the notice row with the same id, type 2 replaces it with the event's
        // copy; the adapter is only refreshed when a row matched.
        if (event.getType() == 1) {
            List<Parcelable> list = listItems;
            if (list != null) {
                for (Parcelable parcelable : list) {
                    if (parcelable instanceof NoticeInfo) {
                        NoticeInfo item = (NoticeInfo) parcelable;
                        if (item.getId() == noticeInfo.getId()) {
                            listItems.remove(item);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                return;
            }
        } else if (event.getType() == 2 && listItems != null) {
            for (int i = 0; i < listItems.size(); i++) {
                Parcelable parcelable = listItems.get(i);
                if (parcelable instanceof NoticeInfo && ((NoticeInfo) parcelable).getId() == noticeInfo.getId()) {
                    listItems.remove(i);
                    listItems.add(i, noticeInfo);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        listView.closeOpenedItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        String tabTag;
        // Inside the main tab screen, loading only happens while the message tab is current; any
        // other host always loads.
        if (getActivity() instanceof MainTabActivity) {
            tabTag = ((MainTabActivity) getActivity()).getCurrentTabTag();
        } else {
            tabTag = "";
        }
        if (Objects.equals(tabTag, "tabMessage") || TextUtils.isEmpty(tabTag)) {
            loadFirstTab(tabTag);
            paused = false;
            loadDatas(keyword);
            showNotificationHeader();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void startSearch() {
        // The keyword is captured so both the background search and its completion can drop
        // results for a keyword that has since changed.
        final String searchText = keyword;
        if (!TextUtils.isEmpty(searchText)) {
            loadingView.setVisibility(View.VISIBLE);
            // Both lists are cleared on the UI thread before the slow local search starts.
            contactPersons.clear();
            netContacts.clear();
            TaskExecutor.getInstance().createOn(new BackgroundTask<List<ContactPersonInfo>>() {
                @Override
                public List<ContactPersonInfo> doInBackground() {
                    if (!TextUtils.equals(searchText, keyword)) {
                        return null;
                    }
                    return loadSearchContact(searchText);
                }
            }, contactSearchExecutor).subscribe(new TaskCallback<List<ContactPersonInfo>>() {
                @Override
                public void onComplete(List<ContactPersonInfo> result) {
                    // A newer keyword makes this result stale, so it is discarded; otherwise the
                    // contacts are swapped in and the conversation rows reloaded to merge them.
                    if (!TextUtils.equals(searchText, keyword)) {
                        return;
                    }
                    contactPersons.clear();
                    contactPersons.addAll(result);
                    reload();
                }

                @Override
                public void onError(Throwable cause) {
                }
            });
        } else {
            // An empty keyword clears every search row and resets paging instead of searching.
            loadingView.setVisibility(View.GONE);
            contactPersons.clear();
            netContacts.clear();
            conversationList.clear();
            listItems.clear();
            listView.setHasMoreData(true);
            listView.resetLoadMore();
            adapter.notifyDataSetChanged();
        }
    }

    public void reload() {
        loadConversations(keyword);
    }

    @Subscribe(priority = 10, threadMode = ThreadMode.POSTING)
    public void updateConversation(ConversationUpdateEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                reload();
            }
        });
        // In list mode the event is consumed here, so lower-priority subscribers do not receive
        // it; EventBus allows this cancelling only from a POSTING-mode subscriber.
        if (groupSessionDelegate == null) {
            try {
                EventBus.getDefault().cancelEventDelivery(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateConversationInfo(PlaceholderF event) {
        // Refreshes are debounced: each event restarts the 500 ms wait. Example: three events 100
        // ms apart give one refresh 500 ms after the last.
        uiHandler.removeMessages(MSG_NOTIFY);
        uiHandler.sendEmptyMessageDelayed(MSG_NOTIFY, 500L);
    }

    @Subscribe(priority = 0, threadMode = ThreadMode.MAIN)
    public void updateUnReadMsgCount(IntStringPair event) {
        // Only the list-mode instance keeps the total, since only list-mode loads post it.
        if (groupSessionDelegate == null) {
            totalUnreadCount = event.getCount();
        }
    }

    private void initViews(View view) {
        toolbar = (CToolbar) findView(view, com.gartetor.R.id.top);
        toolbar.setOnActionClickListener(actionClickListener);
        initProgressBar();
        titleView = toolbar.getTitleView();
        titleView.setText(activity.getResources().getString(com.elnoren.mobile.R.string.message_communication));
        listView = (SwipeListView) findView(view, com.elnoren.mobile.R.id.lvMessage);
        noListTipView = (ViewGroup) findView(view, com.elnoren.mobile.R.id.vg_no_list_tip);
        emptyArrowView = (TextView) findView(view, com.elnoren.mobile.R.id.v_no_data_arrow);
        emptyTipView = (TextView) findView(view, com.elnoren.mobile.R.id.tv_no_data_tip);
        contentContainer = findView(view, com.elnoren.mobile.R.id.contaier);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        waitingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading2);
        toTopView = (ImageView) findView(view, com.elnoren.mobile.R.id.to_top);
        waitingTextView = (TextView) findView(waitingView, com.elnoren.mobile.R.id.tvLoading);
        leftAction = toolbar.getLeftAction();
        leftAction.setVisibility(View.GONE);
        addAction = toolbar.getRightAction2();
        clearUnreadAction = toolbar.getRightAction();
        // The add action shows unless the app configuration sets noMessageOptions to 1; the
        // clear-unread action always shows.
        if (ServiceAppConfig.getCurConfig().getNoMessageOptions() != 1) {
            addAction.setVisibility(View.VISIBLE);
        }
        clearUnreadAction.setVisibility(View.VISIBLE);
        // Pull-to-refresh exists only in list mode: it syncs groups and reloads everything 500 ms
        // later.
        if (groupSessionDelegate == null) {
            listView.enablePullToRefresh();
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ConversationManager.getInstance(activity).syncGroupsFromServer();
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadDatas(keyword);
                        }
                    }, 500L);
                }
            });
        }
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 500 ms of the previous one are ignored before the search screen
                // opens.
                if (CommonUtils.isFastClick(500L)) {
                    return;
                }
                Intent intent = new Intent(activity, ConversationSearchActivity.class);
                startActivity(intent);
            }
        });
        toTopView.setOnClickListener(this);
        applyTheme();
        ActivityResumeRegistry.register(this);
    }

    private void forward(ConversationInfo info) {
        // Forwarding a tapped row makes it the only target and goes through the same dialog as
        // other forwards.
        startForwardFor(info);
    }

    private void openCommentValidate(ConversationInfo conversationInfo) {
        Intent intent = new Intent(getActivity(), CommentValidateMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FROM_KEY, FROM_CONVERSATION);
        bundle.putInt("unReadAttachCount", conversationInfo.getUnReadCount());
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_VALIDATE);
        // The species unread is cleared only when the row had unread messages.
        if (conversationInfo.getUnReadCount() > 0) {
            loadMoreNotices.clearSpeciesUnread(ConversationInfo.convertToMessageSpeciesType(conversationInfo.getType()));
        }
    }

    private void openReplyMe(ConversationInfo conversationInfo) {
        EventReporter.reportEvent2100();
        Intent intent = new Intent(activity, ReplyMeAndMyReplyActivity.class);
        intent.putExtra("isShowTopBar", true);
        startActivity(intent);
        if (conversationInfo.getUnReadCount() > 0) {
            loadMoreNotices.clearSpeciesUnread(ConversationInfo.convertToMessageSpeciesType(conversationInfo.getType()));
        }
    }

    private void openMineMessage(ConversationInfo conversationInfo) {
        Intent intent = new Intent(activity, MineMessageFragment.class);
        ActivityLauncher.launch(getContext(), intent);
    }

    private void openAtMe(ConversationInfo conversationInfo) {
        startActivity(new Intent(activity, AtMeActivity.class));
        // Clears the unread count tied to this row's id after opening the screen.
        loadMoreNotices.clearUnreadById(conversationInfo.getId());
    }

    private void openCourseConversation(ConversationInfo conversationInfo) {
        ChatCourseInfo chatCourseInfo = conversationInfo.getChatCourseInfo();
        // Rows without course info open nothing; a course without a chat id opens the large-course
        // screen with that info.
        if (chatCourseInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(chatCourseInfo.getChatid())) {
            Intent intent = new Intent(activity, LargeCourseMessageActivity.class);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
            startActivity(intent);
            return;
        }
        openCourseChat(chatCourseInfo);
    }

    private void openCourseChatGroup(ConversationInfo conversationInfo) {
        Intent intent = new Intent(activity, CourseChatActivity.class);
        intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_MESSAGE);
        intent.putExtra("imGroupName", "" + ChatManager.getGroup(conversationInfo.getId()).getChatId());
        startActivity(intent);
    }

    private void openLargeCourse(ConversationInfo conversationInfo) {
        // A group whose chat id is empty opens the large-course screen with no extras; otherwise
        // the course chat opens with that chat id.
        if (TextUtils.isEmpty(ChatManager.getGroup(conversationInfo.getId()).getChatId())) {
            startActivity(new Intent(activity, LargeCourseMessageActivity.class));
            return;
        }
        openCourseChatGroup(conversationInfo);
    }

    private void startForwardFor(ConversationInfo conversationInfo) {
        if (selectedConversations == null) {
            // Any earlier selection is replaced by this single row.
            selectedConversations = new ArrayList<>();
        }
        selectedConversations.clear();
        selectedConversations.add(conversationInfo);
        showForwardDialog();
    }

    @Override
    public void onMove(ConversationInfo conversationInfo) {
        // Swiping "move" on a folder row opens that folder's edit screen; other rows open the move
        // screen with their current folder id, or "0" when their tag is not a folder.
        if (conversationInfo.getType() == 21) {
            ConversationFolderManager.FolderCache folderCache =
                    (ConversationFolderManager.FolderCache) conversationInfo.getTagObj();
            if (folderCache != null) {
                Intent intent = new Intent(activity, CreateConversationFolderActivity.class);
                intent.putExtra("conversationFolder", folderCache.folder);
                startActivity(intent);
            }
            listView.closeOpenedItems();
        } else {
            Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
            intent.putExtra("conversationInfo", conversationInfo);
            Parcelable tagObj = conversationInfo.getTagObj();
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
    public void onPin(ConversationInfo conversationInfo) {
        listView.closeOpenedItems();
        conversationDataManager.toggleTop(conversationInfo);
        List<ConversationInfo> allConversation = new ArrayList<>();
        for (int i = 0; i < conversationList.size(); i++) {
            ConversationInfo info = conversationList.get(i);
            // Type-17 rows are left out of the re-sorted list, so they disappear from the shown
            // rows until the next reload.
            if (info.getType() != 17) {
                allConversation.add(info);
            }
        }
        conversationDataManager.sortConversationList(allConversation, groupSessionDelegate != null);
        if (groupSessionDelegate != null) {
            // In search mode the chat-record rows are rebuilt too, since their order depends on
            // the top value.
            searchMessageRecord();
        }
        conversationList.clear();
        conversationList.addAll(allConversation);
        adapter.notifyDataSetChanged();
    }

    public void addSession(ConversationInfo conversationInfo) {
        // Prepends to the current load's list; the next load replaces that list.
        sessionList.add(0, conversationInfo);
    }

    public void deleteConversation(final ConversationInfo conversationInfo) {
        // Types 1, 2 and 11 delete the IM conversation; type 21 deletes the folder on the server;
        // any other type is only closed and reloaded.
        if (conversationInfo.getType() != 1 && conversationInfo.getType() != 2 && conversationInfo.getType() != 11) {
            if (conversationInfo.getType() == 21) {
                // The waiting view shows while the folder deletion runs; result 1 reloads the
                // list, anything else toasts the server message or a generic error.
                conversationFolderManager.deleteFolder(conversationInfo.getId(), new AsyncCallback() {
                    @Override
                    public void onPostExecute(Object result) {
                        if (CommonUtils2.isDestroyed(activity)) {
                            return;
                        }
                        waitingView.setVisibility(View.GONE);
                        TData data = (TData) result;
                        if (data != null && data.getResult() == 1) {
                            listView.closeOpenedItems();
                            reload();
                        } else {
                            String errorMsg = data != null ? data.getErrorMsg() : null;
                            String message = TextUtils.isEmpty(errorMsg)
                                    ? getString(com.elnoren.mobile.R.string.message_unknown_error) : errorMsg;
                            ToastUtils2.show(activity, message);
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        waitingView.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
        } else {
            ChatManager.deleteConversation(getContext(), conversationInfo.getId());
        }
        listView.closeOpenedItems();
        reload();
    }

    public void openConversation(ConversationInfo conversationInfo) {
        // While a search shows, the host is told a row was opened and the rows are reloaded first.
        if (!TextUtils.isEmpty(keyword)) {
            SearchHost searchHost = groupSessionDelegate;
            if (searchHost != null) {
                searchHost.onItemOpened();
            }
            reload();
        }
        // Type 3 fetches the notice session mode and stores it per user, then opens the notice
        // list; the fetch result only lands in preferences and does not hold up opening the page.
        if (conversationInfo.getType() == 3) {
            ApiClient.getInstance().getRetrofit("https://notice.example/").create(NoticeApi.class)
                    .getSessionMode(HttpUtils2.urlEncode(AccountManager.getInstance().getCurrentUser().getPuid()))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            ResponseBody body = response.body();
                            if (body == null) {
                                return;
                            }
                            try {
                                String json = body.string();
                                JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
                                int mode = jsonObject.getInt("mode");
                                // The fetched mode is stored only when sessionSwitch is 1;
                                // otherwise 0 is stored.
                                if (jsonObject.getInt("sessionSwitch") == 1) {
                                    PreferenceUtils.putInt(activity, "notice_session_mode"
                                            + AccountManager.getInstance().getCurrentUser().getUid(), mode);
                                } else {
                                    PreferenceUtils.putInt(activity, "notice_session_mode"
                                            + AccountManager.getInstance().getCurrentUser().getUid(), 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            String message = t.toString();
                            LogManager.getInstance().getLogger().d(TAG, message);
                        }
                    });
            openContactForwardPage();
            reload();
        } else if (conversationInfo.getType() != 1 && conversationInfo.getType() != 17) {
            if (conversationInfo.getType() == 2) {
                LogManager.getInstance().getLogger().i(TAG, "open chat group = " + conversationInfo.getId());
                // Groups for which isGroupType105 is true open through openLargeCourse instead of
                // the plain chat.
                if (ConversationManager.isGroupType105(ChatManager.getGroup(conversationInfo.getId()))) {
                    openLargeCourse(conversationInfo);
                    return;
                }
                Intent intent = new Intent(activity, ChattingActivity.class);
                intent.putExtra("imGroupName", conversationInfo.getId());
                intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_MESSAGE);
                startActivity(intent);
            } else if (conversationInfo.getType() == 4) {
                openHomeworkList2();
                reload();
            } else if (conversationInfo.getType() == 6) {
                openHomeworkList();
                reload();
            } else if (conversationInfo.getType() == 7) {
                openGroupMessage();
                reload();
            } else if (conversationInfo.getType() != 8 && conversationInfo.getType() != 16
                    && conversationInfo.getType() != 27 && conversationInfo.getType() != 28
                    && conversationInfo.getType() != 29) {
                if (conversationInfo.getType() == 9) {
                    openAtMe(conversationInfo);
                    reload();
                } else if (conversationInfo.getType() == 10) {
                    openMessageSpeciesOf(conversationInfo);
                    reload();
                } else if (conversationInfo.getType() == 11) {
                    openLargeCourse(conversationInfo);
                    reload();
                } else if (conversationInfo.getType() == 12) {
                    openReplyMe(conversationInfo);
                    reload();
                } else if (conversationInfo.getType() == 13) {
                    // The contacts row opens the contact list without a reload.
                    openContactList();
                } else if (conversationInfo.getType() == 14) {
                    openRankingList(conversationInfo);
                    reload();
                } else if (conversationInfo.getType() == 15) {
                    openSubscribeMessage();
                    reload();
                } else if (conversationInfo.getType() == 18) {
                    openValidatePage(conversationInfo, 0);
                    reload();
                } else if (conversationInfo.getType() == 33) {
                    openValidatePage(conversationInfo, 2);
                    reload();
                } else if (conversationInfo.getType() == 20) {
                    openMessageSpecies(conversationInfo);
                    reload();
                } else if (conversationInfo.getType() == 21) {
                    if (conversationInfo.getTagObj() instanceof ConversationFolderManager.FolderCache) {
                        openListInFolder(((ConversationFolderManager.FolderCache) conversationInfo.getTagObj()).folder);
                    }
                } else if (conversationInfo.getType() == 22) {
                    startActivity(new Intent(activity, RemindBoxActivity.class));
                    reload();
                } else if (conversationInfo.getType() == 23) {
                    openCourseMissionList();
                    reload();
                } else if (conversationInfo.getType() == 24) {
                    openCommentValidate(conversationInfo);
                    reload();
                } else if (conversationInfo.getType() == 25) {
                    openMineMessage(conversationInfo);
                    reload();
                } else if (conversationInfo.getType() == 26) {
                    registerAccountListener();
                    reload();
                }
            } else {
                openUserProfile(conversationInfo.getId());
                reload();
            }
        } else {
            LogManager.getInstance().getLogger().i(TAG, "open chat single = " + conversationInfo.getId());
            Intent intent = new Intent(activity, ChattingActivity.class);
            intent.putExtra("imUsername", conversationInfo.getId());
            intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_MESSAGE);
            startActivity(intent);
        }
    }

    public void setSpeciesLoading(boolean loading) {
        // Marks the species data as loading; loadDatas sets it before refreshing.
        loadMoreNotices.setLoading(loading);
    }

    public void refresh(boolean fromNet) {
        if (fromNet) {
            loadDatas(keyword);
        }
    }

    private void cancelNoticeTop(final NoticeInfo noticeInfo) {
        noticeViewModel.cancelTop("" + noticeInfo.getId(), noticeInfo.getIdCode())
                .observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                        // A failed request or a result other than 1 queues the unpin for a later
                        // sync; the local row already shows it unpinned.
                        if (resource.isError()) {
                            recordNoticeOper(noticeInfo, 1);
                        } else if (resource.isSuccess()) {
                            TData<NoticeInfo> tData = resource.data;
                            if (tData == null || tData.getResult() != 1) {
                                recordNoticeOper(noticeInfo, 1);
                            }
                        }
                    }
                });
    }

    private void setNoticeTop(final NoticeInfo noticeInfo) {
        noticeViewModel.setTop("" + noticeInfo.getId(), noticeInfo.getIdCode())
                .observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                        // Same rule as cancelNoticeTop: errors and results other than 1 queue the
                        // pin for a later sync.
                        if (resource.isError()) {
                            recordNoticeOper(noticeInfo, 1);
                        } else if (resource.isSuccess()) {
                            TData<NoticeInfo> tData = resource.data;
                            if (tData == null || tData.getResult() != 1) {
                                recordNoticeOper(noticeInfo, 1);
                            }
                        }
                    }
                });
    }

    private void openRankingList(ConversationInfo conversationInfo) {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", " ");
        intent.putExtra("url", ApiUrls.rankListUrl());
        startActivity(intent);
        // The ranking species unread is cleared only when the row had unread messages.
        if (conversationInfo.getUnReadCount() > 0) {
            loadMoreNotices.clearSpeciesUnread(ConversationInfo.convertToMessageSpeciesType(conversationInfo.getType()));
        }
    }

    private void openMessageSpecies(ConversationInfo conversationInfo) {
        MessageSpecies messageSpecies = (MessageSpecies) conversationInfo.getTagObj2();
        // Rows without species data open nothing.
        if (messageSpecies == null) {
            return;
        }
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", messageSpecies.getToolbarType());
        intent.putExtra("title", "");
        intent.putExtra("url", messageSpecies.getMessageListUrl());
        startActivity(intent);
    }

    private void loadNetContacts(String keyword) {
        if (reloadingContacts) {
            return;
        }
        reloadingContacts = true;
        loaderManager.destroyLoader(CONTACT_LOADER_ID);
        // The page number follows from the contacts already held. Example: 40 held with pages of
        // 20 asks for page 3.
        String url = ApiUrls.searchUserWithCntUrl(keyword, netContacts.size() / PAGE_SIZE + 1, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        // The earlier loader was destroyed just before, so initLoader creates a new loader with
        // these arguments instead of reusing the previous one's results.
        loaderManager.initLoader(CONTACT_LOADER_ID, args, new ContactLoaderCallbacks());
    }

    private void forwardMessages(final List<ConversationInfo> targets) {
        waitingView.setVisibility(View.VISIBLE);
        waitingTextView.setText(getString(com.gartetor.R.string.common_please_wait));
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        ArrayList<ChatMessageBody> chatMessageBodyList = arguments.getParcelableArrayList("chatMessageBodyList");
        // Message bodies and attachments are sent by separate managers when both are present; each
        // callback shows its own toast and finishes the host activity.
        if (chatMessageBodyList != null && !chatMessageBodyList.isEmpty()) {
            ForwardMessageManager forwardMessageManager = new ForwardMessageManager(activity);
            forwardMessageManager.addTargets(targets);
            forwardMessageManager.forwardMessages(chatMessageBodyList, new AsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // Result 1 shows the success toast and hands each target to ForwardManager; 2
                    // shows the failure toast; 6 shows a fixed message.
                    if (result.equals(1)) {
                        ForwardManager forwardManager = new ForwardManager();
                        for (ConversationInfo conversationInfo : targets) {
                            forwardManager.forwardConversation(activity, conversationInfo);
                        }
                        Activity hostActivity = activity;
                        ToastUtils2.show(hostActivity,
                                hostActivity.getString(com.elnoren.mobile.R.string.forward_successful));
                    } else if (result.equals(2)) {
                        Activity hostActivity = activity;
                        ToastUtils2.show(hostActivity, hostActivity.getString(com.elnoren.mobile.R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.show(activity, "该群聊已禁言");
                    }
                    // The host finishes with RESULT_OK whatever the result was.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
        List<Attachment> attachmentList = arguments.getParcelableArrayList("attachmentList");
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardMessageManager forwardMessageManager = new ForwardMessageManager(activity);
            forwardMessageManager.addTargets(targets);
            forwardMessageManager.forwardAttachments(attachmentList, new AsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardManager forwardManager = new ForwardManager();
                        for (ConversationInfo conversationInfo : targets) {
                            forwardManager.forwardConversation(activity, conversationInfo);
                        }
                        Activity hostActivity = activity;
                        ToastUtils2.show(hostActivity,
                                hostActivity.getString(com.elnoren.mobile.R.string.forward_successful));
                    } else if (result.equals(2)) {
                        Activity hostActivity = activity;
                        ToastUtils2.show(hostActivity, hostActivity.getString(com.elnoren.mobile.R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.show(activity, "该群聊已禁言");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
    }

    /**
     * Arguments given here make the fragment embedded, since onActivityCreated hides the toolbar
     * whenever arguments exist.
     */
    public static ConversationListFragment newInstance(Bundle bundle) {
        ConversationListFragment fragment = new ConversationListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void addHeaderView(View v) {
        listView.addHeaderView(v);
    }

    /**
     * The dialog cannot be cancelled by back or outside taps; only the clear button runs the
     * callback.
     */
    public void showClearDialog(String title, final ConfirmCallback callback) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(title);
        dialog.setCancelable(false);
        dialog.setNegativeButton(com.elnoren.mobile.R.string.cancel, null);
        dialog.setPositiveButton(com.elnoren.mobile.R.string.message_btn_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                ConfirmCallback confirmCallback = callback;
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
            }
        });
        dialog.show();
    }

    private void openListInFolder(ConversationFolder folder) {
        LogManager.getInstance().getLogger().i(TAG, "openListInFolder...");
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        Intent intent = new Intent(activity, ConversationListInFolderActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Deletes the notice locally first, fixes the unread and folder counts, removes its row, then
     * tells the server or queues the deletion.
     */
    private void deleteNotice(final NoticeInfo noticeInfo) {
        listView.closeOpenedItems();
        noticeDataManager.deleteNotice(noticeInfo);
        // A notice counts as unread when isread is 0 or readStatus is 1; only then is an unread
        // count lowered.
        if (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) {
            loadMoreNotices.adjustDefaultUnread(1, false);
        }
        //原文件夹数量信息更新
        if (noticeInfo.getFolderId() != 0) {
            Folders localOldFolder = folderManager.getFolder("" + noticeInfo.getFolderId());
            if (localOldFolder != null) {
                localOldFolder.setNoticeCount(localOldFolder.getNoticeCount() - 1);
                if (noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1) {
                    localOldFolder.setNoReadCount(localOldFolder.getNoReadCount() - 1);
                }
                folderManager.updateFolder(localOldFolder);
            }
        }
        //从列表删除此通知
        if (!StringUtils2.isEmpty(listItems)) {
            for (Parcelable parcelable : listItems) {
                if (parcelable instanceof NoticeInfo) {
                    NoticeInfo item = (NoticeInfo) parcelable;
                    if (item.getId() == noticeInfo.getId()) {
                        listItems.remove(item);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
        // Deletions are queued with operation 2; read, top and move changes use 1.
        if (!StringUtils2.isNetworkConnected(activity)) {
            recordNoticeOper(noticeInfo, 2);
        } else {
            noticeViewModel.delete("" + noticeInfo.getId(), "" + noticeInfo.getSendTag())
                    .observe(this, new Observer<Resource2<TMsg<String>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TMsg<String>> resource) {
                            if (resource.isError()) {
                                recordNoticeOper(noticeInfo, 2);
                            } else if (resource.isSuccess()) {
                                TMsg<String> status = resource.data;
                                if (status == null || status.getResult() != 1) {
                                    recordNoticeOper(noticeInfo, 2);
                                }
                            }
                        }
                    });
        }
    }

    private void forwardSharedContent(final List<ConversationInfo> list, List<String> contentList,
                                      List<AlbumItem> pictureList) {
        waitingView.setVisibility(View.VISIBLE);
        waitingTextView.setText(getString(com.gartetor.R.string.common_please_wait));
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        List<Attachment> attachmentList = arguments.getParcelableArrayList("attachmentList");
        // Texts become message bodies one by one, and pictures are added only when their
        // conversion returns a body.
        List<ChatMessageBody> chatMessageBodyList = new ArrayList<>();
        if (contentList != null && !contentList.isEmpty()) {
            for (String text : contentList) {
                chatMessageBodyList.add(AttachmentConverter.fromText(text));
            }
        }
        if (pictureList != null && !pictureList.isEmpty()) {
            for (AlbumItem albumItem : pictureList) {
                ChatMessageBody chatMessageBody = AttachmentConverter.fromAlbumItem(albumItem);
                if (chatMessageBody != null) {
                    chatMessageBodyList.add(chatMessageBody);
                }
            }
        }
        // With attachments, texts and pictures go out together through forwardAll; without them
        // only the bodies are sent, and nothing is sent when both are empty.
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ForwardMessageManager forwardMessageManager = new ForwardMessageManager(activity);
            forwardMessageManager.addTargets(list);
            forwardMessageManager.forwardAll(attachmentList, chatMessageBodyList,
                    new AsyncCallback() {
                        @Override
                        public void onPostExecute(Object result) {
                            if (result.equals(1)) {
                                ForwardManager forwardManager = new ForwardManager();
                                for (ConversationInfo conversationInfo : list) {
                                    // Type-11 targets get their content, or a fixed default text
                                    // when empty, appended to the title before ForwardManager
                                    // records them.
                                    if (conversationInfo.getType() == 11) {
                                        String conversationDesc = TextUtils.isEmpty(conversationInfo.getContent())
                                                ? "默认班级" : conversationInfo.getContent().toString();
                                        conversationInfo.setTitle(conversationInfo.getTitle() + "(" + conversationDesc + ")");
                                    }
                                    forwardManager.forwardConversation(activity, conversationInfo);
                                }
                                Activity hostActivity = activity;
                                ToastUtils2.show(hostActivity,
                                        hostActivity.getString(com.elnoren.mobile.R.string.forward_successful));
                            } else if (result.equals(2)) {
                                Activity hostActivity = activity;
                                ToastUtils2.show(hostActivity,
                                        hostActivity.getString(com.elnoren.mobile.R.string.forward_failed));
                            } else if (result.equals(6)) {
                                ToastUtils2.show(activity, "该群聊已禁言");
                            } else if (result.equals(7)) {
                                ToastUtils2.show(activity, "不能跟自己聊天");
                            }
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    });
        } else if (!chatMessageBodyList.isEmpty()) {
            ForwardMessageManager forwardMessageManager = new ForwardMessageManager(activity);
            forwardMessageManager.addTargets(list);
            forwardMessageManager.forwardMessages(chatMessageBodyList, new AsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        ForwardManager forwardManager = new ForwardManager();
                        for (ConversationInfo conversationInfo : list) {
                            forwardManager.forwardConversation(activity, conversationInfo);
                        }
                        Activity hostActivity = activity;
                        ToastUtils2.show(hostActivity,
                                hostActivity.getString(com.elnoren.mobile.R.string.forward_successful));
                    } else if (result.equals(2)) {
                        Activity hostActivity = activity;
                        ToastUtils2.show(hostActivity, hostActivity.getString(com.elnoren.mobile.R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.show(activity, "该群聊已禁言");
                    } else if (result.equals(7)) {
                        ToastUtils2.show(activity, "不能跟自己聊天");
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
    }

    public void onSearch(String content) {
        keyword = content;
        // A new search starts with every section collapsed, paging stopped and the tips hidden.
        expandSearch = false;
        expandGroupSearch = false;
        labelCollapsed = false;
        searchStarted = false;
        listView.setLoadNextPageListener(null);
        listView.setHasMoreData(false);
        emptyTipView.setVisibility(View.GONE);
        noListTipView.setVisibility(View.GONE);
        startSearch();
    }

    @Override
    public void onDelete(final ConversationInfo conversationInfo) {
        // Folder rows and other rows ask different confirmation texts; both end in
        // deleteConversation.
        if (conversationInfo.getType() == 21) {
            String message = getString(com.elnoren.mobile.R.string.comment_delete_folder_message);
            new CustomerDialog(activity).setMessage(message)
                    .setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null)
                    .setPositiveButton(getString(com.elnoren.mobile.R.string.common_delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    deleteConversation(conversationInfo);
                                }
                            }).show();
            return;
        }
        new CustomerDialog(activity).setMessageRes(com.elnoren.mobile.R.string.conversation_delete)
                .setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null)
                .setPositiveButton(getString(com.elnoren.mobile.R.string.common_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                deleteConversation(conversationInfo);
                            }
                        }).show();
    }

    private ConversationInfo createSpecialConversation(int type, String title) {
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setType(type);
        conversationInfo.setTitle(title);
        return conversationInfo;
    }

    public void toggleNoticeRead(final NoticeInfo noticeInfo) {
        // Runs a blocking request on backgroundExecutor; a non-success response or a result other
        // than 1 queues the change, while an IOException is only printed.
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<TData<String>> response = ApiClient.createRetrofit("https://notice.example/")
                            .create(NoticeApi.class)
                            .toggleRead(AccountManager.getInstance().getCurrentUser().getPuid(), noticeInfo.getIdCode())
                            .execute();
                    if (response.isSuccessful()) {
                        TData<String> data = response.body();
                        if (data == null || data.getResult() != 1) {
                            recordNoticeOper(noticeInfo, 1);
                        }
                    } else {
                        recordNoticeOper(noticeInfo, 1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public <T extends View> T findView(View view, int id) {
        return ViewUtils.findView(view, id);
    }

    public void showClearNoticeDialog(String title, final ConfirmCallback callback) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(title);
        dialog.setCancelable(false);
        // Declining only posts ConversationUpdateEvent so the list reloads; clearing runs the
        // callback.
        dialog.setNegativeButton(com.elnoren.mobile.R.string.message_btn_no_clear,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        EventBus.getDefault().post(new ConversationUpdateEvent());
                    }
                });
        dialog.setPositiveButton(com.elnoren.mobile.R.string.message_btn_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                ConfirmCallback confirmCallback = callback;
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onMarkRead(ConversationInfo conversationInfo) {
        // Folder rows mark their contents read; the folder with id "SYSTEM_MSG_FOLDER" clears
        // unread by conversation id instead of through the IM client.
        if (conversationInfo.getType() == 21) {
            ConversationFolderManager.FolderCache folderCache =
                    (ConversationFolderManager.FolderCache) conversationInfo.getTagObj();
            if ("SYSTEM_MSG_FOLDER".equals(conversationInfo.getId())) {
                markSystemFolderRead(folderCache);
            } else {
                markFolderRead(folderCache);
            }
        } else if (conversationInfo.getType() == 3) {
            showClearNoticeDialog(getString(com.elnoren.mobile.R.string.message_tip_clear_notice_unread),
                    new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            loadMoreNotices.clearNoticeUnread();
                        }
                    });
        } else {
            // Other rows are marked read only when the IM client has a conversation for their id,
            // followed by a reload.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationInfo.getId());
            if (conversation != null) {
                conversationDataManager.markConversationRead(conversation);
                reload();
            }
        }
    }

    public void onSortConversation(ConversationInfo conversationInfo) {
        openSortedConversations();
        listView.closeOpenedItems();
    }

    private List<ConversationInfo> buildConversationsFromContacts(List<ContactPersonInfo> list) {
        // Ids of existing type-1 rows are collected so contacts that already have a single chat
        // are not added twice. Example: sessions for users A and B and contacts A and C add a row
        // for C only.
        List<String> existingIds = new ArrayList<>();
        List<ConversationInfo> sessions = sessionList;
        if (sessions != null && !sessions.isEmpty()) {
            for (int i = 0; i < sessionList.size(); i++) {
                ConversationInfo conversationInfo = sessionList.get(i);
                if (conversationInfo.getType() == 1) {
                    existingIds.add(conversationInfo.getId());
                }
            }
        }
        List<ConversationInfo> addConversations = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ContactPersonInfo contactPersonInfo = list.get(i);
                if (!existingIds.contains(contactPersonInfo.getUid())) {
                    ConversationInfo conversationInfo = conversationDataManager.toConversationInfo(contactPersonInfo);
                    if (conversationInfo != null) {
                        addConversations.add(conversationInfo);
                    }
                }
            }
        }
        return addConversations;
    }

    public void markSystemFolderRead(final ConversationFolderManager.FolderCache folderCache) {
        if (folderCache != null) {
            ArrayList<ConversationInfo> conversionInfoList = folderCache.conversionInfoList;
            if (conversionInfoList != null && !conversionInfoList.isEmpty()) {
                // The ids are collected on backgroundExecutor, and the unread counts are cleared
                // only if the fragment is still attached.
                TaskExecutor.getInstance().createOn(new BackgroundTask<List<String>>() {
                    @Override
                    public List<String> doInBackground() {
                        List<String> ids = new ArrayList<>();
                        for (ConversationInfo conversationInfo : folderCache.conversionInfoList) {
                            ids.add(conversationInfo.getId());
                        }
                        return ids;
                    }
                }, backgroundExecutor).subscribe(new TaskCallback<List<String>>() {
                    @Override
                    public void onComplete(List<String> ids) {
                        if (!isAdded()) {
                            return;
                        }
                        loadMoreNotices.clearUnreadByIds(ids);
                    }

                    @Override
                    public void onError(Throwable cause) {
                    }
                });
            }
        }
    }

    public void showAddMenu(View view) {
        List<String> menus = new ArrayList<>();
        // The first two entries appear only when new chat groups are enabled; choices are matched
        // by their text, so each label must equal its resource string.
        if (AppConfig.newChatGroupEnabled) {
            menus.add(getString(com.elnoren.mobile.R.string.pcenter_message_conversation));
            menus.add(getString(com.elnoren.mobile.R.string.create_class_title));
        }
        menus.add(getString(com.elnoren.mobile.R.string.pcenter_message_add_friends));
        menus.add(getString(com.elnoren.mobile.R.string.public_new_folder));
        menus.add(getString(com.gartetor.R.string.common_batch_edit));
        toolbar.showMenu(view, menus, new OptionMenu.OptionSelectListener() {
            @Override
            public void onSelected(String option) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (TextUtils.equals(option, getString(com.elnoren.mobile.R.string.pcenter_message_conversation))) {
                    createGroupChat();
                } else if (TextUtils.equals(option,
                        getString(com.elnoren.mobile.R.string.pcenter_message_add_friends))) {
                    openAddFriend();
                } else if (TextUtils.equals(option, getString(com.elnoren.mobile.R.string.public_new_folder))) {
                    Intent intent = new Intent(activity, CreateConversationFolderActivity.class);
                    intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_MESSAGE);
                    startActivity(intent);
                    EventReporter.reportEvent2117();
                } else if (TextUtils.equals(option, getString(com.gartetor.R.string.common_batch_edit))) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_MESSAGE);
                    ActivityLauncher.launch(getContext(), ConversationListEditFragment.class, bundle);
                    EventReporter.reportEvent2118();
                } else if (TextUtils.equals(option, getString(com.elnoren.mobile.R.string.create_class_title))) {
                    openGroupNameEdit();
                }
            }
        });
    }

    private void appendContacts(List<ContactPersonInfo> appendList) {
        // Every page goes into netContacts to keep paging in step; only contacts whose uid is not
        // yet in contactPersons are added there, marked type 11.
        netContacts.addAll(appendList);
        for (ContactPersonInfo info : appendList) {
            boolean contains = false;
            for (ContactPersonInfo exist : contactPersons) {
                if (info.getUid().equals(exist.getUid())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                info.setType(11);
                contactPersons.add(info);
            }
        }
    }

    private void openCourseChat(ChatCourseInfo chatCourseInfo) {
        Intent intent = new Intent(activity, CourseChatActivity.class);
        intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_MESSAGE);
        intent.putExtra("chatCourseInfo", chatCourseInfo);
        intent.putExtra("imGroupName", "" + chatCourseInfo.getChatid());
        startActivity(intent);
    }

    @Override
    public void onAvatarClick(ConversationInfo conversationInfo) {
        if (conversationInfo.getType() == 1 || conversationInfo.getType() == 17) {
            // Only type 1 and type 17 rows open a profile from the avatar.
            openUserProfile(conversationInfo.getId());
        }
    }

    public void onSelectRange(int range) {
        LogManager.getInstance().getLogger().i(TAG, "onSelectRange = " + range);
        Intent intent = new Intent(activity, ConversationSearchActivity.class);
        // Opens the search screen limited to the chosen range.
        intent.putExtra("searchType", range);
        startActivity(intent);
    }

    private void addIfMatch(List<ConversationInfo> list, ConversationInfo conversationInfo, String keyword) {
        if (conversationInfo == null) {
            return;
        }
        if (matchesKeyword(conversationInfo, keyword)) {
            list.add(conversationInfo);
        }
    }

    /**
     * An empty keyword matches every row; otherwise the title must contain the keyword
     * case-sensitively and a null title never matches. Example: "ab" matches "xaby" but not
     * "XABY".
     */
    private boolean matchesKeyword(ConversationInfo conversationInfo, String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            if (conversationInfo.getTitle() == null) {
                return false;
            }
            if (!conversationInfo.getTitle().contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    public void showClearYearDialog(String title, final ConfirmCallback callback) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(title);
        dialog.setCancelable(false);
        // Declining still resets the unread state and posts ConversationUpdateEvent; only the
        // clear button runs the callback.
        dialog.setNegativeButton(com.elnoren.mobile.R.string.message_btn_no_clear,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        conversationDataManager.resetUnreadState();
                        EventBus.getDefault().post(new ConversationUpdateEvent());
                    }
                });
        dialog.setPositiveButton(com.elnoren.mobile.R.string.message_btn_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                ConfirmCallback confirmCallback = callback;
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
            }
        });
        dialog.show();
    }

    public void onFriendValidate(ConversationInfo conversationInfo, boolean isFriend) {
        // Opens friend validation for the row id; the last argument is true when the row is not
        // yet a friend.
        ValidateFriendActivity.start(getActivity(), 3, conversationInfo.getId(), !isFriend);
    }

    @Override
    public void onFolderClick(ConversationFolder folder) {
        openListInFolder(folder);
    }

    /**
     * Replaces an expand row with the rows held back for it, at the same position: type 30 for
     * singles, type 301 for groups, and an empty-label SearchResultLabel for chat records.
     */
    @Override
    public void onExpandClick(Parcelable parcelable) {
        LogManager.getInstance().getLogger().i(TAG, "onClickExpand..");
        if (parcelable instanceof ConversationInfo) {
            ConversationInfo conversationInfo = (ConversationInfo) parcelable;
            if (!StringUtils2.isEmpty(conversationList)) {
                for (int i = 0; i < conversationList.size(); i++) {
                    Parcelable item = conversationList.get(i);
                    if (item instanceof ConversationInfo) {
                        ConversationInfo info = (ConversationInfo) item;
                        if (info.getType() == conversationInfo.getType()) {
                            if (info.getType() == 30 && !StringUtils2.isEmpty(searchExpandSingles)) {
                                expandSearch = true;
                                LogManager.getInstance().getLogger()
                                        .i(TAG, "TYPE_SEARCH_EXPAND.. = " + searchExpandSingles.size());
                                conversationList.remove(parcelable);
                                conversationList.addAll(i, searchExpandSingles);
                                searchExpandSingles.clear();
                                adapter.notifyDataSetChanged();
                                return;
                            }
                            if (info.getType() == 301 && !StringUtils2.isEmpty(searchExpandGroups)) {
                                LogManager.getInstance().getLogger()
                                        .i(TAG, "TYPE_SEARCH_EXPAND_GROUP.. = " + searchExpandGroups.size());
                                expandGroupSearch = true;
                                conversationList.remove(parcelable);
                                conversationList.addAll(i, searchExpandGroups);
                                searchExpandGroups.clear();
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        } else if (parcelable instanceof SearchResultLabel) {
            // Set before the check so later rebuilds of the chat records show them all even if
            // nothing was held.
            labelCollapsed = true;
            if (!StringUtils2.isEmpty(listItems) && !StringUtils2.isEmpty(overflowResults)) {
                for (int i = 0; i < listItems.size(); i++) {
                    Parcelable item = listItems.get(i);
                    if (item instanceof SearchResultLabel && TextUtils.isEmpty(((SearchResultLabel) item).getLabel())) {
                        listItems.remove(parcelable);
                        listItems.addAll(i, overflowResults);
                        overflowResults.clear();
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                return;
            }
        }
    }

    private void recallNotice(final NoticeInfo noticeInfo) {
        listView.closeOpenedItems();
        // Recall needs the network; offline it only shows a toast and queues nothing.
        if (!StringUtils2.isNetworkConnected(activity)) {
            ToastUtils2.showNoNetwork(activity);
            return;
        }
        noticeViewModel.recall("" + noticeInfo.getId(), noticeInfo.getIdCode())
                .observe(this, new Observer<Resource2<TData<NoticeInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoticeInfo>> resource) {
                        if (resource.isSuccess()) {
                            TData<NoticeInfo> tData = resource.data;
                            if (tData == null) {
                                return;
                            }
                            // On result 1 the notice is marked recalled, takes the server's logo
                            // when one is given, and is saved; otherwise the server's error
                            // message is shown.
                            if (tData.getResult() == 1) {
                                NoticeInfo updateFields = tData.getData();
                                noticeInfo.setStatus(1);
                                if (!TextUtils.isEmpty(updateFields.getLogo())) {
                                    noticeInfo.setLogo(updateFields.getLogo());
                                }
                                adapter.notifyDataSetChanged();
                                noticeDataManager.updateNotice(noticeInfo);
                                ToastUtils2.show(activity, tData.getMsg());
                            } else {
                                ToastUtils2.show(activity, tData.getErrorMsg());
                            }
                        }
                    }
                });
    }

    public void markFolderRead(final ConversationFolderManager.FolderCache folderCache) {
        if (folderCache != null) {
            ArrayList<ConversationInfo> conversionInfoList = folderCache.conversionInfoList;
            if (conversionInfoList != null && !conversionInfoList.isEmpty()) {
                // Each IM conversation in the folder is marked read on backgroundExecutor; the
                // ConversationUpdateEvent posted afterwards reloads the list through
                // updateConversation.
                TaskExecutor.getInstance().createOn(new BackgroundTask<Void>() {
                    @Override
                    public Void doInBackground() {
                        for (ConversationInfo conversationInfo : folderCache.conversionInfoList) {
                            EMConversation conversation = EMClient.getInstance().chatManager()
                                    .getConversation(conversationInfo.getId());
                            if (conversation != null) {
                                conversationDataManager.markConversationRead(conversation);
                            }
                        }
                        return null;
                    }
                }, backgroundExecutor).subscribe(new TaskCallback<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        EventBus.getDefault().post(new ConversationUpdateEvent());
                    }

                    @Override
                    public void onError(Throwable cause) {
                    }
                });
            }
        }
    }

    private void openValidatePage(ConversationInfo conversationInfo, int chatGroupFrom) {
        LogManager.getInstance().getLogger().i(TAG, "openValidatePage." + chatGroupFrom);
        EventReporter.reportEvent2104();
        Intent intent = new Intent(activity, CommentValidateMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("chatGroupFrom", chatGroupFrom);
        intent.putExtra("args", bundle);
        startActivity(intent);
        // The species unread is cleared only when the row had unread messages.
        if (conversationInfo.getUnReadCount() > 0) {
            loadMoreNotices.clearSpeciesUnread(ConversationInfo.convertToMessageSpeciesType(conversationInfo.getType()));
        }
    }

    @Override
    public void search(String content, int range) {
        // The range is only logged; the search itself does not use it.
        LogManager.getInstance().getLogger().i(TAG, "range = " + range);
        onSearch(content);
    }

    @Override
    public void setCallback(SearchCallback callback) {
        searchCallback = callback;
    }

    @Override
    public void setSearchType(int type) {
        searchType = type;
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

    public void setSearchHost(SearchHost searchHost) {
        // Must be set before the view is created, since onCreateView and onActivityCreated read it
        // to choose headers, listeners and layout.
        groupSessionDelegate = searchHost;
    }

    private void moveNotice(Folders folders, final NoticeInfo noticeInfo) {
        if (!StringUtils2.isNetworkConnected(activity)) {
            // Offline moves are queued with operation 1; online, errors and results other than 1
            // are queued the same way.
            recordNoticeOper(noticeInfo, 1);
        } else {
            NoticeRepo.getInstance().moveNotice(this, folders == null ? null : folders.getUuid(),
                    "" + noticeInfo.getId(), new Observer<Resource2<TData<Folders>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<Folders>> resource) {
                            if (resource.isError()) {
                                recordNoticeOper(noticeInfo, 1);
                            } else if (resource.isSuccess()) {
                                TData<Folders> tData = resource.data;
                                if (tData == null || tData.getResult() != 1) {
                                    recordNoticeOper(noticeInfo, 1);
                                }
                            }
                        }
                    });
        }
    }

    // 记录未能同步到服务器的通知操作
    private void recordNoticeOper(NoticeInfo noticeInfo, int operType) {
        // Turns the notice and operation into a stored record; nothing is saved when the factory
        // returns null.
        NoticeOperInfo info = noticeOperFactory.toNoticeOperInfo(noticeInfo, operType);
        if (info != null) {
            noticeRecordManager.saveOper(info);
            NoticeLauncher.openNotice(activity.getApplicationContext(),
                    "===insertUnreadRecord===" + info.getId() + "---" + info.getIsread());
        }
    }

    private void initData() {
    }

    public void onSearchCancel() {
    }

    public void onClickMore(ConversationInfo conversationInfo) {
    }

    /**
     * The unread bubble of a row was dragged away: the row is marked read.
     */
    @Override
    public void onRecall(ConversationInfo conversationInfo) {
        onMarkRead(conversationInfo);
    }

    @Override
    public void onStick(ConversationInfo conversationInfo) {
        onPin(conversationInfo);
    }

    @Override
    public void onUnstick(ConversationInfo conversationInfo) {
        onPin(conversationInfo);
    }

    /**
     * A row's pin state changed elsewhere: the list is sorted again.
     */
    @Override
    public void onConversationChanged(ConversationInfo conversationInfo, boolean isTop) {
        conversationDataManager.sortConversationList(conversationList, groupSessionDelegate != null);
        adapter.notifyDataSetChanged();
    }

    public boolean isEmbedded() {
        return false;
    }

    public void onPageSelected() {
    }

    public void openSubscribeMessage() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Receives each network contact page for the current search.
     */
    public final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {
        public ContactLoaderCallbacks() {
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            // The loader is destroyed and the in-flight flag cleared first, so loadNetContacts can
            // start the next page.
            loaderManager.destroyLoader(CONTACT_LOADER_ID);
            reloadingContacts = false;
            boolean allLoaded = true;
            // On success the total is stored, new contacts merged and the rows reloaded; paging
            // continues while fewer contacts are held than the total. Example: a total of 45 with
            // 40 held keeps load-more open.
            if (data.getResult() == 1) {
                pageLimit = data.getData().getAllCount();
                appendContacts(data.getData().getList());
                reload();
                if (netContacts.size() >= pageLimit) {
                    listView.setHasMoreData(false);
                } else {
                    listView.setHasMoreData(true);
                    allLoaded = false;
                }
            } else {
                // A failed page stops paging and ends the load-more indicator 50 ms later.
                listView.setHasMoreData(false);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CommonUtils2.isDestroyed(getActivity())) {
                            return;
                        }
                        listView.setLoadComplete(true, null);
                    }
                }, 50L);
            }
            // Chat records and notices are searched only after the last contact page or a failure,
            // so they appear below the contacts.
            if (allLoaded) {
                searchMessageRecord();
            }
        }

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            // Only the contact loader id builds a loader; any other id returns null.
            if (id == CONTACT_LOADER_ID) {
                return new DataListLoader<>(activity, args, ContactPersonInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {
        }
    }
}
