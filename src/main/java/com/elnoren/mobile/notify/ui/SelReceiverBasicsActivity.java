/*
 * Lets the user pick receivers for a notification and hands the accumulated choice back to the
 * caller as a SelPersonInfo extra. Header entries open sub-pickers, and each picker's result is
 * merged into the shared selection field in onActivityResult. If that result holds anything, the
 * activity finishes; otherwise it only refreshes the header labels. A list of recent receivers,
 * loaded in the background and split into pinned and recent sections, lets one tap re-add a past
 * receiver. onCreate must set the selection, search bar, section titles and history store before
 * injectViews reads them.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.NotifyHistory;
import com.elnoren.mobile.notify.NotifyHistoryAdapter;
import com.elnoren.mobile.notify.widget.SelReceiverHeader;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AttentionMemberActivity;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.person.PersonGroupFragment;
import app.contacts.person.AllContactNewFragment;
import app.contacts.person.MyAttentionMemberFragment2;
import app.contacts.selection.ContactSelectionHolder;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ActivityLauncher;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.datalist.ListRequestCodes;
import app.notice.db.NotifyHistoryManager;
import app.image3.PreferenceUtils;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;
import app.imaging.GsonProvider;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SelReceiverBasicsActivity extends BaseActivity implements View.OnClickListener,
        NotifyHistoryAdapter.OnHistoryActionListener {

    /**
     * Request codes that onActivityResult dispatches on; REQUEST_SELECT_CLAZZ is launched by both
     * the course and class pickers, and REQUEST_SELECT_GROUP by both group openers, so each pair
     * shares one result branch.
     */
    public static final int REQUEST_SELECT_GROUP = 1;
    public static final int REQUEST_SELECT_ORG = 2;
    public static final int REQUEST_SELECT_CLAZZ = 3; //从我的班级选择接收人
    public static final int REQUEST_SELECT_DEPT = 4; //选择部门中的成员
    public static final int REQUEST_SELECT_FIVE = 5;
    public static final int REQUEST_SEARCH_RECEIVER = 6;
    public static final int REQUEST_SELECT_CHAT_GROUP = 7; //聊天组讨论列表
    public static final int REQUEST_SELECT_PERSON = 8; //选择联系人

    public static final int REQUEST_SELECT_FRIENDS = 9; //选择好友联系人
    public static final int REQUEST_ATTENTION_MEMBERS = 10;

    /**
     * Copied from the "mFrom" extra in onCreate; only the value 0 fills sectionTitles.
     */
    public int fromSource = 0;
    public SearchBar searchBar;
    public SwipeListView listView;
    public SelReceiverHeader headerView;
    /**
     * Holds a mix of String section titles and NotifyHistory rows, in the order built by
     * loadRecentHistory; the adapter renders both kinds from this same list instance.
     */
    public ArrayList listItems;
    public NotifyHistoryAdapter historyAdapter;
    public Handler handler = new Handler();
    /**
     * When false, injectViews never calls loadRecentHistory, so the list stays empty until a pin
     * or delete action reloads it.
     */
    public boolean needLoadHistory = false;
    public boolean showSearchBar = false;
    /**
     * Labels shown by the header; when mFrom is not 0 it stays null and is passed as such to
     * setData2.
     */
    public String[] sectionTitles;
    public NotifyHistoryManager historyStore;

    //方便通知这边接收人来源的记录对象
    public SelPersonInfo selection = new SelPersonInfo();
    /**
     * Forwarded to the search screen only, as the "isManagerGroup" extra.
     */
    public boolean isManagerGroup;
    /**
     * Read from the "sendCandidate_xr" preference, defaulting to "0"; the value "100" maps to
     * notify type 0 and anything else to 1, and the same mapping is used when saving and when
     * querying history so both touch the same bucket.
     */
    public String sendCandidateFlag;

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onStickClick(NotifyHistory history) {

        // Collapses any swiped row so the reloaded list does not show a stale open item.
        listView.closeOpenedItems();

        if (history.getUseType() == 1) {
            history.setUpdateTime(System.currentTimeMillis());
            history.setUseType(0);
        } else {
            history.setUseType(1);
            history.setUpdateTime(System.currentTimeMillis());
        }
        // Re-derives the notify type from sendCandidateFlag so the saved row lands in the bucket
        // loadRecentHistory queries.
        history.setNotifyType("100".equals(sendCandidateFlag) ? 0 : 1);
        historyStore.save(history);
        // The list is emptied at once and loadRecentHistory then replaces its contents.
        listItems.clear();
        historyAdapter.notifyDataSetChanged();
        loadRecentHistory();
    }

    @Override
    public void onDeleteClick(NotifyHistory history) {
        listView.closeOpenedItems();
        historyStore.delete(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
        // Cleared before reloading in the same way as in onStickClick.
        listItems.clear();
        historyAdapter.notifyDataSetChanged();
        loadRecentHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wires the title bar, the header of receiver sources and the history list; it depends on
     * sectionTitles, searchBar and historyStore already being set by onCreate.
     */
    private void injectViews() {
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The back button ends in finish(), so leaving this way still returns RESULT_OK
                // with the current selection.
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvTitle.setText(getString(R.string.pcenter_contents_selBasice));

        listView = (SwipeListView) findViewById(R.id.lvHistory);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        headerView = new SelReceiverHeader(this);
        headerView.setData2(sectionTitles);
        headerView.setOnHeaderClickListener(new SelReceiverHeader.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(String title) {
                // Matches the tapped title against localized string resources, so a title only
                // opens a picker if it equals one of these strings exactly; the "my friends"
                // branch opens nothing.
                if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myGroup), title)) {
                    //我的群组
                    openMyGroupSelector();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts), title)) {
                    //组织通讯录
                    openOrgContacts();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), title)) {
                    //我的联系人
                    openMyContacts();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), title)) {
                    //我的班级
                    openClazzSelector();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), title)) {
                    //我的好友
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myChat), title)) {
                    //我的讨论
                    openChatGroupSelector();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup), title)) {
                    //我的同事
                    openAddMemberSelector();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention), title)) {
                    //我的关注
                    openFriendSelector();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my), title)) {
                    //关注我的
                    openAttentionMembers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), title)) {
                    //群管理
                    openGroupSelector();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_contents_myCourse), title)) {
                    //我的课程
                    openMyCourses();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_contacts), title)) {
                    //通讯录
                    openRootContacts();
                }
            }
        });

        // The search bar is added before headerView so it sits above the source entries, and both
        // headers are added before setAdapter.
        if (showSearchBar) {
            searchBar.setOnClickListener(this);
            listView.addHeaderView(searchBar);
        }
        listView.addHeaderView(headerView);

        listItems = new ArrayList();
        // The adapter receives this activity as its action listener, which routes swipe actions to
        // onStickClick and onDeleteClick.
        historyAdapter = new NotifyHistoryAdapter(this, listItems, this);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(new HistoryItemClickListener());

        if (needLoadHistory) {
            loadRecentHistory();
        }
    }

    /**
     * Builds the rows off the main thread into a local list and only swaps them into listItems in
     * onComplete, so the adapter's list is never changed from the background task.
     */
    private void loadRecentHistory() {
        // Computed once, before the task runs, so a preference change during the load does not mix
        // buckets.
        final int notifyType = "100".equals(sendCandidateFlag) ? 0 : 1;
        final ArrayList rows = new ArrayList();
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {


            @Override
            public Boolean doInBackground() {
                String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                List<NotifyHistory> onaTemps = historyStore.query(uid, notifyType);
                List<NotifyHistory> stickHistoryList = new ArrayList<>();
                List<NotifyHistory> commonHistoryList = new ArrayList<>();
                // Bubble sort by update time, newest first: times 5, 9, 7 become 9, 7, 5. With
                // zero or one row, the outer loop does not run.
                for (int i = 0; i < onaTemps.size() - 1; i++) {
                    for (int j = 0; j < onaTemps.size() - 1 - i; j++) {
                        NotifyHistory current = onaTemps.get(j);
                        NotifyHistory next = onaTemps.get(j + 1);
                        if (current.getUpdateTime() < next.getUpdateTime()) {
                            onaTemps.set(j, next);
                            onaTemps.set(j + 1, current);
                        }
                    }
                }
                // Splits the sorted rows by use type while keeping the newest-first order inside
                // each group.
                for (int k = 0; k < onaTemps.size(); k++) {
                    NotifyHistory history = onaTemps.get(k);
                    if (history.getUseType() == 1) {
                        stickHistoryList.add(history);
                    } else {
                        commonHistoryList.add(history);
                    }
                }

                // Each non-empty group is preceded by its section title string, giving rows like
                // title, pinned rows, title, recent rows.
                if (stickHistoryList != null && stickHistoryList.size() > 0) {
                    rows.add(getString(R.string.message_commonly_used));
                    rows.addAll(stickHistoryList);
                }
                // Pinned rows are all kept, but recent rows are capped at the 30 newest; subList
                // returns a view over the sorted list.
                if (commonHistoryList.size() > 30) {
                    commonHistoryList = commonHistoryList.subList(0, 30);
                }
                if (commonHistoryList != null && commonHistoryList.size() > 0) {
                    rows.add(getString(R.string.mine_recentread));
                    rows.addAll(commonHistoryList);
                }

                return true;
            }
        }).observe(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                listItems.clear();
                listItems.addAll(rows);
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    /**
     * Opens the colleague picker with the current persons pre-selected. Its result is read from
     * ContactSelectionHolder in the REQUEST_SELECT_PERSON branch, not from intent extras.
     */
    private void openAddMemberSelector() {
        //我的同事
        Bundle data = new Bundle();
        data.putInt(ListRequestCodes.extraFrom, ListRequestCodes.fromNoticeReceiver);
        data.putBoolean("isAddMember", true);
        data.putBoolean("showSearchHeader", true);

        ArrayList<ContactPersonInfo> lst = selection.getPersonList(0);
        // Each person returned by getPersonList(0) has its type set to 0 before being passed as
        // pre-selected.
        for (ContactPersonInfo person : lst) {
            person.setType(0);
        }
        data.putParcelableArrayList("selectedItems", lst);
        ActivityLauncher.startForResult(this, PersonGroupFragment.class, data, REQUEST_SELECT_PERSON);
    }

    private void openFriendSelector() {
        Bundle data = new Bundle();
        data.putInt(ListRequestCodes.extraFrom, ListRequestCodes.fromNoticeReceiver);
        data.putBoolean("choiceModel", true);
        data.putInt("isfollower", 1);
        data.putInt("checkAll", 1);
        ArrayList<ContactPersonInfo> lst = selection.getPersonList(0);
        for (ContactPersonInfo person : lst) {
            person.setType(0);
        }
        data.putParcelableArrayList("selectedItems", lst);
        ActivityLauncher.startForResult(this, MyAttentionMemberFragment2.class, data, REQUEST_SELECT_FRIENDS);
    }

    /**
     * Opens the "follows me" list with isfollower 0; unlike the friend picker, its result comes
     * back in the "selectedItems" extra.
     */
    private void openAttentionMembers() {
        //关注我的
        Intent data = new Intent(this, AttentionMemberActivity.class);
        data.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromNoticeReceiver);
        data.putExtra("choiceModel", true);
        data.putExtra("isfollower", 0);
        ArrayList<ContactPersonInfo> lst = selection.getPersonList(0);
        for (ContactPersonInfo person : lst) {
            person.setType(0);
        }
        data.putParcelableArrayListExtra("selectedItems", lst);
        startActivityForResult(data, REQUEST_ATTENTION_MEMBERS);
    }

    /**
     * Shares REQUEST_SELECT_CLAZZ with openClazzSelector, so selected courses come back through
     * the same class-list branch.
     */
    private void openMyCourses() {
        Intent data = new Intent(this, SelMyCoursesActivity.class);
        data.putExtra("selectedClazzItems", selection.list_clazz);
        data.putParcelableArrayListExtra("selectedItems", selection.getPersonList(0));
        startActivityForResult(data, REQUEST_SELECT_CLAZZ);
    }

    /**
     * This opener and openGroupSelector build identical intents and share the REQUEST_SELECT_GROUP
     * result handling.
     */
    private void openMyGroupSelector() {
        Intent data = new Intent(this, SelGroupReceiverActivity.class);
        data.putParcelableArrayListExtra("selectedGroupItems", selection.list_group);
        data.putParcelableArrayListExtra("selectedItems", selection.getPersonList(0));
        data.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromNoticeReceiver);
        startActivityForResult(data, REQUEST_SELECT_GROUP);
    }

    private void openGroupSelector() {
        Intent data = new Intent(this, SelGroupReceiverActivity.class);
        data.putParcelableArrayListExtra("selectedGroupItems", selection.list_group);
        data.putParcelableArrayListExtra("selectedItems", selection.getPersonList(0));
        data.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromNoticeReceiver);
        startActivityForResult(data, REQUEST_SELECT_GROUP);
    }


    /**
     * Persons go under "selectedPersonItems" here, the same key the REQUEST_SELECT_CHAT_GROUP
     * branch reads; "selectedItems" is used there for the chosen conversations.
     */
    private void openChatGroupSelector() {
        Intent data = new Intent(this, MyChatGroupsActivity.class);
        data.putExtra("choiceModel",true);
        data.putExtra("onlyChoicePerson",false);
        data.putParcelableArrayListExtra("selectedPersonItems", selection.getPersonList(0));
        data.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromNoticeReceiver);
        startActivityForResult(data,REQUEST_SELECT_CHAT_GROUP);
    }

    private void openClazzSelector() {
        Intent data = new Intent(this, SelClazzReceiverActivity.class);
        data.putExtra("selectedClazzItems", selection.list_clazz);
        data.putParcelableArrayListExtra("selectedItems",selection.getPersonList(0));
        startActivityForResult(data, REQUEST_SELECT_CLAZZ);
    }

    /**
     * Opens the full contacts tree. Pre-selected persons are handed over through
     * ContactSelectionHolder while "selectedItems" carries an empty list. Pre-selected departments
     * use the false flag, matching how the REQUEST_SELECT_DEPT branch stores them.
     */
    private void openRootContacts() {
        Bundle data = new Bundle();
        data.putBoolean("showDeptList", true);
        data.putBoolean("showSearchHeader", true);
        data.remove("dept");
        data.putInt(ListRequestCodes.extraDeptFrom, ListRequestCodes.deptFromNotice);
        data.putInt("newTeamDept", 2);
        data.putString("from", "addGroupMember");
        data.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        ContactSelectionHolder.setSelectedPersons(selection.getPersonList(0));
        data.putParcelableArrayList("selectedDeptItems", selection.getDepartmentList(false));
        data.putBoolean("onlyChoicePerson", false);
        data.putInt("fromNotice", 1);

        data.putInt("functionalDept", 1);
        if (AccountManager.getInstance().getCurrentAccount().getFid().equals("1385")) {
            data.putInt("fromType", 0);
        } else {
            data.putInt("fromType", 0);
        }
        ActivityLauncher.startForResult(this, AllContactNewFragment.class, data, REQUEST_SELECT_DEPT);
    }

    /**
     * Uses the same request code as openRootContacts, so both results are merged with department
     * flag false.
     */
    private void openMyContacts() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle data = new Bundle();
        data.putString("from", "addGroupMember");
        data.putParcelableArrayList("selectedItems", selection.getPersonList(0));
        data.putParcelableArrayList("selectedDeptItems", selection.getDepartmentList(false));
        data.putBoolean("onlyChoicePerson", false);
        data.putInt(ListRequestCodes.extraDeptFrom, ListRequestCodes.deptFromNotice);
        intent.putExtras(data);
        startActivityForResult(intent, REQUEST_SELECT_DEPT);
    }

    /**
     * Differs from openMyContacts in passing and storing departments with flag true and in using
     * REQUEST_SELECT_ORG.
     */
    private void openOrgContacts() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle data = new Bundle();
        data.putString("from", "addGroupMember");
        data.putParcelableArrayList("selectedItems", selection.getPersonList(0));
        data.putParcelableArrayList("selectedDeptItems", selection.getDepartmentList(true));
        data.putBoolean("onlyChoicePerson", false);
        intent.putExtras(data);
        startActivityForResult(intent, REQUEST_SELECT_ORG);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("selPersonInfo", selection);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In each branch below, a result that adds at least one item finishes this screen
        // immediately, while an empty one stays here and only refreshes the header labels.
        if (requestCode == REQUEST_SELECT_ORG
                && data != null
                && resultCode == RESULT_OK) {
            ArrayList<ContactPersonInfo> sels = data.getParcelableArrayListExtra("selectedItems");
            // When the extra is missing, the shared holder is the fallback source for persons.
            if (sels == null) {
                sels = ContactSelectionHolder.getSelectedPersons(true);
            }
            ArrayList<ContactsDepartmentInfo> selDepts = data.getParcelableArrayListExtra("selectedDeptItems");

            // Nothing usable came back, so neither finish nor a label refresh happens.
            if (sels == null && selDepts == null) return;
            int count = 0;
            if (sels != null) {
                selection.setPersonList(sels, 0);
                // The count sums persons and departments: two persons plus one department gives 3,
                // which finishes.
                count = sels.size();
            }
            if (selDepts != null) {
                selection.setDepartmentInfoList(selDepts, true);
                count += selDepts.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_SELECT_DEPT && data != null && resultCode == RESULT_OK) {
            int count = 0;
            ArrayList<ContactPersonInfo> sels = data.getParcelableArrayListExtra("selectedItems");
            if (sels == null) {
                sels = ContactSelectionHolder.getSelectedPersons(true);
            }
            ArrayList<ContactsDepartmentInfo> selDepts = data.getParcelableArrayListExtra("selectedDeptItems");
            if (sels == null && selDepts == null) return;
            if (sels != null) {
                selection.setPersonList(sels, 0);
                count = sels.size();
            }
            if (selDepts != null) {
                selection.setDepartmentInfoList(selDepts, false);
                count += selDepts.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_SELECT_GROUP && data != null && resultCode == RESULT_OK) {
            int count = 0;
            ArrayList<ContactPersonInfo> sels = data.getParcelableArrayListExtra("selectedItems");
            if (sels == null) {
                sels = ContactSelectionHolder.getSelectedPersons(true);
            }
            ArrayList<Group> selGroups = data.getParcelableArrayListExtra("selectedGroupItems");
            if (selGroups != null) {
                selection.list_group.clear();
                selection.list_group.addAll(selGroups);
                count = selGroups.size();
            }
            if (sels != null) {
                selection.setPersonList(sels, 0);
                count += sels.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_SELECT_CLAZZ && data != null) {
            int count = 0;
            ArrayList<ContactPersonInfo> sels = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> selClazzs = data.getParcelableArrayListExtra("selectedClazzItems");

            // The class list is replaced wholesale by the returned list rather than appended to.
            if (selClazzs != null) {
                selection.list_clazz.clear();
                selection.list_clazz.addAll(selClazzs);
                count = selClazzs.size();
            }

            if (sels != null) {
                selection.setPersonList(sels, 0);
                count += sels.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_SELECT_FIVE && data != null) {
            int count = 0;
            ArrayList<ContactPersonInfo> sels = data.getParcelableArrayListExtra("selectedItems");
            if (sels != null) {
                selection.setPersonList(sels, 0);
                count = sels.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_SEARCH_RECEIVER
                && data != null
                && resultCode == RESULT_OK) {
            int count = 0;
            ArrayList<ContactPersonInfo> sels = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactsDepartmentInfo> selDepts = data.getParcelableArrayListExtra("selectedDeptItems");
            ArrayList<Group> selGroups = data.getParcelableArrayListExtra("selectedGroupItems");
            // The early return looks only at persons and groups; if both are null, any returned
            // departments are ignored.
            if (sels == null && selGroups == null) return;
            if (sels != null) {
                selection.setPersonList(sels, 0);
                count = sels.size();
            }
            if (selDepts != null) {
                selection.setDepartmentInfoList(selDepts, false);
                count += selDepts.size();
            }
            if (selGroups != null) {
                selection.list_group.clear();
                selection.list_group.addAll(selGroups);
                count += selGroups.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_SELECT_CHAT_GROUP && resultCode == RESULT_OK && data != null) {
            int count = 0;
            ArrayList<ConversationInfo> list = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactPersonInfo> sels = data.getParcelableArrayListExtra("selectedPersonItems");
            if (sels != null && sels.size() > 0) {
                selection.setPersonList(sels, 0);
                count = sels.size();
            }

            if (list != null && list.size() > 0) {
                // This overwrites the person count rather than adding to it; for example 2 persons
                // and 3 chats give 3. Either way a non-zero count finishes.
                count = list.size();
                for (ConversationInfo conversationInfo : list) {
                    AttChatGroup attChatGroup = new AttChatGroup();
                    if (conversationInfo.getId() != null && conversationInfo.getId().length() != 0) {
                        attChatGroup.setGroupId(conversationInfo.getId());
                    }
                    if (conversationInfo.getTitle() != null && conversationInfo.getTitle().length() != 0) {
                        attChatGroup.setGroupName(conversationInfo.getTitle());
                    }
                    if (conversationInfo.getListPic() != null && !conversationInfo.getListPic().isEmpty()) {
                        // The picture list is copied into a new ArrayList rather than shared with
                        // the ConversationInfo.
                        attChatGroup.setListPic(new ArrayList<>(conversationInfo.getListPic()));
                    }
                    selection.addItem(attChatGroup);
                }
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_SELECT_PERSON && data != null) {
            int count = 0;
            ArrayList<ContactPersonInfo> sels = ContactSelectionHolder.getSelectedPersons(true);
            if (sels != null) {
                selection.setPersonList(sels, 0);
                count = sels.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_SELECT_FRIENDS && data != null) {
            int count = 0;
            ArrayList<ContactPersonInfo> sels = ContactSelectionHolder.getSelectedPersons(true);
            if (sels != null) {
                selection.setPersonList(sels, 0);
                count = sels.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_ATTENTION_MEMBERS && data != null) {
            int count = 0;
            ArrayList<ContactPersonInfo> sels = data.getParcelableArrayListExtra("selectedItems");
            if (sels != null) {
                selection.setPersonList(sels, 0);
                count = sels.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == searchBar) {
            //点击了搜索条
            Intent intent = new Intent(this, SearchReceiverActivity.class);
            // Starts from the extras this activity was launched with, so the search screen sees
            // the caller's options plus the values added below.
            Bundle data = getIntent().getExtras();
            if (data == null) {
                data = new Bundle();
            }
            ArrayList<ContactPersonInfo> sels = selection.getPersonList(0);
            data.putInt("selCount", sels.size());
            // The full person list travels through ContactSelectionHolder, and only its size goes
            // in the bundle as "selCount".
            ContactSelectionHolder.setSelectedPersons(sels);
            data.putInt(ListRequestCodes.extraFrom, ListRequestCodes.fromNoticeSearch);
            data.putBoolean("showContacts", true);
            data.putBoolean("choiceModel", true);
            data.putInt("fromNotice", 1);
            data.putBoolean("isManagerGroup", isManagerGroup);
            intent.putExtras(data);
            // Groups and departments are added to the intent after putExtras, so they are not part
            // of the copied bundle.
            intent.putParcelableArrayListExtra("selectedGroupItems", selection.list_group);
            intent.putParcelableArrayListExtra("selectedDeptItems", selection.list_dept);
            startActivityForResult(intent, REQUEST_SEARCH_RECEIVER);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @NBSInstrumented
    public class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Dispatches on target type: 1 group, 2 department, 3 person, 4 class, 5 chat group, 6 a
         * row that holds child histories. Each kind is rebuilt from the stored JSON and skipped if
         * already selected, compared by id (a person by equals, a class by courseid).
         */
        private void addReceiverData(NotifyHistory history) {
            //点击了历史消息项目

            if (history == null) return;
            int type = history.getTargetType();

            if (type == 1) {
                String jsonStr = history.getJson();
                if (!StringUtils3.isEmpty(jsonStr)) {
                    Gson gson = GsonProvider.getGson();
                    // For a non-null Gson the instanceof test is true, so the
                    // NBSGsonInstrumentation.fromJson branch is taken.
                    Group group = !(gson instanceof Gson) ? gson.fromJson(jsonStr, Group.class) : NBSGsonInstrumentation.fromJson(gson, jsonStr, Group.class);
                    for (Group g : selection.list_group) {
                        if (g.getId().equals(group.getId())) {
                            return;
                        }
                    }

                    selection.addItem(group);
                }
            } else if (type == 3) {
                String jsonStr = history.getJson();
                if (!StringUtils3.isEmpty(jsonStr)) {
                    Gson gson = GsonProvider.getGson();
                    ContactPersonInfo person = !(gson instanceof Gson) ? gson.fromJson(jsonStr, ContactPersonInfo.class) : NBSGsonInstrumentation.fromJson(gson, jsonStr, ContactPersonInfo.class);
                    for (ContactPersonInfo p : selection.list_person) {
                        if (person.equals(p)) {
                            return;
                        }
                    }

                    selection.addItem(person);
                }
            } else if (type == 2) {
                String jsonStr = history.getJson();
                if (!StringUtils3.isEmpty(jsonStr)) {
                    Gson gson = GsonProvider.getGson();
                    ContactsDepartmentInfo dept = !(gson instanceof Gson) ? gson.fromJson(jsonStr, ContactsDepartmentInfo.class) : NBSGsonInstrumentation.fromJson(gson, jsonStr, ContactsDepartmentInfo.class);
                    for (ContactsDepartmentInfo d : selection.list_dept) {
                        if (d.getId().equals(dept.getId())) {
                            return;
                        }
                    }

                    selection.addItem(dept);
                }
            } else if (type == 5) {
                String jsonStr = history.getJson();
                if (!StringUtils3.isEmpty(jsonStr)) {
                    Gson gson = GsonProvider.getGson();
                    AttChatGroup attChatGroup = !(gson instanceof Gson) ? gson.fromJson(jsonStr, AttChatGroup.class) : NBSGsonInstrumentation.fromJson(gson, jsonStr, AttChatGroup.class);
                    for (AttChatGroup g : selection.list_chat_group) {
                        if (g.getGroupId().equals(attChatGroup.getGroupId())) {
                            return;
                        }
                    }
                    selection.addItem(attChatGroup);
                }
            } else if (type == 4) {
                String jsonStr = history.getJson();
                if (!StringUtils3.isEmpty(jsonStr)) {
                    Gson gson = GsonProvider.getGson();
                    Clazz clazz = !(gson instanceof Gson) ? gson.fromJson(jsonStr, Clazz.class) : NBSGsonInstrumentation.fromJson(gson, jsonStr, Clazz.class);

                    for (Clazz c : selection.list_clazz) {
                        if (c.courseid.equals(clazz.courseid)) {
                            // Only the class case tells the user about a duplicate; the other
                            // types return silently.
                            ToastUtils2.showText(SelReceiverBasicsActivity.this, "已添加过");
                            return;
                        }
                    }

                    selection.addItem(clazz);
                }
            } else if (type == 6) {
                // The JSON only has to be non-empty here; the receivers themselves come from the
                // child list, and each child is added by recursing into this same method.
                String jsonStr = history.getJson();
                if (!StringUtils3.isEmpty(jsonStr)) {
                    List<NotifyHistory> childHistories = history.getListReceverGroup();
                    for (NotifyHistory notifyHistory : childHistories) {
                        addReceiverData(notifyHistory);
                    }
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // getItemAtPosition accounts for the header views, and header rows and section title
            // strings are not NotifyHistory, so tapping them does nothing.
            Object s = parent.getItemAtPosition(position);
            if (s instanceof NotifyHistory) {
                //点击了历史消息项目

                NotifyHistory history = (NotifyHistory) s;
                if (history != null) {
                    addReceiverData(history);

                    // The screen finishes even when the tapped receiver was already selected and
                    // nothing was added.
                    finish();
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    }

    @Override
    public void onRestart() {
        // The activity is about to become visible.
        NBSAppInstrumentation.activityRestartBeginIns(SelReceiverBasicsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        // The begin and end calls bracket super.onResume so the resume step is timed as one unit.
        NBSAppInstrumentation.activityResumeBeginIns(SelReceiverBasicsActivity.class.getName());
        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The activity is becoming visible.
        NBSApplicationStateMonitor.getInstance().activityStarted(SelReceiverBasicsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The activity is no longer visible.
        NBSApplicationStateMonitor.getInstance().activityStopped(SelReceiverBasicsActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation path is measured, and
        // activityCreateEndIns closes it at the end.
        NBSTraceEngine.startTracing(SelReceiverBasicsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_receiver);

        // A selection passed by the caller replaces the default empty one, so earlier picks are
        // kept and returned again by finish.
        Parcelable p = getIntent().getParcelableExtra("selPersonInfo");
        if (p != null) {
            selection = (SelPersonInfo) p;
        }

        // Inflated here because injectViews may add it as a list header and set its click
        // listener.
        searchBar = (SearchBar) getLayoutInflater().inflate(R.layout.search_bar_normal, null);

        fromSource = getIntent().getIntExtra("mFrom", 0);
        // Read before injectViews, since the history load that injectViews may start depends on
        // it.
        sendCandidateFlag = PreferenceUtils.getString(getBaseContext(), "sendCandidate_xr", "0");
        if (fromSource == 0) {

            sectionTitles = new String[]{
                    getString(R.string.pcenter_message_root_contacts),
                    getString(R.string.pcenter_contents_myCourse),
                    getString(R.string.pcenter_contents_myGroup),
                    getString(R.string.pcenter_contents_myChat)
            };
        }

        // Created before injectViews because loadRecentHistory and the swipe actions use it.
        historyStore = new NotifyHistoryManager(this);

        injectViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }
}
