/*
 * Lets the user pick notification receivers (people, departments, groups, chat groups and classes)
 * and gathers them into one shared SelPersonInfo that finish() always returns to the caller.
 * onCreate reads the caller's earlier selection and picks the header titles, and injectViews
 * builds a list whose headers are a search bar and a row of titles. Tapping a title opens a picker
 * screen for a result. onActivityResult merges what comes back into selectedPersons, then closes
 * the screen if anything was returned or refreshes the header labels if not. Below the headers,
 * stored history is loaded on a background task; tapping an entry adds its receivers and closes
 * the screen, while pin and delete actions update the store and reload the list.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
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
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.ContactManager;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.person.AllContactNewFragment;
import app.contacts.person.MyAttentionMemberFragment2;
import app.contacts.person.PersonGroupFragment;
import app.contacts.selection.ContactSelectionHolder;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.datalist.ListRequestCodes;
import app.notice.db.NotifyHistoryManager;
import app.image3.PreferenceUtils;
import app.imaging.GsonProvider;
import app.async.AsyncCallback;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择接收人
 *
 */
@NBSInstrumented
public class SelReceiverScActivity extends BaseActivity implements View.OnClickListener, NotifyHistoryAdapter.OnHistoryActionListener {
    /**
     * Request codes sent with each picker launch; onActivityResult chooses its parsing branch by
     * code. Some pickers share a code: both class pickers use REQUEST_CLAZZ, both group pickers
     * use REQUEST_GROUP, and the school-wide and my-contacts pickers both use
     * REQUEST_DEPARTMENT_PICKER. A picker must return the extras that its code's branch reads.
     */
    public static final int REQUEST_GROUP = 1;
    public static final int REQUEST_DEPARTMENT = 2;
    public static final int REQUEST_CLAZZ = 3;
    public static final int REQUEST_DEPARTMENT_PICKER = 4;
    public static final int REQUEST_SELECTED_ITEMS = 5;
    public static final int REQUEST_SEARCH = 6;
    public static final int REQUEST_CHAT_GROUP = 7;
    public static final int REQUEST_PERSON_LIST = 8;
    public static final int REQUEST_FOLLOWER = 9;
    public static final int REQUEST_ATTENTION = 10;

    /**
     * Read from the "mFrom" extra and 0 if missing; the value 1 and ListRequestCodes.requestCode62
     * each change which titles, history and picker options are used.
     */
    public int fromType;
    /**
     * Selection shared by every picker and the history list; it starts empty and is replaced by
     * the caller's "selPersonInfoCs" parcel when one is given, and the same key is used to send it
     * back in finish().
     */
    public SelPersonInfo selectedPersons = new SelPersonInfo();
    /**
     * Preference "rights", default "500"; onCreate runs it through Integer.parseInt, so a stored
     * value that is not a number would throw during onCreate on that path.
     */
    public String rightsCode;
    /**
     * Only "100" matters: it selects notify type 0 for history queries and pin saves, and any
     * other value selects 1.
     */
    public String sendCandidateFlag;

    public SwipeListView historyListView;
    public SelReceiverHeader headerView;
    public SearchBar searchBar;
    /**
     * Header title strings; the click listener matches a tapped title by its text against resource
     * strings, so a title here does something only if it equals one of those strings.
     */
    public String[] headerTitles;
    public NotifyHistoryAdapter historyAdapter;
    /**
     * Raw list that mixes String section labels with NotifyHistory rows; the item click listener
     * reacts to NotifyHistory rows only.
     */
    public ArrayList historyItems;
    public NotifyHistoryManager historyManager;
    /**
     * Becomes true only when fromType is not 1 and the account fid is not "1385"; it is passed on
     * to the search screen.
     */
    public boolean isManagerGroup;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured;
        // activityCreateEndIns at the end closes it.
        NBSTraceEngine.startTracing(SelReceiverScActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_receiver);
        // Restores the caller's earlier selection so pickers open with those receivers already
        // checked; without the extra the empty default stays.
        Parcelable selObj = getIntent().getParcelableExtra("selPersonInfoCs");
        if (null != selObj) {
            selectedPersons = (SelPersonInfo) selObj;
        }
        // Inflated with no parent so it can be added later as a list header; it must exist before
        // injectViews sets its click listener.
        searchBar = (SearchBar) getLayoutInflater().inflate(R.layout.search_bar_normal, null);

