/*
 * Lets the user pick notice receivers from several sources and either returns them to the caller
 * or, in course mode, posts them to the server. Sources include contacts, organization, courses,
 * groups, chat groups, follower lists and saved history. onCreate reads the intent extras and then
 * calls parseConfig, which turns jsonValue into header entries and option flags, builds the views
 * and loads the history list. Tapping a header entry opens a picker with its own request code.
 * onActivityResult either merges the returned items into selPersonInfo and refreshes the selected
 * strip and confirm button, or forwards the data and finishes at once. The confirm button ends the
 * flow through submitSelection, or through submitAddCourseMember when fromCourseAddMember is set.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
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
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.async.AsyncCallback;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.cache.store.Logger2;
import app.api.ApiUrls;
import app.datalist.ListRequestCodes;
import app.notice.db.NotifyHistoryManager;
import app.image3.PreferenceUtils;
import app.contacts.ContactManager;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.person.AllContactNewFragment;
import app.contacts.person.AllContactNewFragment2;
import app.contacts.person.MyAttentionMemberFragment2;
import app.contacts.person.PersonGroupFragment;
import app.contacts.person.SelectedItemAdapter;
import app.contacts.selection.ContactSelectionHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects receivers in selPersonInfo, which is shared by every picker launch, every
 * result handler and both submit paths; receiverAdapter shows the same object, so any change to it
 * must be followed by refreshSelectedList to keep the strip and the confirm button in step.
 */
