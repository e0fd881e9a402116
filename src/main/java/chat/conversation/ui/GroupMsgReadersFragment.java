package chat.conversation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MsgReadUserInfo;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.ui.GroupMsgReadersActivity;
import com.elnoren.mobile.chat.ui.GroupMsgReadersSearchActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.contacts.ContactCache;
import app.contacts.FriendFlowerLoader;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.event.FollowStatusEvent;
import app.contacts.load.ChatCallback;
import app.contacts.load.UserLoadManager;
import app.contacts.person.ContactAdapter;
import app.mine.info.ProfileIntents;
import app.base.lifecycle.AppLifecycleManager;
import app.mobile.base.log.AppLogger;
import app.datalist.DefaultListFragment;
import app.mobile.module.chat.data.MsgReadUsersManager;
import app.attachment.videoupload.ChatManager;
import chat.model.GroupWrapper;
import app.base2.task.TaskExecutor;
import app.core.util.lang.StringUtil;
import app.util2.ToastUtils2;
import app.async.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class GroupMsgReadersFragment extends DefaultListFragment implements AdapterView.OnItemClickListener, ContactAdapter.ContactActionListener {
    public static final int REQUEST_ADD_FRIEND = 0xfe43;
    public static final int MSG_REFRESH_READERS = 0xfe43;

    public String groupId;
    public String msgId;
    public boolean read;

    public GroupWrapper groupInfo;


    // 当前显示的用户列表,是allUsers或其子列表
    public ArrayList<ContactPersonInfo> displayUsers;
    // 全部的用户列表
    public ArrayList<ContactPersonInfo> allUsers;

    public ContactAdapter adapter;

    public List<MsgReadUserInfo> readUsers;
    public List<String> unreadUserIds;

    public FriendFlowerLoader msgLoader;
    public ChatCallback contactLoader;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        msgLoader = new FriendFlowerLoader(getActivity());
        contactLoader = new ChatCallback(getActivity());

        titleBar.setVisibility(View.GONE);

        displayUsers = new ArrayList<>();
        adapter = new ContactAdapter(getContext(), displayUsers);
        adapter.setChatCallback(contactLoader);
        adapter.setContactActionListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        groupInfo = ChatManager.getGroupInfo(groupId);
        loadingView.setVisibility(View.GONE);
        if (groupInfo == null || (groupInfo.getMemberCount() > 1
                && groupInfo.getAdminList().isEmpty()
                && groupInfo.getMembers().isEmpty())) {
            ToastUtils2.show(getContext(), getString(R.string.fail_to_get_group_chat_info));
            hostActivity.finish();
            return;
        }
        listView.enableRefresh();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshReaders();
            }
        });
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                reloadView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                refreshReaders();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (callback == null) {
            addSearchBar(true);
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(getActivity(), GroupMsgReadersSearchActivity.class);
                    Bundle bundle = getArguments();
                    if (null != bundle) {
                        bundle.putParcelableArrayList("allData", displayUsers);
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            refreshReaders();
        }
    }

    private void refreshReaders() {
        if (read) {
            showReadUsers();
        } else {
            showUnreadUsers();
        }

        // 20s后若仍在加载, 显示重新加载界面
        refreshHandler.removeMessages(MSG_REFRESH_READERS);
        refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_READERS, 20 * 1000);
    }

    private void showReadUsers() {
        MsgReadUsers msgReadUsers = MsgReadUsersManager.getInstance().getMsgReadUsers(msgId);
        if (msgReadUsers == null || msgReadUsers.getReadUsers() == null) {
            showEmptyState();
            return;
        }
        readUsers = msgReadUsers.getReadUsers();
        if (getContext() instanceof GroupMsgReadersActivity) {
            ((GroupMsgReadersActivity) getContext()).setReadCount(readUsers.size());
        }
        if (readUsers.isEmpty()) {
            displayUsers.clear();
            adapter.notifyDataSetChanged();
            noDataTip.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            searchBar.hideContainer();
            return;
        }
        updateReadList();
    }

    private void showUnreadUsers() {
        MsgReadUsers msgReadUsers = MsgReadUsersManager.getInstance().getMsgReadUsers(msgId);
        if (msgReadUsers == null || msgReadUsers.getUnReadUserIds() == null) {
            showEmptyState();
            return;
        }
        unreadUserIds = msgReadUsers.getUnReadUserIds();
        if (getContext() instanceof GroupMsgReadersActivity) {
            ((GroupMsgReadersActivity) getContext()).setUnreadCount(unreadUserIds.size());
        }

        if (unreadUserIds.isEmpty()) {
            displayUsers.clear();
            adapter.notifyDataSetChanged();
            noDataTip.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            searchBar.hideContainer();
            return;
        }
        updateUnreadList();
    }

    private void showEmptyState() {
        loadingView.setVisibility(View.GONE);
        listView.onRefreshComplete();
        reloadView.setVisibility(View.VISIBLE);
        noDataTip.setVisibility(View.GONE);
        searchBar.hideContainer();
    }

    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_READERS:
                    showEmptyStateIfLoading();
                    break;
            }
        }
    };

    /**
     * 超时后若仍在加载中, 显示重新加载界面
     */
    private void showEmptyStateIfLoading() {
        if (loadingView.getVisibility() != View.VISIBLE && !listView.isRefreshing()) {
            return;
        }
        showEmptyState();
    }


    private void updateReadList() {
        // The load may finish after the user has left the screen; there is nothing to show then.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readUsers == null) {
                    return;
                }
                List<String> needLoad = new ArrayList<>();
                List<ContactPersonInfo> list = new ArrayList<>();
                for (int i = 0; i < readUsers.size(); i++) {
                    MsgReadUserInfo readUser = readUsers.get(i);
                    if (readUser == null) {
                        continue;
                    }
                    ContactPersonInfo cpi = ContactCache.getInstance().getByUid(readUser.getFromUid());
                    if (cpi == null) {
                        cpi = new ContactPersonInfo();
                        cpi.setUid(readUser.getFromUid());
                        needLoad.add(readUser.getFromUid());
                    }
                    list.add(cpi);
                }
                loadUsersFromDb(needLoad);
                loadingView.setVisibility(View.GONE);
                noDataTip.setVisibility(View.GONE);
                listView.onRefreshComplete();
                displayUsers.clear();
                // 根据时间排序, 时间最新的显示在最前面，其他按顺序
                if (!list.isEmpty()) {
                    List<MsgReadUserInfo> unmatched = new ArrayList<>(readUsers);
                    for (ContactPersonInfo contactPersonInfo : list) {
                        for (int i = 0; i < unmatched.size(); i++) {
                            MsgReadUserInfo msgReadUser = unmatched.get(i);
                            if (StringUtil.isEqual(contactPersonInfo.getUid(), msgReadUser.getFromUid())) {
                                contactPersonInfo.setReaderTime(msgReadUser.getTime());   // 根据时间排序，设置时间属性
                                unmatched.remove(i);
                                break;
                            }
                        }
                    }
                    Collections.sort(list, new Comparator<ContactPersonInfo>() {
                        @Override
                        public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
                            if (o1.getReaderTime() == o2.getReaderTime()) return 0;
                            return o1.getReaderTime() > o2.getReaderTime() ? -1 : 1;
                        }
                    });
                    displayUsers.addAll(list);
                    searchBar.showContainer();
                } else {
                    // 列表显示为空
                    showEmptyState();
                }
                adapter.notifyDataSetChanged();
                refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onLoadComplete(true, null);
                    }
                }, 100);
            }
        });
    }

    private void updateUnreadList() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (unreadUserIds == null) {
                    return;
                }
                List<String> needLoad = new ArrayList<>();
                List<ContactPersonInfo> list = new ArrayList<>();
                for (int i = 0; i < unreadUserIds.size(); i++) {
                    String uid = unreadUserIds.get(i);
                    ContactPersonInfo cpi = ContactCache.getInstance().getByUid(uid);
                    if (cpi == null) {
                        cpi = new ContactPersonInfo();
                        cpi.setUid(uid);
                        needLoad.add(uid);
                    }
                    list.add(cpi);
                }
                loadUsersFromDb(needLoad);
                loadingView.setVisibility(View.GONE);
                noDataTip.setVisibility(View.GONE);
                listView.onRefreshComplete();
                displayUsers.clear();

                if (!list.isEmpty()) {
                    displayUsers.addAll(list);
                    searchBar.showContainer();
                } else {
                    // 列表显示为空
                    showEmptyState();
                }
                adapter.notifyDataSetChanged();
                listView.setHasMoreData(false);
                refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onLoadComplete(true, null);
                    }
                }, 100);
            }
        });
    }

    /**
     * 从本地数据库加载联系人信息,没有找到的从网络加载
     */
    private void loadUsersFromDb(final List<String> needLoad) {
        if (needLoad == null) {
            return;
        }
        if (needLoad.size() > 0) {
            AppLogger.getLogger().log("needLoadDB = " + needLoad.size());
            TaskExecutor.getInstance().newTask(() -> {
                Map<String, ContactPersonInfo> cpiMap = ContactPersonInfoDao.getInstance(AppLifecycleManager.getInstance().getApplication()).getMapByUids(needLoad);
                List<String> needLoadWeb = new ArrayList<>();
                for (String uid : needLoad) {
                    if (cpiMap == null || !cpiMap.containsKey(uid)) {// 如果本地库里没有找到联系人信息,就去网上拉数据
                        needLoadWeb.add(uid);
                    } else {
                        ContactCache.getInstance().put(cpiMap.get(uid));
                    }
                }
                if (cpiMap != null && cpiMap.size() > 0) {
                    if (read) {
                        updateReadList();
                    } else {
                        updateUnreadList();
                    }
                }
                if (needLoadWeb.size() > 0) {
                    loadUsersFromWeb(needLoadWeb);
                }
                return null;
            }).execute();
        }
    }

    /**
     * 加载用户信息
     *
     * @param uids 用户列表
     */
    private void loadUsersFromWeb(List<String> uids) {
        if (uids == null || uids.size() == 0) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils2.show(getContext(), R.string.exception_connect_timeout);
            return;
        }

        AppLogger.getLogger().log("loadUsersFromWeb = " + uids.size());
        UserLoadManager.getInstance(getContext()).loadUsers(uids, new TaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    AppLogger.getLogger().log("loadUsersFromWeb onPostExecute");
                    if (read) {
                        updateReadList();
                    } else {
                        updateUnreadList();
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        groupId = args.getString("groupId");
        msgId = args.getString("msgId");
        read = args.getBoolean("read");
        allUsers = args.getParcelableArrayList("allData");
        // 注册eventbus，接收关注状态变化
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收关注状态更新事件
     */
    @Subscribe
    public void onFollowStatusUpdate(FollowStatusEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        ContactPersonInfo contactPersonInfo = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (null != contactPersonInfo) {
            openUserProfile(contactPersonInfo);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_FRIEND && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    private void openUserProfile(ContactPersonInfo contactPersonInfo) {
        Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), null, contactPersonInfo.getUid());
        startActivity(intent);
    }

    @Override
    public void filterSuggestions(String constraint) {
        filterUsers(constraint);
    }

    private void filterUsers(String keyword) {
        if (StringUtil.isEmpty(keyword)) {
            return;
        }
        if (null == allUsers || allUsers.isEmpty()) {
            return;
        }
        List<ContactPersonInfo> filter = new ArrayList<>();
        for (int i = 0; i < allUsers.size(); i++) {
            ContactPersonInfo person = allUsers.get(i);
            if (person.isSearchResult(keyword)) {
                filter.add(person);
            }
        }
        // 更新显示用户列表
        displayUsers.clear();
        displayUsers.addAll(filter);
        adapter.notifyDataSetChanged();
        if (filter.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestFriendValidation(ContactPersonInfo contactPersonInfo, boolean add) {
        ValidateFriendActivity.start(getActivity(), REQUEST_ADD_FRIEND, contactPersonInfo.getPuid(), !add);
    }

    public void reloadData() {
    }
}
