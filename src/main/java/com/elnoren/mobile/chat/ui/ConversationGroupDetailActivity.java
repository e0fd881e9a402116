/*
 * Shows a chat group's details: a header with group data and its announcement, a paged, swipeable
 * member list, and a footer with group actions. onCreate loads the group from the local store
 * using the id in the intent, sets per-role permissions on the member adapter, then calls
 * refreshGroupViews and syncGroupFromServer, and both end in loadMembers. loadMembers resolves
 * member uids to ContactPersonInfo on a single-thread executor and fills allMembers.
 * refreshMemberList then copies the first visibleLimit entries into visibleMembers, which the
 * adapter displays. Mute, remove, admin, exit and dismiss actions run background tasks against the
 * EMClient group manager and, for class groups, extra HTTP endpoints, then reload members or close
 * the screen with a result code.
 */
package com.elnoren.mobile.chat.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.widget.ConversationGroupHeader;
import com.elnoren.mobile.chat.widget.ConversationInfoFooter;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.to.TData;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.AppContext;
import app.swipeback.PopupManager;
import app.contacts.person.AllContactNewFragment2;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.ChatCallback;
import app.contacts.load.UserInfoLoadManager;
import app.contacts.selection.ContactSelectionHolder;
import app.mine.info.ProfileIntents;
import app.base.lifecycle.ActivityLauncher;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.net.ApiClient;
import app.net.Resource2;
import app.util.Md5Util;
import app.base2.util.StringUtils2;
import app.cache.store.Logger2;
import app.json.GsonFactory;
import app.popup2.CacheManager;
import app.list.KeyboardAwareActivity;
import app.image3.WebViewLauncher;
import app.datalist.ListRequestCodes;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.chat.model.CourseListHolder;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.GroupMessageSender;
import app.attachment.videoupload.ChatManager;
import chat.api.ChatApi;
import chat.model.TypedLabel;
import chat.conversation.ui.ChatGroupSettingActivity;
import chat.conversation.ui.ConversationGroupManageFragment;
import chat.conversation.ui.GroupActionCallbacks;
import chat.conversation.ui.GroupMemberAdapter2;
import com.google.gson.reflect.TypeToken;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group-detail screen that also acts as listener for the header, the footer, group actions and its
 * own title-bar right button. The fields group, allMembers, visibleMembers, visibleLimit and
 * editMode are shared between background tasks and main-thread callbacks, so most writes to them
 * happen in task callbacks.
 */