        fromType = getIntent().getIntExtra("mFrom", 0);
        rightsCode = PreferenceUtils.getString(getBaseContext(), "rights", "500");
        sendCandidateFlag = PreferenceUtils.getString(getBaseContext(), "sendCandidate_xr", "0");
        // Three cases pick the titles: fromType 1, fid "1385", and all other accounts. Only the
        // last case uses the "_gl" titles, which route clicks to showGroupPickerWithMembers and
        // openMyCourses, and only that case sets isManagerGroup.
        if (fromType == 1) {
            if ("100".equals(sendCandidateFlag)) {
                String[] headerTitle = {getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(R.string.pcenter_notes_group_addmember_MyGrouChat)};
                headerTitles = headerTitle;
            } else {
                String[] headerTitle = {getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(R.string.pcenter_notes_group_addmember_MyGrouChat)};
                headerTitles = headerTitle;
            }
        } else {
            // Assumes a current account with a non-null fid; the fid is compared as a string.
            if (AccountManager.getInstance().getCurrentAccount().getFid().equals("1385")) {
                if ("100".equals(sendCandidateFlag)) {
                    String[] headerTitle = {getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(R.string.pcenter_notes_group_addmember_MyGrouChat)};
                    headerTitles = headerTitle;
                } else {
                    String[] headerTitle = {getString(R.string.pcenter_message_root_contacts), getString(R.string.pcenter_message_SendWeChat_SelectGroup), getString(R.string.pcenter_notes_group_addmember_MyGrouChat)};
                    headerTitles = headerTitle;
                }
            } else {
                if (AccountManager.getInstance().getCurrentAccount().getCopyRight() >= Integer.parseInt(rightsCode)) {
                    String[] headerTitle = {getString(R.string.pcenter_message_root_contacts),
                            getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                            getString(R.string.pcenter_message_SendWeChat_myclass_gl)};
                    headerTitles = headerTitle;
                } else {
                    String[] headerTitle = {getString(R.string.pcenter_message_root_contacts),
                            getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                            getString(R.string.pcenter_message_SendWeChat_myclass_gl)};
                    headerTitles = headerTitle;
                }
                isManagerGroup = true;
            }

        }


