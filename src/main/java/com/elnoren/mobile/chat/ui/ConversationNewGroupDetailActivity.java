/*
 * Shows and manages the details page of an existing chat group: it resolves the group from the
 * "imGroupName" extra, fills a list header with group data, and lists members in a swipeable list
 * whose row actions depend on whether the current user is owner or admin. loadMembers builds an
 * owner-first uid list, resolves each uid from the local contact dao on the single-thread
 * executor, and pushes snapshots into allPersons. refreshMemberList then copies at most
 * memberLimit of them into displayedPersons, the list the adapter renders. Uids missing locally
 * are fetched through a LiveData whose updates call loadMembers again. Remove, mute and admin
 * changes run as background tasks that reload members and set result 1 on success. Leaving or
 * dismissing the group finishes with RESULT_GROUP_EXITED.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.widget.ConversationInfoFooter;
import com.elnoren.mobile.chat.widget.ConversationNewGroupChatHeader;
import com.elnoren.mobile.group.GroupAuth;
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
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.AppContext;
import app.swipeback.PopupManager;
import app.contacts.person.AllContactNewFragment2;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.load.ChatCallback;
import app.contacts.load.UserInfoLoadManager;
import app.contacts.selection.ContactSelectionHolder;
import app.event.report.EventReporter;
import app.mine.info.ProfileIntents;
import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.net.ApiClient;
import app.net.Resource2;
import app.util.Md5Util;
import chat.api.ChatApi;
import chat.model.TypedLabel;
import chat.conversation.ui.GroupMemberAdapter2;
import app.attachment.videoupload.ConversationManager;
import app.attachment.videoupload.GroupMessageSender;
import app.attachment.videoupload.ChatManager;
import app.datalist.ListRequestCodes;
import app.list.KeyboardAwareActivity;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the header and footer listener interfaces, so the header's add-member tap and the
 * footer's exit and dismiss requests are handled here.
 */