@NBSInstrumented
public class SelReceiverModuleActivity extends BaseActivity implements View.OnClickListener,
        NotifyHistoryAdapter.OnHistoryActionListener, SelectedItemAdapter.RemoveListener {

    /**
     * Used only by the non-person branch of openGroupMemberPicker; its result is not merged here
     * but forwarded straight to the caller with isFromGroup set to 4.
     */
    public static final int REQUEST_DEPT_SELECTOR = 9817;
    /**
     * Single loader slot for the course-member submit; submitAddCourseMember destroys it before
     * each request and onLoadFinished destroys it again, so every tap creates a fresh loader
     * carrying the current fields.
     */
    public static final int COURSE_MEMBER_LOADER_ID = 0x17;
    /**
     * Result of the person-only group picker; on RESULT_OK this screen finishes with a new, empty
     * intent marked isFromGroup 3.
     */
    public static final int REQUEST_PERSON_GROUP = 9816;

    /**
     * Read from the "mFrom" extra; when it equals requestCode62 the chat-group and department
     * pickers are opened in person-only mode, and it is forwarded to the group and search pickers.
     */
    public int mFrom;
    /**
     * Created in parseConfig before loadRecentHistory runs, because the background query and the
     * stick and delete handlers all go through it.
     */
    public NotifyHistoryManager historyManager;
    public SwipeListView historyListView;
    public NotifyHistoryAdapter historyAdapter;
    /**
     * Holds both String section titles and NotifyHistory rows in display order; the adapter and
     * HistoryItemClickListener tell them apart by type, so only NotifyHistory rows react to taps.
     */
    public ArrayList historyList;
    /**
     * Inflated in onCreate before parseConfig, because injectViews registers its click listener
     * and adds it as the first list header.
     */
    public SearchBar searchBar;
    /**
     * Value of the extraFrom extra; requestCode1 switches several pickers to a mode whose results
     * are handed straight back to the caller instead of being merged into selPersonInfo.
     */
    public int source;
    /**
     * Starts empty and is replaced in onCreate by the "selPersonInfo" parcel when the caller sends
     * one; it is the object returned by submitSelection.
     */
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    public SelSearchPersonView searchPersonView;
    public Button rightButton;
    /**
     * Built over selPersonInfo in injectViews; its item count decides whether the selected strip
     * is visible and whether the confirm button can be clicked.
     */
    public SelectedItemAdapter receiverAdapter;
    public SelReceiverHeader headerView;
    /**
     * Entry labels for the header, in display order; onHeaderClick matches them by text, so each
     * label must equal one of the string resources it compares against.
     */
    public List<String> headerTitles = new ArrayList<String>();
    public String rights;
    public boolean isManagerGroup;

    /**
     * Preference "sendCandidate_xr", default "0"; the value "100" selects history notify type 0,
     * and any other value selects 1, both when loading and when saving history.
     */
    public String sendCandidate;
    /**
     * Stays null when jsonValue is empty or cannot be parsed; the organization entry then passes
     * an empty JSONObject so that every optInt default applies.
     */
    public JSONObject config;
    /**
     * Obtained lazily on the first course submit and reused by SubmitLoaderCallbacks to destroy
     * the loader.
     */
    public LoaderManager loaderManager;
    public int noticeType;
    public NBSTraceUnit traceUnit;

    /**
     * Request codes for the pickers; REQUEST_ADD_MEMBER is shared by the organization picker, and
     * REQUEST_CLAZZ_SELECTOR by both the class and the course pickers, so each pair lands in the
     * same merge branch.
     */
    public static final int REQUEST_GROUP_SELECTOR = 1;
    public static final int REQUEST_ADD_MEMBER = 2;
    public static final int REQUEST_CLAZZ_SELECTOR = 3;
    public static final int REQUEST_ADD_MEMBER_DEPT = 4;
    public static final int REQUEST_FINISH_SELECTION = 5;
    public static final int REQUEST_SEARCH_RECEIVER = 6;
    public static final int REQUEST_CHAT_GROUP_SELECTOR = 7;
    public static final int REQUEST_COMMON_SELECTOR = 8;
    public static final int REQUEST_FOLLOWER_SELECTOR = 9;
    public static final int REQUEST_ATTENTION_SELECTOR = 10;

    /**
     * Raw configuration string from the "jsonValue" extra; parseConfig reads every show and choose
     * flag from it.
     */
    public String jsonValue;

    /**
     * Forwarded unchanged to the department picker in openDepartmentSelector.
     */
    public boolean classChat;
    // 是否只选择人员
    public boolean onlyChoicePerson;

    /**
     * Together with onlyChoicePerson, decides which preselected lists the group picker receives
     * when source is requestCode1, and which isFromGroup value a search result is forwarded with.
     */
    public boolean onlyChoiceGroup;

    public Handler handler = new Handler();
    /**
     * Config flags where 1 means the entry is shown; optInt defaults each to 0 when the key is
     * missing.
     */
    public int showContact;
    public int showStructures;

    public int showCourse;
    public int showGroup;
    public int showChatGroup;

    /**
     * Config flags where 1 allows choosing persons or chat groups; they decide the multi-select
     * and visibility extras passed to the course, group, chat and department pickers.
     */
    public int choosePerson;
    public int chooseChatGroup;

    /**
     * Read from the config, although openOrganizationSelector reads its own copy of this value
     * from the params it is given.
     */
    public int isShowSelAll;

    public int showMyFollower;
    public int showFollowerMy;
    public int chooseGroup;


    /**
     * When true, the confirm button posts the chosen persons to the course member API instead of
     * returning them.
     */
    public boolean fromCourseAddMember;
    /**
     * Read only when fromCourseAddMember is set, with -1 when the extra is absent; it is sent to
     * the server as its decimal text, such as "-1".
     */
    public int memberType;
    public String courseId;
    public String classId;
    /**
     * Chooses between the two member URLs and decides whether a successful submit sets RESULT_OK;
     * it is cleared when the first selected person has cata 1 or 16.
     */
    public boolean needVerification;

    /**
     * Converts the chosen chat groups into ConversationInfo entries carrying id and title, then
     * opens the chat list with them and the chosen persons preselected; the reply is handled by
     * handleChatGroupResult.
     */
    private void openChatGroups() {
        Intent clsIntent = new Intent(this, MyChatGroupsActivity.class);
        ArrayList<ConversationInfo> list = new ArrayList<ConversationInfo>();// 仅为多选返回数据的临时转换对象
        for (AttChatGroup item : selPersonInfo.list_chat_group) {
            ConversationInfo info = new ConversationInfo();
            info.setId(item.getGroupId());
            info.setTitle(item.getGroupName());
            info.setType(2);
            list.add(info);
        }
        // Multi-select is enabled only when the config sets chooseChatGroup to 1; any other value,
        // including the default 0, gives single choice.
        if (chooseChatGroup == 1) {
            clsIntent.putExtra("choiceModel", true);// 是否多选模式
        } else {
            clsIntent.putExtra("choiceModel", false);// 是否多选模式
        }
        // requestCode62 callers may only pick persons, so the chat screen is told to hide group
        // choice.
        if (mFrom == ListRequestCodes.requestCode62) {
            clsIntent.putExtra("onlyChoicePerson", true);
        } else {
            clsIntent.putExtra("onlyChoicePerson", false);
        }
        clsIntent.putExtra("showSelectAll", true);
        clsIntent.putExtra("selectedItems", list);// 会话列表已选
        clsIntent.putParcelableArrayListExtra("selectedPersonItems", selPersonInfo.getPersonList(0));// 会话人员已选
        clsIntent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        startActivityForResult(clsIntent, REQUEST_CHAT_GROUP_SELECTOR);
    }

    private void openGroupSelector() {
        Intent groupSelectorIntent = new Intent(this, SelGroupReceiverActivity.class);
        // In requestCode1 mode the picker is always multi-select, and it receives only the
        // preselected list that matches the single kind it may return; the reply is forwarded to
        // the caller unchanged.
        if (source == ListRequestCodes.requestCode1) {
            groupSelectorIntent.putExtra("title", getString(R.string.pcenter_message_SendWeChat_SelectGroup));
            groupSelectorIntent.putExtra("choiceModel", true);
            groupSelectorIntent.putExtra("onlyChoiceGroup", onlyChoiceGroup);
            groupSelectorIntent.putExtra("onlyChoicePerson", onlyChoicePerson);
            if (onlyChoicePerson) {
                groupSelectorIntent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));// 已选
            }
            if (onlyChoiceGroup) {
                groupSelectorIntent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);// 已选
            }
        } else {// 群选择界面选择人员
            // In the normal mode both groups and persons are preselected, and the reply is merged
            // in the REQUEST_GROUP_SELECTOR branch.
            groupSelectorIntent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);// 已选
            groupSelectorIntent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));// 已选
            // chooseGroup 1 allows choosing groups in multi-select mode; any other value restricts
            // the picker to persons in single-choice mode.
            if (chooseGroup == 1) {
                groupSelectorIntent.putExtra("choiceModel", true);
                groupSelectorIntent.putExtra("onlyChoicePerson", false);
            } else {
                groupSelectorIntent.putExtra("onlyChoicePerson", true);
                groupSelectorIntent.putExtra("choiceModel", false);
            }
            // Decides whether the picker shows the person-choice option; only the value 1 turns it
            // on.
            if (choosePerson == 1) {
                groupSelectorIntent.putExtra("choosePersonisShow", true);
            } else {
                groupSelectorIntent.putExtra("choosePersonisShow", false);
            }

            groupSelectorIntent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
            groupSelectorIntent.putExtra(ListRequestCodes.extraFrom2, mFrom);
        }
        startActivityForResult(groupSelectorIntent, REQUEST_GROUP_SELECTOR);
    }

    /**
     * Opens the class picker with the chosen classes and persons preselected; both lists come back
     * under REQUEST_CLAZZ_SELECTOR and replace the stored ones.
     */
    private void openClazzSelector() {
        Intent clazzSelectorIntent = new Intent(this, SelClazzReceiverActivity.class);
        clazzSelectorIntent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);// 已选课程班级
        clazzSelectorIntent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));// 已选
        startActivityForResult(clazzSelectorIntent, REQUEST_CLAZZ_SELECTOR);
    }


    /**
     * Course variant of the class picker; it shares the request code so its result goes through
     * the same merge branch.
     */
    private void openMyCourses() {
        Intent coursesIntent = new Intent(this, SelMyCoursesActivity.class);
        coursesIntent.putExtra("selectedClazzItems", selPersonInfo.list_clazz);// 已选课程班级
        coursesIntent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));// 已选
        // Only a chooseClazz value of 1 enables multi-select on the course screen.
        if (chooseClazz == 1) {
            coursesIntent.putExtra("choiceMode", true);
        } else {
            coursesIntent.putExtra("choiceMode", false);
        }
        if (choosePerson == 1) {
            coursesIntent.putExtra("choosePersonisShow", true);
        } else {
            coursesIntent.putExtra("choosePersonisShow", false);
        }
        startActivityForResult(coursesIntent, REQUEST_CLAZZ_SELECTOR);
    }

    /**
     * Group picker without mode or visibility flags, used for the management group entry; the
     * reply is merged like any normal group result.
     */
    private void openGroupSelectorSimple() {
        Intent groupSelectorIntent = new Intent(this, SelGroupReceiverActivity.class);
        groupSelectorIntent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);// 已选
        groupSelectorIntent.putParcelableArrayListExtra("selectedItems", selPersonInfo.getPersonList(0));// 已选

        groupSelectorIntent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        groupSelectorIntent.putExtra(ListRequestCodes.extraFrom2, mFrom);
        startActivityForResult(groupSelectorIntent, REQUEST_GROUP_SELECTOR);
    }

    /**
     * Opens the follower list in multi-select mode with every entry of getPersonList(0) given type
     * 0 first; the reply is read from ContactSelectionHolder, and a nonempty pick closes this
     * screen.
     */
    private void openFollowerSelector() {
        Bundle bundle = new Bundle();
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        bundle.putBoolean("choiceModel", true);
        // isfollower 1 here and 0 in openAttentionSelector select the two directions of the follow
        // relation on the target screens.
        bundle.putInt("isfollower", 1);
        bundle.putInt("checkAll", 1);
        ArrayList<ContactPersonInfo> arrayList = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo item : arrayList) {
            item.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", arrayList);
        ActivityLauncher.launch(this, MyAttentionMemberFragment2.class, bundle, REQUEST_FOLLOWER_SELECTOR);
    }

    /**
     * Opens the person-group fragment for adding members; its selection comes back through
     * ContactSelectionHolder under REQUEST_COMMON_SELECTOR.
     */
    private void openAddMemberSelector() {
        Bundle bundle = new Bundle();
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        bundle.putBoolean("isAddMember", true);
        bundle.putBoolean("showSearchHeader", true);
        ArrayList<ContactPersonInfo> arrayList = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo item : arrayList) {
            item.setType(0);
        }
        bundle.putParcelableArrayList("selectedItems", arrayList);
        ActivityLauncher.launch(this, PersonGroupFragment.class, bundle, REQUEST_COMMON_SELECTOR);
    }

    /**
     * Attention list picker; unlike the follower picker, its reply carries the chosen persons in
     * the "selectedItems" extra.
     */
    private void openAttentionSelector() {
        Intent addMemberIntent = new Intent(this, AttentionMemberActivity.class);
        addMemberIntent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        addMemberIntent.putExtra("choiceModel", true);
        addMemberIntent.putExtra("isfollower", 0);
        ArrayList<ContactPersonInfo> arrayList = selPersonInfo.getPersonList(0);
        for (ContactPersonInfo item : arrayList) {
            item.setType(0);
        }
        addMemberIntent.putParcelableArrayListExtra("selectedItems", arrayList);
        startActivityForResult(addMemberIntent, REQUEST_ATTENTION_SELECTOR);
    }

    /**
     * Opens the department and contacts fragment; when source is requestCode1 it hands over to
     * openGroupMemberPicker instead.
     */
    private void openDepartmentSelector() {
        if (source == ListRequestCodes.requestCode1) {
            openGroupMemberPicker();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        // The person list is sent as empty, and the real preselection travels through
        // ContactSelectionHolder on the next line, so the fragment must read it from there.
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());
        ContactSelectionHolder.setSelected(selPersonInfo.getPersonList(0));
        bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        // Callers with requestCode62 and the course-member flow may only pick persons, so
        // functional departments are turned off for them.
        if (mFrom == ListRequestCodes.requestCode62 || fromCourseAddMember) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt("functionalDept", 0);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
            bundle.putInt("functionalDept", 1);
        }
        bundle.putInt("fromNotice", 1);
        if (AccountManager.getInstance().getCurrentAccount().getFid().equals("1385")) {
            bundle.putInt("fromType", 0);
        } else {
            bundle.putInt("fromType", 0);

        }
        bundle.putInt("fromNewGenericType", 1);

        // Visibility and choice flags from the config are forwarded so that the fragment shows the
        // same entry set this screen was configured with.
        bundle.putInt("showTeam", showTeam);
        bundle.putInt("showChatGroup", showChatGroup);
        bundle.putInt("showMyFollower", showMyFollower);
        bundle.putInt("showFollowerMy", showFollowerMy);

        bundle.putInt("chooseChatGroup", chooseChatGroup);
        bundle.putInt("choosePerson", choosePerson);


        bundle.putBoolean("classChat", classChat);
        ActivityLauncher.launch(this, AllContactNewFragment.class, bundle, REQUEST_ADD_MEMBER_DEPT);
    }

    /**
     * In person-only mode it opens the person-group member screen, whose RESULT_OK finishes this
     * screen with isFromGroup 3. Otherwise it opens the contacts fragment with an empty person
     * preselection, and that result is forwarded to the caller.
     */
    private void openGroupMemberPicker() {
        if (onlyChoicePerson) {
            Intent addPersonGroupIntent = new Intent(this, AddPersonGroupMemberActivity.class);
            addPersonGroupIntent.putExtra("falg", 101);
            PersonGroup personGroup = new PersonGroup();
            personGroup.setId(0);
            personGroup.setName("111");
            addPersonGroupIntent.putExtra("personGroup", personGroup);
            addPersonGroupIntent.putExtra("addPerson", true);
            startActivityForResult(addPersonGroupIntent, REQUEST_PERSON_GROUP);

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
            ArrayList<ContactsDepartmentInfo> selectedDepts = null;
            // selPersonInfo is guarded here, and a null department list becomes an empty list so
            // the fragment always receives one.
            if (selPersonInfo != null) {
                selectedDepts = selPersonInfo.list_dept;
            }
            bundle.putParcelableArrayList("selectedDeptItems",
                    selectedDepts == null ? new ArrayList<ContactsDepartmentInfo>() : selectedDepts);
            ContactSelectionHolder.setSelected(new ArrayList<ContactPersonInfo>());
            ActivityLauncher.launch(this, AllContactNewFragment2.class, bundle, REQUEST_DEPT_SELECTOR);
        }
    }

    /**
     * Contacts entry: the chosen persons and the departments from getDepartmentList(false) are
     * preselected, and the reply is stored back with the same false flag in the
     * REQUEST_ADD_MEMBER_DEPT branch.
     */
    private void openAddGroupMember() {
        Intent addMemberIntent = new Intent(this, AddGroupMemberActivity.class);
        Bundle extras = new Bundle();
        extras.putString("from", "addGroupMember");
        extras.putParcelableArrayList("selectedItems", selPersonInfo.getPersonList(0));
        extras.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(false));
        extras.putBoolean("onlyChoicePerson", false);
        extras.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        addMemberIntent.putExtras(extras);
        startActivityForResult(addMemberIntent, REQUEST_ADD_MEMBER_DEPT);
    }

    /**
     * Counterpart that uses getDepartmentList(true); it pairs with the REQUEST_ADD_MEMBER branch,
     * which stores departments with setDepartmentInfoList(..., true).
     */
    private void openAddGroupMemberForDepts() {
        Intent addMemberIntent = new Intent(this, AddGroupMemberActivity.class);
        Bundle extras = new Bundle();
        extras.putString("from", "addGroupMember");
        extras.putParcelableArrayList("selectedItems", selPersonInfo.getPersonList(0));
        extras.putParcelableArrayList("selectedDeptItems", selPersonInfo.getDepartmentList(true));
        extras.putBoolean("onlyChoicePerson", false);
        addMemberIntent.putExtras(extras);
        startActivityForResult(addMemberIntent, REQUEST_ADD_MEMBER);
    }

    /**
     * Passes every item the adapter holds to selPersonInfo.addItem, then returns selPersonInfo as
     * the "selPersonInfo" extra with RESULT_OK and closes; the caller reads only that extra.
     */
    private void submitSelection() {
        Intent data = new Intent();
        ArrayList<Parcelable> receivers = null;
        if (receiverAdapter != null) {
            receivers = receiverAdapter.getItems();

        }
        // With no adapter, or an empty adapter, selPersonInfo is returned as it stands.
        if (receivers != null && !receivers.isEmpty()) {
            for (int i = 0; i < receivers.size(); i++) {
                selPersonInfo.addItem(receivers.get(i));
            }
        }
        data.putExtra("selPersonInfo", selPersonInfo);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * String settings from the config, each defaulting to "" when the key is absent.
     */
    public String fid;
    public String name;
    public String serviceId;
    public String departmentId;
    public String bbsid;

    public int chooseUnit;
    public int chooseDept;
    public int chooseClazz;
    public int multiple;// 是否多选
    public int functionalDept;

    // 解析 jsonValue 中的配置，决定显示哪些入口及可选类型
    private void parseConfig() {
        // A config turns on only the entries whose flag is 1, always in the order contacts,
        // organization, course, group; for example {"showContact":1,"showGroup":1} yields
        // [contacts, group]. Without jsonValue, four fixed entries are used in a different order.
        if (!TextUtils.isEmpty(jsonValue)) {
            try {
                config = new JSONObject(jsonValue);

                showContact = config.optInt("showContact", 0);
                showStructures = config.optInt("showStructures", 0);
                showTeam = config.optInt("showTeam", 0);
                showCourse = config.optInt("showCourse", 0);
                showGroup = config.optInt("showGroup", 0);
                showChatGroup = config.optInt("showChatGroup", 0);
                showMyFollower = config.optInt("showMyFollower", 0);
                showFollowerMy = config.optInt("showFollowerMy", 0);


                if (showContact == 1) {
                    headerTitles.add(getString(R.string.pcenter_message_root_contacts));
                }
                if (showStructures == 1) {
                    headerTitles.add(getString(R.string.notice_recipient_organization));
                }
                if (showCourse == 1) {
                    headerTitles.add(getString(R.string.pcenter_contents_myCourse));
                }
                if (showGroup == 1) {
                    headerTitles.add(getString(R.string.pcenter_message_SendWeChat_SelectGroup));
                }

                // The choose flags are read even when the matching show flag is 0, because other
                // entries and pickers use them.
                chooseUnit = config.optInt("chooseUnit", 0);
                chooseDept = config.optInt("chooseDept", 0);
                chooseClazz = config.optInt("chooseClazz", 0);
                chooseChatGroup = config.optInt("chooseChatGroup", 0);
                chooseGroup = config.optInt("chooseGroup", 0);
                choosePerson = config.optInt("choosePerson", 0);
                multiple = config.optInt("multiple", 0);
                functionalDept = config.optInt("functionalDept", 0);
                isShowSelAll = config.optInt("isShowSelAll", 0);
                fid = config.optString("fid", "");
                name = config.optString("name", "");
                serviceId = config.optString("serviceId", "");
                departmentId = config.optString("departmentId", "");
                bbsid = config.optString("bbsid", "");
                courseId = config.optString("courseId", "");
                classId = config.optString("classId", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            // Default header when no configuration is supplied: group comes before course here,
            // unlike the config order above.
            headerTitles.add(getString(R.string.pcenter_message_root_contacts));
            headerTitles.add(getString(R.string.notice_recipient_organization));
            headerTitles.add(getString(R.string.pcenter_message_SendWeChat_SelectGroup));
            headerTitles.add(getString(R.string.pcenter_contents_myCourse));
        }
        // Order matters: injectViews creates historyList and historyAdapter, which the completion
        // callback of loadRecentHistory fills.
        historyManager = new NotifyHistoryManager(this);
        injectViews();
        loadRecentHistory();
    }

    /**
     * Config flag read in parseConfig and forwarded only to the department picker.
     */
    public int showTeam;

    /**
     * 显示历史记录
     */
    private void loadRecentHistory() {
        // Chooses which stored history bucket is shown, matching the notify type that onStickClick
        // saves under.
        int notifyType = "100".equals(sendCandidate) ? 0 : 1;
        // The rows are built on a worker thread and moved into the history list in onComplete,
        // where the adapter is refreshed.
        final List<Object> rows = new ArrayList<>();
        // The query, sort and grouping run off the main thread and collect rows into the local
        // list; only the callback touches historyList and the adapter.
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                String userId = AccountManager.getInstance().getCurrentAccount().getUid();
                List<NotifyHistory> history = historyManager.query(userId, notifyType);

                List<NotifyHistory> shortCutHistory = new ArrayList<>();
                List<NotifyHistory> recentReadHistory = new ArrayList<>();
                // 排序 按照更新时间从大到小排序
                for (int i = 0; i < history.size() - 1; i++) {
                    // Bubble sort, newest first: each pass moves the oldest remaining row to the
                    // end, and rows are swapped only when strictly older, so equal times keep
                    // their order. Example [5,9,7] becomes [9,5,7] and then [9,7,5] in the first
                    // pass.
                    for (int j = 0; j < history.size() - 1 - i; j++) {
                        NotifyHistory hisi = history.get(j);
                        NotifyHistory hisj = history.get(j + 1);
                        if (hisi.getUpdateTime() < hisj.getUpdateTime()) {
                            history.set(j, hisj);
                            history.set(j + 1, hisi);
                        }
                    }
                }
                // 分组
                for (int i = 0; i < history.size(); i++) {
                    NotifyHistory item = history.get(i);
                    // useType 1 marks a pinned entry; pinned entries go to the "commonly used"
                    // section and all others go to recent.
                    if (item.getUseType() == 1) {
                        shortCutHistory.add(item);
                    } else {
                        recentReadHistory.add(item);
                    }
                }

                if (shortCutHistory.size() > 0) {
                    // Each nonempty section is preceded by its String title row; an empty section
                    // adds no title at all.
                    rows.add(getString(R.string.message_commonly_used));
                    rows.addAll(shortCutHistory);
                }
                // Only the recent section is capped, at its 30 newest entries; pinned entries are
                // never cut.
                if (recentReadHistory.size() > 30) {
                    recentReadHistory = recentReadHistory.subList(0, 30);
                }

                if (recentReadHistory.size() > 0) {
                    rows.add(getString(R.string.mine_recentread));
                    rows.addAll(recentReadHistory);
                }
                // The result value is not inspected by the callback, which only copies rows.
                return true;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                // Errors are ignored, so on failure no rows are added.
                historyList.clear();
                historyList.addAll(rows);
                // The list is replaced rather than appended to, so repeated reloads after a stick
                // or a delete do not duplicate rows.
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable th) {

            }
        });
    }

    /**
     * Needs setContentView and searchBar to be ready; it wires the title bar, the header entries,
     * the history list and the selected-receiver strip, then sets the first state of the confirm
     * button.
     */
    private void injectViews() {
        searchPersonView = new SelSearchPersonView(this);

        Button leftButton = (Button) findViewById(R.id.btnLeft);
        TextView titleTextView = (TextView) findViewById(R.id.tvTitle);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracing hooks wrap the click; the only action is the back press.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleTextView.setText(getString(R.string.myfriend_addmember));
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);

        historyListView = (SwipeListView) findViewById(R.id.lvHistory);
        // Swipe mode lets rows reveal the stick and delete actions that reach onStickClick and
        // onDeleteClick.
        historyListView.setSwipeMode(SwipeListView.SWIPE_MODE);
        headerView = new SelReceiverHeader(this);
        // requestCode1 callers get the header filled through setData2; everyone else through
        // setData.
        if (source == ListRequestCodes.requestCode1) {
            headerView.setData2(headerTitles);
        } else {
            headerView.setData(headerTitles);
        }
        headerView.setOnHeaderClickListener(new SelReceiverHeader.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(String title) {
                // Entries are matched by their display text against string resources, so changing
                // one of these strings changes which picker opens; a title that matches nothing
                // does nothing.
                if (StringUtils3.isSameText(getString(R.string.pcenter_message_SendWeChat_SelectGroup), title) || StringUtils3.isSameText(getString(R.string.dynamic_my_topic), title)) {
                    openGroupSelector();
                } else if (StringUtils3.isSameText(getString(R.string.pcenter_message_SendWeChat_MyContacts), title)) {
                    openAddGroupMember();
                } else if (StringUtils3.isSameText(getString(R.string.pcenter_message_SendWeChat_myclass), title)) {
                    openClazzSelector();
                } else if (StringUtils3.isSameText(getString(R.string.pcenter_message_SendWeChat_MyFriends), title)) {
                    //暂时没有这个
                } else if (StringUtils3.isSameText(getString(R.string.pcenter_notes_group_addmember_MyGrouChat), title)) {
                    openChatGroups();
                } else if (StringUtils3.isSameText(getString(R.string.pcenter_message_my_Persongroup), title)) {
                    openAddMemberSelector();
                } else if (StringUtils3.isSameText(getString(R.string.pcenter_message_my_attention), title)) {
                    openFollowerSelector();
                } else if (StringUtils3.isSameText(getString(R.string.pcenter_message_attention_my), title)) {
                    openAttentionSelector();
                } else if (StringUtils3.isSameText(getString(R.string.pcenter_message_SendWeChat_SelectGroup_gl), title)) {
                    openGroupSelectorSimple();
                } else if (StringUtils3.isSameText(getString(R.string.pcenter_contents_myCourse), title)) {
                    openMyCourses();
                } else if (StringUtils3.isSameText(getString(R.string.pcenter_message_root_contacts), title)) {
                    openDepartmentSelector();
                } else if (StringUtils3.isSameText(getString(R.string.notice_recipient_organization), title)) {
                    // The organization picker reads its options from the parsed config, or from an
                    // empty object so that every default applies.
                    if (config != null) {
                        openOrganizationSelector(config);
                    } else {
                        openOrganizationSelector(new JSONObject());
                    }
                }
            }
        });
        searchBar.setOnClickListener(this);
        // Header order is search bar, selected strip, entries, then history rows; list positions
        // include these headers, which is why item clicks are resolved through getItemAtPosition.
        historyListView.addHeaderView(searchBar);
        historyListView.addHeaderView(searchPersonView);
        historyListView.addHeaderView(headerView);

        historyList = new ArrayList<Object>();
        historyAdapter = new NotifyHistoryAdapter(this, historyList, this);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new HistoryItemClickListener());
        // The adapter is built over selPersonInfo, so model changes show up after
        // notifyDataSetChanged; single selection mode 1 is used for the strip.
        receiverAdapter = new SelectedItemAdapter(this, selPersonInfo);
        receiverAdapter.setSelectionMode(1);
        receiverAdapter.setListener(this);
        searchPersonView.selectedListView.setAdapter(receiverAdapter);
        // Sets the gray, unclickable state when nothing has been preselected.
        refreshConfirmButton();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == searchBar) {
            Intent searchIntent = new Intent(this, SearchReceiverActivity.class);
            // The caller's extras are reused so that its options also reach the search screen,
            // with search-specific values written over them.
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            ArrayList<ContactPersonInfo> persons = selPersonInfo.getPersonList(0);
            extras.putInt("selCount", persons.size());
            // The current persons go through ContactSelectionHolder, and only their count is
            // placed in the extras.
            ContactSelectionHolder.setSelected(persons);
            // requestCode1 callers keep their own origin code; others are tagged requestCode31
            // with mFrom and fromNotice passed along.
            if (source == ListRequestCodes.requestCode1) {
                extras.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode1);
                extras.putInt("fromNote", 5);
            } else {
                extras.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode31);
                extras.putInt("mFrom", mFrom);
                extras.putInt("fromNotice", 1);
            }

            extras.putBoolean("isManagerGroup", isManagerGroup);
            extras.putBoolean("showContacts", true);
            extras.putBoolean("choiceModel", true);
            searchIntent.putExtras(extras);
            searchIntent.putParcelableArrayListExtra("selectedGroupItems", selPersonInfo.list_group);
            searchIntent.putParcelableArrayListExtra("selectedDeptItems", selPersonInfo.list_dept);
            startActivityForResult(searchIntent, REQUEST_SEARCH_RECEIVER);

            // Contact data loading is started after the search screen opens, with no callback.
            ContactManager.getInstance(this).loadContactData((AsyncCallback) null);
        } else if (v == rightButton) {
            // The confirm button is clickable only while the strip has items, as set by
            // refreshConfirmButton.
            if (fromCourseAddMember) {
                submitAddCourseMember();
            } else {
                submitSelection();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Posts the selected persons to the course member API. It returns without any request when no
     * person is selected or courseId is empty; otherwise it builds the form fields and starts the
     * loader, whose reply is handled in SubmitLoaderCallbacks.
     */
    private void submitAddCourseMember() {
        Logger2.getLogger().getRecorder().log("submitAddCourseMember");
        ArrayList<ContactPersonInfo> selectedPersons =
                selPersonInfo.list_person;

        if (selectedPersons == null || selectedPersons.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(courseId)) {
            return;
        }

        if (loaderManager == null) {
            loaderManager = getSupportLoaderManager();
        }
        // initLoader reuses an existing loader with the same id, so the old one is destroyed first
        // to make the new fields take effect.
        loaderManager.destroyLoader(COURSE_MEMBER_LOADER_ID);

        try {
            JSONArray memberInfoArray = new JSONArray();
            for (ContactPersonInfo item : selectedPersons) {
                JSONObject json = buildPersonJson(item);
                // Persons without a puid are left out of memberInfo; if none has a puid, the
                // request still goes out with an empty array.
                if (json != null) {
                    memberInfoArray.put(json);
                }
            }

            // Only the first selected person decides: cata 1 or 16 switches to the
            // verification-free URL.
            ContactPersonInfo selectedPerson = selectedPersons.get(0);
            if (selectedPerson.getCata() == 1 || selectedPerson.getCata() == 16) {
                needVerification = false;
            }
            JSONObject requestBody = new JSONObject();
            requestBody.put("memberInfo", memberInfoArray);
            // Serialized as {"memberInfo":[...]} and sent as one form field next to the ids.
            String memberInfoJson = NBSJSONObjectInstrumentation.toString(requestBody);

            HashMap<String, String> fields = new HashMap<String, String>();
            fields.put("classId", classId);
            fields.put("courseId", courseId);
            fields.put("memberType", "" + memberType);
            fields.put("needVerification", needVerification + "");
            fields.put("memberInfo", memberInfoJson);
            String url;
            if (needVerification) {
                url = ApiUrls.addClsMultiMemberUrl();
            } else {
                url = ApiUrls.addClassMultiMemberUrl();
            }
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", url);
            // Only the URL travels in the loader bundle; the form fields are added in
            // onCreateLoader.
            loaderManager.initLoader(COURSE_MEMBER_LOADER_ID, bundle, new SubmitLoaderCallbacks(fields));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Redraws the selected strip and then updates the confirm button, which reads the adapter
     * count.
     */
    private void refreshSelectedList() {
        if (selPersonInfo != null) {
            SelPersonInfo.ArrayListObj<ContactPersonInfo> list_person = selPersonInfo.list_person;
            SelPersonInfo.ArrayListObj<ContactsDepartmentInfo> list_dept = selPersonInfo.list_dept;
            SelPersonInfo.ArrayListObj<Clazz> list_class = selPersonInfo.list_clazz;
            SelPersonInfo.ArrayListObj<Group> list_group = selPersonInfo.list_group;
        }
        receiverAdapter.notifyDataSetChanged();
        refreshConfirmButton();
    }

    /**
     * With 0 items the strip is hidden and the button is gray and unclickable; otherwise the strip
     * is shown and the button is blue and clickable. The label is the same in both states.
     */
    private void refreshConfirmButton() {
        rightButton.setVisibility(View.VISIBLE);
        // The null guard lets this run safely before the adapter exists, treating that case as
        // empty.
        int count = receiverAdapter != null ? receiverAdapter.getCount() : 0;
        if (count == 0) {
            searchPersonView.selectedListView.setVisibility(View.GONE);
            String done = getString(R.string.comment_done);
            rightButton.setText(done);
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        } else {
            searchPersonView.selectedListView.setVisibility(View.VISIBLE);
            String done = getString(R.string.comment_done);
            rightButton.setText(done);
            rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        }
    }

    /**
     * Order matters: the layout and searchBar must exist and every extra must be read before
     * parseConfig, which builds the views from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SelReceiverModuleActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sel_receiver);
        Intent intent = getIntent();
        Parcelable selPersonInfoParcelable = intent.getParcelableExtra("selPersonInfo");
        if (selPersonInfoParcelable != null) {
            // A parcel from the caller replaces the default empty selection, so earlier choices
            // reappear preselected.
            selPersonInfo = (SelPersonInfo) selPersonInfoParcelable;
        }
        searchBar = (SearchBar) getLayoutInflater().inflate(R.layout.search_bar_normal, null);

        rights = PreferenceUtils.getString(getBaseContext(), "rights", "500");
        // Preference read once per launch; it decides which history bucket is loaded and saved.
        sendCandidate = PreferenceUtils.getString(getBaseContext(), "sendCandidate_xr", "0");

        if (getIntent() != null) {
            mFrom = getIntent().getIntExtra("mFrom", 0);
            source = getIntent().getIntExtra(ListRequestCodes.extraFrom, 0);
            onlyChoicePerson = getIntent().getBooleanExtra("onlyChoicePerson", false);
            onlyChoiceGroup = getIntent().getBooleanExtra("onlyChoiceGroup", false);
            noticeType = getIntent().getIntExtra("noticeType", 0);
            jsonValue = getIntent().getStringExtra("jsonValue");
            classChat = getIntent().getBooleanExtra("classChat", false);
            fromCourseAddMember = getIntent().getBooleanExtra("fromCourseAddMember", false);
            if (fromCourseAddMember) {
                // Outside the course flow memberType stays 0.
                memberType = getIntent().getIntExtra("memberType", -1);
            }
        }
        parseConfig();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        // Lifecycle tracing hooks only; behaviour is that of the base activity.
        NBSApplicationStateMonitor.getInstance().activityStarted(SelReceiverModuleActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SelReceiverModuleActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SelReceiverModuleActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SelReceiverModuleActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Organization picker result: persons fall back to ContactSelectionHolder when the extra
        // is missing, and departments are stored with flag true.
        if (requestCode == REQUEST_ADD_MEMBER && data != null && resultCode == Activity.RESULT_OK) {
            ArrayList<ContactPersonInfo> selectedPersonItems = data.getParcelableArrayListExtra("selectedItems");
            if (selectedPersonItems == null) {
                selectedPersonItems = ContactSelectionHolder.getSelected(true);
            }
            ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            // Because of that fallback, the branch stops here only when both the person and the
            // department lists are unavailable.
            if (selectedPersonItems == null && selectedDeptItems == null) {
                return;
            }
            int count = 0;
            if (selectedPersonItems != null) {
                selPersonInfo.setPersonList(selectedPersonItems, 0);
                count += selectedPersonItems.size();
            }

            if (selectedDeptItems != null) {
                selPersonInfo.setDepartmentInfoList(selectedDeptItems, true);
                count += selectedDeptItems.size();
            }
            // The count adds persons and departments; for example 2 persons and 1 department give
            // 3, so the strip is redrawn.
            if (count != 0) {
                refreshSelectedList();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_ADD_MEMBER_DEPT && data != null && resultCode == Activity.RESULT_OK) {
            // A requestSign of 1 means the contacts fragment returned a chat-group style reply,
            // which is parsed like the chat picker's result.
            if (data.getIntExtra("requestSign", 0) == 1) {
                handleChatGroupResult(data);
                return;
            }
            ArrayList<ContactPersonInfo> selectedPersonItems = data.getParcelableArrayListExtra("selectedItems");
            if (selectedPersonItems == null) {
                selectedPersonItems = ContactSelectionHolder.getSelected(true);
            }
            ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            if (selectedPersonItems == null && selectedDeptItems == null) {
                return;
            }
            int count = 0;
            if (selectedPersonItems != null) {
                selPersonInfo.setPersonList(selectedPersonItems, 0);
                count += selectedPersonItems.size();
            }

            if (selectedDeptItems != null) {
                // Departments from this picker are stored with flag false, matching the
                // getDepartmentList(false) used when it was opened.
                selPersonInfo.setDepartmentInfoList(selectedDeptItems, false);
                count += selectedDeptItems.size();
            }
            if (count != 0) {
                refreshSelectedList();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_DEPT_SELECTOR && resultCode == RESULT_OK) {
            if (data != null) {
                data.putExtra("isFromGroup", 4);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else if (requestCode == REQUEST_PERSON_GROUP && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("isFromGroup", 3);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == REQUEST_GROUP_SELECTOR && data != null && resultCode == Activity.RESULT_OK) {
            Object obj = data.getParcelableArrayListExtra("selectedItems");
            if (source == ListRequestCodes.requestCode1) {
                data.putExtra("isFromGroup", onlyChoicePerson ? 3 : 1);
                setResult(Activity.RESULT_OK, data);
                finish();
                return;
            }
            ArrayList<ContactPersonInfo> selectedPersonItems = (ArrayList<ContactPersonInfo>) obj;
            if (selectedPersonItems == null) {
                selectedPersonItems = ContactSelectionHolder.getSelected(true);
            }
            ArrayList<Group> selectedGroupItems = data.getParcelableArrayListExtra("selectedGroupItems");
            int count = 0;
            if (selectedGroupItems != null) {
                // The returned groups replace the stored list rather than being added to it, since
                // the picker received the full preselection.
                selPersonInfo.list_group.clear();
                selPersonInfo.list_group.addAll(selectedGroupItems);
                count += selectedGroupItems.size();
            }
            if (selectedPersonItems != null) {
                selPersonInfo.setPersonList(selectedPersonItems, 0);
                count += selectedPersonItems.size();
            }
            if (count != 0) {
                refreshSelectedList();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_CLAZZ_SELECTOR && data != null) {
            ArrayList<ContactPersonInfo> selectedPersonItems = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<Clazz> selectedClazzItems = data.getParcelableArrayListExtra("selectedClazzItems");
            int count = 0;
            if (selectedClazzItems != null) {
                selPersonInfo.list_clazz.clear();
                selPersonInfo.list_clazz.addAll(selectedClazzItems);
                count += selectedClazzItems.size();
            }
            if (selectedPersonItems != null) {
                selPersonInfo.setPersonList(selectedPersonItems, 0);
                count += selectedPersonItems.size();
            }
            if (count != 0) {
                refreshSelectedList();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_FINISH_SELECTION && data != null) {
            // A nonempty person list closes this screen directly instead of refreshing the strip.
            ArrayList<ContactPersonInfo> persons = data
                    .getParcelableArrayListExtra("selectedItems");
            int count = 0;
            if (persons != null) {
                selPersonInfo.setPersonList(persons, 0);
                count += persons.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_SEARCH_RECEIVER && data != null && resultCode == Activity.RESULT_OK) {
            ArrayList<ContactPersonInfo> selectedPersonItems = data.getParcelableArrayListExtra("selectedItems");
            ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            ArrayList<Group> selectedGroupItems = data.getParcelableArrayListExtra("selectedGroupItems");

            if (source == ListRequestCodes.requestCode1) {
                if (onlyChoicePerson && selectedPersonItems != null) {
                    ContactSelectionHolder.setSelected(selectedPersonItems);
                }
                data.putExtra("isFromGroup", onlyChoiceGroup ? 5 : 3);
                setResult(Activity.RESULT_OK, data);
                finish();
                return;
            }

            if (selectedPersonItems == null && selectedGroupItems == null) {
                return;
            }
            int count = 0;
            if (selectedPersonItems != null) {
                selPersonInfo.setPersonList(selectedPersonItems, 0);
                count += selectedPersonItems.size();
            }

            if (selectedDeptItems != null) {
                selPersonInfo.setDepartmentInfoList(selectedDeptItems, false);
                count += selectedDeptItems.size();
            }
            // Groups replace the stored group list, the same as in the group picker branch.
            if (selectedGroupItems != null) {
                selPersonInfo.list_group.clear();
                selPersonInfo.list_group.addAll(selectedGroupItems);
                count += selectedGroupItems.size();
            }

            if (count != 0) {
                refreshSelectedList();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_CHAT_GROUP_SELECTOR && resultCode == Activity.RESULT_OK && data != null) {
            handleChatGroupResult(data);
        } else if (requestCode == REQUEST_COMMON_SELECTOR && data != null) {
            // The person-group fragment's choice is read from ContactSelectionHolder, not from the
            // intent; any pick closes this screen.
            ArrayList<ContactPersonInfo> selectedPersonItems = ContactSelectionHolder.getSelected(true);
            int count = 0;
            if (selectedPersonItems != null) {
                selPersonInfo.setPersonList(selectedPersonItems, 0);
                count += selectedPersonItems.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_FOLLOWER_SELECTOR && data != null) {
            // Same pattern as the common selector: holder-based and closing on any pick.
            ArrayList<ContactPersonInfo> selectedPersonItems = ContactSelectionHolder.getSelected(true);
            int count = 0;
            if (selectedPersonItems != null) {
                selPersonInfo.setPersonList(selectedPersonItems, 0);
                count += selectedPersonItems.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        } else if (requestCode == REQUEST_ATTENTION_SELECTOR && data != null) {
            // The attention screen returns persons in the intent extra, and any pick closes this
            // screen.
            ArrayList<ContactPersonInfo> selectedPersonItems = data.getParcelableArrayListExtra("selectedItems");
            int count = 0;
            if (selectedPersonItems != null) {
                selPersonInfo.setPersonList(selectedPersonItems, 0);
                count += selectedPersonItems.size();
            }
            if (count != 0) {
                finish();
            } else {
                headerView.refreshLabels();
            }
        }
    }

    /**
     * 选择聊天群的回调
     */
    private void handleChatGroupResult(Intent data) {

        // The count is set from persons and then overwritten by the group count, so 3 persons and
        // 2 groups give 2; any nonzero value redraws the strip.
        ArrayList<ContactPersonInfo> selectedPersonItems = data.getParcelableArrayListExtra("selectedPersonItems");
        ArrayList<ConversationInfo> selectedGroupItems = data.getParcelableArrayListExtra("selectedItems");
        int count = 0;
        if (selectedPersonItems != null && selectedPersonItems.size() > 0) {
            selPersonInfo.setPersonList(selectedPersonItems, 0);
            count = selectedPersonItems.size();
        }
        if (selectedGroupItems != null && selectedGroupItems.size() > 0) {
            count = selectedGroupItems.size();
            // Each conversation becomes an AttChatGroup, copying only a nonempty id, a title and a
            // picture list, and is added through addItem.
            for (ConversationInfo conversationInfo : selectedGroupItems) {
                AttChatGroup item = new AttChatGroup();
                if (conversationInfo.getId() != null && conversationInfo.getId().length() != 0) {
                    item.setGroupId(conversationInfo.getId());
                }
                if (conversationInfo.getTitle() != null && conversationInfo.getTitle().length() != 0) {
                    item.setGroupName(conversationInfo.getTitle());
                }

                if (conversationInfo.getListPic() != null && !conversationInfo.getListPic().isEmpty()) {
                    // The picture list is copied into a new ArrayList, so the chat group keeps its
                    // own list.
                    item.setListPic(new ArrayList<String>(conversationInfo.getListPic()));
                }
                selPersonInfo.addItem(item);
            }

        }
        if (count != 0) {
            refreshSelectedList();
        } else {
            headerView.refreshLabels();
        }

    }

    @Override
    public void onStickClick(NotifyHistory history) {
        historyListView.closeOpenedItems();
        if (history.getUseType() == 1) {
            history.setUpdateTime(System.currentTimeMillis());
            history.setUseType(0);
        } else {
            history.setUseType(1);
            history.setUpdateTime(System.currentTimeMillis());
        }
        // The entry is saved under the current notify type, which loadRecentHistory queries.
        history.setNotifyType("100".equals(sendCandidate) ? 0 : 1);
        // The list is emptied at once and then reloaded from storage so that it reflects the saved
        // change.
        historyManager.save(history);
        // The list is emptied at once and loadRecentHistory then replaces its contents.
        historyList.clear();
        historyAdapter.notifyDataSetChanged();
        loadRecentHistory();
    }


    @Override
    public void onDeleteClick(NotifyHistory history) {
        historyListView.closeOpenedItems();
        historyManager.delete(history.getUserId(), history.getId(), history.getTargetType(), history.getNotifyType());
        historyList.clear();
        historyAdapter.notifyDataSetChanged();
        loadRecentHistory();
    }

    @Override
    public void onRemove(Object item) {
        if (item == null) {
            return;
        }
        selPersonInfo.removeItem(item);
        refreshSelectedList();
        receiverAdapter.removeItem(item);
        refreshConfirmButton();
    }

    /**
     * Tapping a saved history row adds its receivers to the selection and returns the whole
     * selection at once.
     */
    @NBSInstrumented
    public class HistoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Header views and section title strings are not NotifyHistory, so taps on them do
            // nothing.
            Object obj = adapterView.getItemAtPosition(position);
            if (obj instanceof NotifyHistory) {
                NotifyHistory notifyHistory = (NotifyHistory) obj;
                if (notifyHistory != null) {
                    addHistoryItem(notifyHistory);
                    // The selection is returned even when addHistoryItem only showed the
                    // already-added toast.
                    submitSelection();
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }

        /**
         * Deserializes the stored JSON by target type: 1 group, 2 department, 3 person, 4 class, 5
         * chat group, 6 a list of nested entries, and 7 or 8 a common receiver. Most types first
         * check for a duplicate already in selPersonInfo.
         */
        private void addHistoryItem(NotifyHistory notifyHistory) {
            if (notifyHistory == null) {
                return;
            }
            int target = notifyHistory.getTargetType();
            if (target == 1) {
                String json = notifyHistory.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Gson gson = GsonProvider.get();
                    // When the provider returns a Gson instance, parsing goes through the tracing
                    // wrapper.
                    Group receiverCommon = !(gson instanceof Gson) ? gson.fromJson(json, Group.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, Group.class);
                    // Groups are matched by id; a match shows the already-added toast and nothing
                    // is added.
                    for (Group group : selPersonInfo.list_group) {
                        if (group.getId().equals(receiverCommon.getId())) {
                            ToastUtils2.showToast(SelReceiverModuleActivity.this, "已添加过");
                            return;
                        }
                    }
                    selPersonInfo.addItem(receiverCommon);
                }
            } else if (target == 3) {
                String json = notifyHistory.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Gson gson = GsonProvider.get();
                    ContactPersonInfo receiverCommon = !(gson instanceof Gson)
                            ? gson.fromJson(json, ContactPersonInfo.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, ContactPersonInfo.class);
                    for (ContactPersonInfo item : selPersonInfo.list_person) {
                        // Persons are matched with equals rather than by id.
                        if (receiverCommon.equals(item)) {
                            ToastUtils2.showToast(SelReceiverModuleActivity.this, "已添加过");
                            return;
                        }
                    }
                    selPersonInfo.addItem(receiverCommon);
                }
            } else if (target == 2) {
                String json = notifyHistory.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Gson gson = GsonProvider.get();
                    ContactsDepartmentInfo receiverCommon = !(gson instanceof Gson)
                            ? gson.fromJson(json, ContactsDepartmentInfo.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, ContactsDepartmentInfo.class);
                    // The local department table is checked here because departments that are not
                    // of receive type 1 must still exist to be added.
                    ContactsDepartmentInfo item = ContactsDepartmentDao.getInstance(SelReceiverModuleActivity.this).findById(receiverCommon.getId());

                    for (ContactsDepartmentInfo item1 : selPersonInfo.list_dept) {
                        if (item1.getId().equals(receiverCommon.getId())) {
                            ToastUtils2.showToast(SelReceiverModuleActivity.this, "已添加过");
                            return;
                        }
                    }
                    // Receive type 1 is added without the local check; otherwise a department
                    // missing from the table causes its history entry to be deleted, a toast, and
                    // a reload of the list.
                    if (receiverCommon.getNoticeReceiveType() == 1) {
                        selPersonInfo.addItem(receiverCommon);

                    } else {
                        if (item == null) {
                            historyManager.delete(notifyHistory.getUserId(), notifyHistory.getId(), notifyHistory.getTargetType(), notifyHistory.getNotifyType());
                            app.util2.ToastUtils2.showToast(SelReceiverModuleActivity.this, "部门已被删除");
                            historyList.clear();
                            historyAdapter.notifyDataSetChanged();
                            loadRecentHistory();
                            return;
                        }
                        selPersonInfo.addItem(receiverCommon);
                    }

                }
            } else if (target == 5) {
                String json = notifyHistory.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Gson gson = GsonProvider.get();
                    AttChatGroup receiverCommon = !(gson instanceof Gson)
                            ? gson.fromJson(json, AttChatGroup.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, AttChatGroup.class);
                    for (AttChatGroup item : selPersonInfo.list_chat_group) {
                        if (item.getGroupId().equals(receiverCommon.getGroupId())) {
                            ToastUtils2.showToast(SelReceiverModuleActivity.this, "已添加过");
                            return;
                        }
                    }
                    selPersonInfo.addItem(receiverCommon);
                }
            } else if (target == 4) {
                String json = notifyHistory.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Gson gson = GsonProvider.get();
                    Clazz receiverCommon = !(gson instanceof Gson) ? gson.fromJson(json, Clazz.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, Clazz.class);
                    for (Clazz item : selPersonInfo.list_clazz) {
                        // Classes are matched by course id only.
                        if (item.courseid.equals(receiverCommon.courseid)) {
                            ToastUtils2.showToast(SelReceiverModuleActivity.this, "已添加过");
                            return;
                        }
                    }
                    selPersonInfo.addItem(receiverCommon);
                }
            } else if (target == 6) {
                // A composite entry needs nonempty JSON, but its children come from
                // getListReceverGroup. Each child goes through these same rules, so a duplicate
                // child stops only its own call and later children are still added.
                if (!StringUtils3.isEmpty(notifyHistory.getJson())) {
                    for (NotifyHistory item : notifyHistory.getListReceverGroup()) {
                        addHistoryItem(item);
                    }
                }
            } else if (target == 7 || target == 8) {
                String json = notifyHistory.getJson();
                if (!StringUtils3.isEmpty(json)) {
                    Gson gson = GsonProvider.get();
                    CommonReceiver receiverCommon = !(gson instanceof Gson)
                            ? gson.fromJson(json, CommonReceiver.class)
                            : NBSGsonInstrumentation.fromJson(gson, json, CommonReceiver.class);
                    // Common receivers are added without a duplicate check, skipping only a null
                    // parse result.
                    if (receiverCommon != null) {
                        selPersonInfo.addItem(receiverCommon);
                    }
                }
            }
        }
    }

    /**
     * Opens the organization picker with an empty preselection, then preselects persons from
     * "userIds" and chats from "chatIds". The chosen mode is read from params, and the result
     * comes back under REQUEST_ADD_MEMBER.
     */
    private void openOrganizationSelector(JSONObject params) {
        Intent intent = new Intent(this, ChooseContactsPersonnelActivity.class);
        Bundle bundle = new Bundle();
        ContactSelectionHolder.setSelected(new ArrayList<ContactPersonInfo>());
        bundle.putParcelableArrayList("selectedDeptItems", new ArrayList<ContactsDepartmentInfo>());
        bundle.putInt("NEWJSP", 1);

        int optNumber = params.optInt("multiple", 0);
        //如果optNumber是1则为多选，0为单选
        int chooseDept = params.optInt("chooseDept", 0);
        int issaveAll = params.optInt("isShowSelAll", 0);
        //是否显示全选1为显示0为不显示

        optNumber = optNumber == 1 ? 1 : 0;
        // Any value other than 1 counts as 0. The code chosen below is: multiple 0 gives
        // requestCode11; multiple 1 with chooseDept 1 gives requestCode9; multiple 1 with
        // chooseDept 0 gives requestCode10. For example, multiple 2 becomes 0 and gives
        // requestCode11.
        chooseDept = chooseDept == 1 ? 1 : 0;
        int optDeptType = params.optInt("deptType", 0);
        int optFunctionalDept = params.optInt("functionalDept", 0);

        // Ids are read as numbers and stored as text, so [12,34] preselects puid "12" and "34"; an
        // entry that is not a number becomes 0.
        JSONArray jsonArray = params.optJSONArray("userIds");
        ArrayList<ContactPersonInfo> personPre = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                int uid = jsonArray.optInt(i);
                ContactPersonInfo personInfo = new ContactPersonInfo();
                personInfo.setPuid(uid + "");
                personPre.add(personInfo);
            }
        }
        // The holder was cleared above, so it is filled only when ids were given.
        if (personPre.size() > 0) {
            ContactSelectionHolder.setSelected(personPre);
        }
        // Chat ids become ConversationInfo entries carrying only the id, and are sent only when at
        // least one exists.
        JSONArray ChatArray = params.optJSONArray("chatIds");
        ArrayList<ConversationInfo> receivers = null;
        if (ChatArray != null) {
            receivers = new ArrayList<>();
            for (int i = 0; i < ChatArray.length(); i++) {
                String id = ChatArray.optString(i);
                ConversationInfo info = new ConversationInfo();
                info.setId(id);
                receivers.add(info);
            }
        }
        //聊天群组
        int showChatGroup = params.optInt("showChatGroup", 0);
        int chooseChatGroup = params.optInt("chooseChatGroup", 0);
        // Here choosePerson defaults to 1, unlike parseConfig, where it defaults to 0.
        int choosePerson = params.optInt("choosePerson", 1);
        // Department types 1 and 2 both restrict to persons and set the same extraFrom3 value; any
        // other type allows departments as well.
        if (optDeptType == 2) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        } else if (optDeptType == 1) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
        }
        int from = ListRequestCodes.requestCode10;
        if (optNumber == 0) {
            from = ListRequestCodes.requestCode11;
        } else if (chooseDept == 1) {
            from = ListRequestCodes.requestCode9;
        }

        bundle.putString("fid_mu", params.optString("fid", ""));
        bundle.putString("topTitle", params.optString("fidName", ""));
        bundle.putString("serviceId", params.optString("serviceId", ""));
        bundle.putInt("functionalDept", optFunctionalDept);
        bundle.putInt(ListRequestCodes.extraFrom, from);
        bundle.putInt("showChatGroup", showChatGroup);
        bundle.putInt("chooseChatGroup", chooseChatGroup);
        bundle.putInt("choosePerson", choosePerson);
        bundle.putInt("isShowSelAll", issaveAll);
        if (receivers != null && !receivers.isEmpty()) {
            // Sent as a separate intent extra; the bundle is merged in afterwards.
            intent.putExtra("selectedChatItems", receivers);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * Returns null for a null person or a blank puid, so the caller skips that person; org.json
     * drops any key whose value is null.
     */
    private JSONObject buildPersonJson(ContactPersonInfo person) {
        if (person == null || StringUtils3.isBlank(person.getPuid())) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", person.getPuid());
            json.put("uname", person.getUname());
            json.put("name", person.getName());
            json.put("email", person.getEmail());
            json.put("phone", person.getPhone());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Entry point for other screens; the result arrives in the caller's onActivityResult with the
     * given request code.
     */
    public static void startSelReceiver(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, SelReceiverModuleActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Carries the form fields into the loader and handles the server reply for the course-member
     * submit.
     */
    public final class SubmitLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> fieldsMap;

        public SubmitLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Any other loader id gets no loader.
            if (id != COURSE_MEMBER_LOADER_ID) {
                return null;
            }
            // The fields are added to the same bundle that already holds apiUrl, and DataLoader
            // receives both.
            args.putSerializable("fieldsMap", fieldsMap);
            return new DataLoader(SelReceiverModuleActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The loader is destroyed first so that a later submit starts a new request instead of
            // redelivering this result.
            loaderManager.destroyLoader(COURSE_MEMBER_LOADER_ID);
            Logger2.getLogger().getRecorder().log("submitAddCourseMember onLoadFinished");
            try {
                JSONObject resultJson = new JSONObject(result.getRawData());
                // A result of 1 means success: any message is shown and the screen closes, with
                // RESULT_OK set only when no verification was requested. Any other result shows
                // errorMsg and leaves the screen open.
                int ret = resultJson.optInt("result");
                if (ret == 1) {
                    String msg = resultJson.optString("msg");
                    if (!StringUtils3.isBlank(msg)) {
                        ToastUtils2.showToast(SelReceiverModuleActivity.this, msg);
                    }
                    if (!needVerification) {
                        setResult(RESULT_OK);
                    }
                    finish();
                } else {
                    String errorMsg = resultJson.optString("errorMsg");
                    if (!StringUtils3.isBlank(errorMsg)) {
                        ToastUtils2.showToast(SelReceiverModuleActivity.this, errorMsg);
                    }
                }
            } catch (Exception e) {
                // Raw data that is missing or not JSON ends here, and an error message is shown
                // instead.
                e.printStackTrace();
                ToastUtils2.showToast(SelReceiverModuleActivity.this, CommonUtils2.getErrorMessage(SelReceiverModuleActivity.this, e));
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }
}
