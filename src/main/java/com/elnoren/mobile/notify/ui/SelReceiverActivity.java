/*
 * Activity that builds a set of notice receivers (persons, departments, groups, chat groups,
 * classes and common receivers) in one SelPersonInfo and hands it back to its caller. onCreate
 * picks the header's category titles from the launch extras, stored preferences and the current
 * account. A header tap starts a child picker with startActivityForResult, and onActivityResult
 * merges what comes back into the selection, finishing when anything was picked. The list below
 * the header shows recent and pinned history rows, loaded on a background task, and a tap on a row
 * adds that receiver directly. finish() returns the selection, except in the share mode (mode ==
 * requestCode1), where child results are forwarded as they are.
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
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AddPersonGroupMemberActivity;
import com.elnoren.study.contacts.ui.AttentionMemberActivity;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.async.AsyncCallback;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.contacts.ContactManager;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.person.AllContactNewFragment;
import app.contacts.person.AllContactNewFragment2;
import app.contacts.person.ChooseAllContactPersonnelFragment;
import app.contacts.person.MyAttentionMemberFragment2;
import app.contacts.person.PersonGroupFragment;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import app.notice.db.NotifyHistoryManager;
import app.image3.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives header, search-bar, history-row and swipe-action events and keeps the selection for the
 * whole screen; every picker path ends either in finish() or in header.refreshLabels().
 */
@NBSInstrumented
public class SelReceiverActivity extends BaseActivity implements View.OnClickListener, NotifyHistoryAdapter.OnHistoryActionListener {
    /**
     * Request codes paired between the open* launchers and onActivityResult. Several launchers
     * share one code: REQUEST_GROUP serves both group pickers, REQUEST_CLAZZ serves the class and
     * course pickers, and REQUEST_DEPARTMENT serves the department and contacts pickers. Their
     * results must therefore come back in the same extras.
     */
    public static final int REQUEST_GROUP = 1;
    public static final int REQUEST_CONTACTS = 2;
    public static final int REQUEST_CLAZZ = 3;
    public static final int REQUEST_DEPARTMENT = 4;
    public static final int REQUEST_ADD_MEMBER = 5;
    public static final int REQUEST_CHAT_GROUP = 6;
    public static final int REQUEST_CHAT_GROUP_SELECT = 7;
    public static final int REQUEST_FOLLOWER = 8;
    public static final int REQUEST_FOLLOWER_CONTACTS = 9;
    public static final int REQUEST_ATTENTION = 10;

    /**
     * Codes for the fragment-based pickers started through ActivityLauncher; each is matched in
     * its own branch of onActivityResult.
     */
    public static final int REQUEST_PERSON_GROUP = 9816;
    public static final int REQUEST_CLAZZ_DEPT = 9817;
    public static final int REQUEST_ORGANIZATION = 65299;

    /**
     * Running selection; it starts empty, is replaced by the "selPersonInfo" launch extra when one
     * is present, and is written back to the caller in finish().
     */
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    public SearchBar searchBar;
    public SelReceiverHeader header;
    /**
     * Header labels; two entries in share mode and three otherwise. onHeaderClick dispatches on
     * these exact strings, so any label placed here needs a matching branch there.
     */
    public String[] titles;
    /**
     * Caller source; the value requestCode62 switches the pickers to persons only and also skips
     * loading history.
     */
    public int mFrom;
    /**
     * Read from ListRequestCodes.extraFrom; requestCode1 marks the note-sharing mode, in which
     * results are forwarded instead of merged.
     */
    public int mode;
    /**
     * When 1, finish() stores the selection under "selPersonInfoCs" instead of "selPersonInfo".
     */
    public int noticeType;
    public SwipeListView listView;
    public boolean onlyChoicePerson;
    public boolean onlyChoiceGroup;