        // Built before injectViews because injectViews may call loadNotifyHistory, whose
        // background task queries this manager.
        historyManager = new NotifyHistoryManager(this);
        injectViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void injectViews() {
        // Sets up the title bar first, then the list, its two headers, the adapter and the history
        // load, in that order.
        setCustomTitle();
        historyListView = (SwipeListView) findViewById(R.id.lvHistory);
        // Swipe mode lets rows slide open for the pin and delete actions that reach onStickClick
        // and onDeleteClick, which close the opened row first.
        historyListView.setSwipeMode(SwipeListView.SWIPE_MODE);
        headerView = new SelReceiverHeader(this);
        // Header titles must be set before the header is added to the list below.
        headerView.setData(headerTitles);
        headerView.setOnHeaderClickListener(new SelReceiverHeader.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(String title) {
                // The tapped title is compared in order with each resource string and the first
                // match opens its picker. The MyFriends title and any title with no match do
                // nothing, and the screen stays open.
                if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup), title)) {
                    //群组讨论班
                    showGroupPicker();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_OrganizationContacts), title)) {
                    //组织机构
                    openOrgContactsPicker();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), title)) {
                    //我的联系人
                    openAddGroupMember();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), title)) {
                    //选择班级
                    openClazzPicker();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), title)) {
                    //好友
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_notes_group_addmember_MyGrouChat), title)) {
                    //我的群聊
                    openChatGroupsPicker();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup), title)) {
                    //我的人群
                    openAddMemberPicker();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention), title)) {
                    openFollowerPicker();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my), title)) {
                    openAttentionPicker();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), title)) {
                    //选择讨论班
                    showGroupPickerWithMembers();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass_gl), title)) {
                    //我的班级
                    openMyCourses();
                } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_contacts), title)) {
                    //选择部门
                    openDepartmentPicker();
                }

            }
        });
        // The search bar shares this activity's onClick; onClick checks the view to handle only
        // the search bar.
        searchBar.setOnClickListener(this);
        // Headers are added before setAdapter, search bar first, so they take list positions 0 and
        // 1 above the history rows.
        historyListView.addHeaderView(searchBar);
        historyListView.addHeaderView(headerView);
        historyItems = new ArrayList();
        // The adapter holds historyItems itself, so later in-place clear and addAll calls show up
        // after notifyDataSetChanged.
        historyAdapter = new NotifyHistoryAdapter(this, historyItems, this);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new HistoryItemClickListener());
        // With requestCode62 as fromType, no history is loaded and the list shows only its two
        // headers.
        if (fromType != ListRequestCodes.requestCode62) {
            loadNotifyHistory();
        }
    }

    private void setCustomTitle() {
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Activity.onBackPressed finishes by default, which runs the overridden finish()
                // and returns the current selection.
                SelReceiverScActivity.this.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvTitle.setText(getString(R.string.pcenter_contents_selectReceiver));
    }

    private void loadNotifyHistory() {
        // Same mapping used when saving in onStickClick: "100" gives 0, anything else 1, so pins
        // and queries use the same type.
        final int notifyType = "100".equals(sendCandidateFlag) ? 0 : 1;
        // doInBackground builds a separate list off the main thread. onComplete replaces the
        // contents of historyItems with it and then tells the adapter.
        final ArrayList loaded = new ArrayList();
        TaskExecutor.getDefault().execute(new BackgroundTask<Boolean>() {

            @Override
            public Boolean doInBackground() {
                // Runs on the background thread; the history query is scoped to the current user's
                // uid.
                String userId = AccountManager.getInstance().getCurrentAccount().getUid();
                List<NotifyHistory> list = historyManager.query(userId, notifyType);
                List<NotifyHistory> stickList = new ArrayList<NotifyHistory>();
                List<NotifyHistory> normalList = new ArrayList<NotifyHistory>();
                // 按更新时间倒序排列
                for (int i = 0; i < list.size() - 1; i++) {
                    for (int j = 0; j < list.size() - 1 - i; j++) {
                        NotifyHistory h1 = list.get(j);
                        NotifyHistory h2 = list.get(j + 1);
                        if (h1.getUpdateTime() < h2.getUpdateTime()) {
                            list.set(j, h2);
                            list.set(j + 1, h1);

                        }
                    }
                }
                // Splits by useType, keeping the sorted order: 1 means pinned, and every other
                // value goes to the recent list.
                for (int i = 0; i < list.size(); i++) {
                    NotifyHistory h = list.get(i);
                    if (h.getUseType() == 1) {
                        stickList.add(h);
                    } else {
                        normalList.add(h);
                    }
                }
                // A label string goes before the pinned rows only when there are any; such String
                // rows are skipped by the item click listener.
                if (stickList.size() > 0) {
                    loaded.add(getString(R.string.message_commonly_used));
                    loaded.addAll(stickList);
                }
                // Only the non-pinned list is capped, at its 30 newest entries; pinned entries are
                // never capped.
                if (normalList.size() > 30) {
                    normalList = normalList.subList(0, 30);
                }
                if (normalList.size() > 0) {
                    loaded.add(getString(R.string.mine_recentread));
                    loaded.addAll(normalList);
                }

                // The Boolean result is not read by onComplete; the loaded list carries the data.
                return true;
            }
        }).addCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                // Clearing first makes a reload replace the rows rather than add to them; this
                // runs in the completion callback rather than in doInBackground.
                historyItems.clear();
                historyItems.addAll(loaded);
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    @Override
    public void finish() {
        // Every exit path, whether back button, header back button, picker result or history tap,
        // ends here, so the caller always gets RESULT_OK with the whole current selection.
        Intent intent = new Intent();
        intent.putExtra("selPersonInfoCs", selectedPersons);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private void openClazzPicker() {
        // Opens the class picker with the chosen classes and persons so it can pre-check them; the
        // result returns under REQUEST_CLAZZ.
        Intent intent = new Intent(this, SelClazzReceiverActivity.class);
        intent.putExtra("selectedClazzItems", selectedPersons.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selectedPersons.getPersonList(0));
        startActivityForResult(intent, REQUEST_CLAZZ);
    }

    private void openChatGroupsPicker() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        // Chosen chat groups are converted to ConversationInfo with type 2 so the chat group
        // screen can mark them; only id and title are copied here.
        ArrayList<ConversationInfo> recevier = new ArrayList<>();
        for (AttChatGroup g : selectedPersons.list_chat_group) {
            ConversationInfo groupStateInfo = new ConversationInfo();
            groupStateInfo.setId(g.getGroupId());
            groupStateInfo.setTitle(g.getGroupName());
            groupStateInfo.setType(2);
            recevier.add(groupStateInfo);
        }
        intent.putExtra("choiceModel", true);
        // With requestCode62 the chat group screen is told to allow persons only.
        if (fromType == ListRequestCodes.requestCode62) {
            intent.putExtra("onlyChoicePerson", true);
        } else {
            intent.putExtra("onlyChoicePerson", false);
        }
        intent.putExtra("showSelectAll", true);
        intent.putExtra("selectedItems", recevier);
        intent.putParcelableArrayListExtra("selectedPersonItems", selectedPersons.getPersonList(0));
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    private void openOrgContactsPicker() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        // The true flag passed to getDepartmentList matches the true used by setDepartmentInfoList
        // when REQUEST_DEPARTMENT returns.
        bundle.putParcelableArrayList("selectedItems", selectedPersons.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_DEPARTMENT);
    }

    /**
     * 全校联系人
     */
    private void openDepartmentPicker() {
        // Arguments for the school-wide contacts fragment, launched through ActivityLauncher
        // instead of a direct Intent.
        Bundle args = new Bundle();
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        args.remove("dept");
        args.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        args.putInt("newTeamDept", 2);

        args.putString("from", "addGroupMember");
        // Chosen persons go through ContactSelectionHolder instead of this extra, which is sent
        // empty. The result branch uses takePersons when the returned extra is null.
        args.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        ContactSelectionHolder.holdPersons(selectedPersons.getPersonList(0));
        args.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(false));
        // requestCode62 limits the picker to persons and sets functionalDept to 0; other callers
        // get 1.
        if (fromType == ListRequestCodes.requestCode62) {
            args.putBoolean("onlyChoicePerson", true);
            args.putInt("functionalDept", 0);
        } else {
            args.putBoolean("onlyChoicePerson", false);
            args.putInt("functionalDept", 1);
        }
        args.putInt("fromNotice", 1);
        if (AccountManager.getInstance().getCurrentAccount().getFid().equals("1385")) {
            args.putInt("fromType", 0);
        } else {
            args.putInt("fromType", 0);
        }

        // The result arrives in onActivityResult as REQUEST_DEPARTMENT_PICKER, and departments are
        // stored there with the false flag, matching getDepartmentList(false) above.
        ActivityLauncher.launch(this, AllContactNewFragment.class, args, REQUEST_DEPARTMENT_PICKER);
    }

    /**
     * 我的联系人
     */
    private void openAddGroupMember() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", selectedPersons.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);
        bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        intent.putExtras(bundle);
        // Shares REQUEST_DEPARTMENT_PICKER with openDepartmentPicker, so its result is merged by
        // the same branch.
        startActivityForResult(intent, REQUEST_DEPARTMENT_PICKER);
    }

    /**
     * 我的人群
     */
    private void openAddMemberPicker() {
        Bundle args = new Bundle();
        args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        args.putBoolean("isAddMember", true);
        args.putBoolean("showSearchHeader", true);
        // Each chosen person gets type 0 before being passed to the group fragment.
        ArrayList<ContactPersonInfo> mlist = selectedPersons.getPersonList(0);
        for (ContactPersonInfo c : mlist) {
            c.setType(0);
        }
        args.putParcelableArrayList("selectedItems", mlist);
        // The fragment's chosen persons are read back from ContactSelectionHolder, not from the
        // result extras.
        ActivityLauncher.launch(this, PersonGroupFragment.class, args, REQUEST_PERSON_LIST);
    }

    /**
     * 我关注的人
     */
    private void openFollowerPicker() {
        Bundle args = new Bundle();
        args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        args.putBoolean("choiceModel", true);
        // isfollower 1 selects the followed-people mode; openAttentionPicker sends 0 to the
        // attention screen.
        args.putInt("isfollower", 1);
        args.putInt("checkAll", 1);
        ArrayList<ContactPersonInfo> mlist = selectedPersons.getPersonList(0);
        for (ContactPersonInfo c : mlist) {
            c.setType(0);
        }
        args.putParcelableArrayList("selectedItems", mlist);

        // As with REQUEST_PERSON_LIST, the result is taken from ContactSelectionHolder.
        ActivityLauncher.launch(this, MyAttentionMemberFragment2.class, args, REQUEST_FOLLOWER);
    }

    /**
     * 关注我的人
     */
    private void openAttentionPicker() {
        Intent intent = new Intent(this, AttentionMemberActivity.class);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 0);
        ArrayList<ContactPersonInfo> mlist = selectedPersons.getPersonList(0);
        for (ContactPersonInfo c : mlist) {
            c.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", mlist);
        // Unlike the follower picker, this result is read from the "selectedItems" extra.
        startActivityForResult(intent, REQUEST_ATTENTION);
    }

    /**
     * 我的班级
     */
    private void openMyCourses() {
        // Opens the my-courses screen; it shares REQUEST_CLAZZ, so its result is merged like the
        // class picker's.
        Intent intent = new Intent(this, SelMyCoursesActivity.class);
        intent.putExtra("selectedClazzItems", selectedPersons.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selectedPersons.getPersonList(0));
        startActivityForResult(intent, REQUEST_CLAZZ);
    }

    /**
     * 讨论班
     */
    private void showGroupPickerWithMembers() {
        // Opens the same screen with the same extras as showGroupPicker; which one runs depends
        // only on the header title, and fromType goes as extraFrom2.
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", selectedPersons.list_group);
        intent.putParcelableArrayListExtra("selectedItems", selectedPersons.getPersonList(0));
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        intent.putExtra(ListRequestCodes.extraFrom2, fromType);
        startActivityForResult(intent, REQUEST_GROUP);
    }

    /**
     * 选择群组
     */
    private void showGroupPicker() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", selectedPersons.list_group);
        intent.putParcelableArrayListExtra("selectedItems", selectedPersons.getPersonList(0));
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        intent.putExtra(ListRequestCodes.extraFrom2, fromType);
        startActivityForResult(intent, REQUEST_GROUP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch below merges returned lists into selectedPersons and counts them. Any count
        // above zero closes the screen through finish(). A count of zero refreshes the header
        // labels and stays open. An early return does neither.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEPARTMENT) {
            // REQUEST_DEPARTMENT needs both data and RESULT_OK; otherwise the selection is left
            // unchanged.
            if (data == null) return;
            if (resultCode != RESULT_OK) return;
            int size = 0;
            ArrayList<ContactPersonInfo> personItems = data.getParcelableArrayListExtra("selectedItems");
            // The picker can return persons through ContactSelectionHolder instead of extras;
            // takePersons is called only when the extra is missing.
            if (personItems == null) {
                personItems = ContactSelectionHolder.takePersons(true);
            }
            //ContactsDepartmentInfo 对象
            ArrayList<ContactsDepartmentInfo> deptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            // If neither list came back, it returns without refreshing the labels.
            if (personItems == null && deptItems == null) return;
            if (null != personItems) {
                // The returned list replaces the type-0 persons instead of being added to them, so
                // an empty list clears them.
                selectedPersons.setPersonList(personItems, 0);
                size += personItems.size();
            }
            if (null != deptItems) {
                selectedPersons.setDepartmentInfoList(deptItems, true);
                size += deptItems.size();
            }
            // Example: 2 persons and 0 departments give size 2 and the screen closes; two empty
            // lists give size 0, and the labels refresh to show the cleared selection.
            if (size != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_DEPARTMENT_PICKER) {
            if (data == null)
                return;
            if (resultCode != RESULT_OK) return;
            int size = 0;
            ArrayList<ContactPersonInfo> personItems = data.getParcelableArrayListExtra("selectedItems");
            if (personItems == null) {
                personItems = ContactSelectionHolder.takePersons(true);
            }
            ArrayList<ContactsDepartmentInfo> deptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            if (personItems == null && deptItems == null) return;
            if (null != personItems) {
                selectedPersons.setPersonList(personItems, 0);
                size += personItems.size();
            }
            if (null != deptItems) {
                // Same handling as REQUEST_DEPARTMENT, except departments are stored with the
                // false flag.
                selectedPersons.setDepartmentInfoList(deptItems, false);
                size += deptItems.size();
            }
            if (size != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }

        } else if (requestCode == REQUEST_GROUP) {
            if (data == null)
                return;
            if (resultCode != RESULT_OK) return;
            int size = 0;
            ArrayList<ContactPersonInfo> personItems = data.getParcelableArrayListExtra("selectedItems");
            if (personItems == null) {
                personItems = ContactSelectionHolder.takePersons(true);
            }
            // The group list is replaced entirely, so groups left unchecked in the picker are
            // dropped.
            ArrayList<Group> groupItems = data.getParcelableArrayListExtra("selectedGroupItems");
            if (null != groupItems) {
                selectedPersons.list_group.clear();
                selectedPersons.list_group.addAll(groupItems);
                size += groupItems.size();
            }
            if (null != personItems) {
                selectedPersons.setPersonList(personItems, 0);
                size += personItems.size();
            }
            if (size != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }

        } else if (requestCode == REQUEST_CLAZZ) {
            // This branch does not check resultCode, so returned data is applied even without
            // RESULT_OK; it also has no ContactSelectionHolder fallback.
            if (data == null)
                return;
            int size = 0;
            ArrayList<ContactPersonInfo> personItems = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> clazzItems = data.getParcelableArrayListExtra("selectedClazzItems");
            if (clazzItems != null) {
                selectedPersons.list_clazz.clear();
                selectedPersons.list_clazz.addAll(clazzItems);
                size += clazzItems.size();
            }
            if (personItems != null) {
                selectedPersons.setPersonList(personItems, 0);
                size += personItems.size();
            }
            if (size != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }

        } else if (requestCode == REQUEST_SELECTED_ITEMS) {
            // Handles persons from the "selectedItems" extra only, with no resultCode check.
            if (data == null) return;
            int size = 0;
            ArrayList<ContactPersonInfo> personItems = data.getParcelableArrayListExtra("selectedItems");
            if (personItems != null) {
                selectedPersons.setPersonList(personItems, 0);
                size += personItems.size();
            }
            if (size != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }

        } else if (requestCode == REQUEST_CHAT_GROUP) {
            // Unlike other branches, empty lists here change nothing: persons are replaced only
            // when the list is non-empty.
            if (resultCode == RESULT_OK && data != null) {
                int size = 0;
                ArrayList<ConversationInfo> chatGroups = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedPersonItems");
                if (persons != null && persons.size() > 0) {
                    size += persons.size();
                    selectedPersons.setPersonList(persons, 0);
                }
                if (chatGroups != null && chatGroups.size() > 0) {
                    size += chatGroups.size();
                    // Chat groups are added one by one through addItem without clearing the
                    // existing ones. Id, title and pictures are copied only when non-empty, and
                    // the picture list is copied into a new ArrayList.
                    for (ConversationInfo groupInfo : chatGroups) {
                        AttChatGroup chatGroup = new AttChatGroup();
                        if (groupInfo.getId() != null && groupInfo.getId().length() != 0)
                            chatGroup.setGroupId(groupInfo.getId());
                        if (groupInfo.getTitle() != null && groupInfo.getTitle().length() != 0)
                            chatGroup.setGroupName(groupInfo.getTitle());
                        if (groupInfo.getListPic() != null && !groupInfo.getListPic().isEmpty())
                            chatGroup.setListPic(new ArrayList<String>(groupInfo.getListPic()));
                        selectedPersons.addItem(chatGroup);
                    }
                }
                if (size != 0) {
                    finish();
                } else {
                    headerView.refreshLabels();
                }
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (data == null) return;
            if (resultCode != RESULT_OK) return;
            int size = 0;
            ArrayList<ContactPersonInfo> contactPersonInfos = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactsDepartmentInfo> deptInfos = data.getParcelableArrayListExtra("selectedDeptItems");
            ArrayList<Group> groups = data.getParcelableArrayListExtra("selectedGroupItems");
            // Returns early only when both persons and groups are missing; returned departments
            // alone are then ignored.
            if (contactPersonInfos == null && groups == null) return;
            if (contactPersonInfos != null) {
                selectedPersons.setPersonList(contactPersonInfos, 0);
                size += contactPersonInfos.size();
            }
            if (deptInfos != null) {
                // Search results store departments with the false flag, as
                // REQUEST_DEPARTMENT_PICKER does.
                selectedPersons.setDepartmentInfoList(deptInfos, false);
                size += deptInfos.size();
            }
            if (groups != null) {
                selectedPersons.list_group.clear();
                selectedPersons.list_group.addAll(groups);
                size += groups.size();
            }
            if (size != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_PERSON_LIST) {
            if (data == null) return;
            // Persons come only from ContactSelectionHolder; the intent is only checked for null,
            // and resultCode is not read.
            ArrayList<ContactPersonInfo> mPersons = ContactSelectionHolder.takePersons(true);
            int size = 0;
            if (mPersons != null) {
                selectedPersons.setPersonList(mPersons, 0);
                size += mPersons.size();
            }
            if (size != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_FOLLOWER) {
            if (data == null) return;
            ArrayList<ContactPersonInfo> mPersons = ContactSelectionHolder.takePersons(true);
            int size = 0;
            if (mPersons != null) {
                selectedPersons.setPersonList(mPersons, 0);
                size += mPersons.size();
            }
            if (size != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_ATTENTION) {
            if (data == null) return;
            // Persons are read from the extra, matching how openAttentionPicker sent them.
            ArrayList<ContactPersonInfo> mPersons = data.getParcelableArrayListExtra("selectedItems");
            int size = 0;
            if (mPersons != null) {
                selectedPersons.setPersonList(mPersons, 0);
                size += mPersons.size();
            }
            if (size != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates to the base class, so keys behave as in BaseActivity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The search bar is the only view registered with this listener.
        if (v == searchBar) {
            Intent intent = new Intent(this, SearchReceiverActivity.class);
            // The activity's own launch extras are the base, so the caller's extras such as
            // "selPersonInfoCs" are passed on to the search screen, with a new Bundle when there
            // are none.
            Bundle data = getIntent().getExtras();
            if (null == data) data = new Bundle();
            // Only the person count goes in the extras; the person list goes through
            // ContactSelectionHolder, and groups and departments follow as extras.
            ArrayList<ContactPersonInfo> mPersons = selectedPersons.getPersonList(0);
            data.putInt("selCount", mPersons.size());
            ContactSelectionHolder.holdPersons(mPersons);
            data.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode31);
            data.putBoolean("showContacts", true);
            data.putBoolean("choiceModel", true);
            data.putInt("mFrom", fromType);
            data.putInt("fromNotice", 1);
            data.putBoolean("isManagerGroup", isManagerGroup);
            intent.putExtras(data);
            intent.putParcelableArrayListExtra("selectedGroupItems", selectedPersons.list_group);
            intent.putParcelableArrayListExtra("selectedDeptItems", selectedPersons.list_dept);
            startActivityForResult(intent, REQUEST_SEARCH);
            // Starts a contact data load with no callback after the search screen is launched; no
            // result is awaited here.
            ContactManager.getInstance(this).loadContactData((AsyncCallback) null);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @NBSInstrumented
    public class HistoryItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        /**
         * Counts how deep addHistoryItem is nested, so only the outermost call finishes the
         * activity.
         */
        private int nestedDepth;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // getItemAtPosition on the parent takes the two header rows into account; headers and
            // String section labels are not NotifyHistory, so they are ignored.
            Object obj = parent.getItemAtPosition(position);
            if (obj instanceof NotifyHistory) {
                NotifyHistory history = (NotifyHistory) obj;
                if (history != null) {
                    addHistoryItem(history);
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }

        /**
         * Decodes the entry's stored JSON into the type named by targetType: 1 Group, 2
         * department, 3 person, 4 Clazz, 5 chat group, 6 a nested list. A duplicate shows a toast
         * and returns before finish(); otherwise the item is added to selectedPersons.
         */
        private void addHistoryItem(NotifyHistory obj) {
            if (obj == null) return;
            int targetType = obj.getTargetType();
            if (targetType == 1) {
                String json = obj.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Group group = GsonProvider.getGson().fromJson(json, Group.class);
                    for (Group exits : selectedPersons.list_group) {
                        // Groups are duplicates when their ids are equal.
                        if (exits.getId().equals(group.getId())) {
                            ToastUtils2.showToast(SelReceiverScActivity.this, "已添加过");
                            return;
                        }
                    }
                    selectedPersons.addItem(group);
                }
            } else if (targetType == 3) {
                String json = obj.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    ContactPersonInfo person = GsonProvider.getGson().fromJson(json, ContactPersonInfo.class);
                    for (ContactPersonInfo exits : selectedPersons.list_person) {
                        // Persons are compared with ContactPersonInfo.equals, not by id.
                        if (person.equals(exits)) {
                            ToastUtils2.showToast(SelReceiverScActivity.this, "已添加过");
                            return;
                        }
                    }
                    selectedPersons.addItem(person);
                }
            } else if (targetType == 2) {
                String json = obj.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    ContactsDepartmentInfo dept = GsonProvider.getGson().fromJson(json, ContactsDepartmentInfo.class);
                    // The department is looked up in the local DAO before the duplicate check; a
                    // null result means it is no longer stored locally.
                    ContactsDepartmentInfo department = ContactsDepartmentDao.getInstance(SelReceiverScActivity.this).findById(dept.getId());
                    for (ContactsDepartmentInfo exits : selectedPersons.list_dept) {
                        if (exits.getId().equals(dept.getId())) {
                            ToastUtils2.showToast(SelReceiverScActivity.this, "已添加过");
                            return;
                        }
                    }
                    // 部门已不存在时删除该历史记录并刷新
                    if (department == null) {
                        // The stale entry is deleted with the same four keys onDeleteClick uses;
                        // the list is cleared and reloaded, and return skips finish() so the user
                        // stays on the list.
                        historyManager.delete(obj.getUserId(), obj.getId(), obj.getTargetType(), obj.getNotifyType());
                        ToastUtils2.show(SelReceiverScActivity.this, "部门已被删除");
                        historyItems.clear();
                        historyAdapter.notifyDataSetChanged();
                        loadNotifyHistory();
                        return;
                    }
                    selectedPersons.addItem(dept);
                }
            } else if (targetType == 5) {
                String json = obj.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    AttChatGroup chatGroup = GsonProvider.getGson().fromJson(json, AttChatGroup.class);
                    for (AttChatGroup exits : selectedPersons.list_chat_group) {
                        if (exits.getGroupId().equals(chatGroup.getGroupId())) {
                            ToastUtils2.showToast(SelReceiverScActivity.this, "已添加过");
                            return;
                        }
                    }
                    selectedPersons.addItem(chatGroup);
                }
            } else if (targetType == 4) {
                String json = obj.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Clazz clazz = GsonProvider.getGson().fromJson(json, Clazz.class);
                    for (Clazz exits : selectedPersons.list_clazz) {
                        // Classes are duplicates when their courseid fields are equal.
                        if (exits.courseid.equals(clazz.courseid)) {
                            ToastUtils2.showToast(SelReceiverScActivity.this, "已添加过");
                            return;
                        }
                    }
                    selectedPersons.addItem(clazz);
                }
            } else if (targetType == 6) {
                String json = obj.getJson();
                // A nested entry still needs non-empty JSON of its own before its child entries
                // are read.
                if (!StringUtils3.isEmpty(json)) {
                    // Each nested entry goes through the same rules, and only the outer call
                    // ends in finish().
                    List<NotifyHistory> historyGroups = obj.getListReceverGroup();
                    // Each child runs the same rules. A duplicate or deleted-department child
                    // returns only from its own call, so later children are still added. Example
                    // with three children: nestedDepth is 1 during each child call, so none of
                    // them finishes, and back at 0 the outer call finishes once.
                    for (NotifyHistory groupC : historyGroups) {
                        nestedDepth++;
                        try {
                            addHistoryItem(groupC);
                        } finally {
                            nestedDepth--;
                        }
                    }
                }
            }
            // Reached after a successful add, and also for empty JSON or an unknown targetType, so
            // these taps still close the screen and return the selection.
            if (nestedDepth == 0) {
                finish();
            }
        }
    }

    @Override
    public void onStickClick(NotifyHistory obj) {
        // Closes the swiped row before the list is cleared and rebuilt.
        historyListView.closeOpenedItems();
        // Toggles the pin; a fresh update time puts the entry first in its section after the
        // reload.
        if (obj.getUseType() == 1) {
            obj.setUpdateTime(System.currentTimeMillis());
            obj.setUseType(0);
        } else {
            obj.setUseType(1);
            obj.setUpdateTime(System.currentTimeMillis());
        }
        // Saved with the current notify type so it lands in the list that loadNotifyHistory
        // queries.
        obj.setNotifyType("100".equals(sendCandidateFlag) ? 0 : 1);
        historyManager.save(obj);
        // Cleared before reloading; loadNotifyHistory refills the list when it completes.
        historyItems.clear();
        historyAdapter.notifyDataSetChanged();
        loadNotifyHistory();
    }

    @Override
    public void onDeleteClick(NotifyHistory obj) {
        historyListView.closeOpenedItems();
        // Deletes by user id, entry id, target type and notify type, then rebuilds the list from
        // the store.
        historyManager.delete(obj.getUserId(), obj.getId(), obj.getTargetType(), obj.getNotifyType());
        historyItems.clear();
        historyAdapter.notifyDataSetChanged();
        loadNotifyHistory();
    }

    @Override
    public void onRestart() {
        // Instrumentation hooks wrap each lifecycle super call; the start and stop hooks report
        // state changes before super.
        NBSAppInstrumentation.activityRestartBeginIns(SelReceiverScActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SelReceiverScActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Reports the activity start to the instrumentation's state monitor before super.onStart;
        // onStop reports the stop the same way.
        NBSApplicationStateMonitor.getInstance().activityStarted(SelReceiverScActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SelReceiverScActivity.class.getName());
        super.onStop();
    }
}