@NBSInstrumented
public class ConversationNewGroupDetailActivity extends KeyboardAwareActivity
        implements ConversationNewGroupChatHeader.GroupInfoHeaderListener, ConversationInfoFooter.GroupInfoFooterListener {
    /**
     * A RESULT_OK return with this code creates the footer on first use, reloads members from the
     * cached group, then refetches the group and reloads again.
     */
    public static final int REQUEST_ADD_MEMBER = 22; //修改群成员请求码。
    public static final int REQUEST_VALIDATE_FRIEND = 0x0000ff07; //请求添加好友的请求码。
    public static final int REQUEST_MEMBER_PROFILE = 23; //查看用户资料的请求码。
    /**
     * Used only after leaving or dismissing the group; member edits return result code 1 instead.
     */
    public static final int RESULT_GROUP_EXITED = 2; //删除或者解散群，返回会话页面之后执行对应的事项。
    /**
     * Added to memberLimit on each footer "load more" tap, so the visible page grows 5, 25, 45 and
     * so on.
     */
    public static final int PAGE_INCREMENT = 20; //每次加载更多时增加的成员数量
    public SwipeListView listView;
    public TextView titleView;
    public Button rightButton; //右侧按钮，点击关闭页面。
    public View loadingView; //加载状态的视图
    public boolean isOwner = false;
    public ConversationNewGroupChatHeader headerView; //群聊详情头部视图
    public ConversationInfoFooter footerView;//群聊详情尾部视图
    public Button leftButton;
    public View titleBar;
    public ChatCourseInfo courseInfo; //班级群信息
    public boolean isClassChat;
    /**
     * While true, back press leaves the mode and reloads members instead of closing the page;
     * loadMembers also clears it when the group has at most one uid.
     */
    public boolean isSelectingMode = false; //群成员是否处于编辑模式。
    public EMGroup emGroup; //环信群组
    /**
     * Read from the "imGroupName" extra and used as the group key in every EMClient call and
     * server request below.
     */
    public String groupName; //环信群组id
    /**
     * Starts empty in onCreate and is handed to the adapter, which holds this same list instance.
     */
    public List<UserFlower> userFlowers = null; //群花集合
    public GroupMemberAdapter2 memberAdapter; //群成员列表适配器
    /**
     * The adapter's backing list; refreshMemberList clears and refills this instance rather than
     * replacing it, so the adapter sees each change after notifyDataSetChanged.
     */
    public ArrayList<ContactPersonInfo> displayedPersons; //显示的群聊用户集合
    /**
     * Starts at 5 and only grows through loadMoreMembers; later reloads keep the enlarged page
     * size.
     */
    public int memberLimit = 5; //当前最多显示的群成员数量
    /**
     * Seeded with the owner in setupHeader, replaced by the resolved owner-first list in
     * loadMembers, and given to the contact picker as the current selection.
     */
    public ArrayList<ContactPersonInfo> allPersons; //群聊的全部成员
    /**
     * Shared by loadMembers and reloadGroup, so dao lookups and group refetches run one at a time
     * in the order they were submitted.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor(); //单线程的线程池，主要用于加载群聊成员信息
    /**
     * Posts the delayed list-fit check from refreshMemberList on the main thread.
     */
    public Handler handler = new Handler(); //用于延时检查列表状态
    public ChatCallback chatCallback; //成员列表适配器的回调
    /**
     * Replaced on every bindMemberList call; observers on the previous instance are removed first
     * so only the newest request triggers reloads.
     */
    public LiveData<List<ContactPersonInfo>> membersLiveData; //群成员信息的liveData，用于从网络加载本地数据库中不存在的群成员信息
    public ContactPersonInfoDao contactDao; //联系人存储的dao
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Instrumentation begin and end calls bracket onCreate; the end call must also run on the
        // early-return path below.
        NBSTraceEngine.startTracing(ConversationNewGroupDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_detail);
        // The dao and the views must exist before setupHeader and the member callbacks use them.
        contactDao = ContactPersonInfoDao.getInstance(this);
        initViews();

        chatCallback = new ChatCallback(this);

        userFlowers = new ArrayList<>();

        titleView.setText(getString(R.string.pcenter_wechat_GroupChatInfo));
        displayedPersons = new ArrayList<>();
        allPersons = new ArrayList<>();
        // With no extra, or an empty one, emGroup stays null and the page closes right away.
        groupName = getIntent().getStringExtra("imGroupName");

        //获取环信群组信息
        if (!TextUtils.isEmpty(groupName))
            emGroup = ChatManager.getGroup(groupName);
        // Finishes before any adapter or header is built, so no later code in onCreate runs
        // without a group.
        if (emGroup == null) {
            ToastUtils2.showMessage(this, "获取群聊详情失败!");
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        courseInfo = (ChatCourseInfo) getIntent().getParcelableExtra("courseInfo");

        //初始化群组权限
        GroupAuth groupAuth = new GroupAuth();
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();

        isClassChat = ConversationManager.isClassGroup(emGroup);
        boolean isForbidden = ConversationManager.isLockedGroup(emGroup);

        if (emGroup.getOwner().equals(uid) || ChatManager.isAdmin(emGroup, uid)) {
            groupAuth.setShowSignbanSet(1);
            if (!isForbidden) {
                groupAuth.setDelMem(1);
            }
            if (emGroup.getOwner().equals(uid) && !isForbidden) {
                groupAuth.setAddManager(1);
            }
            // Swipe rows are enabled only for owner or admin, so ordinary members never reach the
            // swipe actions.
            listView.setSwipeMode(SwipeListView.MODE_SWIPE_ENABLED);
        }

        // The adapter shares displayedPersons and userFlowers by reference with this activity.
        memberAdapter = new GroupMemberAdapter2(this, displayedPersons, groupAuth, userFlowers, isClassChat);
        memberAdapter.setFlowerListener(chatCallback);
        // Every action except chat and add-friend first closes the open swipe row and ignores a
        // null member.
        memberAdapter.setListener(new GroupMemberAdapter2.MemberActionListener() {
            @Override
            public void removeMember(ContactPersonInfo member) {
                listView.closeOpenedItems();
                if (member == null) {
                    return;
                }
                showRemoveDialog(member);
            }

            @Override
            public void chatWithFriend(ContactPersonInfo member) {
                // Passes verify=false, which showValidateFriend inverts to true; addFriend passes
                // the opposite value.
                showValidateFriend(member.getUid(), false);
            }

            @Override
            public void muteMember(ContactPersonInfo member) {
                listView.closeOpenedItems();
                if (member == null) {
                    return;
                }
                // Muting and unmuting take effect without a confirmation dialog.
                setMuted(member, true);
            }

            @Override
            public void addFriend(ContactPersonInfo member) {
                showValidateFriend(member.getUid(), true);
            }

            @Override
            public void revokeManager(ContactPersonInfo member) {
                listView.closeOpenedItems();
                if (member == null) {
                    return;
                }
                // Revoking an admin runs immediately, while appointing one goes through
                // showAddAdminDialog first.
                setManager(member, false);
            }

            @Override
            public void unmuteMember(ContactPersonInfo member) {
                listView.closeOpenedItems();
                if (member == null) {
                    return;
                }
                setMuted(member, false);
            }

            @Override
            public void appointManager(ContactPersonInfo member) {
                listView.closeOpenedItems();
                if (member == null) {
                    return;
                }
                showAddAdminDialog(member);
            }
        });

        // Called before setAdapter, so the header view is already in the list when the adapter is
        // attached; it also seeds allPersons with the owner.
        setupHeader();
        listView.setAdapter(memberAdapter);
        // The list is used for display and swipe only; pull-to-refresh stays off.
        listView.setPullRefreshEnabled(false);

        //设置列表点击事件，实现查看群成员资料的功能。
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition is used because list positions include the header row, which
                // an adapter index would not account for.
                ContactPersonInfo member = (ContactPersonInfo) parent
                        .getItemAtPosition(position);
                if (member == null) {
                    return;
                }
                // Only rows whose member type is 0 open a profile; any other type is ignored.
                if (member.getMemberType() != 0) {
                    return;
                }
                openMemberProfile(member.getUid());
            }
        });
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        // Tapping the title bar scrolls the member list back to its top.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ConversationNewGroupDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ConversationNewGroupDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ConversationNewGroupDetailActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy; onCreate sets chatCallback before its early-finish
        // path, so it is never null here.
        chatCallback.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ConversationNewGroupDetailActivity.class.getName());
        super.onResume();
        // Redraws rows after returning from another page, for example once friend validation
        // changes a member's state; the adapter is null if onCreate finished early.
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * 设置群基本信息。
     * 既为头部视图设置基本信息，同时为allPersons添加群主用户信息
     */
    public void setupHeader() {
        // Does nothing when no group is loaded; isOwner is computed from the group's owner and the
        // current uid.
        if (emGroup != null) {
            isOwner = emGroup.getOwner().equals(
                    AccountManager.getInstance().getCurrentAccount().getUid());
            // The header is created and added only once; later calls reuse it and just rebind
            // listener and data.
            if (headerView == null) {
                headerView = new ConversationNewGroupChatHeader(ConversationNewGroupDetailActivity.this);
                listView.addHeaderView(headerView);
            }
            headerView.setGroupInfoHeaderListener(this);
            // Course details are shown only for class groups that received a "courseInfo" extra.
            if (isClassChat && courseInfo != null) {
                headerView.setChatCourseInfo(courseInfo);
            }
            headerView.setGroupData(emGroup);
            try {
                // Unnamed groups show the fixed title "新建群聊" instead of the group name.
                titleView.setText(ChatManager.isUnnamed(emGroup) ? "新建群聊" : emGroup.getGroupName());
                // Adds the owner to allPersons so the picker sees at least the owner before
                // members are loaded; any lookup failure is caught and leaves allPersons
                // unchanged.
                ContactPersonInfo groupOwner = contactDao.findByUidOrCache(emGroup.getOwner());
                if (groupOwner != null) {
                    allPersons.add(groupOwner);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 头部视图点击添加成员的回调。
     */
    @Override
    public void onAddMemberClick() {
        openMemberPicker();
    }

    /**
     * 打开联系人选择器，用于添加群成员
     */
    public void openMemberPicker() {
        // Does nothing when no group is loaded.
        if (emGroup != null) {
            Intent intent = new Intent(ConversationNewGroupDetailActivity.this, AllContactNewFragment2.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("classChat", isClassChat);
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            bundle.putInt(ListRequestCodes.extraFromType, ListRequestCodes.fromAddGroupMember);
            bundle.putInt("newTeamDept", 2);
            bundle.putString("from", "addGroupMember");
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt("chatSign", 2);
            bundle.putString("imGroupId", emGroup.getGroupId());

            // Current members are passed through a static holder rather than the bundle so the
            // picker can mark people already in the group.
            ContactSelectionHolder.setSelectedPersons(allPersons);
            intent.putExtras(bundle);
            // The picker's result returns through onActivityResult with REQUEST_ADD_MEMBER.
            startFragmentForResult(intent, REQUEST_ADD_MEMBER);
            // The usage event is reported only for ordinary groups, not class groups.
            if (!isClassChat) {
                EventReporter.reportEvent2112();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                // The footer is built on the first successful add; refreshMemberList uses
                // footerView, which stays null until this runs.
                if (footerView == null) {
                    footerView = new ConversationInfoFooter(this);
                    listView.addFooterView(footerView);
                    footerView.setGroupInfoFooterListener(this);
                    footerView.setGroupData(emGroup);
                    footerView.loadMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMoreMembers();
                        }
                    });
                }
                // loadMembers uses the cached group right away, and reloadGroup then refetches it
                // from the server and loads members again.
                loadMembers(false);
                // Checks the adapter's current count, which still reflects the previous load
                // because loadMembers runs in the background.
                if (memberAdapter != null && memberAdapter.getCount() > 0) {
                    headerView.groupMemberLayout.setVisibility(View.VISIBLE);
                }
                reloadGroup();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                memberAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_MEMBER_PROFILE) {
            // A return from a profile always reloads members, whatever the result code.
            loadMembers(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode and reloads the list; only a second press closes the
        // page.
        if (isSelectingMode) {
            isSelectingMode = false;
            loadMembers(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载群成员。
     * 此方法需要在环信群组存在的情况下调用才有用。
     * 内部拼接当前群组所有成员，然后创建一个新的线程从本地数据库加载成员信息，加载完成之后随即刷新成员列表。
     *
     * @param loadMemberNow 为true时，所有成员的信息都重新从网络加载。
     */
    public void loadMembers(boolean loadMemberNow) {
        // Returns without work when no group is loaded.
        if (emGroup == null)
            return;
        // Builds admins then members, then moves the owner to index 0; for example, admins [a],
        // members [b, c] and owner o give [o, a, b, c].
        List<String> members = new ArrayList<>(emGroup.getAdminList());
        members.addAll(emGroup.getMembers());
        if (emGroup != null) {
            String owner = emGroup.getOwner();
            // Removes only the owner's first occurrence, if present, so the owner appears once, at
            // the front.
            members.remove(owner);
            members.add(0, owner);
        }

        headerView.groupMemberLayout.setVisibility(View.VISIBLE);
        // The label count comes from the uid list, so it includes the owner.
        headerView.groupMemberLabel.setText(getString(R.string.pcenter_contents_member) + "(" + members.size() + "人)");
        // Filled on the worker thread and read in onComplete, after the background step has
        // finished.
        final List<String> needLoadFromWebUids = new ArrayList<>();
        // Runs on the shared single-thread executor, so overlapping calls resolve one after
        // another.
        TaskExecutor.getInstance().execute(new BackgroundTask<ArrayList<ContactPersonInfo>>() {
            @Override
            public ArrayList<ContactPersonInfo> doInBackground() {
                ArrayList<ContactPersonInfo> result = new ArrayList<>();
                if (emGroup != null) {
                    if (members == null)
                        return null;
                    if (members.size() <= 1) {
                        isSelectingMode = false;
                    }
                    String owner = emGroup.getOwner();
                    // Snapshots are pushed to the UI after every five resolved uids; with 12 uids,
                    // updates happen at 5 and 10, and onComplete delivers all 12.
                    final int addToResultUpperLimit = 5;
                    int index = 0;
                    for (String uid : members) {
                        ContactPersonInfo person = null;
                        try {
                            person = contactDao.findByUidOrCache(uid);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        if (person != null) {
                            // The mute flag is recomputed from the group on every load,
                            // overwriting whatever the dao entry held.
                            if (ChatManager.isMuted(emGroup, uid)) {
                                person.setMute(1);
                            } else {
                                person.setMute(0);
                            }
                            // Role codes set here are the ones the adapter reads: 5 for the owner,
                            // 1 for an admin, 0 for everyone else.
                            if (uid.equals(owner)) {
                                person.setManager(5);
                            } else if (ChatManager.isAdmin(emGroup, uid)) {
                                person.setManager(1);
                            } else {
                                person.setManager(0);
                            }
                            result.add(person);
                            // When loadMemberNow is true, even members already in the dao are
                            // queued for a network refresh.
                            if (loadMemberNow) {
                                needLoadFromWebUids.add(uid);
                            }
                        } else {
                            // Unknown uids get a uid-only placeholder and are always queued for a
                            // network fetch; an empty uid adds a null entry.
                            result.add(createPersonInfo(uid));
                            needLoadFromWebUids.add(uid);
                        }
                        index++;
                        // 每加载若干个成员就先刷新一次界面
                        if (index % addToResultUpperLimit == 0) {
                            // A copy is posted because result keeps growing on the worker thread
                            // while the UI reads this snapshot.
                            final ArrayList<ContactPersonInfo> finalResult = new ArrayList<>(result);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the update if the activity was destroyed before the
                                    // posted runnable ran.
                                    if (CommonUtils2.isDestroyed(ConversationNewGroupDetailActivity.this)) {
                                        return;
                                    }
                                    // Replaces allPersons only with a larger snapshot, so an
                                    // earlier, fuller list is never shrunk; for example, the
                                    // owner-only list of size 1 gives way to the first batch of 5.
                                    if (!finalResult.isEmpty() && allPersons.size() < finalResult.size()) {
                                        allPersons.clear();
                                        allPersons.addAll(finalResult);
                                        // Redraws only while the list fits the visible page; with
                                        // memberLimit 5, the batch of 5 redraws and the batch of
                                        // 10 does not.
                                        if (allPersons.size() <= memberLimit) {
                                            refreshMemberList();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                return result;
            }
        }, executor).setCallback(new TaskCallback<ArrayList<ContactPersonInfo>>() {
            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onComplete(ArrayList<ContactPersonInfo> succeed) {
                // The final result is dropped if the activity was destroyed while loading.
                if (CommonUtils2.isDestroyed(ConversationNewGroupDetailActivity.this)) {
                    return;
                }
                // Replaces the list with the full result; a null result leaves allPersons empty.
                allPersons.clear();
                if (succeed != null) {
                    allPersons.addAll(succeed);
                }
                // The network fetch starts only when some uid was missing locally or loadMemberNow
                // queued it.
                if (!needLoadFromWebUids.isEmpty()) {
                    bindMemberList(needLoadFromWebUids);
                }
                refreshMemberList();
            }

        });
    }

    /**
     * 从网络加载用户信息
     */
    private void bindMemberList(List<String> needLoadMemberUids) {
        // Dropping the old observers keeps repeated loads from stacking several reload callbacks.
        if (membersLiveData != null) {
            membersLiveData.removeObservers(this);
        }
        // Requests user info for exactly the uids that could not be resolved or were marked for
        // refresh.
        membersLiveData = UserInfoLoadManager.getInstance(this).getGroupUsers(needLoadMemberUids);
        // Observed with this activity's lifecycle, so callbacks arrive only while it is active and
        // stop once it is destroyed.
        membersLiveData.observe(this, new Observer<List<ContactPersonInfo>>() {
            @Override
            public void onChanged(@Nullable List<ContactPersonInfo> list) {
                // Non-empty data triggers a reload from the dao with loadMemberNow false, so
                // contacts now stored are not queued again.
                if (list != null && !list.isEmpty()) {
                    loadMembers(false);
                }
            }
        });
    }

    /**
     * 刷新群成员列表。
     * 如果群组的总人数不超过当前显示的数量，则将所有的群成员展示在界面上，同时隐藏加载更多的按钮；
     * 否则只显示前memberLimit个成员，并显示加载更多的按钮。
     */
    private void refreshMemberList() {
        displayedPersons.clear();
        // The group total counts admins plus members plus one owner; with memberLimit 5, 2 admins
        // and 3 members give 6, so load-more is shown and the first 5 are displayed.
        if (memberLimit >= emGroup.getAdminList().size() + emGroup.getMembers().size() + 1) {
            displayedPersons.addAll(allPersons);
            footerView.loadMoreView.setVisibility(View.GONE);
            footerView.loadEndView.setVisibility(View.VISIBLE);
        } else {
            footerView.loadMoreView.setVisibility(View.VISIBLE);
            footerView.loadEndView.setVisibility(View.GONE);
            // During loading allPersons can be shorter than memberLimit, in which case everything
            // loaded so far is shown.
            if (memberLimit < allPersons.size()) {
                displayedPersons.addAll(allPersons.subList(0, memberLimit));
            } else {
                displayedPersons.addAll(allPersons);
            }
        }
        // For groups with fewer than 5 admins plus members, a check after 50 ms hides the end
        // marker when the list is scrolled to the top and every row fits on screen.
        if ((emGroup.getAdminList().size() + emGroup.getMembers().size()) < 5) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Leaves the end marker alone when the user has already scrolled away from the
                    // top.
                    if (listView.getFirstVisiblePosition() > 0)
                        return;
                    if (listView.getChildAt(0).getTop() > 0)
                        return;
                    listView.resetScrollState();
                    // A child count equal to or above the item count means nothing is off screen;
                    // zero children is handled the same way.
                    if (listView.getChildCount() >= listView.getCount() || listView.getChildCount() == 0) {
                        footerView.loadEndView.setVisibility(View.GONE);
                    }
                }
            }, 50);
        }
        if (memberAdapter != null)
            memberAdapter.notifyDataSetChanged();
    }

    /**
     * 增加显示的群成员数量并刷新列表
     */
    public void loadMoreMembers() {
        // There is no upper bound; once memberLimit reaches the group total, refreshMemberList
        // shows every member and swaps load-more for the end marker.
        memberLimit += PAGE_INCREMENT;
        refreshMemberList();
    }

    /**
     * 打开好友验证页面。
     */
    private void showValidateFriend(String uid, boolean verify) {
        // The verify flag is inverted before it is passed on, and the result returns with
        // REQUEST_VALIDATE_FRIEND.
        ValidateFriendActivity.start(this, REQUEST_VALIDATE_FRIEND, uid, !verify);
    }

    /**
     * 显示删除群成员的提示对话框。
     *
     * @param member 即将删除的群成员。
     */
    private void showRemoveDialog(final ContactPersonInfo member) {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.something_delete_resource);
        dialog.setNegativeButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(R.string.comment_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        // Confirming starts removal right away; the cancel button only dismisses
                        // the dialog.
                        removeMember(member);
                    }
                });
        dialog.show();
    }

    /**
     * Confirmation before appointing an admin; class groups use a fixed message naming the member
     * as teacher, others use the localized resource.
     */
    private void showAddAdminDialog(final ContactPersonInfo member) {
        final CustomerDialog dialog = new CustomerDialog(this);
        if (isClassChat) {
            dialog.setMessage("确定要把" + member.getShowName() + "设为教师吗");
        } else {
            dialog.setMessage(getString(R.string.message_chat_group_add_admin, member.getShowName()));
        }
        dialog.setNegativeButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(R.string.comment_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        // Confirming calls setManager with true, which on success also unmutes a
                        // muted member.
                        setManager(member, true);
                    }
                });
        dialog.show();
    }

    /**
     * 创建一个简单的 {@code ContactPersonInfo} 对象。
     * 在尚未从网络获取到用户信息的情况下，先用此对象作为列表的数据。
     *
     * @param uid 用户的uid。
     */
    private ContactPersonInfo createPersonInfo(String uid) {
        // Returns null for a null or empty uid, so callers can receive null here.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(uid);
        return person;
    }

    /**
     * 移除群成员的方法。
     * 先取消该成员的禁言，再通过服务器接口将其移出群组，最后更新群组数据。
     */
    private void removeMember(final ContactPersonInfo member) {
        // The transparent loading overlay stays visible until one of the callbacks below hides it.
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(View.VISIBLE);
        // Runs through TaskExecutor's default execution rather than the shared member executor.
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    // A muted member is unmuted in the group before being removed.
                    if (member.getMute() == 1) {
                        List<String> users = new ArrayList<>();
                        users.add(member.getUid());
                        EMClient.getInstance().groupManager().unMuteGroupMembers(groupName, users);
                    }
                    List<String> usersPuid = new ArrayList<>();
                    // Server removal needs the member's puid from the dao; without one, no request
                    // is sent and the task returns false.
                    ContactPersonInfo contact = contactDao.findByUidOrCache(member.getUid());
                    if (contact != null && !TextUtils.isEmpty(contact.getPuid())) {
                        usersPuid.add(contact.getPuid());
                        retrofit2.Response<TData<String>> resource2 = null;
                        // Class groups need two steps: the member is first removed from the class
                        // space, and the group removal request is sent only if that reply's result
                        // is 1.
                        if (isClassChat) {
                            Map<String, String> params = new HashMap<>();
                            params.put("chatId", "" + groupName);
                            String userIds = contact.getPuid();
                            params.put("userIds", userIds);
                            params.put("opUser", AccountManager.getInstance().getCurrentAccount().getPuid());
                            // The signature is an MD5 of groupName, userIds and a fixed suffix, in
                            // that order; the server reply decides whether the request is
                            // accepted.
                            params.put("enc", Md5Util.md5(groupName + userIds + "YOUR_ENC_KEY"));
                            ChatApi chatApi = ApiClient.getClient("https://cvp.example/").create(ChatApi.class);
                            retrofit2.Response<String> vmsResource = chatApi.delSpaceUser(params).execute();

                            if (vmsResource != null && vmsResource.body() != null) {
                                try {
                                    // optInt defaults to 0, so a reply without a "result" field
                                    // counts as failure and resource2 stays null.
                                    int result = (new JSONObject(vmsResource.body())).optInt("result", 0);
                                    if (result == 1) {
                                        resource2 = ApiClient.getClient("https://learn.example/").create(ChatApi.class).delUsersToGroupBatchFor104(groupName, usersPuid.toString()).execute();
                                    }
                                } catch (JSONException exception) {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            // usersPuid.toString() sends the list's printed form, for example
                            // "[p1]" for one puid.
                            resource2 = ApiClient.getClient("https://learn.example/").create(ChatApi.class).delUsersToGroupBatch(groupName, usersPuid.toString()).execute();
                        }

                        // Only a result of 1 counts as success; then the group is refetched from
                        // the server, stored and assigned to emGroup from the worker thread.
                        if (resource2 != null
                                && resource2.body() != null
                                && resource2.body().getResult() == 1) {
                            emGroup = ChatManager.fetchGroupFromServer(groupName, true);
                            ChatManager.saveGroup(emGroup);
                            return true;
                        }
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).setCallback(new TaskCallback<Boolean>() {

            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showMessage(ConversationNewGroupDetailActivity.this, "操作失败！");
            }

            @Override
            public void onComplete(Boolean succeed) {
                loadingView.setVisibility(View.GONE);
                if (succeed) {
                    // Removes the first entry with a matching uid and breaks at once, so the loop
                    // never keeps iterating a list it has just modified.
                    for (ContactPersonInfo person : allPersons) {
                        if (member.getUid().equals(person.getUid())) {
                            allPersons.remove(person);
                            break;
                        }
                    }
                    loadMembers(false);
                    // Result code 1 tells the caller that membership changed.
                    setResult(1, null);
                } else {
                    ToastUtils2.showMessage(ConversationNewGroupDetailActivity.this, "操作失败！");
                }
            }

        });
    }

    /**
     * 禁言、取消禁言的逻辑，调用环信接口完成。
     *
     * @param member 要对其进行操作的群成员。
     * @param mute   执行禁言操作时，此参数为true；执行移出禁言时，此参数为false。
     */
    private void setMuted(final ContactPersonInfo member, final boolean mute) {
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    List<String> users = new ArrayList<>();
                    users.add(member.getUid());
                    if (mute) {
                        // Mutes for a fixed duration passed as milliseconds; both branches act on
                        // a single-element uid list.
                        EMClient.getInstance().groupManager().muteGroupMembers(groupName, users, 31104000000L);
                    } else {
                        EMClient.getInstance().groupManager().unMuteGroupMembers(groupName, users);
                    }
                    // Success means only that the EMClient call did not throw.
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showMessage(ConversationNewGroupDetailActivity.this, "操作失败！");
            }

            @Override
            public void onComplete(Boolean succeed) {
                loadingView.setVisibility(View.GONE);
                if (succeed) {
                    loadMembers(false);
                    setResult(1, null);
                } else {
                    ToastUtils2.showMessage(ConversationNewGroupDetailActivity.this, "操作失败！");
                }
            }
        });
    }

    /**
     * 设置、取消管理员的操作逻辑。
     * 班级群先通过服务器接口修改成员角色；然后调用环信接口设置或取消群管理员（设置时同时解除禁言），最后更新群组数据。
     *
     * @param member 要对其进行操作的群成员。
     * @param manage 设置群管理员时，此参数为true；取消管理员时，此参数为false
     */
    private void setManager(final ContactPersonInfo member, final boolean manage) {
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    if (isClassChat) {
                        Map<String, String> params = new HashMap<>();
                        params.put("chatId", "" + groupName);
                        String userIds = member.getPuid();
                        params.put("userIds", userIds);
                        params.put("opUser", AccountManager.getInstance().getCurrentAccount().getPuid());
                        // The server role is "1" when appointing and "3" when revoking, and the
                        // role is also part of the signature.
                        String role = manage ? "1" : "3";
                        params.put("role", role);
                        params.put("enc", Md5Util.md5(groupName + userIds + role + "YOUR_ENC_KEY"));
                        ChatApi chatApi = ApiClient.getClient("https://cvp.example/").create(ChatApi.class);
                        // For class groups the server role change must return result 1 before any
                        // EMClient admin change is made.
                        retrofit2.Response<String> vmsResource = chatApi.updateClassMemberRole(params).execute();

                        if (vmsResource != null && vmsResource.body() != null) {
                            try {
                                int result = (new JSONObject(vmsResource.body())).optInt("result", 0);
                                if (result == 1) {
                                    // Appointing also unmutes a muted member; revoking never
                                    // changes the mute state.
                                    if (manage) {
                                        EMClient.getInstance().groupManager().addGroupAdmin(groupName, member.getUid());
                                        if (member.getMute() == 1) {
                                            List<String> users = new ArrayList<>();
                                            users.add(member.getUid());
                                            EMClient.getInstance().groupManager().unMuteGroupMembers(groupName, users);
                                        }
                                    } else {
                                        EMClient.getInstance().groupManager().removeGroupAdmin(groupName, member.getUid());
                                    }
                                    // Refreshes and stores the group so the following loadMembers
                                    // reads the new admin list.
                                    emGroup = ChatManager.refreshGroup(groupName);
                                    ChatManager.saveGroup(emGroup);
                                } else {
                                    return false;
                                }
                            } catch (JSONException exception) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        // Ordinary groups skip the server role change and go straight to the
                        // EMClient admin calls.
                        if (manage) {
                            EMClient.getInstance().groupManager().addGroupAdmin(groupName, member.getUid());
                            if (member.getMute() == 1) {
                                List<String> users = new ArrayList<>();
                                users.add(member.getUid());
                                EMClient.getInstance().groupManager().unMuteGroupMembers(groupName, users);
                            }
                        } else {
                            EMClient.getInstance().groupManager().removeGroupAdmin(groupName, member.getUid());
                        }
                        emGroup = ChatManager.refreshGroup(groupName);
                        ChatManager.saveGroup(emGroup);
                    }
                    return true;
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showMessage(ConversationNewGroupDetailActivity.this, "操作失败！");
            }

            @Override
            public void onComplete(Boolean succeed) {
                // On success the list is rebuilt from the refreshed group and result 1 is set for
                // the caller.
                loadingView.setVisibility(View.GONE);
                if (succeed) {
                    loadMembers(false);
                    setResult(1, null);
                } else {
                    ToastUtils2.showMessage(ConversationNewGroupDetailActivity.this, "操作失败！");
                }
            }

        });
    }

    /**
     * 打开群成员的资料页。
     *
     * @param uid 用户的账号
     */
    public void openMemberProfile(String uid) {
        Intent intent = ProfileIntents.createProfileIntentForIds(this, null, uid);
        // The profile page receives group id, name and owner details as a JSON string.
        intent.putExtra("extroInfo", buildChatInfoJson());
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromGroupMemberProfile);
        intent.putExtra("clazzData", courseInfo);
        // The result comes back with REQUEST_MEMBER_PROFILE, which always reloads members.
        startActivityForResult(intent, REQUEST_MEMBER_PROFILE);
    }

    /**
     * 重新加载群聊数据。
     * 从服务器重新获取群组数据，然后重新加载群成员。
     */
    public void reloadGroup() {
        // Runs on the shared executor, after any member load already queued there.
        TaskExecutor.getInstance().
                execute(new BackgroundTask<Void>() {
                    @Override
                    public Void doInBackground() {
                        try {
                            // The fetched group is not used directly; onComplete reads it back
                            // from ChatManager, and a failed fetch is only logged.
                            ChatManager.fetchGroupFromServer(groupName, true);
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, executor).setCallback(new TaskCallback<Void>() {
            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onComplete(Void succeed) {
                // If getGroup returns null, emGroup becomes null and the following loadMembers
                // does nothing.
                emGroup = ChatManager.getGroup(groupName);
                loadMembers(false);
            }
        });
    }

    private void initViews() {
        listView = (SwipeListView) findViewById(R.id.lvGroupUser);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton = (Button) findViewById(R.id.btnRight);
        loadingView = findViewById(R.id.viewLoading);
        leftButton = (Button) findViewById(R.id.btnLeft);
        // The left button is hidden but still wired to onBackPressed, so showing it again restores
        // back behavior.
        leftButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right button shows the OK text without icons and simply closes the page.
        rightButton.setText(R.string.ok);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar = findViewById(R.id.viewTitleBar);
    }

    /**
     * 构建传给资料页的群聊信息JSON字符串。
     */
    private String buildChatInfoJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chatId", emGroup.getGroupId());
            // Unnamed groups are sent as "未命名".
            jsonObject.put("chatName", ChatManager.isUnnamed(emGroup) ? "未命名" : emGroup.getGroupName());
            ContactPersonInfo leaderInfo = contactDao.findByUidOrCache(emGroup.getOwner());
            // Owner name and puid are added only when the dao knows the owner; any exception is
            // caught and leaves the JSON as far as it was built.
            if (leaderInfo != null) {
                jsonObject.put("groupOwner", leaderInfo.getShowName());
                jsonObject.put("groupOwnerPuid", leaderInfo.getPuid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The emGroup parameter shadows the field; dismiss=true destroys the group through EMClient,
     * while leaving removes the current user's puid through the same server steps that
     * removeMember uses.
     */
    private void dismissOrExitGroup(final EMGroup emGroup, final boolean dismiss) {
        loadingView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    if (dismiss) {
                        EMClient.getInstance().groupManager().destroyGroup(emGroup.getGroupId());
                        return true;
                    }
                    List<String> users = new ArrayList<>();
                    // The list holds the current user's puid and is sent in its printed form, for
                    // example "[p1]".
                    users.add(AccountManager.getInstance().getCurrentAccount().getPuid());
                    retrofit2.Response<TData<String>> resource2 = null;
                    // Class groups are left in two steps, space removal first, and an unsuccessful
                    // first step returns false without the group request.
                    if (isClassChat) {
                        Map<String, String> params = new HashMap<>();
                        params.put("chatId", "" + groupName);
                        String userIds = AccountManager.getInstance().getCurrentAccount().getPuid();
                        params.put("userIds", userIds);
                        params.put("opUser", AccountManager.getInstance().getCurrentAccount().getPuid());
                        params.put("enc", Md5Util.md5(groupName + userIds + "YOUR_ENC_KEY"));
                        ChatApi chatApi = ApiClient.getClient("https://cvp.example/").create(ChatApi.class);
                        retrofit2.Response<String> vmsResource = chatApi.delSpaceUser(params).execute();

                        if (vmsResource != null && vmsResource.body() != null) {
                            try {
                                int result = (new JSONObject(vmsResource.body())).optInt("result", 0);
                                if (result == 1) {
                                    resource2 = ApiClient.getClient("https://learn.example/").create(ChatApi.class).delUsersToGroupBatchFor104(groupName, users.toString()).execute();
                                } else {
                                    return false;
                                }
                            } catch (JSONException exception) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        resource2 = ApiClient.getClient("https://learn.example/").create(ChatApi.class).delUsersToGroupBatch(groupName, users.toString()).execute();
                    }

                    // The leave succeeds only with a reply body whose result is 1.
                    if (resource2 != null && resource2.body() != null && resource2.body().getResult() == 1) {
                        return true;
                    }
                } catch (HyphenateException | IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
                ToastUtils2.showMessage(ConversationNewGroupDetailActivity.this, "操作失败！");
            }

            @Override
            public void onComplete(Boolean succeed) {
                loadingView.setVisibility(View.GONE);
                if (succeed) {
                    // On success the group is removed from its folder, a TypedLabel(1, groupId)
                    // event is posted, RESULT_GROUP_EXITED is set and cached group data is cleared
                    // before finishing.
                    ConversationFolderManager.getInstance(ConversationNewGroupDetailActivity.this).removeFromFolder(emGroup.getGroupId(), null);
                    EventBus.getDefault().post(new TypedLabel(1, emGroup.getGroupId()));
                    // setResult runs before finish so the caller receives RESULT_GROUP_EXITED.
                    setResult(RESULT_GROUP_EXITED);
                    GroupMessageSender.getInstance(ConversationNewGroupDetailActivity.this).clearGroup(emGroup.getGroupId(), null);
                    finish();
                } else {
                    ToastUtils2.showMessage(ConversationNewGroupDetailActivity.this, "操作失败！");
                }
            }
        });
    }

    /**
     * Dismissal through the server; the id is captured first so cleanup below does not depend on
     * the activity's state.
     */
    private void dismissGroup(final EMGroup emGroup) {
        final String groupId = emGroup.getGroupId();
        ApiClient.getLiveClient("https://learn.example/", true).create(ChatApi.class).dismissGroup(emGroup.getGroupId())
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (isFinishing()) {
                            return;
                        }
                        // An unsuccessful resource shows nothing; only a successful one shows a
                        // toast or finishes the page.
                        if (resource.isSuccessful()) {
                            String errorMsg = "操作失败";
                            TData<String> tData = resource.data;
                            if (tData != null) {
                                if (tData.getResult() == 1) {
                                    // Cleanup uses the application context and also deletes the
                                    // local conversation, which dismissOrExitGroup does not do.
                                    ConversationFolderManager.getInstance(AppContext.getContext()).removeFromFolder(groupId, null);
                                    EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                                    EventBus.getDefault().post(new TypedLabel(1, groupId));
                                    GroupMessageSender.getInstance(AppContext.getContext()).clearGroup(groupId, null);
                                    // The result is set and the page finished only if the activity
                                    // still exists; the cleanup above runs either way.
                                    if (!CommonUtils2.isDestroyed(ConversationNewGroupDetailActivity.this)) {
                                        setResult(RESULT_GROUP_EXITED);
                                        finish();
                                    }
                                    return;
                                } else if (!TextUtils.isEmpty(tData.getErrorMsg())) {
                                    errorMsg = tData.getErrorMsg();
                                }
                            }
                            ToastUtils2.showMessage(AppContext.getContext(), errorMsg);
                        }
                    }
                });
    }

    @Override
    public void exitGroupDialog(final EMGroup emGroup, final boolean dismiss) {
        // Called by the footer; the dismiss flag selects both the message and the confirm label.
        String exit_msg = getString(R.string.exit_chat_message);
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(dismiss ? getString(R.string.dismiss_chat_message) : exit_msg)
                .setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.setPositiveButton(dismiss ? getString(R.string.grouplist_Dismiss) : getString(R.string.grouplist_Quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Confirming runs dismissOrExitGroup, so this dialog's dismiss path destroys the
                // group through EMClient rather than through the server.
                dismissOrExitGroup(emGroup, dismiss);
            }
        });
        dialog.show();
        // The shown dialog is also registered with PopupManager.
        PopupManager.getInstance().addDialog(dialog);
    }

    @Override
    public void showDismissDialog(final EMGroup emGroup) {
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(R.string.dismiss_chat_message)
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(R.string.grouplist_Dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dismissGroup(emGroup);
                    }
                });
        dialog.show();
    }
}