    public NotifyHistoryAdapter historyAdapter;
    /**
     * Raw list shared with historyAdapter that mixes String section headings and NotifyHistory
     * rows; onItemClick acts only on the NotifyHistory entries.
     */
    public ArrayList historyItems;
    public NotifyHistoryManager historyService;
    /**
     * True on the path where the account's fid is not "1385" and neither share mode nor mFrom == 1
     * applies; it is forwarded to the search screen.
     */
    public boolean isManagerGroup;
    /**
     * Threshold kept as a string in preferences (default "500") and parsed with Integer.parseInt,
     * so a non-numeric stored value throws during onCreate.
     */
    public String rights;
    /**
     * "100" selects notify type 0 for history rows; any other value, including the default "0",
     * selects type 1.
     */
    public String sendCandidate;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured;
        // activityCreateEndIns closes it after the views are built.
        NBSTraceEngine.startTracing(SelReceiverActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_receiver);
        // The extra is optional; without it the empty SelPersonInfo from the field initializer
        // stays in use.
        Parcelable data=getIntent().getParcelableExtra("selPersonInfo");
        if(data!=null)
            selPersonInfo=(SelPersonInfo) data;
        // Inflated without a parent because it is later added to the list as its first header
        // view.
        searchBar = (SearchBar) this.getLayoutInflater().inflate(R.layout.search_bar_normal, null);
        mFrom = getIntent().getIntExtra("mFrom", 0);
        mode = getIntent().getIntExtra(ListRequestCodes.extraFrom, 0);
        onlyChoicePerson = getIntent().getBooleanExtra("onlyChoicePerson", false);
        onlyChoiceGroup=getIntent().getBooleanExtra("onlyChoiceGroup",false);
        noticeType = getIntent().getIntExtra("noticeType", 0);
        rights = PreferenceUtils.getString(getBaseContext(), "rights", "500");
        sendCandidate = PreferenceUtils.getString(getBaseContext(), "sendCandidate_xr", "0");
        // The share mode shows only the contacts root and the topic entry, and setData2 renders
        // these two labels differently from the three-label layout.
        if (mode == ListRequestCodes.requestCode1) {
            titles = new String[]{
                    getString(R.string.pcenter_message_root_contacts),
                    getString(R.string.dynamic_my_topic)
            };
        } else {
            // mFrom == 1 always gets contacts root, group and group-chat labels, whatever
            // sendCandidate holds.
            if (mFrom == 1) {
                if ("100".equals(sendCandidate)) {
                    titles = new String[]{
                            getString(R.string.pcenter_message_root_contacts),
                            getString(R.string.pcenter_message_SendWeChat_SelectGroup),
                            getString(R.string.pcenter_notes_group_addmember_MyGrouChat)
                    };
                } else {
                    titles = new String[]{
                            getString(R.string.pcenter_message_root_contacts),
                            getString(R.string.pcenter_message_SendWeChat_SelectGroup),
                            getString(R.string.pcenter_notes_group_addmember_MyGrouChat)
                    };
                }
            } else {
                // Accounts whose fid equals "1385" see the organization label first instead of the
                // contacts root.
                if (AccountManager.getInstance().getCurrentAccount().getFid().equals("1385")) {
                    titles = new String[]{
                            getString(R.string.notice_recipient_organization),
                            getString(R.string.pcenter_message_SendWeChat_SelectGroup),
                            getString(R.string.pcenter_notes_group_addmember_MyGrouChat)
                    };
                } else {
                    if (AccountManager.getInstance().getCurrentAccount().getCopyRight() >= Integer.parseInt(rights)) {
                        titles = new String[]{
                                getString(R.string.pcenter_message_root_contacts),
                                getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                                getString(R.string.pcenter_message_SendWeChat_myclass_gl)
                        };
                    } else {
                        titles = new String[]{
                                getString(R.string.pcenter_message_root_contacts),
                                getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl),
                                getString(R.string.pcenter_message_SendWeChat_myclass_gl)
                        };
                    }
                    // Set on every path that reaches this else branch, whichever of the two title
                    // arrays was chosen.
                    isManagerGroup = true;
                }
            }
        }
        // Must exist before injectViews, because injectViews may call loadRecentHistory, which
        // queries through it.
        historyService = new NotifyHistoryManager(this);
        injectViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Wires the title bar, header and history list; it runs once from onCreate after the titles
     * and flags are known.
     */
    private void injectViews() {
        Button btnLeft = (Button) this.findViewById(R.id.btnLeft);
        TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v,this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // In share mode with neither only-flag set, the title keeps whatever text the layout gives
        // it.
        if (mode == ListRequestCodes.requestCode1) {
            if (onlyChoicePerson) {
                tvTitle.setText(getString(R.string.pcenter_notes_share_to_person));
            } else if (onlyChoiceGroup) {
                tvTitle.setText(getString(R.string.pcenter_notes_share_to_group));
            }
        } else {
            tvTitle.setText(getString(R.string.pcenter_contents_selectReceiver));
        }

        // A swipe list, so rows can expose the delete and stick actions handled in onDeleteClick
        // and onStickClick.
        listView = (SwipeListView) this.findViewById(R.id.lvHistory);
        listView.setMode(SwipeListView.MODE_DEFAULT);
        header = new SelReceiverHeader(this);
        if (mode == ListRequestCodes.requestCode1) {
            header.setData2(titles);
        } else {
            header.setData(titles);
        }
        // 通讯录选人的标题行
        header.setOnHeaderClickListener(new SelReceiverHeader.OnHeaderClickListener() {

            @Override
            public void onHeaderClick(String title) {
                // Titles are matched against resource strings rather than indexes, so the order in
                // titles does not matter. A label with no matching branch does nothing when
                // tapped.
                if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup), title) ||
                        StringUtils3.isEqual(getString(R.string.dynamic_my_topic), title)) {
                    openGroupReceiver();
                } else {
                    if (StringUtils3.isEqual(getString(R.string.notice_recipient_organization), title)) {
                        // The organization label and the contacts-root label both open department
                        // selection with fromJoinTeam 0.
                        openDepartmentSelect(0);
                    } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyContacts), title)) {
                        openAddGroupMember();
                    } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass), title)) {
                        openClazzReceiverSelect();
                    } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_MyFriends), title)) {
                        // no action for this entry
                    } else if (StringUtils3.isEqual(getString(R.string.pcenter_notes_group_addmember_MyGrouChat), title)) {
                        openChatGroupSelect();
                    } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_Persongroup), title)) {
                        openAddMemberSelect();
                    } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_my_attention), title)) {
                        openFollowerSelect();
                    } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_attention_my), title)) {
                        openAttentionMemberSelect();
                    } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), title)) {
                        // The "_gl" labels shown to the isManagerGroup path lead to the simple
                        // group picker and the course picker instead of the plain group and class
                        // pickers.
                        openGroupReceiverSimple();
                    } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_SendWeChat_myclass_gl), title)) {
                        openCourseSelect();
                    } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_contacts), title)) {
                        openDepartmentSelect(0);
                    } else if (StringUtils3.isEqual(getString(R.string.pcenter_message_root_jointeam), title)) {
                        // The join-team label passes 1, which makes openDepartmentSelect add
                        // showJoinTeam to the picker bundle.
                        openDepartmentSelect(1);
                    }
                }
            }
        });
        // The search bar is compared by identity in onClick, which is why this activity itself is
        // its listener.
        searchBar.setOnClickListener(this);
        // The search bar is added first, so it sits above the category header. getItemAtPosition
        // counts these header views when positions are resolved later.
        listView.addHeaderView(searchBar);
        listView.addHeaderView(header);

        historyItems = new ArrayList();
        historyAdapter = new NotifyHistoryAdapter(this, historyItems, this);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(new HistoryItemClickListener());
        // History is skipped in share mode and when launched with mFrom requestCode62, so the list
        // then shows only the two header views.
        if (mFrom != ListRequestCodes.requestCode62 && mode != ListRequestCodes.requestCode1)
            loadRecentHistory();
    }

    /**
     * Replaces the contents of historyItems once the query completes. The query is limited to the
     * current user and to the notify type that matches sendCandidate.
     */
    private void loadRecentHistory() {

        // Uses the same mapping as onStickClick, so pinning a row saves it into the bucket this
        // query reads back.
        final int notifyType = "100".equals(sendCandidate) ? 0 : 1;
        // Filled on the worker thread and copied into historyItems only in onComplete, so the
        // adapter's list is not changed off the main thread.
        final ArrayList loadedItems = new ArrayList();
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {

            @Override
            public Boolean doInBackground() {
                String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                List<NotifyHistory> data = historyService.query(uid, notifyType);
                List<NotifyHistory> data1 = new ArrayList<NotifyHistory>();
                List<NotifyHistory> data2 = new ArrayList<NotifyHistory>();

                //排序从大到小
                for (int i = 0; i < data.size() - 1; i++) {
                    for (int j = 0; j < data.size() - 1 - i; j++) {
                        NotifyHistory top = data.get(j);
                        NotifyHistory bottom = data.get(j + 1);
                        if (top.getUpdateTime() < bottom.getUpdateTime()) {
                            data.set(j, bottom);
                            data.set(j + 1, top);
                        }
                    }

                }


                // Rows with useType 1 are the pinned ones; everything else counts as recent. Each
                // part keeps the newest-first order from the sort.
                for (int i = 0; i < data.size(); i++) {
                    NotifyHistory history = data.get(i);
                    if (history.getUseType() == 1) {
                        data1.add(history);
                    } else {
                        data2.add(history);
                    }
                }
                // A String heading is inserted before each non-empty section, so an empty section
                // gets no heading.
                if (data1.size() > 0) {
                    loadedItems.add(getString(R.string.message_commonly_used));
                    loadedItems.addAll(data1);
                }
                // Recent rows are capped at the 30 newest; for example, 45 rows give subList(0,
                // 30). Pinned rows are not capped.
                if (data2.size() > 30) {
                    data2 = data2.subList(0, 30);
                }
                if (data2.size() > 0) {
                    loadedItems.add(getString(R.string.mine_recentread));
                    loadedItems.addAll(data2);
                }
                return Boolean.valueOf(true);
            }
        }).setCallback(new TaskCallback<Boolean>() {

            @Override
            public void onComplete(Boolean result) {
                // The rows were built on the worker thread and are added to the list here, after
                // the task completes, together with the adapter notification.
                historyItems.clear();
                historyItems.addAll(loadedItems);
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable cause) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // The search screen gets the caller's extras plus these overrides, so it sees the same
        // launch context as this screen.
        if (v == searchBar) {
            Intent intent = new Intent(this, SearchReceiverActivity.class);
            Bundle bundle = getIntent().getExtras();
            if (bundle == null)
                bundle = new Bundle();
            // The persons are both counted into the bundle and placed in ContactSelectionHolder;
            // the person branches of onActivityResult can read that holder back.
            ArrayList<ContactPersonInfo> list = selPersonInfo.getPersonList(0);
            bundle.putInt("selCount", list.size());
            ContactSelectionHolder.setSelectedPersons(list);
            if (mode == ListRequestCodes.requestCode1) {
                bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode1);
                bundle.putInt("fromNote", 5);
            } else {
                // Outside share mode the search screen is told it serves a notice (requestCode31,
                // fromNotice 1) and gets the caller's mFrom.
                bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode31);
                bundle.putInt("mFrom", mFrom);
                bundle.putInt("fromNotice", 1);
            }
            bundle.putBoolean("isManagerGroup", isManagerGroup);
            bundle.putBoolean("showContacts", true);
            bundle.putBoolean("choiceModel", true);
            intent.putExtras(bundle);
            intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
            intent.putParcelableArrayListExtra("selectedDeptItems", selPersonInfo.list_dept); //通知部门
            // The result returns under REQUEST_CHAT_GROUP, whose branch merges persons,
            // departments and groups at once.
            startActivityForResult(intent, REQUEST_CHAT_GROUP);
            // Starts a contact data load with no callback right after the search screen is
            // launched.
            ContactManager.getInstance(this).loadContactData((AsyncCallback) null);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void finish() {
        // In share mode the result was already set in onActivityResult and is left as it is. In
        // every other mode any earlier result is replaced by the current selection with RESULT_OK.
        // The back button also ends here, so leaving still reports the selection.
        if (mode != ListRequestCodes.requestCode1) {
            Intent data = new Intent();
            if (noticeType == 1) {

                data.putExtra("selPersonInfoCs", selPersonInfo);
            } else {

                data.putExtra("selPersonInfo", selPersonInfo);

            }
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The organization picker returns a whole SelPersonInfo that replaces the current one. A
        // missing or wrongly typed extra leaves the selection untouched and the screen open.
        if (requestCode == REQUEST_ORGANIZATION && data != null && resultCode == RESULT_OK) {
            Parcelable info = data.getParcelableExtra("selPersonInfo");
            if (info != null && info instanceof SelPersonInfo) {
                selPersonInfo = (SelPersonInfo) info;
                finish();
            }
        } else {
            // Each branch adds up how many items the picker returned. A non-zero total finishes
            // with the merged selection, and zero refreshes the header so it shows the current
            // labels.
            int count = 0;
            ArrayList<ContactsDepartmentInfo> list_dept;
            ArrayList<ContactPersonInfo> list_person;
            if (requestCode == REQUEST_CONTACTS && data != null && resultCode == RESULT_OK) {
                list_person = data.getParcelableArrayListExtra("selectedItems");
                // When the picker sends no "selectedItems" extra, its persons are read from
                // ContactSelectionHolder, where the launcher placed them.
                if (list_person == null)
                    //加入临时的list
                    list_person = ContactSelectionHolder.getSelectedPersons(true);
                list_dept = data.getParcelableArrayListExtra("selectedDeptItems");
                // Returning here skips both finish() and refreshLabels(), so the header keeps its
                // previous labels.
                if (list_person == null && list_dept == null)
                    return;

                if (list_person != null) {
                    selPersonInfo.setPersonList(list_person, 0);
                    count += list_person.size();
                }

                if (list_dept != null) {
                    // The contacts picker uses flag true and the department picker flag false,
                    // matching the getDepartmentList flag each launcher sent. Each picker
                    // therefore writes back to the list it was given. For example, 2 persons and 1
                    // department give a count of 3 and the screen finishes.
                    selPersonInfo.setDepartmentInfoList(list_dept, true);
                    count += list_dept.size();
                }

                if (count != 0) {
                    finish();
                } else {
                    header.refreshLabels();
                }
            } else if (requestCode == REQUEST_DEPARTMENT && data != null && resultCode == RESULT_OK) {
                list_person = data.getParcelableArrayListExtra("selectedItems");
                if (list_person == null)
                    //加入临时的list
                    list_person = ContactSelectionHolder.getSelectedPersons(true);
                list_dept = data.getParcelableArrayListExtra("selectedDeptItems");
                if (list_person == null && list_dept == null)
                    return;

                if (list_person != null) {
                    selPersonInfo.setPersonList(list_person, 0);
                    count += list_person.size();
                }

                if (list_dept != null) {
                    selPersonInfo.setDepartmentInfoList(list_dept, false);
                    count += list_dept.size();
                }

                if (count != 0) {
                    finish();
                } else {
                    header.refreshLabels();
                }
            } else if (requestCode == REQUEST_GROUP && data != null && resultCode == RESULT_OK) {
                // In share mode the picker's own result intent is passed back with isFromGroup 3
                // when only persons are chosen and 1 otherwise; finish() does not overwrite it in
                // this mode.
                if (mode == ListRequestCodes.requestCode1) {
                    data.putExtra("isFromGroup", onlyChoicePerson ? 3 : 1);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    list_person = data.getParcelableArrayListExtra("selectedItems");
                    if (list_person == null)
                        list_person = ContactSelectionHolder.getSelectedPersons(true);
                    ArrayList<Group> list = data.getParcelableArrayListExtra("selectedGroupItems");

                    // Groups replace list_group as a whole, so groups the user removed in the
                    // picker are dropped here as well.
                    if (list != null) {
                        selPersonInfo.list_group.clear();
                        selPersonInfo.list_group.addAll(list);
                        count += list.size();
                    }

                    if (list_person != null) {
                        selPersonInfo.setPersonList(list_person, 0);
                        count += list_person.size();
                    }

                    if (count != 0) {
                        finish();
                    } else {
                        header.refreshLabels();
                    }
                }
            } else if (requestCode == REQUEST_CLAZZ && data != null) {
                list_person = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<Clazz> list_clazz = data.getParcelableArrayListExtra("selectedClazzItems");
                int count1 = 0;
                if (list_clazz != null) {
                    selPersonInfo.list_clazz.clear();
                    selPersonInfo.list_clazz.addAll(list_clazz);
                    count1 += list_clazz.size();
                }
                if (list_person != null) {
                    selPersonInfo.setPersonList(list_person, 0);
                    count1 += list_person.size();
                }
                if (count1 != 0) {
                    finish();
                } else {
                    header.refreshLabels();
                }
            } else if (requestCode == REQUEST_ADD_MEMBER && data != null) {
                list_person = data.getParcelableArrayListExtra("selectedItems");
                if (list_person != null) {
                    selPersonInfo.setPersonList(list_person, 0);
                    count += list_person.size();
                }

                if (count != 0) {
                    finish();
                } else {
                    header.refreshLabels();
                }
            } else if (requestCode == REQUEST_CHAT_GROUP && data != null && resultCode == RESULT_OK) {
                list_person = data.getParcelableArrayListExtra("selectedItems");
                list_dept = data.getParcelableArrayListExtra("selectedDeptItems");
                ArrayList<Group> list = data.getParcelableArrayListExtra("selectedGroupItems");

                // Share mode forwards the search result with isFromGroup 5 for group-only sharing
                // and 3 otherwise. For person-only sharing the chosen persons are also placed in
                // the holder for the caller.
                if (mode == ListRequestCodes.requestCode1) {
                    if (onlyChoicePerson && list_person != null) {
                        ContactSelectionHolder.setSelectedPersons(list_person);
                    }
                    data.putExtra("isFromGroup", onlyChoiceGroup ? 5 : 3);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // This check looks only at persons and groups, so a result carrying
                    // departments alone leaves through this return without merging.
                    if (list_person == null && list == null) {
                        return;
                    }
                    if (list_person != null) {
                        selPersonInfo.setPersonList(list_person, 0);
                        count += list_person.size();
                    }

                    if (list_dept != null) {//通知部门选择
                        selPersonInfo.setDepartmentInfoList(list_dept, false);
                        count += list_dept.size();
                    }

                    if (list != null) {//圈子选择
                        selPersonInfo.list_group.clear();
                        selPersonInfo.list_group.addAll(list);
                        count += list.size();
                    }

                    if (count != 0) {
                        finish();
                    } else {
                        header.refreshLabels();
                    }
                }
            } else if (requestCode == REQUEST_CHAT_GROUP_SELECT && resultCode == RESULT_OK && data != null) {
                // Chat groups come back as ConversationInfo entries and persons under
                // "selectedPersonItems". Both count toward the finish decision only when
                // non-empty.
                ArrayList<ConversationInfo> list_Conversations = data.getParcelableArrayListExtra("selectedItems");
                list_person = data.getParcelableArrayListExtra("selectedPersonItems");

                if (list_person != null && list_person.size() > 0) {
                    selPersonInfo.setPersonList(list_person, 0);
                    count += list_person.size();
                }

                if (list_Conversations != null && list_Conversations.size() > 0) {
                    count += list_Conversations.size();

                    for (ConversationInfo conversationInfo : list_Conversations) {
                        AttChatGroup chatGroup = new AttChatGroup();

                        // Only non-empty id, title and picture fields are copied, so an
                        // AttChatGroup may keep its default values for missing fields.
                        if (conversationInfo.getId() != null && conversationInfo.getId().length() != 0) {
                            chatGroup.setGroupId(conversationInfo.getId());
                        }

                        if (conversationInfo.getTitle() != null && conversationInfo.getTitle().length() != 0) {
                            chatGroup.setGroupName(conversationInfo.getTitle());
                        }

                        if (conversationInfo.getListPic() != null && !conversationInfo.getListPic().isEmpty()) {
                            // The picture list is copied into a new ArrayList before it is stored
                            // on the chat group.
                            chatGroup.setListPic(new ArrayList<String>(conversationInfo.getListPic()));
                        }
                        selPersonInfo.addItem(chatGroup);
                    }
                }

                if (count != 0) {
                    finish();
                } else {
                    header.refreshLabels();
                }

            } else if (requestCode == REQUEST_FOLLOWER && data != null) {//添加联系人（关注人)
                // The person-group picker is read only through ContactSelectionHolder; its result
                // intent must just be non-null.
                list_person = ContactSelectionHolder.getSelectedPersons(true);
                if (list_person != null) {
                    selPersonInfo.setPersonList(list_person, 0);
                    count += list_person.size();
                }
                if (count != 0) {
                    finish();
                } else {
                    header.refreshLabels();
                }
            } else if (requestCode == REQUEST_FOLLOWER_CONTACTS && data != null) {//选择我的人
                list_person = ContactSelectionHolder.getSelectedPersons(true);
                if (list_person != null) {
                    selPersonInfo.setPersonList(list_person, 0);
                    count += list_person.size();
                }

                if (count != 0) {
                    finish();
                } else {
                    header.refreshLabels();
                }
            } else if (requestCode == REQUEST_ATTENTION && data != null) {//选择关注人的人
                // The attention picker returns persons in its intent, unlike the two follower
                // branches above, which read the holder.
                list_person = data.getParcelableArrayListExtra("selectedItems");
                if (list_person != null) {
                    selPersonInfo.setPersonList(list_person, 0);
                    count += list_person.size();
                }

                if (count != 0) {
                    finish();
                } else {
                    header.refreshLabels();
                }
            } else if (requestCode == REQUEST_CLAZZ_DEPT) {
                // The result of the contacts fragment in share mode is passed to the caller tagged
                // isFromGroup 4.
                if (resultCode == RESULT_OK && data != null) {
                    data.putExtra("isFromGroup", 4);
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else if (requestCode == REQUEST_PERSON_GROUP && RESULT_OK == resultCode) {
                // A new intent tagged isFromGroup 3 is returned instead of the picker's data, and
                // a null data intent is accepted.
                Intent mIntent = new Intent();
                mIntent.putExtra("isFromGroup", 3);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        }
    }

    // 自己校内群聊列表
    private void openChatGroupSelect() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        ArrayList<ConversationInfo> list = new ArrayList<ConversationInfo>();
        // Chat groups already selected are turned back into ConversationInfo entries with type 2,
        // so the picker can show them as chosen.
        for (AttChatGroup chatgroup : selPersonInfo.list_chat_group) {
            ConversationInfo info = new ConversationInfo();
            info.setId(chatgroup.getGroupId());
            info.setTitle(chatgroup.getGroupName());
            info.setType(2);
            list.add(info);
        }
        intent.putExtra("choiceModel", true);
        intent.putExtra("choosePersonisShow", true);
        // Announcement callers (requestCode62) limit the chat-group picker to persons.
        if (mFrom == ListRequestCodes.requestCode62)
            intent.putExtra("onlyChoicePerson", true);
        else
            intent.putExtra("onlyChoicePerson", false);
        intent.putExtra("showSelectAll", true);
        intent.putExtra("selectedItems", list);
        intent.putParcelableArrayListExtra("selectedPersonItems", selPersonInfo.getPersonList(0));
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        startActivityForResult(intent, REQUEST_CHAT_GROUP_SELECT);
    }

    // 自己群列表
    private void openGroupReceiver() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        // Share mode passes only the list that matches the active only-flag. Both the result and
        // the later finish() go through the share branch of REQUEST_GROUP.
        if (mode == ListRequestCodes.requestCode1) {//笔记分享圈子
            intent.putExtra("title", getString(R.string.pcenter_message_SendWeChat_SelectGroup));
            intent.putExtra("choiceModel", true);
            intent.putExtra("onlyChoiceGroup", onlyChoiceGroup);
            intent.putExtra("onlyChoicePerson", onlyChoicePerson);
            if (onlyChoicePerson) {
                intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
            }
            if (onlyChoiceGroup) {
                intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
            }
        } else {
            intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
            intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
            intent.putExtra("choiceModel", true);
            intent.putExtra("onlyChoicePerson", false);
            intent.putExtra("choosePersonisShow", true);
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
            intent.putExtra(ListRequestCodes.extraFrom2, mFrom);
        }


        startActivityForResult(intent, REQUEST_GROUP);

    }

    // 群成员模块
    private void openGroupReceiverSimple() {
        // Builds the same request as the non-share branch of openGroupReceiver, but it is reached
        // from the "_gl" group label.
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        intent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        intent.putExtra("choiceModel", true);
        intent.putExtra("choosePersonisShow", true);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        intent.putExtra(ListRequestCodes.extraFrom2, mFrom);
        startActivityForResult(intent, REQUEST_GROUP);
    }

    // 组织机构
    private void openDepartmentSelect(int fromJoinTeam) {

        // Share mode uses the group-member flow instead of the department picker, whatever
        // fromJoinTeam is.
        if (mode == ListRequestCodes.requestCode1) {
            openGroupMemberAdd();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            bundle.remove("dept");
            bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
            bundle.putInt("newTeamDept", 2);
            bundle.putString("from", "addGroupMember");
            // An empty "selectedItems" list is sent and the real persons travel through
            // ContactSelectionHolder; the REQUEST_DEPARTMENT branch reads them back from there
            // when no list is returned.
            bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
            ContactSelectionHolder.setSelectedPersons(selPersonInfo.getPersonList(0));
            bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));

            if (mFrom == ListRequestCodes.requestCode62) {
                bundle.putBoolean("onlyChoicePerson", true);//公告
                bundle.putInt("functionalDept", 0);//功能部门  1包含 是 0 不包含
            } else {
                bundle.putBoolean("onlyChoicePerson", false);//通知
                bundle.putInt("functionalDept", 1);//功能部门  1包含 是 0 不包含
            }
            bundle.putInt("fromNotice", 1);
            if (AccountManager.getInstance().getCurrentAccount().getFid().equals("1385")) {
                bundle.putInt("fromType", 0);
            } else {
                bundle.putInt("fromType", 0);
            }

            // Only the join-team header label passes 1 here.
            if (fromJoinTeam == 1) {
                bundle.putInt("showJoinTeam", 3);
            }
            ActivityLauncher.startForResult(this, AllContactNewFragment.class, bundle, REQUEST_DEPARTMENT);
        }
    }

    // 关注成员
    private void openAttentionMemberSelect() {
        Intent intent = new Intent(this, AttentionMemberActivity.class);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        intent.putExtra("choiceModel", true);
        intent.putExtra("isfollower", 0);
        // Every person passed to the picker is set to type 0 before launch; openAddMemberSelect
        // and openFollowerSelect do the same.
        ArrayList<ContactPersonInfo> list = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo contacts : list) {
            contacts.setType(0);
        }
        intent.putParcelableArrayListExtra("selectedItems", list);
        startActivityForResult(intent, REQUEST_ATTENTION);
    }

    // 班级
    private void openClazzReceiverSelect() {
        // Sends the chosen classes and persons so the class picker can show them as selected; the
        // result arrives under REQUEST_CLAZZ.
        Intent intent = new Intent(this, SelClazzReceiverActivity.class);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        startActivityForResult(intent, REQUEST_CLAZZ);
    }

    // 群成员
    private void openGroupMemberAdd() {
        // Person-only sharing opens the person-group screen with a PersonGroup of id 0, and its
        // result is handled by the REQUEST_PERSON_GROUP branch.
        if (onlyChoicePerson) {
            Intent intent = new Intent(this, AddPersonGroupMemberActivity.class);
            intent.putExtra("falg", 101);
            PersonGroup personGroup = new PersonGroup();
            personGroup.setId(0);
            personGroup.setName("111");
            intent.putExtra("personGroup", personGroup);
            intent.putExtra("addPerson", true);

            startActivityForResult(intent, REQUEST_PERSON_GROUP);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", false);
            bundle.remove("dept");
            bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
            bundle.putInt("newTeamDept", 2);
            bundle.putString("pid", "");
            bundle.putString("from", "addGroupMember");
            bundle.putBoolean("onlyChoicePerson", onlyChoicePerson);
            bundle.putBoolean("choiceModel", true);
            bundle.putInt("fromNote", 5);
            // Falls back to an empty list so the bundle never carries a null department list.
            ArrayList<ContactsDepartmentInfo> selectedDeptItems = selPersonInfo != null ? selPersonInfo.list_dept : null;
            bundle.putParcelableArrayList("selectedDeptItems", selectedDeptItems == null ? new ArrayList<ContactsDepartmentInfo>() : selectedDeptItems);
            // The holder is emptied so the fragment starts with no persons checked; its result
            // comes back under REQUEST_CLAZZ_DEPT.
            ContactSelectionHolder.setSelectedPersons(new ArrayList<ContactPersonInfo>());

            ActivityLauncher.startForResult(this, AllContactNewFragment2.class, bundle, REQUEST_CLAZZ_DEPT);
        }
    }

    // 群成员
    private void openAddMemberSelect() {
        Bundle bundle = new Bundle();
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        bundle.putBoolean("isAddMember", true);
        bundle.putBoolean("showSearchHeader", true);
        ArrayList<ContactPersonInfo> list = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo contacts : list) {
            contacts.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", list);
        // The fragment's choice is read from ContactSelectionHolder in the REQUEST_FOLLOWER
        // branch, not from its result intent.
        ActivityLauncher.startForResult(this, PersonGroupFragment.class, bundle, REQUEST_FOLLOWER);
    }

    // 联系人
    private void openAddGroupMember() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        bundle.putBoolean("onlyChoicePerson", false);//通知
        bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_DEPARTMENT);
    }

    // 联系人
    private void openContactsMemberSelect() {
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CONTACTS);
    }

    /**
     * Opens the followed-members fragment with checkAll set; its REQUEST_FOLLOWER_CONTACTS result
     * is also read from the holder.
     */
    private void openFollowerSelect() {
        Bundle bundle = new Bundle();
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        bundle.putBoolean("choiceModel", true);
        bundle.putInt("isfollower", 1);
        bundle.putInt("checkAll", 1);
        ArrayList<ContactPersonInfo> list = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo contacts : list) {
            contacts.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", list);
        ActivityLauncher.startForResult(this, MyAttentionMemberFragment2.class, bundle, REQUEST_FOLLOWER_CONTACTS);
    }

    // 课程
    private void openCourseSelect() {
        // Shares REQUEST_CLAZZ with the class picker, so it must return classes and persons under
        // the same extra keys.
        Intent intent = new Intent(this, SelMyCoursesActivity.class);
        intent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);
        intent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));
        intent.putExtra("choiceModel", true);
        intent.putExtra("choosePersonisShow", true);
        startActivityForResult(intent, REQUEST_CLAZZ);
    }

    // 组织机构选人
    private void openOrganizationSelect() {
        // Builds the department-picker bundle and also passes the whole selection and common
        // receivers, because the REQUEST_ORGANIZATION branch replaces selPersonInfo with what
        // comes back.
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        ContactSelectionHolder.setSelectedPersons(selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        if (mFrom == ListRequestCodes.requestCode62) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt("functionalDept", 0);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
            bundle.putInt("functionalDept", 1);
        }
        bundle.putInt("fromType", 0);
        bundle.putInt("fromNotice", 1);
        bundle.putInt("fromNoticeRouting", 0);
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        bundle.putParcelableArrayList("selectedCommonReceiver", selPersonInfo.list_common);
        bundle.putInt("mFrom", mFrom);
        bundle.putInt("from_customized", ChooseContactsPersonnelActivity.FROM_CUSTOMIZED);
        bundle.putBoolean("isChooseOrganization", true);
        bundle.putInt("fromNoticeReceiver", 1);
        ActivityLauncher.startForResult(this, ChooseAllContactPersonnelFragment.class, bundle, REQUEST_ORGANIZATION);
    }

    @Override
    public void onResume() {
        // Resume tracing wraps super.onResume in the same begin/end pattern used for create and
        // restart.
        NBSAppInstrumentation.activityResumeBeginIns(SelReceiverActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Deletes the swiped record, empties the list at once and rebuilds it from the database.
     */
    @Override
    public void onDeleteClick(NotifyHistory data) {

        // The swiped row is closed before the data changes, so no row stays open over content that
        // has moved.
        listView.closeOpenedItems();
        // The row is removed by user, id, target type and notify type, which together identify one
        // history record.
        historyService.delete(data.getUserId(), data.getId(), data.getTargetType(), data.getNotifyType());
        historyItems.clear();
        historyAdapter.notifyDataSetChanged();
        // The list stays empty in share mode, where history was never loaded.
        if (mode != ListRequestCodes.requestCode1)
            loadRecentHistory();
    }

    @Override
    public void onStickClick(NotifyHistory data) {
        listView.closeOpenedItems();
        // Toggles pinning in both directions and refreshes updateTime either way, so the row moves
        // to the top of the section it joins.
        if (data.getUseType() == 1) {
            data.setUpdateTime(System.currentTimeMillis());
            data.setUseType(0);
        } else {
            data.setUseType(1);
            data.setUpdateTime(System.currentTimeMillis());
        }
        // The notify type is reset from sendCandidate so the saved row lands in the bucket
        // loadRecentHistory queries.
        data.setNotifyType("100".equals(sendCandidate) ? 0 : 1);
        historyService.save(data);
        historyItems.clear();
        historyAdapter.notifyDataSetChanged();
        if (mode != ListRequestCodes.requestCode1)
            loadRecentHistory();
    }

    /**
     * Turns a tapped history row into a selection entry by target type and then closes the screen.
     */
    @NBSInstrumented
    public class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        public HistoryItemClickListener() {
        }

        /**
         * Each target type is decoded from the row's JSON into its model class. If an equal entry
         * is already selected, a toast is shown and nothing is added. Rows with empty JSON or an
         * unknown type add nothing.
         */
        private void addHistoryReceiver(NotifyHistory data) {
            if (data == null)
                return;
            int targetType = data.getTargetType();
            String json;
            if (targetType == 1) {
                json = data.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Gson gson = GsonProvider.getGson();
                    Group group = !(gson instanceof Gson) ? gson.fromJson(json, Group.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, Group.class);

                    // Groups are treated as duplicates when their ids are equal.
                    for (Group g : selPersonInfo.list_group) {
                        if (g.getId().equals(group.getId())) {
                            ToastUtils2.showText(SelReceiverActivity.this, "已添加过");
                            return;
                        }
                    }

                    selPersonInfo.addItem(group);
                }
            } else if (targetType == 3) {
                json = data.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Gson gson = GsonProvider.getGson();
                    ContactPersonInfo contacts = !(gson instanceof Gson)
                            ? gson.fromJson(json, ContactPersonInfo.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, ContactPersonInfo.class);
                    for (ContactPersonInfo person : selPersonInfo.list_person) {
                        // Persons are compared with ContactPersonInfo.equals rather than by a
                        // single id field.
                        if (contacts.equals(person)) {
                            ToastUtils2.showText(SelReceiverActivity.this, "已添加过");
                            return;
                        }
                    }
                    selPersonInfo.addItem(contacts);
                }
            } else if (targetType == 2) {
                json = data.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Gson gson = GsonProvider.getGson();
                    ContactsDepartmentInfo cdn = !(gson instanceof Gson)
                            ? gson.fromJson(json, ContactsDepartmentInfo.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, ContactsDepartmentInfo.class);
                    // Looked up in the local department table before the duplicate check; the
                    // result is used only for departments whose noticeReceiveType is not 1.
                    ContactsDepartmentInfo deptInfo = ContactsDepartmentDao.getInstance(SelReceiverActivity.this).findById(cdn.getId());
                    for (ContactsDepartmentInfo department : selPersonInfo.list_dept) {
                        if (department.getId().equals(cdn.getId())) {
                            ToastUtils2.showText(SelReceiverActivity.this, "已添加过");
                            return;
                        }
                    }
                    // Type-1 departments are added without a local lookup. Other departments must
                    // still exist locally, or the stale history row is deleted, the list is
                    // reloaded, and nothing is added.
                    if (cdn.getNoticeReceiveType() == 1) {
                        selPersonInfo.addItem(cdn);
                    } else {
                        if (deptInfo == null) {
                            historyService.delete(data.getUserId(), data.getId(), data.getTargetType(), data.getNotifyType());
                            ToastUtils2.showToast(SelReceiverActivity.this, "部门已被删除");
                            historyItems.clear();
                            historyAdapter.notifyDataSetChanged();
                            if (mode != ListRequestCodes.requestCode1)
                                loadRecentHistory();
                            return;
                        }
                        selPersonInfo.addItem(cdn);
                    }
                }
            } else if (targetType == 5) {
                json = data.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Gson gson = GsonProvider.getGson();
                    AttChatGroup attChatGroup = !(gson instanceof Gson)
                            ? gson.fromJson(json, AttChatGroup.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, AttChatGroup.class);
                    for (AttChatGroup chatGroup : selPersonInfo.list_chat_group) {
                        if (chatGroup.getGroupId().equals(attChatGroup.getGroupId())) {
                            ToastUtils2.showText(SelReceiverActivity.this, "已添加过");
                            return;
                        }
                    }
                    selPersonInfo.addItem(attChatGroup);
                }
            } else if (targetType == 4) {
                json = data.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Gson gson = GsonProvider.getGson();
                    Clazz clazz = !(gson instanceof Gson) ? gson.fromJson(json, Clazz.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, Clazz.class);
                    for (Clazz c : selPersonInfo.list_clazz) {
                        // Classes are treated as duplicates when their courseid values are equal.
                        if (c.courseid.equals(clazz.courseid)) {
                            ToastUtils2.showText(SelReceiverActivity.this, "已添加过");
                            return;
                        }
                    }
                    selPersonInfo.addItem(clazz);
                }
            } else if (targetType == 6) {
                json = data.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    // A type-6 row holds a list of history rows, and each is added recursively
                    // with the same rules. A duplicate inside ends only that entry's call.
                    for (NotifyHistory noti : data.getListReceverGroup()) {
                        addHistoryReceiver(noti);
                    }
                }
            } else if (targetType == 7
                    || targetType == 8) {
                json = data.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Gson gson = GsonProvider.getGson();
                    CommonReceiver commonReceiver = !(gson instanceof Gson)
                            ? gson.fromJson(json, CommonReceiver.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, CommonReceiver.class);
                    // Only common receivers are checked for a null decode result before they are
                    // added.
                    if (commonReceiver != null) {
                        selPersonInfo.addItem(commonReceiver);
                    }
                }
            }

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view,position,this);
            // getItemAtPosition resolves positions across the two header views. Headers and String
            // section rows fail the instanceof test and are ignored.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof NotifyHistory) {
                NotifyHistory data = (NotifyHistory) item;
                if (data != null) {
                    addHistoryReceiver(data);
                    // The screen finishes even when the row was a duplicate, so the caller gets
                    // the selection unchanged.
                    finish();
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so key handling, including back, behaves as in the base activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SelReceiverActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told about the start before super.onStart, and onStop reports the
        // stop the same way.
        NBSApplicationStateMonitor.getInstance().activityStarted(SelReceiverActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SelReceiverActivity.class.getName());
        super.onStop();
    }

}