@NBSInstrumented
public class ConversationGroupDetailActivity extends KeyboardAwareActivity
        implements ConversationGroupHeader.GroupInfoListener, ConversationInfoFooter.GroupInfoFooterListener,
        GroupActionCallbacks.Listener, View.OnClickListener {

    /**
     * Tag passed to Logger2 when members are reloaded or fetched from the web.
     */
    public static final String TAG = "ConversationGroupDetailActivity";

    /**
     * Passed to setResult, not to startActivityForResult, when the user leaves or dismisses the
     * group, so the calling screen can tell this screen closed for that reason.
     */
    public static final int REQUEST_CLOSE_ACTIVITY = 2;
    /**
     * The request codes below are the ones startActivityForResult or startFragmentForResult use
     * here, and onActivityResult tells the returns apart by them, so they must stay distinct from
     * each other.
     */
    public static final int REQUEST_CODE_MODIFY_GROUP_NAME = 21;
    public static final int REQUEST_CODE_ADD_MEMBERS = 22;
    public static final int REQUEST_CODE_CLASS_TASK = 23;
    public static final int REQUEST_CODE_COURSE_ASSOCIATE = 24;
    public static final int REQUEST_CODE_GROUP_MANAGE = 26;
    public static final int REQUEST_CODE_RELIEVE = 65287;
    public static final int REQUEST_CODE_ONE_KEY_GROUP = 65288;
    public static final int REQUEST_CODE_SELECT_DISMISS_TEACHER_PERSON = 65289;
    /**
     * Added to visibleLimit on each "load more" click: starting from 5, the list grows to 25, then
     * 45, and so on.
     */
    public static final int limitPerPage = 20;
    /**
     * Used by onValidateFriend; onActivityResult refreshes the adapter for this code whatever the
     * result code is.
     */
    public static final int REQUEST_CODE_ADD_ADMIN = 3;

    /**
     * Set once in onCreate from ConversationManager.isClassGroup; it selects the class-group HTTP
     * paths for removing members, changing admins, exiting and dismissing.
     */
    public boolean classChat;
    /**
     * Read from the intent and later refilled in place by onCourseAssociate; it stays null, and
     * ignores those events, if the intent carried no list.
     */
    public List<Course> courseList;
    public String currentUid;
    /**
     * The last user-info request, kept so its observers can be removed before a new request
     * starts, so only the newest result triggers a reload.
     */
    public LiveData<List<ContactPersonInfo>> memberLiveData;
    public NBSTraceUnit traceUnit;

    public SwipeListView memberList;
    public Button leftButton;
    public View loadingView;
    public String groupId;
    public EMGroup group;
    public TextView titleView;
    public Button rightButton;
    public View titleBar;

    /**
     * The page of members the adapter shows; refreshMemberList clears and refills this same list
     * object rather than assigning a new one, because the adapter was constructed with this
     * reference.
     */
    public ArrayList<ContactPersonInfo> visibleMembers;
    /**
     * Every resolved member in display order (owner first), filled by loadMembers; visibleMembers
     * is always a prefix of it or all of it.
     */
    public ArrayList<ContactPersonInfo> allMembers;

    public ContactPersonInfoDao contactCache;
    public ConversationGroupHeader groupHeader;
    public ConversationInfoFooter groupFooter;
    public GroupMemberAdapter2 memberAdapter;
    public ChatCallback presenter;

    public ChatCourseInfo chatCourseInfo;
    /**
     * Shared with the adapter and used as the lock object in buildPuidList.
     */
    public List<UserFlower> userFlowers = null;
    /**
     * Recomputed from group.getOwner() whenever the group is reloaded; gates toggleEditMode and,
     * together with the admin check, group-name editing.
     */
    public boolean isOwner = false;
    /**
     * Turned on and off by toggleEditMode; onBackPressed clears it before it allows the screen to
     * close, and loadMembers clears it when only one member remains.
     */
    public boolean editMode = false;

    /**
     * How many members refreshMemberList shows; starts at 5 and grows by limitPerPage.
     */
    public int visibleLimit = 5;
    /**
     * One thread, shared by loadMembers and syncGroupFromServer, so their background steps run one
     * after another in submission order and never overlap.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on
     * that thread; used for the delayed auto-expand in refreshMemberList.
     */
    public Handler handler = new Handler();

    private void checkValue(String value) {
        if (StringUtils2.isBlank(value)) {
        }
    }

    /**
     * Class groups only, and only for a non-owner: asks the server for this group's switch state
     * and shows it on the footer switch. Only a body whose result is 1 changes the switch; it is
     * checked when "switch" is 1 and unchecked for any other value.
     */
    private void loadAssociationSwitch() {
        ApiClient.forUrl("https://cv-p.service.example/").create(ChatApi.class)
                .getExitSwitch(groupId)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        // Loading emissions are skipped; the observer stays attached for the
                        // activity's lifecycle and acts on the later success emission.
                        if (resource.isLoading()) {
                            return;
                        }
                        if (resource.isSuccess()) {
                            String dataStr = resource.data;
                            // An empty body leaves the footer switch in whatever state it already
                            // has.
                            if (TextUtils.isEmpty(dataStr)) {
                                return;
                            }
                            try {
                                JSONObject dataObj = new JSONObject(dataStr);
                                int result = dataObj.optInt("result");
                                if (result == 1) {
                                    int switchVal = dataObj.optInt("switch");
                                    if (groupFooter != null) {
                                        groupFooter.setSwitchChecked(switchVal == 1);
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed body is only logged; the switch keeps its current
                                // state.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout. The
     * right button gets its icon and is hidden; its click listener is attached later in
     * refreshGroupViews.
     */
    private void initViews() {
        memberList = findViewById(R.id.lvGroupUser);
        titleView = findViewById(R.id.tvTitle);
        rightButton = findViewById(R.id.btnRight);
        loadingView = findViewById(R.id.viewLoading);
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        // The back button goes through onBackPressed, so a first tap leaves edit mode instead of
        // closing the screen.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rightButton.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.icon_group_add), null, null, null);
        rightButton.setVisibility(View.GONE);
        titleBar = findViewById(R.id.viewTitleBar);
    }

    /**
     * Sets up the screen in a fixed order. It first finds the views and creates the presenter and
     * the lists, which must exist before the adapter is built. It then resolves the group, and
     * quits when that fails. Next it works out the permissions and builds the adapter, calls
     * refreshGroupViews (header, footer, first member load), starts the server sync and the switch
     * query, and attaches the adapter and the click handlers. Last, it registers for EventBus
     * events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ConversationGroupDetailActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversation_detail);
        contactCache = ContactPersonInfoDao.getInstance(this);
        initViews();
        presenter = new ChatCallback(this);
        userFlowers = new ArrayList<>();
        titleView.setText(getString(R.string.pcenter_wechat_GroupChatInfo));
        visibleMembers = new ArrayList<>();
        allMembers = new ArrayList<>();
        // The "imGroupName" extra carries the group id, which is the same key onMemberCountClick
        // uses when it starts the owner picker.
        groupId = getIntent().getStringExtra("imGroupName");
        if (!TextUtils.isEmpty(groupId)) {
            group = ChatManager.getLocalGroup(groupId);
        }

        // A missing id or a group that is not in the local store closes the screen at once; the
        // instrumentation end call must still run before the early return.
        if (group == null) {
            ToastUtils2.showToast(this, "");
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        chatCourseInfo = getIntent().getParcelableExtra("courseInfo");
        courseList = getIntent().getParcelableArrayListExtra("courseList");
        CacheManager.getInstance().remove("clazzIdMap");
        // Collects what the current user may do on each member row, as flags passed to the
        // adapter.
        GroupAuth groupAuth = new GroupAuth();
        currentUid = AccountManager.getInstance().getAccount().getUid();
        classChat = ConversationManager.isClassGroup(group);
        if (classChat) {
            titleView.setText("");
        }
        boolean isLockedGroup = ConversationManager.isLockedGroup(group);
        // The owner and admins get the mute settings and swipe actions. Removing members is also
        // allowed unless the group is locked, and appointing admins only for the owner of an
        // unlocked group. For example, an admin of a locked group gets only the mute settings and
        // swipe, while the owner of an unlocked group gets all three flags.
        if (group.getOwner().equals(currentUid) || ChatManager.isAdmin(group, currentUid)) {
            groupAuth.setShowSignbanSet(1);
            if (!isLockedGroup) {
                groupAuth.setDelMem(1);
            }
            if (group.getOwner().equals(currentUid) && !isLockedGroup) {
                groupAuth.setAddManager(1);
            }
            memberList.setSwipeMode(SwipeListView.SWIPE_MODE_ENABLED);
        }
        // The adapter is given visibleMembers and userFlowers by reference, so later in-place
        // changes to those lists reach it once notifyDataSetChanged is called.
        memberAdapter = new GroupMemberAdapter2(this, visibleMembers, groupAuth, userFlowers, classChat);
        memberAdapter.setFlowerListener(presenter);
        // Every row action that changes the group first closes any swiped-open row and ignores a
        // null person, so a stale swipe state never stays open over a changed list.
        memberAdapter.setListener(
                new GroupMemberAdapter2.MemberActionListener() {
                    @Override
                    public void removeMember(ContactPersonInfo person) {
                        memberList.closeOpenedItems();
                        if (person == null) {
                            return;
                        }
                        showDeleteDialog(person);
                    }

                    @Override
                    public void chatWithFriend(ContactPersonInfo person) {
                        // add=false here; validateFriend inverts it into the flag passed to
                        // ValidateFriendActivity.
                        validateFriend(person.getUid(), false);
                    }

                    @Override
                    public void muteMember(ContactPersonInfo person) {
                        memberList.closeOpenedItems();
                        if (person == null) {
                            return;
                        }
                        ConversationGroupDetailActivity.this.muteMember(person, true);
                    }

                    @Override
                    public void addFriend(ContactPersonInfo person) {
                        validateFriend(person.getUid(), true);
                    }

                    @Override
                    public void revokeManager(ContactPersonInfo person) {
                        memberList.closeOpenedItems();
                        if (person == null) {
                            return;
                        }
                        setAdmin(person, false);
                    }

                    @Override
                    public void unmuteMember(ContactPersonInfo person) {
                        memberList.closeOpenedItems();
                        if (person == null) {
                            return;
                        }
                        ConversationGroupDetailActivity.this.muteMember(person, false);
                    }

                    @Override
                    public void appointManager(ContactPersonInfo person) {
                        memberList.closeOpenedItems();
                        if (person == null) {
                            return;
                        }
                        showAdminDialog(person);
                    }
                }
        );

        // Attaches the header and footer to memberList and starts the first member load before the
        // adapter is set on the list.
        refreshGroupViews();

        // 班级群且不是群主
        if (classChat && !TextUtils.equals(group.getOwner(), currentUid)) {
            loadAssociationSwitch();
        }

        // Refreshes the group from the server in the background; when that finishes, loadMembers
        // runs again with the updated member and admin lists.
        syncGroupFromServer();
        memberList.setAdapter(memberAdapter);
        memberList.setRefreshEnabled(false);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
                if (person == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Only rows with memberType 0 open a profile; rows of other types ignore taps.
                if (person.getMemberType() != 0) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                openCourseChat(person.getUid());
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Makes the loading overlay transparent, so the content stays visible while it blocks
        // input.
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        // Tapping the title bar scrolls the member list back to its first row.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                memberList.smoothScrollToPosition(0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Paired with the unregister in onDestroy; delivers CourseListHolder events to
        // onCourseAssociate.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Joins the distinct puids of the given persons with commas, keeping first-seen order: persons
     * with puids a, b, a give "a,b". A null or empty list gives an empty result. The persons are
     * copied into a local list, and the whole pass runs while holding the lock on userFlowers.
     */
    private String buildPuidList(List<ContactPersonInfo> persons) {
        if (persons != null && !persons.isEmpty()) {
            List<String> puids = new ArrayList<>();
            synchronized (userFlowers) {
                ArrayList<ContactPersonInfo> visibles = new ArrayList<>();
                visibles.addAll(persons);
                for (ContactPersonInfo p : visibles) {
                    Iterator<UserFlower> iterator = userFlowers.iterator();
                    while (iterator.hasNext() && !TextUtils.equals(iterator.next().getPuid(), p.getPuid())) {
                    }
                    if (!puids.contains(p.getPuid())) {
                        puids.add(p.getPuid());
                    }
                }
                return TextUtils.join(",", puids);
            }
        }
        return "";
    }

    /**
     * Requests user info for the given uids and reloads members when it arrives. Observers of the
     * previous request are removed first, so an older, slower response cannot start a second
     * reload. A null or empty emission is ignored; otherwise loadMembers(false) runs again, so
     * members are resolved once more from contactCache.
     */
    private void loadUsersFromWeb(List<String> uids) {
        if (uids == null) {
            return;
        }

        Logger2.getLogger().getWriter().i(TAG, "loadUsersFromWeb = " + uids.size());

        if (memberLiveData != null) {
            memberLiveData.removeObservers(this);
        }
        memberLiveData = UserInfoLoadManager.getInstance(this).getGroupUsers(uids);
        memberLiveData.observe(this, new Observer<List<ContactPersonInfo>>() {
            @Override
            public void onChanged(@Nullable List<ContactPersonInfo> persons) {
                if (persons == null || persons.isEmpty()) {
                    return;
                }

                Logger2.getLogger().getWriter().i(TAG, "loadUsersFromWeb onChanged = " + persons.size());

                loadMembers(false);
            }
        });
    }

    /**
     * Builds a placeholder holding only the uid, for members not yet in contactCache; returns null
     * for an empty uid.
     */
    private ContactPersonInfo createPersonInfo(String uid) {
        if (TextUtils.isEmpty(uid))
            return null;
        ContactPersonInfo personInfo = new ContactPersonInfo();
        personInfo.setUid(uid);
        return personInfo;
    }

    /**
     * Builds the JSON that describes this group for the report screen and the profile screen.
     * chatName is left blank when the group still has its default name. The owner fields appear
     * only when contactCache knows the owner. Any exception leaves the object with whatever keys
     * were already added, so callers may get {"chatId": ...} alone.
     */
    private String buildGroupJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("chatId", group.getGroupId());
            object.put("chatName", ChatManager.isDefaultGroupName(group) ? "" : group.getGroupName());
            ContactPersonInfo leaderInfo = contactCache.findByUidOrCache(group.getOwner());
            if (leaderInfo != null) {
                object.put("groupOwner", leaderInfo.getShowName());
                object.put("groupOwnerPuid", leaderInfo.getPuid());
            }

        } catch (Exception e) {

        }
        return NBSJSONObjectInstrumentation.toString(object);
    }

    /**
     * Runs on every onResume, so the announcement is fetched again each time the screen returns to
     * the foreground.
     */
    private void loadGroupPublicInfo(String chatId) {
        LiveData<Resource2<TData<ChatGroupPublicBean>>> liveData =
                ApiClient.forUrl("https://im.service.example/")
                        .create(ChatApi.class)
                        .getNewLastAnnounce(chatId);
        liveData.observe(this, new Observer<Resource2<TData<ChatGroupPublicBean>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<ChatGroupPublicBean>> res) {
                // Skips the update once the activity is finishing, so a late response does not
                // touch views that are being torn down.
                if (isFinishing()) {
                    return;
                }
                if (res.isSuccess()) {
                    TData<ChatGroupPublicBean> data = res.data;
                    // Only a body whose result is 1 shows the announcement. Any other result, and
                    // any error, passes null, which clears what the header shows; loading
                    // emissions change nothing.
                    if (data != null && data.getResult() == 1) {
                        ChatGroupPublicBean publicBean = data.getData();
                        updatePublicContent(publicBean);
                    } else {
                        updatePublicContent(null);
                    }
                } else if (res.isError()) {
                    updatePublicContent(null);
                }
            }
        });
    }

    /**
     * The null check on the header covers a response that arrives before refreshGroupViews has
     * created it.
     */
    private void updatePublicContent(ChatGroupPublicBean publicBean) {
        if (groupHeader != null) {
            groupHeader.setTvGroupPublicContent(publicBean);
        }
    }

    /**
     * Leave or dismiss path for groups that are not class groups. A dismiss destroys the group
     * through EMClient. A leave sends the current user's puid to the server's batch-delete call.
     * Only a true result runs exitGroupLocal, which finishes the screen; false and errors hide the
     * overlay and show a toast, and the screen stays open.
     */
    private void exitOrDismissGroupLocal(final EMGroup group, final boolean dismiss) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        try {
                            if (dismiss) {
                                EMClient.getInstance().groupManager().destroyGroup(group.getGroupId());
                                return true;
                            }
                            // puids.toString() sends the list in bracketed form, for example
                            // "[p1]" for one puid.
                            List<String> puids = new ArrayList<>();
                            puids.add(AccountManager.getInstance().getAccount().getPuid());
                            Response<TData<String>> response = ApiClient.forUrl("https://learn.service.example/")
                                    .create(ChatApi.class)
                                    .delUsersToGroupBatch(groupId, puids.toString()).execute();
                            if (response != null && response.body() != null && response.body().getResult() == 1) {
                                return true;
                            }
                        } catch (HyphenateException | IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .withCallback(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean data) {
                        loadingView.setVisibility(View.GONE);
                        if (data) {
                            exitGroupLocal(group);
                        } else {
                            ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                    }
                });
    }

    /**
     * Class-group dismiss, run only after the server accepted disableClassSpace in
     * exitOrDismissGroup. It destroys the EMClient group and, on success, clears local state
     * through exitGroupLocal. It does not touch the loading overlay, because the caller hides it
     * before calling here.
     */
    private void dismissGroup(EMGroup group) {
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        try {
                            EMClient.getInstance().groupManager().destroyGroup(group.getGroupId());
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                })
                .withCallback(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean data) {

                        if (data) {
                            ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                            exitGroupLocal(group);
                        } else {
                            ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                    }
                });
    }

    /**
     * Removes every local trace of the group and closes the screen: the conversation, the folder
     * entry and the GroupMessageSender state. It also posts TypedLabel(1, id) so other EventBus
     * subscribers can react. setResult comes before finish so the caller receives
     * REQUEST_CLOSE_ACTIVITY.
     */
    private void exitGroupLocal(EMGroup group) {
        ChatManager.deleteConversation2(this, group.getGroupId());
        ConversationFolderManager.getInstance(this).removeGroup(group.getGroupId(), null);
        EventBus.getDefault().post(new TypedLabel(1, group.getGroupId()));
        setResult(REQUEST_CLOSE_ACTIVITY);
        GroupMessageSender.getInstance(this).clearGroup(group.getGroupId(), null);
        finish();
    }

    /**
     * Class-group leave, run after exitClassSpace returned result 1. It removes the current user's
     * puid from the group through the batch-delete call and clears local state when the body's
     * result is 1. Only IOException is caught here, because no EMClient call is made.
     */
    private void quitCourseGroup(EMGroup group) {
        TaskExecutor.getInstance()
                .submit(
                        new BackgroundTask<Boolean>() {
                            @Override
                            public Boolean doInBackground() {
                                try {
                                    List<String> puids = new ArrayList<>();
                                    puids.add(AccountManager.getInstance().getAccount().getPuid());
                                    Response<TData<String>> response = ApiClient.forUrl("https://learn.service.example/")
                                            .create(ChatApi.class)
                                            .delUsersToGroupBatch(group.getGroupId(), puids.toString()).execute();
                                    if (response != null) {
                                        TData<String> result = response.body();
                                        if (result != null && result.getResult() == 1) {
                                            return true;
                                        }
                                    }
                                    return false;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }
                        }
                )
                .withCallback(
                        new TaskCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean data) {
                                if (data) {
                                    ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                                    exitGroupLocal(group);
                                } else {
                                    ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                            }
                        }
                );
    }

    /**
     * Mutes or unmutes one member through EMClient, using a one-element list of that member's uid.
     * On success it reloads members, so the mute flag set in loadMembers is shown on the row. It
     * also sets result 1 with no data so the caller knows the group changed.
     */
    private void muteMember(final ContactPersonInfo person, final boolean mute) {
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        try {
                            ArrayList<String> names = new ArrayList<>();
                            names.add(person.getUid());
                            if (mute) {
                                // 禁言 360 天
                                EMClient.getInstance().groupManager().muteGroupMembers(groupId, names, 31104000000L);
                            } else {
                                EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, names);
                            }
                            return true;
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                })
                .withCallback(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean data) {
                        loadingView.setVisibility(View.GONE);
                        if (data) {
                            loadMembers(false);
                            setResult(1, null);
                        } else {
                            ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                    }
                });
    }

    /**
     * Removes a member. A muted member (mute 1, as set in loadMembers) is unmuted first. The
     * member's puid is looked up in contactCache, and no puid means false and a toast. Class
     * groups first remove the member from the class space with a signed request and continue only
     * on result 1; other groups go straight to the batch delete. After a successful delete the
     * group is fetched again and saved locally, so loadMembers sees the new member list.
     */
    private void removeMember(ContactPersonInfo member) {
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        try {
                            if (member.getMute() == 1) {
                                List<String> names = new ArrayList<String>();
                                names.add(member.getUid());
                                EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, names);
                            }
                            List<String> puids = new ArrayList<>();
                            ContactPersonInfo memberInfo = contactCache.findByUidOrCache(member.getUid());
                            if (memberInfo != null && !TextUtils.isEmpty(memberInfo.getPuid())) {
                                puids.add(memberInfo.getPuid());
                                Response<TData<String>> response;
                                if (classChat) { //班级群
                                    Map<String, String> paramsMap = new HashMap<>();
                                    paramsMap.put("chatId", "" + groupId);
                                    String puid = memberInfo.getPuid();
                                    paramsMap.put("userIds", puid);
                                    paramsMap.put("opUser", AccountManager.getInstance().getAccount().getPuid());
                                    // The signature is an MD5 digest built from the group id and
                                    // the member's puid, so it must be rebuilt if either parameter
                                    // changes.
                                    paramsMap.put("", Md5Util.md5(groupId + puid + ""));
                                    Response<String> response2 = ApiClient.forUrl("https://cv-p.service.example/")
                                            .create(ChatApi.class)
                                            .delSpaceUser(paramsMap).execute();
                                    // Any missing body, non-1 result or unparseable JSON from the
                                    // class-space call stops the task before the group-side
                                    // delete, so the two servers are changed in that order or not
                                    // at all.
                                    if (response2 == null || response2.body() == null) {
                                        return false;
                                    }
                                    try {
                                        JSONObject dataObj = new JSONObject(response2.body());
                                        int result = dataObj.optInt("result", 0);
                                        if (result != 1) {
                                            return false;
                                        }
                                        response = ApiClient.forUrl("https://learn.service.example/")
                                                .create(ChatApi.class)
                                                .delUsersToGroupBatchFor104(groupId, puids.toString()).execute();
                                    } catch (JSONException e) {
                                        return false;
                                    }
                                } else {
                                    response = ApiClient.forUrl("https://learn.service.example/")
                                            .create(ChatApi.class)
                                            .delUsersToGroupBatch(groupId, puids.toString()).execute();
                                }
                                if (response != null) {
                                    TData<String> result = response.body();
                                    if (result != null && result.getResult() == 1) {
                                        group = ChatManager.fetchGroup(groupId, true);
                                        ChatManager.saveGroup(group);
                                        return true;
                                    }
                                }
                            }
                        } catch (HyphenateException | IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .withCallback(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean data) {
                        loadingView.setVisibility(View.GONE);
                        if (data) {
                            // Removes only the first entry with the member's uid, and breaks right
                            // after remove so the loop never keeps iterating the list it just
                            // changed.
                            for (ContactPersonInfo p : allMembers) {
                                if (member.getUid().equals(p.getUid())) {
                                    allMembers.remove(p);
                                    break;
                                }
                            }
                            loadMembers(false);
                            setResult(1, null);
                        } else {
                            ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                    }
                });
    }

    /**
     * Appoints (add=true) or revokes (add=false) an admin. Class groups first send the role change
     * to the class space, with role "1" to appoint and "3" to revoke, signed over group id, puid
     * and role. The same change is applied in EMClient only when that call returns result 1. Other
     * groups change only EMClient. A muted member who becomes admin is also unmuted, and the group
     * is fetched again and saved before the member list reloads.
     */
    private void setAdmin(ContactPersonInfo p, boolean add) {
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        try {
                            if (classChat) { //班级群
                                Map<String, String> paramsMap = new HashMap<>();
                                paramsMap.put("chatId", "" + groupId);
                                String puid = p.getPuid();
                                paramsMap.put("userIds", puid);
                                paramsMap.put("opUser", AccountManager.getInstance().getAccount().getPuid());
                                String role = add ? "1" : "3";
                                paramsMap.put("role", role);
                                // The role is part of the signed value, so appointing and revoking
                                // the same person give different digests.
                                paramsMap.put("", Md5Util.md5(groupId + puid + role + ""));
                                Response<String> response2 = ApiClient.forUrl("https://cv-p.service.example/")
                                        .create(ChatApi.class)
                                        .addSpaceUser(paramsMap).execute();
                                if (response2 == null || response2.body() == null) {
                                    return false;
                                }
                                try {
                                    JSONObject dataObj = new JSONObject(response2.body());
                                    int result = dataObj.optInt("result", 0);
                                    if (result == 1) {
                                        if (add) {
                                            EMClient.getInstance().groupManager().addGroupAdmin(groupId, p.getUid());
                                            if (p.getMute() == 1) {
                                                List<String> names = new ArrayList<String>();
                                                names.add(p.getUid());
                                                EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, names);
                                            }
                                        } else
                                            EMClient.getInstance().groupManager().removeGroupAdmin(groupId, p.getUid());
                                        group = ChatManager.getGroupFromServer(groupId);
                                        ChatManager.saveGroup(group);
                                    } else {
                                        return false;
                                    }
                                } catch (JSONException e) {
                                    return false;
                                }
                            } else {
                                // Same EMClient steps as the class-group branch, without the
                                // server call before them.
                                if (add) {
                                    EMClient.getInstance().groupManager().addGroupAdmin(groupId, p.getUid());
                                    if (p.getMute() == 1) {
                                        List<String> names = new ArrayList<String>();
                                        names.add(p.getUid());
                                        EMClient.getInstance().groupManager().unMuteGroupMembers(groupId, names);
                                    }
                                } else
                                    EMClient.getInstance().groupManager().removeGroupAdmin(groupId, p.getUid());
                                group = ChatManager.getGroupFromServer(groupId);
                                ChatManager.saveGroup(group);
                            }
                            return true;
                        } catch (HyphenateException | IOException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .withCallback(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean data) {
                        loadingView.setVisibility(View.GONE);
                        if (data) {
                            loadMembers(false);
                            setResult(1, null);
                        } else {
                            ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                    }
                });
    }

    /**
     * Dismiss path started from showDismissDialog. The server dismiss is observed with
     * observeForever, so the response is handled even after the screen stops. On result 1 it
     * removes the folder entry, the conversation, posts TypedLabel(1, id) and clears
     * GroupMessageSender, using the application context. It finishes the screen only if the
     * activity is not yet destroyed. Other results show the server's error message.
     */
    private void deleteGroupConversation(EMGroup group) {
        final String groupId = group.getGroupId();
        ApiClient.forUrl("https://learn.service.example/", true).create(ChatApi.class)
                .dismissGroup(group.getGroupId())
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> res) {
                        if (isFinishing()) {
                            return;
                        }
                        if (res.isSuccess()) {
                            TData<String> data = res.data;
                            String errorMsg = "";
                            if (data != null) {
                                if (data.getResult() == 1) {
                                    ConversationFolderManager.getInstance(AppContext.get()).removeGroup(groupId, null);
                                    EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                                    EventBus.getDefault().post(new TypedLabel(1, groupId));
                                    GroupMessageSender.getInstance(AppContext.get()).clearGroup(groupId, null);
                                    if (!CommonUtils2.isActivityDestroyed(ConversationGroupDetailActivity.this)) {
                                        setResult(REQUEST_CLOSE_ACTIVITY);
                                        finish();
                                    }
                                    return;
                                }
                                errorMsg = TextUtils.isEmpty(data.getErrorMsg()) ? "" : data.getErrorMsg();
                            }
                            ToastUtils2.showToast(AppContext.get(), errorMsg);
                        }
                    }
                });
    }

    /**
     * Rebuilds allMembers from the current group. The uid order is admins, then members, with the
     * owner moved to the front. For example, owner O, admins [A], members [M1, M2] give [O, A, M1,
     * M2], and the label shows 4. Each uid is resolved on the executor: known contacts get the
     * mute flag and a manager level of 5 for the owner, 1 for an admin or 0 otherwise, and unknown
     * uids get a placeholder. Placeholder uids, or every uid when loadUserInfo is true, are
     * fetched from the web afterwards.
     */
    public void loadMembers(final boolean loadUserInfo) {

        if (group == null) {
            return;
        }

        Logger2.getLogger().getWriter().i(TAG, "updateMembers");
        final List<String> members = new ArrayList<>(group.getAdminList());
        members.addAll(group.getMembers());
        if (group != null) {
            final String owner = group.getOwner();
            // remove drops only the first occurrence of the owner, so the owner appears once at
            // the front even if the owner was also in the admin list.
            members.remove(owner);
            members.add(0, owner);
        }
        groupHeader.memberLayout.setVisibility(View.VISIBLE);
        groupHeader.memberLabel.setText(getString(R.string.pcenter_contents_member) + "(" + members.size() + "");
        // Filled on the executor thread and read in onComplete; the callback runs after the
        // background step has finished, so it sees the complete list.
        final List<String> uids = new ArrayList<>();
        TaskExecutor.getInstance()
                .submit(
                        new BackgroundTask<ArrayList<ContactPersonInfo>>() {
                            @Override
                            public ArrayList<ContactPersonInfo> doInBackground() {
                                ArrayList<ContactPersonInfo> membersT = new ArrayList<>();
                                if (group != null) {
                                    if (members == null) {
                                        return null;
                                    }
                                    // With one member or fewer there is no one to edit, so edit
                                    // mode is turned off.
                                    if (members.size() <= 1) {
                                        editMode = false;
                                    }
                                    String owner = group.getOwner();
                                    int count = 0;
                                    for (String uid : members) {
                                        ContactPersonInfo contactPersonInfo = null;
                                        try {
                                            // A lookup failure is logged and treated like an
                                            // unknown uid, so one bad entry does not stop the
                                            // load.
                                            contactPersonInfo = contactCache.findByUidOrCache(uid);
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }

                                        if (contactPersonInfo != null) {
                                            if (ChatManager.isMuted(group, uid)) {
                                                contactPersonInfo.setMute(1);
                                            } else {
                                                contactPersonInfo.setMute(0);
                                            }
                                            if (uid.equals(owner)) {
                                                // 群主
                                                contactPersonInfo.setManager(5);
                                            } else if (ChatManager.isAdmin(group, uid)) {
                                                contactPersonInfo.setManager(1);
                                            } else {
                                                contactPersonInfo.setManager(0);
                                            }
                                            membersT.add(contactPersonInfo);
                                            if (loadUserInfo) {
                                                uids.add(uid);
                                            }
                                        } else {
                                            membersT.add(createPersonInfo(uid));
                                            uids.add(uid);
                                        }
                                        count ++;
                                        // 每处理 5 人先刷新一次界面
                                        if(count % 5 == 0){
                                            final ArrayList<ContactPersonInfo> finalMembersT = new ArrayList<>(membersT);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(CommonUtils2.isActivityDestroyed(ConversationGroupDetailActivity.this)){
                                                        return;
                                                    }
                                                    // A copy is applied only if it is larger than the
                                                    // current list, so a snapshot from a slower pass
                                                    // never shrinks a list that is already fuller.
                                                    if (!finalMembersT.isEmpty() && allMembers.size() < finalMembersT.size()) {
                                                        allMembers.clear();
                                                        allMembers.addAll(finalMembersT);
                                                        //首屏加载
                                                        if (allMembers.size() <= visibleLimit) {
                                                            refreshMemberList();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }

                                }
                                return membersT;
                            }
                        }, executor)
                .withCallback(
                        new TaskCallback<ArrayList<ContactPersonInfo>>() {
                            @Override
                            public void onComplete(ArrayList<ContactPersonInfo> result) {
                                // Results that arrive after the activity was destroyed are
                                // dropped, so no view is touched after teardown.
                                if(CommonUtils2.isActivityDestroyed(ConversationGroupDetailActivity.this)){
                                    return;
                                }
                                allMembers.clear();
                                if (result != null)
                                    allMembers.addAll(result);
                                // Only uids that were not resolved (or all of them, when asked) go
                                // to loadUsersFromWeb, whose result calls this method again.
                                if (!uids.isEmpty()) {
                                    loadUsersFromWeb(uids);
                                }
                                refreshMemberList();
                            }

                            // Failures are ignored, leaving allMembers and the page as they were.
                            @Override
                            public void onError(Throwable error) {

                            }
                        });
    }

    /**
     * Releases the presenter and stops EventBus delivery before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        presenter.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Redraws member rows with any data changed while the screen was away and reloads the
     * announcement.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ConversationGroupDetailActivity.class.getName());
        super.onResume();
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }

        loadGroupPublicInfo(groupId);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A name change is applied only when data came back and the header exists: the group is
        // read again from the local store and the returned data is forwarded to the caller with
        // result 1.
        if (requestCode == REQUEST_CODE_MODIFY_GROUP_NAME) {
            if (data != null) {
                if (groupHeader != null) {
                    group = ChatManager.getLocalGroup(groupId);
                    groupHeader.setGroupData(group);
                    setResult(1, data);
                }
            }
        } else if (requestCode == REQUEST_CODE_ADD_MEMBERS) {
            // After members are added, or after a return from member search, the whole header,
            // footer and member list are rebuilt from the local group.
            if (resultCode == RESULT_OK) {
                group = ChatManager.getLocalGroup(groupId);
                refreshGroupViews();
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_CODE_COURSE_ASSOCIATE) {
            if (resultCode == RESULT_OK) {
                setResult(1, null);
            }
        } else if (requestCode == REQUEST_CODE_RELIEVE) {
            if (resultCode == RESULT_OK) {
                memberAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_ADD_ADMIN) {
            memberAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CODE_CLASS_TASK) {
            // On return from a member profile, members are reloaded whatever the result code is.
            loadMembers(false);
        } else if (requestCode == REQUEST_CODE_GROUP_MANAGE) {
            // Group management may have changed the owner or admins, so isOwner is recomputed from
            // the reloaded group before the views refresh.
            if (resultCode == RESULT_OK) {
                group = ChatManager.getLocalGroup(groupId);
                isOwner = group.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
                groupHeader.setGroupData(group);
                groupFooter.setGroupData(group);
                loadMembers(false);
                setResult(1);
            }

        } else if (requestCode == REQUEST_CODE_ONE_KEY_GROUP) {//一键建群
            if (resultCode == RESULT_OK) {
                if (groupHeader != null) {
                    groupHeader.hideOneKeyGroup();
                }
                TaskExecutor.getInstance()
                        .submit(
                                new BackgroundTask<Void>() {
                                    @Override
                                    public Void doInBackground() {
                                        try {
                                            EMGroup group1 = ChatManager.getGroupFromServer(groupId);
                                            ChatManager.saveGroup(group1);
                                        } catch (HyphenateException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }
                                }
                        )
                        .execute();
            }
        } else if (requestCode == REQUEST_CODE_SELECT_DISMISS_TEACHER_PERSON) {
            // After a new owner is chosen, the group is fetched from the server first, and only
            // then are isOwner and the views refreshed, so they read the new owner.
            if (resultCode == RESULT_OK) {
                TaskExecutor.getInstance()
                        .submit(
                                new BackgroundTask<Void>() {
                                    @Override
                                    public Void doInBackground() {
                                        try {
                                            group = ChatManager.getGroupFromServer(groupId);
                                            ChatManager.saveGroup(group);
                                        } catch (HyphenateException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }
                                }
                        )
                        .withCallback(new TaskCallback<Void>() {
                            @Override
                            public void onComplete(Void data) {
                                isOwner = TextUtils.equals(group.getOwner(), AccountManager.getInstance().getAccount().getUid());
                                groupHeader.setGroupData(group);
                                groupFooter.setGroupData(group);
                                loadMembers(false);
                                setResult(1);
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }
                        });
            }
        }

    }

    /**
     * Binds the current group to the header and footer and reloads members. The header and footer
     * are created and added to the list only on the first call, so later calls rebind data without
     * adding duplicates. Nothing happens while group is null.
     */
    public void refreshGroupViews() {
        if (group != null) {
            isOwner = group.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
            if (groupHeader == null) {
                groupHeader = new ConversationGroupHeader(this);
                memberList.addHeaderView(groupHeader);
            }
            if (groupFooter == null) {
                groupFooter = new ConversationInfoFooter(this);
                memberList.addFooterView(groupFooter);
                // The footer's "load more" view pages the list through loadMoreMembers.
                groupFooter.loadMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        loadMoreMembers();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            groupHeader.setGroupInfoHeaderListener(this);
            if (classChat && chatCourseInfo != null) {
                groupHeader.setChatCourseInfo(chatCourseInfo);
            }
            groupHeader.setGroupData(group);
            groupFooter.setGroupInfoFooterListener(this);
            groupFooter.setGroupData(group);
            loadMembers(false);
            rightButton.setOnClickListener(this);
        }
    }

    /**
     * Fetches the group and its info from the server on the same executor as loadMembers, so it
     * waits behind any member load already queued. An EMClient failure is only logged and the task
     * still completes, so the callback always reloads members, from the stored group if the fetch
     * failed.
     */
    public void syncGroupFromServer() {
        TaskExecutor.getInstance()
                .submit(
                        new BackgroundTask<Void>() {
                            @Override
                            public Void doInBackground() {
                                try {
                                    ChatManager.fetchGroup(groupId, true);
                                    ChatManager.syncGroupInfo(groupId);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }, executor
                )
                .withCallback(
                        new TaskCallback<Void>() {
                            @Override
                            public void onComplete(Void data) {
                                loadMembers(false);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        }
                );
    }

    /**
     * Grows the page by limitPerPage and redraws; it never shrinks.
     */
    public void loadMoreMembers() {
        visibleLimit += limitPerPage;
        refreshMemberList();
    }

    /**
     * Fills visibleMembers from allMembers and switches the footer between "load more" and "end".
     * The total is admins + members + 1 for the owner. With 3 admins and 30 members the total is
     * 34: a limit of 5 shows 5 rows with "load more", a limit of 25 shows 25, and a limit of 45
     * shows all and shows "end".
     */
    private void refreshMemberList() {
        visibleMembers.clear();
        if (visibleLimit >= group.getAdminList().size() + group.getMembers().size() + 1) {
            visibleMembers.addAll(allMembers);
            groupFooter.loadMoreView.setVisibility(View.GONE);
            groupFooter.loadEndView.setVisibility(View.VISIBLE);
        } else {
            groupFooter.loadMoreView.setVisibility(View.VISIBLE);
            groupFooter.loadEndView.setVisibility(View.GONE);
            // allMembers can be shorter than the limit while loadMembers is still posting partial
            // copies, so the prefix is capped at the list's actual size.
            if (visibleLimit < allMembers.size()) {
                visibleMembers.addAll(allMembers.subList(0, visibleLimit));
            } else {
                visibleMembers.addAll(allMembers);
            }
        }
        this.onMembersChanged(visibleMembers);

        // 当小于五人时自动展开列表
        if (group.getAdminList().size() + group.getMembers().size() < 5) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (memberList.getFirstVisiblePosition() > 0) {
                        return;
                    }
                    if (memberList.getChildAt(0).getTop() > 0) {
                        return;
                    }
                    memberList.resetScrollState();
                    groupFooter.loadEndView.setVisibility(View.VISIBLE);
                }
            }, 50);
        }

        // The adapter holds visibleMembers by reference, so this notification is what makes the
        // refilled list appear.
        if(memberAdapter != null){
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * In edit mode the first back press only leaves edit mode and reloads members; the next one
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            editMode = false;
            loadMembers(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the title bar's right button is handled; it opens the contact picker to add members.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == rightButton) {
            addMembers();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onMembersChanged(ArrayList<ContactPersonInfo> members) {

    }

    /**
     * Inverts add before passing it on, so addFriend passes false and chatWithFriend passes true.
     */
    private void validateFriend(String uid, boolean add) {
        ValidateFriendActivity.startForResult(this, REQUEST_CODE_RELIEVE, uid, !add);
    }

    /**
     * Asks for confirmation before removeMember; cancel just closes the dialog.
     */
    private void showDeleteDialog(final ContactPersonInfo cp) {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.something_delete_resource);
        dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(getString(R.string.comment_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                removeMember(cp);
            }
        });
        dialog.show();
    }

    /**
     * Confirms appointing cp as admin; class groups and other groups get different messages, and
     * OK calls setAdmin(cp, true).
     */
    private void showAdminDialog(final ContactPersonInfo cp) {
        final CustomerDialog dialog = new CustomerDialog(this);
        if (classChat) {
            dialog.setMessage("" + cp.getShowName() + "");
        } else {
            dialog.setMessage(getString(R.string.message_chat_group_add_admin, cp.getShowName()));
        }
        dialog.setCancelButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setAdmin(cp, true);
            }
        });
        dialog.show();
    }

    /**
     * Only the owner or an admin can open the name editor; the result comes back under
     * REQUEST_CODE_MODIFY_GROUP_NAME.
     */
    @Override
    public void onGroupNameClick(EMGroup group) {
        if (isOwner || ChatManager.isAdmin(group, AccountManager.getInstance().getAccount().getUid())) {
            Intent intent = new Intent(this, GroupNameEditActivity.class);
            intent.putExtra("", group.getGroupId());
            intent.putExtra("imGroupName", group.getGroupName());
            intent.putExtra("classChat", classChat);
            startActivityForResult(intent, REQUEST_CODE_MODIFY_GROUP_NAME);
        }
    }

    /**
     * Opens course association with fromType 1 and the intent's course info; it is not started for
     * a result.
     */
    @Override
    public void onAssociateCourseClick() {
        Logger2.getLogger().log("onAssociateCourse...");
        Intent intent = new Intent(this, CourseAssociateActivity.class);
        intent.putExtra("fromType", 1);
        intent.putExtra("courseInfo", chatCourseInfo);
        startActivity(intent);
    }

    /**
     * An announcement without a URL shows a toast instead of opening a page.
     */
    @Override
    public void onPublicContentClick(ChatGroupPublicBean publicBean) {
        Logger2.getLogger().log("onGroupPublic.." + publicBean);
        if (publicBean == null || TextUtils.isEmpty(publicBean.getUrl())) {
            ToastUtils2.showToast(this, "");
            return;
        }
        WebViewLauncher.openUrlWithCloseMode(this, getString(R.string.pcenter_wechat_group_public), publicBean.getUrl(), 0);
    }

    /**
     * Starts group creation flagged as one-key, for this group's chat id; the result hides the
     * entry and refreshes the group.
     */
    @Override
    public void onOneKeyGroupClick() {
        Intent intent = new Intent(this, CreateNewGroupActivity.class);
        intent.putExtra("folderid", "0");
        intent.putExtra("oneKeyCircle", true);
        intent.putExtra("groupChatId", group.getGroupId());
        startActivityForResult(intent, REQUEST_CODE_ONE_KEY_GROUP);
    }

    /**
     * Same screen as validateFriend, but its result is handled under REQUEST_CODE_ADD_ADMIN.
     */
    @Override
    public void onValidateFriend(String uid) {
        ValidateFriendActivity.startForResult(this, REQUEST_CODE_ADD_ADMIN, uid, false);
    }

    /**
     * Non-class groups open the group settings screen with owner and admin flags; isAdmin is left
     * out when the admin list is null. Class groups branch on role and on the number of linked
     * courses. One course opens it directly, through a class-task screen for teachers or the
     * course screen for students. Several courses open the course chooser with selectType 3. No
     * linked courses fall back to the ids in chatCourseInfo.
     */
    @Override
    public void onHistoryFileClick() {
        if (classChat) {
            if (chatCourseInfo != null && chatCourseInfo.isTeacher()) {
                if (courseList != null && courseList.size() > 0) {
                    if (courseList.size() == 1) {
                        // The class id comes from CourseChatActivity.courseClazzMap, keyed by the
                        // course id.
                        openClassTask(CourseChatActivity.courseClazzMap.get(courseList.get(0).id), courseList.get(0).id);
                    } else {
                        Intent intent = new Intent(this, CourseAssociateActivity.class);
                        intent.putExtra("fromType", 1);
                        intent.putExtra("selectType", 3);
                        intent.putExtra("courseInfo", chatCourseInfo);
                        startActivity(intent);
                    }
                } else { // 未返回关联课程
                    openClassTask(chatCourseInfo.classid, chatCourseInfo.courseid);
                }

            } else { //学生
                if (courseList != null && courseList.size() > 0) {
                    if (courseList.size() == 1) {
                        openCourseClazz(courseList.get(0));
                    } else {
                        Intent intent = new Intent(this, CourseAssociateActivity.class);
                        intent.putExtra("fromType", 1);
                        intent.putExtra("selectType", 3);
                        intent.putExtra("courseInfo", chatCourseInfo);
                        startActivity(intent);
                    }
                } else { // 未返回关联课程
                    // With no course list, a Clazz and Course are built from chatCourseInfo fields
                    // so the student course screen can open without a server lookup.
                    Intent intent = new Intent(this, StudentCourseActivity.class);
                    Clazz c = new Clazz();
                    c.id = chatCourseInfo.getClassid();
                    c.chatid = chatCourseInfo.getChatid();
                    Course cs = new Course();
                    cs.id = chatCourseInfo.courseid;
                    cs.name = chatCourseInfo.getCoursename();
                    cs.imageurl = chatCourseInfo.getImageUrl();
                    cs.isMirror = chatCourseInfo.getIsMirror();
                    cs.bbsid = chatCourseInfo.getBbsid();
                    cs.teacherfactor = chatCourseInfo.getTeacherfactor();
                    cs.role = chatCourseInfo.getRole();
                    c.course = cs;
                    intent.putExtra("clazz", (Parcelable) c);
                    startActivity(intent);
                }
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("chatId", groupId);
            bundle.putBoolean("isOwner", group.getOwner().equals(currentUid));
            if (group.getAdminList() != null) {
                bundle.putBoolean("isAdmin", group.getAdminList().contains(currentUid));
            }
            ActivityLauncher.launch(this, ChatGroupSettingActivity.class, bundle);
        }
    }

    /**
     * Opens the class task screen with from=3 and minimal Clazz and Course objects carrying only
     * their ids. hasAssociate is true when at least one linked course is known.
     */
    private void openClassTask(String classId, String courseId) {
        Intent intent1 = new Intent(this, ClassTaskActivity.class);
        Clazz clazz = new Clazz();
        clazz.id = classId;
        intent1.putExtra("clazz", (Parcelable) clazz);
        intent1.putExtra("from", 3);
        Course course = new Course();
        course.id = courseId;
        intent1.putExtra("course", (Parcelable) course);
        intent1.putExtra("hasAssociate",
                (courseList != null && courseList.size() > 0));
        startActivity(intent1);
    }

    /**
     * Opens the report screen with the current user's ids, the type "groupChat", the group id and
     * the JSON built by buildGroupJson.
     */
    @Override
    public void onReportClick() {
        Intent tipOffIntent = new Intent(this, GroupReportActivity.class);
        String uid = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("puid", puid);
        args.putString("type", "groupChat");
        args.putString("sourceIdstr", group.getGroupId());
        String info = buildGroupJson();
        args.putString("sourceContent", info);
        tipOffIntent.putExtra("args", args);
        startActivity(tipOffIntent);
    }

    /**
     * Only the owner can switch edit mode; each switch reloads members so rows redraw in the new
     * mode.
     */
    @Override
    public void toggleEditMode() {
        if (!isOwner)
            return;
        editMode = !editMode;
        loadMembers(false);
    }

    /**
     * Class groups go through showExitDialog and the class-space endpoints. Other groups confirm
     * here and then call exitOrDismissGroupLocal. The dialog is registered with PopupManager after
     * it is shown.
     */
    @Override
    public void exitGroupDialog(final EMGroup group, final boolean dismiss) {
        if (classChat) {
            showExitDialog(group, dismiss);
        } else {
            String notice = getString(R.string.exit_chat_message);
            final CustomerDialog dialog = new CustomerDialog(this);
            dialog.setMessage(dismiss ? getString(R.string.dismiss_chat_message) : notice)
                    .setCancelButton(getString(R.string.comment_cancle), null);
            dialog.setOkButton(getString(dismiss ? R.string.grouplist_Dismiss : R.string.grouplist_Quit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitOrDismissGroupLocal(group, dismiss);
                }
            });
            dialog.show();
            PopupManager.getInstance().register(dialog);
        }
    }

    /**
     * Confirmation for class groups: a dismiss gets one message, and a leave gets a different
     * message for teachers and for everyone else. OK hands off to exitOrDismissGroup.
     */
    private void showExitDialog(final EMGroup group, final boolean dismiss) {
        final CustomerDialog customerDialog = new CustomerDialog(this);
        String message = "";
        if (dismiss) {
            message = "解散后，班级群聊将不存在";
        } else {
            message = chatCourseInfo != null && (chatCourseInfo.isTeacher()) ?
                    "" : "退出后，将删除你所有的学习记录和成绩。确认退出？";
        }
        customerDialog.setMessage(message).setCancelButton(getString(R.string.comment_cancle), null);
        customerDialog.setOkButton(getString(dismiss ? R.string.grouplist_Dismiss : R.string.grouplist_Quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitOrDismissGroup(group, dismiss);
            }
        });
        customerDialog.show();
    }

    /**
     * Confirms a dismiss and hands it to deleteGroupConversation, which closes the screen on
     * success.
     */
    @Override
    public void showDismissDialog(EMGroup group) {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.dismiss_chat_message)
                .setCancelButton(getString(R.string.comment_cancle), null)
                .setOkButton(R.string.grouplist_Dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGroupConversation(group);
                    }
                });
        dialog.show();
    }

    /**
     * The management screen returns under REQUEST_CODE_GROUP_MANAGE, and a RESULT_OK reloads the
     * group, ownership and members.
     */
    @Override
    public void onGroupManageClick() {
        // 跳转群管理
        Intent intent = new Intent(this, ConversationGroupManageFragment.class);
        intent.putExtra("", groupId);
        startFragmentForResult(intent, REQUEST_CODE_GROUP_MANAGE);
    }

    /**
     * Passes the group id under the same "imGroupName" key onCreate reads; the result reloads the
     * group from the server.
     */
    @Override
    public void onMemberCountClick() {
        // 跳转更换负责人
        Intent intent = new Intent(this, SelectNewOwnerActivity.class);
        intent.putExtra("imGroupName", groupId);
        startActivityForResult(intent, REQUEST_CODE_SELECT_DISMISS_TEACHER_PERSON);
    }

    /**
     * Search results come back under REQUEST_CODE_ADD_MEMBERS, so they trigger the same rebuild as
     * adding members.
     */
    @Override
    public void onSearchBarClick() {
        Intent intent = new Intent(this, SearchImGroupMemberActivity.class);
        intent.putExtra("", groupId);
        startActivityForResult(intent, REQUEST_CODE_ADD_MEMBERS);
    }

    @Override
    public void onAddMemberClick() {
        addMembers();
    }

    /**
     * Opens the contact picker set up for adding group members. The current allMembers list goes
     * to ContactSelectionHolder before launch, and the result comes back under
     * REQUEST_CODE_ADD_MEMBERS. Does nothing while group is null.
     */
    @Override
    public void addMembers() {
        if (group == null) {
            return;
        }
        Intent intent = new Intent(this, AllContactNewFragment2.class);
        Bundle extras = new Bundle();
        extras.putBoolean("classChat", classChat);
        extras.putBoolean("showDeptList", true);
        extras.putBoolean("showSearchHeader", true);
        extras.putInt(ListRequestCodes.REQUEST_SOURCE, ListRequestCodes.REQUEST_SOURCE5);
        extras.putInt("newTeamDept", 2);
        extras.putString("from", "addGroupMember");
        extras.putBoolean("onlyChoicePerson", true);
        extras.putInt("chatSign", 2);
        extras.putString("", group.getGroupId());
        ContactSelectionHolder.setSelectedPersons(allMembers);
        intent.putExtras(extras);
        startFragmentForResult(intent, REQUEST_CODE_ADD_MEMBERS);
    }

    /**
     * Removes a user through EMClient alone, then fetches and saves the group again so the reload
     * shows the new member list. Unlike removeMember, it makes no server call and sets no result.
     */
    @Override
    public void removeUser(final String uid, int mode, int type) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        try {
                            EMClient.getInstance().groupManager().removeUserFromGroup(groupId, uid);
                            group = ChatManager.getGroupFromServer(groupId);
                            ChatManager.saveGroup(group);
                            return true;
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .withCallback(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean data) {
                        loadingView.setVisibility(View.GONE);
                        if (data) {
                            loadMembers(false);
                        } else {
                            ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                    }
                });
    }

    /**
     * Opens a member's profile with the group JSON and course data attached; its return triggers a
     * member reload through REQUEST_CODE_CLASS_TASK.
     */
    public void openCourseChat(String uid) {
        Intent intent = ProfileIntents.createProfileIntentForIds(this, null,
                uid);
        intent.putExtra("extroInfo", buildGroupJson());
        intent.putExtra(ListRequestCodes.REQ_FROM, ListRequestCodes.requestCode54);
        intent.putExtra("clazzData", chatCourseInfo);
        startActivityForResult(intent, REQUEST_CODE_CLASS_TASK);
    }

    /**
     * The class id comes from CourseChatActivity.courseClazzMap for this course, and the chat id
     * from chatCourseInfo.
     */
    private void openCourseClazz(Course course) {
        Intent intent2 = new Intent(this,
                StudentCourseActivity.class);
        Clazz clazz = new Clazz();
        clazz.id = CourseChatActivity.courseClazzMap.get(course.id);
        clazz.chatid = chatCourseInfo.getChatid();
        clazz.course = course;
        intent2.putExtra("clazz", (Parcelable) clazz);
        startActivity(intent2);
    }

    /**
     * Class-group leave or dismiss. The server is asked first, and the IM group changes only after
     * its body reports result 1: disableClassSpace leads to dismissGroup, and exitClassSpace leads
     * to quitCourseGroup. Success and error responses hide the overlay, while loading emissions
     * leave it shown. A body that is not valid JSON is only logged, with no toast.
     */
    private void exitOrDismissGroup(final EMGroup group, final boolean dismiss) {
        loadingView.setVisibility(View.VISIBLE);
        if (dismiss) {
            ApiClient.forUrl("https://cv-p.service.example/").create(ChatApi.class)
                    .disableClassSpace(groupId)
                    .observe(this, new Observer<Resource2<String>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<String> res) {
                            if (res.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                String dataStr = res.data;
                                if (TextUtils.isEmpty(dataStr)) {
                                    ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                                    return;
                                }
                                try {
                                    JSONObject dataObj = new JSONObject(dataStr);
                                    int result = dataObj.optInt("result");
                                    if (result == 1) {
                                        dismissGroup(group);
                                    } else {
                                        // The server's errorMsg is shown when present.
                                        String errorMsg = dataObj.optString("errorMsg");
                                        if (TextUtils.isEmpty(errorMsg)) {
                                            errorMsg = "";
                                        }
                                        ToastUtils2.showToast(ConversationGroupDetailActivity.this, errorMsg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (res.isError()) {
                                loadingView.setVisibility(View.GONE);
                                ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                            }
                        }
                    });
        } else {
            ApiClient.forUrl("https://cv-p.service.example/").create(ChatApi.class)
                    .exitClassSpace(groupId)
                    .observe(this, new Observer<Resource2<String>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<String> res) {
                            if (res.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                String dataStr = res.data;
                                if (TextUtils.isEmpty(dataStr)) {
                                    ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                                    return;
                                }
                                try {
                                    JSONObject dataObj = new JSONObject(dataStr);
                                    int result = dataObj.optInt("result");
                                    if (result == 1) {
                                        quitCourseGroup(group);
                                    } else {
                                        String notice = "";
                                        //不能退出该群
                                        String courseINfos = dataObj.optString("canNotExitCourses");
                                        if (!TextUtils.isEmpty(courseINfos)) {
                                            List<Course> cList = GsonFactory.fromJson(courseINfos, new TypeToken<List<Course>>() {
                                            }.getType());
                                            notice = buildCourseNotice(cList);
                                        } else {
                                            String msg = dataObj.optString("msg");
                                            notice = !TextUtils.isEmpty(msg) ?
                                                    msg : "";
                                        }
                                        if (!TextUtils.isEmpty(notice)) {
                                            ToastUtils2.showToast(ConversationGroupDetailActivity.this, notice);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (res.isError()) {
                                loadingView.setVisibility(View.GONE);
                                ToastUtils2.showToast(ConversationGroupDetailActivity.this, "");
                            }
                        }
                    });
        }
    }

    /**
     * Builds the message shown when leaving is refused. With no listed courses it names the group,
     * or the linked course when the group has its default name. With one to three courses it lists
     * all their names. With more than three it lists the first three and then the total count, so
     * five courses give three names followed by 5. A fixed closing sentence is always appended.
     */
    private String buildCourseNotice(List<Course> cList) {
        StringBuilder result = new StringBuilder();
        result.append("");
        if (cList == null || cList.size() == 0) {
            result.append(ChatManager.isDefaultGroupName(group) ?
                    chatCourseInfo.getCoursename() : group.getGroupName());
        } else {
            if (cList.size() > 3) {
                for (int i = 0; i < 3; i++) {
                    Course c = cList.get(i);
                    result.append(c.name);
                    if (i < 2) {
                        result.append("");
                    }
                }
                result.append("");
                result.append(cList.size());
                result.append("");
            } else {
                for (int i = 0; i < cList.size(); i++) {
                    Course c = cList.get(i);
                    result.append(c.name);
                    if (i < cList.size() - 1) {
                        result.append("");
                    }
                }
            }

        }
        result.append("课程的教师不允许退课。");
        return result.toString();
    }

    /**
     * EventBus subscriber that replaces the course list in place for class groups. It does nothing
     * when the holder, its courses or courseList is null.
     */
    @Subscribe
    public void onCourseAssociate(CourseListHolder holder) {
        if (classChat) {
            if (holder != null) {
                ArrayList<Course> courses = holder.getCourses();
                if (courseList != null && courses != null) {
                    courseList.clear();
                    courseList.addAll(courses);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides below only wrap the superclass calls in performance-instrumentation
     * begin and end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ConversationGroupDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ConversationGroupDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ConversationGroupDetailActivity.class.getName());
        super.onStop();
    }
}
