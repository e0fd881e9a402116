/*
 * Lets the user pick people, units or departments and chat groups, then delivers that choice by
 * one of several routes chosen from launch arguments. On start, initAndLoad loads either one
 * unit's departments, an address book's departments or the user's own units, and showUnitHeader
 * puts the search view and one row per entry above the inherited person list. Selected people are
 * kept in selPersonInfo under the SELECT_MODE_TEAM key and shown in the search view's strip
 * through adapter2, whose removals come back through onItemRemoved. Results under request codes 1,
 * 2 and REQUEST_CHAT_MEMBER are merged into that selection in onActivityResult, or they end the
 * screen at once. The add button's handler then returns an Intent, fills ContactSelectionHolder,
 * or posts to the server through the loaders with IDs 22 and 23, whose callbacks finish the
 * activity.
 */
package app.contacts.person;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddCourseStudentDialogActivity;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
import com.elnoren.study.contacts.ui.ContactPersonSearchActivity;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TList;
import com.gartetor.to.TMsgList2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.ContactManager2;
import app.window.controller.ServiceHub;
import app.async.AsyncCallback;
import app.async.TaskCallback;
import app.api.ApiUrls;
import app.datalist.ListRequestCodes;
import app.event.report.EventReporter;
import app.contacts.selection.ContactSelectionHolder;
import app.book.util.ClickUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.Logger2;
import app.base.lifecycle.ActivityLauncher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the person-list fragment and acts as the remove listener for adapter2, so a tap on a
 * chip in the selected strip lands in onItemRemoved.
 */
@NBSInstrumented
public class ChooseAllContactPersonnelFragment extends ContactPersonFragment implements SearchPersonAdapter.RemoveListener {
    /**
     * Key passed to selPersonInfo.getPersonList and addPersonList, and compared with
     * addGroupNewMember to pick the team-return path. It is static and not final, so every
     * instance reads the same value; the literal 11 used in onActivityResult matches its initial
     * value.
     */
    public static int SELECT_MODE_TEAM = 11;
    /**
     * When a child returns under this code, onActivityResult turns its chat groups into
     * AttChatGroup entries and name-only placeholder people.
     */
    public static final int REQUEST_CHAT_MEMBER = 7;
    /**
     * This code and REQUEST_ADD_COURSE_STUDENT are handled the same way: an OK result from the
     * child finishes this activity with RESULT_OK, and any other result leaves it open.
     */
    public static final int REQUEST_GROUP_MEMBER =  255;
    public static final int REQUEST_ADD_COURSE_STUDENT =  254;
    /**
     * ID of the loader that sends course members. submitInvite destroys it before initLoader, so
     * each submit builds a new loader with new fields instead of getting a cached result.
     */
    public static final int LOADER_ID_CLASS_JOIN = 23;
    /**
     * Rows shown under the search view. loadAddressBookDepts appends to this list, while
     * loadUserUnits replaces it with the server list.
     */
    public List<MultipleUnitsInfo> deptList2 = new ArrayList<>();
    /**
     * Units ticked in the header, pre-checked from receivers, or rebuilt from type-15 receivers of
     * a child result. finishWithSelection turns each entry into a CommonReceiver.
     */
    public ArrayList<MultipleUnitsInfo> selectedDepts2 = new ArrayList<>();
    /**
     * Static, so it is shared by every instance, including a nested copy of this fragment started
     * from onDeptClicked. initAndLoad sets it, finishWithSelection sets it true, and
     * onActivityResult reads it to decide whether a child result ends this screen at once.
     */
    public static boolean finishedWithResult;
    public SearchPersonAdapter adapter2;
    public boolean isChooseOrganization = false;

    public static final int LOADER_ID_ADD_CONTACT = 22;

    public int showChatGroup, chooseChatGroup3;
    public int choosePerson3, fromAddGroupMember;
    /**
     * Chat groups picked so far. onActivityCreated replaces null with an empty list, and
     * REQUEST_CHAT_MEMBER results are appended to it.
     */
    public ArrayList<ConversationInfo> selectedChatItems;
    public boolean addPerson = false;
    public boolean classChat = false;
    public View headerView;
    /**
     * Number of header rows pre-checked in buildHeaderLayout. updateButtonText subtracts it, so
     * units already chosen before the screen opened do not count; with 3 ticked and 1 pre-checked
     * the button shows 2.
     */
    public int checkedDeptCount;
    /**
     * Set to 1 by loadUserUnits and to 0 by loadAddressBookDepts. onDeptClicked uses it to choose
     * between opening another copy of this fragment and opening ContactPersonFragment.
     */
    public int deptViewMode;
    /**
     * Inflated hidden in onActivityCreated. It is shown only after onDeptListLoaded receives a
     * non-empty list, and showUnitHeader attaches it in deptState 1.
     */
    public View deptFooterView;
    /**
     * When 1, finishWithSelection puts the selection under "selPersonInfoCs" instead of
     * "selPersonInfo". onActivityResult reads both keys.
     */
    public int fromNoticeRouting;
    public SelSearchPersonView searchView;
    public ContactManager2 contactsManager;
    public LoaderManager loaderManager4;
    public NBSTraceUnit _nbs_trace;
    public PersonGroup personGroup;
    /**
     * Parent id placed in the add-to-department URL; addUsersToDept turns null into "" first.
     */
    public String pid;
    public int memberType;
    public String classId, courseId;
    /**
     * Read from arguments in course mode. It is forced to false when the first selected person's
     * cata is 1 or 16, and it then decides the request URL, whether msgContent is sent, and
     * whether the message dialog opens before submitting.
     */
    public boolean needVerification;

    public Group group;

    /**
     * Shows the selected strip only when at least one person is selected and the screen is neither
     * fromNote 5 nor deptState 1. Every call ends by redrawing the chips and showing the action
     * button.
     */
    private void refreshSelectedView() {

        if (selPersonInfo.getPersonList(SELECT_MODE_TEAM).isEmpty()) {
            searchView.selectedListView.setVisibility(View.GONE);
        } else {

            if (fromNote != 5 && deptState != 1) {
                searchView.selectedListView.setVisibility(View.VISIBLE);
            } else {
                searchView.selectedListView.setVisibility(View.GONE);

            }
        }
        // The parent's onActivityCreated counts the selection before adapter2 is created.
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
        showActionButton();
    }

    /**
     * Fetches the first page of the address book's departments with empty keywords. Nothing
     * happens when the response is null or its result is not 1.
     */
    private void loadAddressBookDepts(String addressBookFid) {
        contactViewModel.fetchDepartmentPageByKeyword(addressBookFid, "", "", "",
                0, serviceId).observe(this, new Observer<TMsgList2<TList<ContactsDepartmentInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactsDepartmentInfo>> tdln) {
                if (tdln != null && tdln.getResult() == 1) {
                    if (tdln.getData() != null) {

                    // A type-2 response carries a serviceId, so loading switches to the unit path
                    // with that id instead of listing departments.
                    if (tdln.getData().getType()==2){
                        serviceId=tdln.getData().getServiceId();
                        loadDeptByUnit();
                    }else {

                        // Each non-null department becomes a MultipleUnitsInfo holding fid, name
                        // and serviceId, appended to deptList2, so a second delivery adds rows
                        // again.
                        if (tdln.getData().getList() != null && !tdln.getData().getList().isEmpty()) {
                            for (int i = 0; i < tdln.getData().getList().size(); i++) {
                                ContactsDepartmentInfo departmentInfo = tdln.getData().getList().get(i);
                                if (departmentInfo != null) {
                                    MultipleUnitsInfo multipleUnitsInfo = new MultipleUnitsInfo();
                                    multipleUnitsInfo.setFid(departmentInfo.getFid());
                                    multipleUnitsInfo.setName(departmentInfo.getName());
                                    multipleUnitsInfo.setServiceId(departmentInfo.getServiceId());
                                    deptList2.add(multipleUnitsInfo);
                                }
                            }
                        }

                        // Mode 0 makes onDeptClicked open ContactPersonFragment for a row.
                        deptViewMode = 0;
                        showUnitHeader();
                    }


                    }

                }
            }
        });
    }

    /**
     * Builds the member payload and starts the class-join request. It returns without doing
     * anything when no person is selected or courseId is empty.
     */
    private void submitInvite(String msgContent) {
        List<ContactPersonInfo> users = selPersonInfo.getPersonList(SELECT_MODE_TEAM);
        if (users == null || users.isEmpty() || TextUtils.isEmpty(courseId)) {
            return;
        }
        // Without this destroy, initLoader would reuse an existing loader with this ID and deliver
        // its old result instead of sending the new fields.
        loaderManager4.destroyLoader(LOADER_ID_CLASS_JOIN);
        try {
            JSONArray array = new JSONArray();
            for (ContactPersonInfo p : users) {
                // People with no puid come back as null from toMemberJson and are left out of the
                // array.
                JSONObject personJson = toMemberJson(p);
                if (personJson != null) {
                    array.put(personJson);
                }
            }
            // Only the first selected person is checked. A cata of 1 or 16 turns verification off
            // for the whole batch, which also changes the URL chosen below.
            ContactPersonInfo data = users.get(0);
            if (data.getCata() == 1 || data.getCata() == 16) {
                needVerification = false;
            }

            org.json.JSONObject members = new org.json.JSONObject();
            members.put("memberInfo", array);
            // Produces text such as {"memberInfo":[{"uid":"p1","name":"Ann",...}]}, sent as a
            // single form field.
            String memberInfo = NBSJSONObjectInstrumentation.toString(members);

            HashMap<String, String> fieldsMap = new HashMap<>();
            fieldsMap.put("classId", classId);
            fieldsMap.put("courseId", courseId);
            // Numbers and booleans are sent as strings, for example "2" and "false".
            fieldsMap.put("memberType", "" + memberType);
            fieldsMap.put("needVerification", "" + needVerification);
            if (needVerification) {
                fieldsMap.put("msgContent", msgContent);
            }
            fieldsMap.put("memberInfo", memberInfo);

            // The verifying and non-verifying requests go to different endpoints.
            String apiUrl = needVerification ? ApiUrls.addClsMultiMemberUrl() : ApiUrls.addClassMultiMemberUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", apiUrl);
            loadingView.setVisibility(View.VISIBLE);
            // The fields travel inside the callbacks object, which adds them to the loader's args
            // when the loader is created.
            AddMemberLoaderCallbacks callbacks = new AddMemberLoaderCallbacks(fieldsMap);
            loaderManager4.initLoader(LOADER_ID_CLASS_JOIN, args, callbacks);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes duplicates by puid using a TreeSet, so the result is also sorted by puid and the
     * first of any equal pair is kept. For example, [p2, p1, p2'] becomes [p1, p2]. Every element
     * needs a non-null puid, because compareTo is called on it.
     */
    private ArrayList<ContactPersonInfo> uniquePersons(List<ContactPersonInfo> personInfos) {
        Set<ContactPersonInfo> sets = new TreeSet<>(new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
                return o1.getPuid().compareTo(o2.getPuid());
            }
        });
        sets.addAll(personInfos);
        return new ArrayList<ContactPersonInfo>(sets);
    }

    /**
     * Maps a person to the member object sent by submitInvite, with the puid as "uid". It returns
     * null for a null person or an empty puid. With org.json, putting a null value leaves that key
     * out.
     */
    private JSONObject toMemberJson(ContactPersonInfo personInfo) {
        if (personInfo == null || StringUtils3.isEmpty(personInfo.getPuid())) {
            return null;
        }
        try {
            JSONObject member = new JSONObject();
            member.put("uid", personInfo.getPuid());
            member.put("uname", personInfo.getUname());
            member.put("name", personInfo.getName());
            member.put("email", personInfo.getEmail());
            member.put("phone", personInfo.getPhone());
            return member;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showActionButton() {
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same first-person cata rule as submitInvite. It can only turn verification off,
     * never back on.
     */
    private void updateNeedVerification() {

        List<ContactPersonInfo> users = selPersonInfo.getPersonList(SELECT_MODE_TEAM);
        if (users != null && !users.isEmpty() && !TextUtils.isEmpty(courseId)) {
            ContactPersonInfo data = users.get(0);
            if (data.getCata() == 1 || data.getCata() == 16) {
                needVerification = false;
            }
        }

    }

    /**
     * Hands the whole selection and the "imGroupId" argument, which may be null, to the contacts
     * helper. The callback shows loading before the work and either finishes the screen or
     * re-enables the add button that the click handler disabled.
     */
    private void submitChatGroup() {
        Bundle arguments = getArguments();
        String imGroupId;


        if (arguments != null) {
            imGroupId = arguments.getString("imGroupId");
        } else {
            imGroupId = null;
        }
        ServiceHub.getContactsHelper().selectPerson(getContext()
                , selPersonInfo, imGroupId, classChat, new TaskCallback() {
                    @Override
                    public void onPreExecute() {
                        loadingView.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onPostExecute(Object data) {

                        loadingView.setVisibility(View.GONE);

                        // data is cast and unboxed, so it must be a non-null Integer; 1 means
                        // success.
                        if ((Integer) data == 1) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            addButton.setClickable(true);
                        }
                    }
                });
        // The shared holder is cleared right after selectPerson is called, not inside the
        // callback.
        ContactSelectionHolder.clear();
    }


    /**
     * Loads the user's own units. On result 1 the server list replaces deptList2 and mode 1 is
     * set, so row clicks open another copy of this fragment.
     */
    private void loadUserUnits() {
        deptViewModel.loadUnitStructure(activity).observe(this, new Observer<TDataListNew<MultipleUnitsInfo>>() {
            @Override
            public void onChanged(@Nullable TDataListNew<MultipleUnitsInfo> tdln) {
                if (tdln != null && tdln.getResult() == 1) {
                    deptViewMode = 1;
                    deptList2 = tdln.getData();
                    showUnitHeader();
                }
            }
        });
    }

    /**
     * Passes the selection through the shared holder, capped by the 10000 given here, because the
     * dialog receives only ids and flags. An OK result from the dialog finishes this activity
     * through onActivityResult.
     */
    private void openAddCourseStudentDialog() {
        ArrayList<ContactPersonInfo> users = selPersonInfo.getPersonList(SELECT_MODE_TEAM);
        ContactSelectionHolder.setSelectedPersonsWithLimit(users, 10000);
        AddCourseStudentDialogActivity.start(activity, classId, courseId, needVerification, memberType, REQUEST_ADD_COURSE_STUDENT);

    }

    /**
     * Builds a new header from deptList2 and adds it to the list on every call. Multi-select and
     * the action button are switched off while units are shown.
     */
    private void showUnitHeader() {
        headerView = buildHeaderLayout(LayoutInflater.from(getContext()));
        if (null != headerView) {
            personList.addHeaderView(headerView);
        }
        adapter.setMultiSelect(false);
        actionButton.setVisibility(View.GONE);
        if (choiceMode) {
            actionButton.setVisibility(View.GONE);
        }
        if (deptList2 == null || deptList2.size() <= 0) {
            showEmptyState();
        }
        // In deptState 1 the footer is attached too, unless an address book fid is known without a
        // serviceId. The inherited deptList is cleared, and the root list reloads after 200 ms
        // through a Handler on the current thread's looper.
        if (deptState == 1) {
            if (TextUtils.isEmpty(addressBookFid) || !TextUtils.isEmpty(serviceId)) {
                personList.addHeaderView(deptFooterView);
            }
            deptList = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateRootListView(true);
                }
            }, 200L);
        }
        personList.refreshHeaders();
    }

    private boolean hasFidAndServiceId() {
        return !TextUtils.isEmpty(addressBookFid) && !TextUtils.isEmpty(serviceId);
    }

    /**
     * Shows the content container without a background, hides emptyView and sets the no-team text,
     * which resolves to "" if the fragment is no longer added.
     */
    private void showEmptyState() {
        contentContainer.setBackground(null);
        contentContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        emptyText.setText(getStringSafe(R.string.no_team_and_notPerson));

    }

    /**
     * Builds the final result. Ticked units replace list_common, people come from the shared
     * holder, and inherited selectedDepts become the department list. list_common must be non-null
     * whenever selectedDepts2 has entries, because add is called on it.
     */
    private void finishWithSelection() {
        Intent intent = new Intent();

        if (selectedDepts2 != null && !selectedDepts2.isEmpty()) {
            if (selPersonInfo.list_common != null) {
                selPersonInfo.list_common.clear();
            }
            for (MultipleUnitsInfo info : selectedDepts2) {
                CommonReceiver commonReceiver = new CommonReceiver();
                commonReceiver.setId(info.getFid());
                commonReceiver.setName(info.getName());
                // A fid with no serviceId gives type 14, and any other pair gives 15. For example,
                // (f1, "") gives 14, while (f1, s1) and ("", s1) give 15. The serviceId is kept in
                // ext either way.
                if (!TextUtils.isEmpty(info.getFid()) && TextUtils.isEmpty(info.getServiceId())) {
                    commonReceiver.setType(14); //目录
                } else {
                    commonReceiver.setType(15);//单位
                }
                commonReceiver.setExt(info.getServiceId());
                selPersonInfo.list_common.add(commonReceiver);
            }
        }
        ArrayList<ContactPersonInfo> users = ContactSelectionHolder.getSelectedPersons(true);
        if (users != null && users.size() > 0) {
            // People replace the list under mode 0 only when the holder returns some; otherwise
            // the existing list is kept.
            selPersonInfo.setPersonList(users, 0);
        }

        if (selectedDepts != null && selectedDepts.size() > 0) {
            selPersonInfo.setDepartmentInfoList(selectedDepts, false);
        }

        if (fromNoticeRouting == 1) {
            intent.putExtra("selPersonInfoCs", selPersonInfo);
        } else {
            intent.putExtra("selPersonInfo", selPersonInfo);
        }

        // Set before finishing so that a parent instance reading the shared flag forwards this
        // result straight away.
        finishedWithResult = true;
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }


    /**
     * Sends the chosen people to the department given by pid. Each becomes
     * {"uid","name","phone","email"}, and uid is left out for people of type 4. The whole array is
     * posted as one "users" field.
     */
    public void addUsersToDept(final List<ContactPersonInfo> users) {
        // Destroyed first so that initLoader creates a new loader for this request instead of
        // returning an earlier result.
        loaderManager4.destroyLoader(LOADER_ID_ADD_CONTACT);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<>();
        try {
            JSONArray array = new JSONArray();
            for (ContactPersonInfo u : users) {
                JSONObject object = new JSONObject();
                if (u.getType() != 4) {
                    object.put("uid", u.getUid());
                }
                object.put("name", u.getName());
                object.put("phone", u.getPhone());
                object.put("email", u.getEmail());
                array.put(object);
            }
            fieldsMap.put("users", NBSJSONArrayInstrumentation.toString(array));
            if (pid == null) {
                pid = "";
            }
            args.putString("url", ApiUrls.addUserDeptUrl(pid));
            args.putSerializable("fieldsMap", fieldsMap);
            // If JSON building throws, no loader is started.
            loaderManager4.initLoader(LOADER_ID_ADD_CONTACT, args, new AddContactLoaderCallbacks());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void refreshPersonList() {
        super.refreshPersonList();
    }

    /**
     * Picks the first load path. Both addressBookFid and serviceId set means the unit path with
     * finishedWithResult true. Only addressBookFid set (for example "a1" and "") means the
     * address-book departments. No addressBookFid means the user's units, and the last two set the
     * flag false.
     */
    @Override
    public void initAndLoad() {
        Logger2.log("ChooseAllContactPersonnelFragment-->initFieldAndLoadData..");
        if (hasFidAndServiceId()) {
            finishedWithResult = true;
            loadDeptByUnit();
        } else {
            finishedWithResult = false;
            if (!TextUtils.isEmpty(addressBookFid) && TextUtils.isEmpty(serviceId)) {
                loadAddressBookDepts(addressBookFid);
            } else {
                loadUserUnits();
            }
        }
    }

    /**
     * In every branch the title is searchKeyword when it is non-empty, and the add-member string
     * otherwise.
     */
    @Override
    public void updateViews() {
        super.updateViews();

        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getString("pageTitle", "");
        }

        if (choiceMode) {
            if (!TextUtils.isEmpty(serviceId) && !TextUtils.isEmpty(searchKeyword)) {
                titleView.setText("" + searchKeyword);
            } else {
                if (!TextUtils.isEmpty(searchKeyword)) {
                    titleView.setText("" + searchKeyword);
                } else {
                    titleView.setText(getStringSafe(R.string.myfriend_addmember));
                }
            }
        } else {

            if (!TextUtils.isEmpty(searchKeyword)) {
                titleView.setText(searchKeyword);
            } else {
                titleView.setText(getStringSafe(R.string.myfriend_addmember));
            }
        }
    }

    /**
     * Reads the launch mode from arguments after super has set up the inherited views and fields.
     * group is read only when fromAddGroupMember is 1, and the course fields only when
     * fromCourseAddMember is 1.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        deptFooterView = LayoutInflater.from(activity).inflate(R.layout.item_deptfooter_2view, null);
        deptFooterView.setVisibility(View.GONE);
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromAddGroupMember = arguments.getInt("fromAddGroupMember");
            if (fromAddGroupMember == 1) {
                group = arguments.getParcelable("group");
            }
            classChat = arguments.getBoolean("classChat", false);
            showChatGroup = arguments.getInt("showChatGroup", 0);
            chooseChatGroup3 = arguments.getInt("chooseChatGroup", 0);
            choosePerson3 = arguments.getInt("choosePerson", 1);
            selectedChatItems = arguments.getParcelableArrayList("selectedChatItems");
            if (selectedChatItems == null) {
                selectedChatItems = new ArrayList<>();
            }
            personGroup = arguments.getParcelable("personGroup");
            addPerson = arguments.getBoolean("addPerson", false);
            pid = arguments.getString("pid", "");

            if (fromCourseAddMember == 1) {
                classId = arguments.getString("classId");
                courseId = arguments.getString("courseId");
                memberType = arguments.getInt("memberType");
                needVerification = arguments.getBoolean("needVerification");
            }
            // A selection passed in replaces the inherited one, and it must be in place before
            // adapter2 is built around it below.
            Parcelable p = arguments.getParcelable("selPersonInfo");
            if (p != null) {
                selPersonInfo = (SelPersonInfo) p;
            }


            isChooseOrganization = arguments.getBoolean("isChooseOrganization", false);
            fromNoticeRouting = arguments.getInt("fromNoticeRouting", 0);
        }

        adapter2 = new SearchPersonAdapter(activity, selPersonInfo);
        adapter2.setListener(this);
        searchView.selectedListView.setAdapter(adapter2);

        // Preselected people are merged into selPersonInfo before the strip refreshes.
        if (selectedPersonList != null && selectedPersonList.size() > 0) {
            searchView.selectedListView.setVisibility(View.VISIBLE);
            selPersonInfo.addPersonList(selectedPersonList, SELECT_MODE_TEAM);
            refreshSelectedView();
        } else {
            searchView.selectedListView.setVisibility(View.GONE);
        }
        if (null != selPersonInfo) {
            // From here selectedPersonList and selPersonInfo.list_person are the same list object,
            // so a change through either one shows in the other.
            selectedPersonList = selPersonInfo.list_person;
        }

        if (addButton != null) {
            // Branches are tried in order and the first match wins: chat-group page, team return,
            // group members, course members, fromNote 5, conference, fromNote 6, deptState 1, and
            // finally adding to a personal group or to a department.
            addButton.setOnClickListener(v -> {
                if (pageIndex2 == 2) {
                    // Disabled against a second submit. submitChatGroup turns it back on only when
                    // the helper reports failure.
                    addButton.setClickable(false);
                    submitChatGroup();
                } else {
                    if (addGroupNewMember == SELECT_MODE_TEAM) {
                        Intent intent = new Intent();
                        ArrayList<ContactPersonInfo> users = new ArrayList<>();
                        if (selectedPersonList != null && selectedPersonList.size() > 0) {
                            for (int i = 0; i < selectedPersonList.size(); i++) {  //已选数据过滤掉所有人
                                // Placeholder entries that onActivityResult builds for departments
                                // and chat groups have neither puid nor uid, so they are dropped
                                // here.
                                if (!TextUtils.isEmpty(selectedPersonList.get(i).getPuid()) || !TextUtils.isEmpty(selectedPersonList.get(i).getUid())) {
                                    users.add(selectedPersonList.get(i));
                                }
                            }
                        }
                        ContactSelectionHolder.setSelectedPersons(users);
                        if (selectedDepts != null && selectedDepts.size() > 0) {
                            // addAll appends without checking for entries that list_dept already
                            // holds.
                            selPersonInfo.list_dept.addAll(selectedDepts);
                        }
                        intent.putParcelableArrayListExtra("selectedDeptItems", selPersonInfo.list_dept);
                        if (selPersonInfo.list_chat_group != null && !selPersonInfo.list_chat_group.isEmpty()) {
                            intent.putParcelableArrayListExtra("selectedChatGroupItems", selPersonInfo.list_chat_group);
                        }
                        finishedWithResult = true;
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else if (fromAddGroupMember == 1) {
                        submitGroupMembers(selPersonInfo.getPersonList(SELECT_MODE_TEAM));
                    } else if (fromCourseAddMember == 1) {
                        // With verification on, the dialog collects a message first. Otherwise the
                        // invite is sent at once with an empty message.
                        if (needVerification) {
                            openAddCourseStudentDialog();
                        } else {
                            submitInvite("");
                        }
                    } else {
                        if (fromNote == 5) {
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra(
                                    "selectedDeptItems", selectedDepts);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else if (fromConference) {      //会议人员
                            // Only the uids of selected people are returned; people with an empty
                            // uid are skipped.
                            ArrayList<String> members = new ArrayList<>();
                            List<ContactPersonInfo> personInfos = selPersonInfo.getPersonList(SELECT_MODE_TEAM);
                            if (personInfos != null && personInfos.size() > 0) {
                                for (int i = 0; i < personInfos.size(); i++) {
                                    if (!TextUtils.isEmpty(personInfos.get(i).getUid())) {
                                        members.add(personInfos.get(i).getUid());
                                    }
                                }
                            }
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra(
                                    "members", members);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else if (fromNote == 6) {
                            // This path returns an empty Intent; the caller reads the people from
                            // the shared holder.
                            ContactSelectionHolder.setSelectedPersons(selPersonInfo.getPersonList(SELECT_MODE_TEAM));
                            Intent intent = new Intent();

                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else {
                            if (deptState == 1) {
                                finishWithSelection();
                            } else {
                                // A personal group as target goes through addPersons, otherwise
                                // the people are posted to the department. Nothing happens when no
                                // one is selected.
                                List<ContactPersonInfo> users = selPersonInfo.getPersonList(SELECT_MODE_TEAM);
                                if (users != null && users.size() > 0) {
                                    if (personGroup != null) {
                                        addPersons(users);
                                    } else {
                                        addUsersToDept(users);
                                    }
                                }
                            }

                        }
                    }

                }
            });
        }

    }


    /**
     * Merges what a child screen picked. Codes 1 and 2 share most steps: fall back to the holder
     * when "selectedItems" is missing, replace rather than merge the person list, then either
     * finish or refresh the strip.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GROUP_MEMBER|| requestCode == REQUEST_ADD_COURSE_STUDENT) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<ContactPersonInfo> selectedPersons = data.getParcelableArrayListExtra("selectedItems");

                    if (selectedPersons == null) {
                        selectedPersons = ContactSelectionHolder.getSelectedPersons(true);
                    }
                    ArrayList<ContactsDepartmentInfo> selectedDepartments = data.getParcelableArrayListExtra(
                            "selectedDeptItems");
                    if (selectedPersons != null && selectedPersons.size() > 0) {
                        // Cleared first, so the child's list replaces the current one instead of
                        // being added to it.
                        selPersonInfo.list_person.clear();
                        selPersonInfo.addPersonList(selectedPersons, SELECT_MODE_TEAM);
                    }

                    if (selectedDepartments != null &&
                            selectedDepartments.size() > 0) {
                        selPersonInfo.list_dept.clear();
                        selPersonInfo.list_dept.addAll(selectedDepartments);

                        // Each placeholder carries the department's name and id as deptID with an
                        // empty pic. onItemRemoved uses that deptID to find and remove the
                        // matching list_dept entry.
                        if (deptState != 1) { //人员搜索选中的部门以人员方式显示
                            if (selPersonInfo.list_dept != null && selPersonInfo.list_dept.size() > 0) {
                                List<ContactPersonInfo> users = new ArrayList<>();

                                for (int i = 0; i < selPersonInfo.list_dept.size(); i++) {
                                    ContactPersonInfo u = new ContactPersonInfo();
                                    u.setPic("");
                                    u.setName(selPersonInfo.list_dept.get(i).getName());
                                    u.setDeptID(selPersonInfo.list_dept.get(i).getId());
                                    users.add(u);
                                }
                                if (users.size() > 0) {
                                    selPersonInfo.addPersonList(users, SELECT_MODE_TEAM);
                                }
                            }
                        }
                    }

                    // In fromNote 5 mode only the departments are returned, even when people were
                    // picked.
                    if (fromNote == 5) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra(
                                "selectedDeptItems", selectedDepartments);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        if (deptState == 1) {
                            // These are the two keys finishWithSelection writes, so a nested copy
                            // of this fragment returns its whole selection here.
                            Parcelable p = data.getParcelableExtra("selPersonInfo");
                            if (p == null) {
                                p = data.getParcelableExtra("selPersonInfoCs");
                            }

                            if (p instanceof SelPersonInfo) {
                                selPersonInfo = (SelPersonInfo) p;
                            }
                            if (selPersonInfo != null && !selPersonInfo.list_common.isEmpty()) {
                                for (int i = 0; i < selPersonInfo.list_common.size(); i++) {
                                    CommonReceiver receiver = selPersonInfo.list_common.get(i);
                                    // Type-15 receivers are rebuilt as units, with id as fid and
                                    // ext as serviceId, so finishWithSelection can turn them back
                                    // into receivers. If any exist, the rebuilt list_common holds
                                    // only units.
                                    if (receiver.getType() == 15) {  //子主体类型
                                        MultipleUnitsInfo multipleUnitsInfo = new MultipleUnitsInfo();
                                        multipleUnitsInfo.setFid(receiver.getId());
                                        multipleUnitsInfo.setName(receiver.getName());
                                        multipleUnitsInfo.setServiceId(receiver.getExt());
                                        selectedDepts2.add(multipleUnitsInfo);
                                    }
                                }
                            }
                            finishWithSelection();
                        } else {
                            // When the shared flag is set, the child's result is forwarded at
                            // once; otherwise this screen stays open with the strip refreshed.
                            if (finishedWithResult || fragmentType == ListRequestCodes.requestCode11) {
                                Intent intent = new Intent();
                                ContactSelectionHolder.setSelectedPersons(selectedPersons);
                                intent.putParcelableArrayListExtra(
                                        "selectedDeptItems", selectedDepartments);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            } else {
                                refreshSelectedView();
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 2) {
            // Unlike code 1, departments replace list_dept only when people were also returned and
            // the screen is not in team mode, and they are not turned into placeholder people.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<ContactPersonInfo> selectedPersons = data.getParcelableArrayListExtra("selectedItems");

                    if (selectedPersons == null) {
                        selectedPersons = ContactSelectionHolder.getSelectedPersons(true);
                    }
                    ArrayList<ContactsDepartmentInfo> selectedDepartments = data.getParcelableArrayListExtra(
                            "selectedDeptItems");
                    if (selectedPersons != null && selectedPersons.size() > 0) {
                        selPersonInfo.list_person.clear();
                        selPersonInfo.addPersonList(selectedPersons, 11);
                        if (selectedDepartments != null &&
                                selectedDepartments.size() > 0) {
                            if (addGroupNewMember != SELECT_MODE_TEAM) {
                                selPersonInfo.list_dept.clear();
                                selPersonInfo.list_dept.addAll(selectedDepartments);
                            }
                        }
                    }

                    if (fromNote == 5) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra(
                                "selectedDeptItems", selectedDepartments);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        if (deptState == 1) {
                            Parcelable p = data.getParcelableExtra("selPersonInfo");
                            if (p == null) {
                                p = data.getParcelableExtra("selPersonInfoCs");
                            }

                            if (p instanceof SelPersonInfo) {
                                selPersonInfo = (SelPersonInfo) p;
                            }
                            if (selPersonInfo != null && !selPersonInfo.list_common.isEmpty()) {
                                for (int i = 0; i < selPersonInfo.list_common.size(); i++) {
                                    CommonReceiver receiver = selPersonInfo.list_common.get(i);
                                    if (receiver.getType() == 15) {  //子主体类型
                                        MultipleUnitsInfo multipleUnitsInfo = new MultipleUnitsInfo();
                                        multipleUnitsInfo.setFid(receiver.getId());
                                        multipleUnitsInfo.setName(receiver.getName());
                                        multipleUnitsInfo.setServiceId(receiver.getExt());
                                        selectedDepts2.add(multipleUnitsInfo);
                                    }
                                }
                            }
                            finishWithSelection();
                        } else {
                            // The same forward-or-stay rule as for code 1 applies here.
                            if (finishedWithResult || fragmentType == ListRequestCodes.requestCode11) {
                                Intent intent = new Intent();
                                ContactSelectionHolder.setSelectedPersons(selectedPersons);
                                intent.putParcelableArrayListExtra(
                                        "selectedDeptItems", selectedDepartments);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            } else {
                                refreshSelectedView();
                            }
                        }
                    }


                }
            }
        } else if (requestCode == REQUEST_CHAT_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // This local list hides the field of the same name; the field receives the new
                    // items through addAll below.
                    ArrayList<ConversationInfo> selectedChatItems = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<ContactPersonInfo> selectedPersonItems = data.getParcelableArrayListExtra(
                            "selectedPersonItems");
                    if (selectedPersonItems != null && selectedPersonItems.size() > 0) {
                        selPersonInfo.list_person.clear();
                        selPersonInfo.addPersonList(selectedPersonItems, 11);
                    }
                    if (selectedChatItems != null && selectedChatItems.size() > 0) {
                        if (this.selectedChatItems != null) {
                            this.selectedChatItems.addAll(selectedChatItems);
                        }
                        List<ContactPersonInfo> users = new ArrayList<>();
                        users.clear();
                        // Each chat group becomes an AttChatGroup with any non-empty id, title and
                        // picture list, plus a name-only placeholder person so it appears in the
                        // strip.
                        for (ConversationInfo chatGroup : selectedChatItems) {
                            AttChatGroup atChatGroup = new AttChatGroup();
                            if (chatGroup.getId() != null && chatGroup.getId().length() != 0) {
                                atChatGroup.setGroupId(chatGroup.getId());
                            }
                            if (chatGroup.getTitle() != null && chatGroup.getTitle().length() != 0) {
                                atChatGroup.setGroupName(chatGroup.getTitle());
                            }
                            if (chatGroup.getListPic() != null && !chatGroup.getListPic().isEmpty()) {
                                atChatGroup.setListPic(new ArrayList<String>(chatGroup.getListPic()));
                            }
                            selPersonInfo.list_chat_group.add(atChatGroup);
                            ContactPersonInfo u = new ContactPersonInfo();
                            u.setName(atChatGroup.getGroupName());
                            u.setPic("");
                            users.add(u);
                        }
                        selPersonInfo.addPersonList(users, SELECT_MODE_TEAM);
                    }
                    refreshSelectedView();
                }
            }

        }
    }

    /**
     * The activity is cached here because onCreateView and onActivityCreated use it before the
     * view exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }


    /**
     * Clicks on the footer open a search screen under request code 1. Clicks on btnRight are
     * ignored, and every other view goes to super. The instrumentation calls bracket the whole
     * handler.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == footerView) { //搜索
            if (fromNote == 5) {
                Intent intent = new Intent(activity,
                        ContactPersonSearchActivity.class);
                Bundle args = getArguments();

                Bundle bundle = new Bundle();
                if (args != null) {
                    bundle.putAll(args);
                }
                // A copy of the arguments is edited, so removing "dept" does not change this
                // fragment's own bundle.
                bundle.remove("dept");
                if (choiceMode) {
                    bundle.putParcelableArrayList("selectedItems",
                            selectedPersonList
                    );
                    bundle.putParcelableArrayList("selectedDeptItems",
                            selectedDepts);
                    // selectedPersonList and selectedDepts must be non-null in choice mode; for
                    // example, 3 people and 2 departments give a selCount of 5.
                    bundle.putInt("selCount",
                            selectedPersonList.size() + selectedDepts.size());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } else {
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }


            } else {
                Intent intent = new Intent(getActivity(),
                        AllPersonSearchActivity.class);
                Bundle args = getArguments();
                // When arguments exist, the keys below are written into the fragment's own bundle,
                // so they stay there for later reads of getArguments.
                if (args == null)
                    args = new Bundle();
                args.putBoolean("showContacts", true);
                args.putParcelableArrayList("selectedItems",
                        selectedPersonList
                );
                args.putInt("AddGroupNewMember2Activity", addGroupNewMember);
                ContactSelectionHolder.setSelectedPersons(selectedPersons);
                args.putInt("from_customized", fromCustomized);
                args.putString("unitFid", addressBookFid);
                if (currentDept != null) {
                    // Filled from the current department before serviceId is put in the extras.
                    fillServiceIdFromCurrentDept();
                }
                args.putString("serviceId", serviceId);
                args.putInt("fromNoticeReceiver", fromNoticeReceiver);
                intent.putExtras(args);
                startActivityForResult(intent, 1);
                EventReporter.reportEvent2113();
            }
        } else if (v.getId() != R.id.btnRight) {
            super.onClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * searchView, contactsManager and loaderManager4 are created before super builds the view, so
     * they already exist for onActivityCreated, showUnitHeader and the click handlers. The loader
     * manager belongs to the activity, so the two loader IDs are scoped to the activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ChooseAllContactPersonnelFragment.class.getName(), "com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment", container);
        searchView = new SelSearchPersonView(activity);
        contactsManager = ContactManager2.getInstance(activity);
        loaderManager4 = activity.getSupportLoaderManager();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(ChooseAllContactPersonnelFragment.class.getName(), "com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment");
        return view;
    }


    /**
     * The count is people plus list_dept, except in deptState 1, where it stays 0 and units are
     * counted in updateButtonText instead. Nothing happens while selectedPersonList is null.
     */
    @Override
    public void updateSelectedCount() {
        if (selectedPersonList == null)
            return;
        int selectedCount = 0;
        if (deptState != 1) {
            selectedCount = selectedPersonList.size() + selPersonInfo.list_dept.size();
        }

        if (choiceMode) {
            if (addButton != null) {
                updateCountBadge(selectedDepts, selectedCount, addButton);
            }
            if (selectedDepts != null) {  //刷新已选列表
                // The strip is refreshed only when the inherited deptCounter is 0.
                if (deptCounter == 0) {
                    refreshSelectedView();
                }
            }

        } else {
            if (addGroupNewMember == SELECT_MODE_TEAM) {
                if (actionButton != null) {
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // In team mode addButton is pointed at actionButton, with its icon removed, so
                    // badge updates target the visible button.
                    addButton = actionButton;
                    updateCountBadge(selectedDepts, selectedCount, addButton);
                }
            }

        }

    }

    /**
     * The content container is always hidden. When show is true, request codes 11, 9 and 10 hide
     * the action button, choice mode with hasMore3 shows it only when people are selected, and
     * non-choice mode shows it with the add icon. When show is false, the button is left as it
     * was.
     */
    @Override
    public void setContentVisible(boolean show) {
        contentContainer.setVisibility(View.GONE);
        if (show) {
            if (fragmentType == ListRequestCodes.requestCode11
                    || fragmentType == ListRequestCodes.requestCode9
                    || fragmentType == ListRequestCodes.requestCode10) {
                actionButton.setVisibility(View.GONE);
            } else {

                if (choiceMode) {
                    if (hasMore3) {
                        List<ContactPersonInfo> users = selPersonInfo.getPersonList(SELECT_MODE_TEAM);
                        if (users != null && users.size() > 0) {
                            actionButton.setVisibility(View.VISIBLE);
                        } else {
                            actionButton.setVisibility(View.GONE);
                        }
                    } else {
                        actionButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_add, 0);
                }
            }

        }
    }

    @Override
    public void setPageIndex(int page) {
        super.setPageIndex(page);
        // A View can have only one parent, and buildHeaderLayout adds searchView to a new layout
        // on every call. The view is detached here unless both deptState and fromType are 1.
        if (deptState != 1 || fromType != 1) {
            if (null != searchView) {
                ViewGroup parent = (ViewGroup) searchView.getParent();
                if (parent != null) {
                    parent.removeView(searchView);
                }
            }
        }

    }

    /**
     * Returns "" instead of resolving the resource when the fragment is not added.
     */
    @Override
    public String getStringSafe(int resId) {
        if (isAdded()) {
            return activity.getString(resId);
        }
        return "";
    }

    @Override
    public void loadData(int pageIndex) {
        super.loadData(pageIndex);
    }

    /**
     * Writes the activity's static fromCustomized into the caller's bundle before attaching it as
     * arguments, so the caller's bundle is changed as well.
     */
    public static ChooseAllContactPersonnelFragment newInstance(Bundle bundle) {
        ChooseAllContactPersonnelFragment fragment = new ChooseAllContactPersonnelFragment();
        bundle.putInt("from_customized", ChooseContactsPersonnelActivity.fromCustomized);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Without addPerson, the people are added to personGroup on the server by name and id, passed
     * as a string. With addPerson, they are handed back through the holder. selectedContact must
     * be an ArrayList at runtime, which the list from getPersonList is.
     */
    public void addPersons(List<ContactPersonInfo> selectedContact) {
        if (!addPerson) {  //批量为组添加数据
            contactsManager.addMembersToGroup(personGroup.getName(),
                    "" + personGroup.getId(), selectedContact,
                    new AsyncCallback() {

                        @Override
                        public void onUpdateProgress(Object data) {
                        }

                        @Override
                        public void onPreExecute() {
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPostExecute(Object data) {
                            loadingView.setVisibility(View.GONE);
                            // A null result only hides loading; the screen stays open without a
                            // message.
                            if (data == null) {
                                return;
                            }
                            TDataList result = (TDataList) data;
                            if (result.getResult() == 1) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            } else {
                                // The server's errorMsg is shown, or a fixed fallback text when it
                                // is empty.
                                String code = result.getErrorMsg();
                                if (StringUtils3.isEmpty(code)) {
                                    code = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                                }
                                ToastUtils2.show(activity, code);
                            }
                        }
                    });
        } else {
            ContactSelectionHolder.setSelectedPersons((ArrayList<ContactPersonInfo>)
                    selectedContact);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

    }

    /**
     * The search view comes first, then one row per deptList2 entry. A row matching a receiver on
     * both fid (id) and serviceId (ext) is drawn checked, added to selectedDepts2 and counted
     * once. For receivers {(f1,s1)} and rows (f1,s1) and (f2,s2), only the first row is checked
     * and the count becomes 1.
     */
    private LinearLayout buildHeaderLayout(LayoutInflater inflater) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(searchView, lp);

        if (deptList2 != null && deptList2.size() > 0) {
            for (int i = 0; i < deptList2.size(); i++) {
                DeptItemView item = createDeptItem(inflater, deptList2.get(i).getName(), deptList2.get(i).getFid(),
                        deptList2.get(i).getServiceId());
                if (receivers != null && !receivers.isEmpty()) {
                    for (CommonReceiver commonReceiver : receivers) {
                        String fid = commonReceiver.getId();
                        String serviceID = commonReceiver.getExt();
                        if (TextUtils.equals(fid, deptList2.get(i).getFid())
                                && TextUtils.equals(serviceID, deptList2.get(i).getServiceId())) {
                            item.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
                            selectedDepts2.add(deptList2.get(i));
                            checkedDeptCount++;
                            break;
                        }
                    }
                }

                layout.addView(item, lp);
            }
        }

        return layout;

    }

    /**
     * Does nothing without people or a target group. The people go through the holder, capped at
     * 10000; the group and an empty nested bundle go to the dialog helper, and an OK result
     * finishes through REQUEST_GROUP_MEMBER.
     */
    private void submitGroupMembers(ArrayList<ContactPersonInfo> selectedPersons) {
        if (selectedPersons == null || selectedPersons.isEmpty() || group == null) {
            return;
        }
        Bundle groupArgs = new Bundle();
        ContactSelectionHolder.setSelectedPersonsWithLimit(selectedPersons, 10000);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putBundle("args", groupArgs);
        ServiceHub.getDialogHelper().startAddGroupMembers(getActivity(), this, args, REQUEST_GROUP_MEMBER);
    }

    /**
     * Shows the loading indicator before the inherited list reload starts.
     */
    @Override
    public void updateRootListView(boolean hideContainer) {
        loadingView.setVisibility(View.VISIBLE);
        super.updateRootListView(hideContainer);
    }


    /**
     * The header is attached only in displayMode 0. Its visibility serves as the attached flag, so
     * it is never added or removed twice in a row.
     */
    @Override
    public void bindPersonList(List<ContactPersonInfo> users) {
        super.bindPersonList(users);
        if (displayMode == 0) {
            if (headerView != null && headerView.getVisibility() == View.GONE) {
                headerView.setVisibility(View.VISIBLE);
                personList.addHeaderView(headerView);
            }
        } else {
            if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
                headerView.setVisibility(View.GONE);
                personList.removeHeaderView(headerView);
            }
        }
    }

    /**
     * Builds one unit row with an empty count and a usercount of -1. A click passes the captured
     * fid and serviceId to onDeptClicked.
     */
    private DeptItemView createDeptItem(LayoutInflater inflater, String deptName, String fid, String serviceId) {
        DeptItemView item = (DeptItemView) inflater.inflate(
                R.layout.item_contacts_dept_team, null);
        item.initState(false, false, false);
        item.setOnClickListener(v -> onDeptClicked((DeptItemView) v, fid, serviceId));


        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        departmentInfo.setUsercount(-1);
        departmentInfo.setName(deptName);
        item.setDepartmentInfo(departmentInfo);
        item.countView.setText("");
        item.countView.setVisibility(View.VISIBLE);
        // In organization mode ticking a row adds or removes its unit and blocks entering it while
        // it is ticked. The badge is then recomputed with a count of 0.
        if (isChooseOrganization) {
            item.setSelect(true);
            item.checkBox.setClickable(true);
            item.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateSelection(fid, serviceId, isChecked);
                    item.setEnterable(!isChecked);
                    if (addButton != null) {
                        updateCountBadge(selectedDepts, 0, addButton);
                    }
                }
            });
        }
        return item;
    }

    /**
     * Finds the first row whose fid and serviceId both match, then adds it when checked or removes
     * one equal entry when unchecked. Adding does not check for an entry already present. For
     * example, unticking (f2,s2) removes that unit from selectedDepts2.
     */
    private void updateSelection(String fid, String serviceId, boolean isChooseOrganization) {
        if (deptList2 == null || deptList2.isEmpty()) {
            return;
        }
        for (int i = 0; i < deptList2.size(); i++) {
            String fid1 = deptList2.get(i).getFid();
            String serviceId1 = deptList2.get(i).getServiceId();
            if (TextUtils.equals(fid, fid1) && TextUtils.equals(serviceId1, serviceId)) {
                if (isChooseOrganization) {
                    selectedDepts2.add(deptList2.get(i));
                } else {
                    selectedDepts2.remove(deptList2.get(i));
                }
                break;
            }
        }
    }

    /**
     * Opens the chosen row under request code 1. Clicks within 500 ms of the last one are dropped,
     * and in deptState 1 rows already in receivers cannot be entered.
     */
    private void onDeptClicked(DeptItemView item,
                               String fid,
                               String serviceId) {
        if (ClickUtils.isFastClick(500L)) {//防止暴力点击
            return;
        }
        if (deptState == 1) { //已选择的数据做限制
            if (receivers != null && !receivers.isEmpty()) {
                for (CommonReceiver commonReceiver : receivers) {
                    String fid1 = commonReceiver.getId();
                    String serviceId1 = commonReceiver.getExt();
                    if (TextUtils.equals(fid1, fid) && TextUtils.equals(serviceId1, serviceId)) {
                        return;
                    }
                }
            }
        }
        // Mode 1 opens another copy of this fragment with the row's fid and serviceId, and its
        // result comes back through finishWithSelection keys. Both branches copy the arguments, so
        // this fragment's own bundle is left unchanged.
        if (deptViewMode == 1) {
            Bundle args = getArguments();
            Bundle bundle = null;
            if (args == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(args);
            }
            bundle.putString("topTitle", item.nameView.getText().toString());
            bundle.putString("fid_mu", fid);
            bundle.putString("serviceId", serviceId);
            ActivityLauncher.startForResult(ChooseAllContactPersonnelFragment.this, ChooseAllContactPersonnelFragment.class, bundle, 1);
        } else {
            Bundle args = getArguments();
            Bundle bundle = null;
            if (args == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(args);
            }
            // Mode 0 opens the department list with search header. Keys that would point it back
            // at a previous department or origin are removed, and the current people and
            // departments go with it.
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            bundle.remove("dept");
            bundle.remove(ListRequestCodes.EXTRA_FROM);
            bundle.remove("newTeamDept");
            bundle.putString("topTitle", item.nameView.getText().toString());
            bundle.putString("fid_mu", fid);
            bundle.putString("serviceId", serviceId);
            bundle.putParcelableArrayList("selectedItems",
                    selectedPersonList);
            if (choiceMode) {
                if (selectedPersons != null && selectedPersons.size() > 0) {
                    ContactSelectionHolder.setSelectedPersons(selectedPersons);
                }
            }
            // In fromNote 5 mode the comparison departments are sent with choiceModel set;
            // otherwise the current list_dept is sent.
            if (fromNote == 5) {
                bundle.putParcelableArrayList("selectedDeptItems",
                        contrastDepts);
                bundle.putBoolean("choiceModel", true);
            } else {
                bundle.putParcelableArrayList("selectedDeptItems",
                        selPersonInfo.list_dept);
            }

            ActivityLauncher.startForResult(ChooseAllContactPersonnelFragment.this, ContactPersonFragment.class, bundle, 1);
        }

    }

    /**
     * The footer appears only once departments arrive; an empty or null list shows the empty
     * state.
     */
    @Override
    public void onDeptListLoaded(List<ContactsDepartmentInfo> deptList) {
        super.onDeptListLoaded(deptList);
        if (deptList != null && deptList.size() > 0) {
            deptFooterView.setVisibility(View.VISIBLE);
        } else {
            showEmptyState();
        }
    }

    /**
     * A removed chip that stands for a department also clears that department. If the list entry
     * or the chip lacks an id, they are matched by name and the entry is removed from
     * selectedDepts; otherwise deptID is matched to the id and the entry is removed from
     * list_dept. For example, a chip with deptID "d7" removes the list_dept entry with id "d7".
     */
    @Override
    public void onItemRemoved(Object person) {
        if (person == null) {
            return;
        }
        if (person instanceof ContactPersonInfo) {
            ContactPersonInfo personInfo = (ContactPersonInfo) person;
            if (selPersonInfo.list_dept != null && selPersonInfo.list_dept.size() > 0) { //去掉团队选中状态
                for (int i = 0; i < selPersonInfo.list_dept.size(); i++) {

                    ContactsDepartmentInfo info = selPersonInfo.list_dept.get(i);

                    if (info == null || TextUtils.isEmpty(info.getId())|| TextUtils.isEmpty(personInfo.getDeptID())) {
                        if(TextUtils.equals(personInfo.getName(),info.getName())) {
                            selectedDepts.remove(info);
                            break;
                        }
                    }else {

                    if (TextUtils.equals(personInfo.getDeptID(), selPersonInfo.list_dept.get(i).getId())) {
                        selPersonInfo.list_dept.remove(info);
                        break;
                    }
                    }


                }

            }
            // Dept rows whose name equals the chip's name can be entered again.
            Map<String, DeptItemView> map = adapter.getDeptViews();
            Set<String> names = map.keySet();
            for (String name : names) {
                if (TextUtils.equals(name, personInfo.getName())) {
                    DeptItemView deptItemView = map.get(name);
                    deptItemView.setEnterable(true);
                    adapter.notifyDataSetChanged();
                }
            }

        }
        // The item is removed from the selection after the departments are updated, and then the
        // strip and the count are refreshed.
        selPersonInfo.removeItem(person);
        refreshSelectedView();
        updateSelectedCount();
    }

    @Override
    public void updateCountBadge(ArrayList<ContactsDepartmentInfo> deptList, int selectedCount, Button btnOK) {
        if (choiceMode) {
            if (!hasMore3) {
                if (fragmentType != ListRequestCodes.requestCode7
                        && fragmentType != ListRequestCodes.requestCode10) {
                    // Adds ticked departments to the count, less any comparison departments. For
                    // example, 3 people, 4 departments and 2 comparison departments give 5. This
                    // applies only in choice mode without hasMore3 and outside request codes 7 and
                    // 10.
                    if (deptList.size() > 0 || selectedCount > 0) {
                        if (contrastDepts != null && contrastDepts.size() > 0) {
                            selectedCount = selectedCount + deptList.size() - contrastDepts.size();
                        } else {
                            selectedCount += deptList.size();
                        }
                    }
                }
            }
        }
        // A host callback, when set, takes the count instead of the button.
        if (contactsCallback != null) {
            contactsCallback.onSearchTypeChanged(selectedCount);
        } else {
            updateButtonText(activity, btnOK, selectedCount);
        }
    }

    private void updateButtonText(Context context, Button selectedStatusView, int selectedCount) {
        if (selectedStatusView != null) {
            if (deptState == 1) {
                // Adds ticked units and removes those pre-checked from receivers. For example, 0 +
                // 3 − 1 = 2 gives the OK text with "(2)" and a clickable button, while a total of
                // 0 disables it.
                int count = selectedCount + selectedDepts2.size() - checkedDeptCount;
                if (count == 0) {
                    selectedStatusView.setTextColor(Color.parseColor("#999999"));
                    selectedStatusView.setText(context.getString(R.string.comment_ok));
                    selectedStatusView.setClickable(false);
                } else {
                    selectedStatusView.setTextColor(Color.parseColor("#0099ff"));
                    selectedStatusView.setText(context.getString(R.string.comment_ok) + "(" + count + ")");
                    selectedStatusView.setClickable(true);
                }
            } else {
                // Outside deptState 1 the text is the same for any count; only the colour and
                // clickability depend on whether the count is 0.
                hasFidAndServiceId();
                if (selectedCount == 0) {
                    selectedStatusView.setTextColor(Color.parseColor("#999999"));
                    selectedStatusView.setText(context.getString(R.string.comment_finish));
                    selectedStatusView.setClickable(false);

                } else {
                    selectedStatusView.setTextColor(Color.parseColor("#0099ff"));
                    selectedStatusView.setText(context.getString(R.string.comment_finish));
                    selectedStatusView.setClickable(true);
                }
            }

        }
    }

    /**
     * Each lifecycle override below only wraps the super call in instrumentation calls, in the
     * order that tracing library expects.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ChooseAllContactPersonnelFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ChooseAllContactPersonnelFragment.class.getName());
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ChooseAllContactPersonnelFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ChooseAllContactPersonnelFragment.class.getName(), "com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ChooseAllContactPersonnelFragment.class.getName(), "com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ChooseAllContactPersonnelFragment.class.getName(), "com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ChooseAllContactPersonnelFragment.class.getName(), "com.elnoren.study.contacts.ui.ChooseAllContactPersonnelFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ChooseAllContactPersonnelFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Handles the add-to-department request. Only ID 22 gets a loader; any other ID gets null.
     */
    public class AddContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id,
                                                    Bundle args) {
            if (id == LOADER_ID_ADD_CONTACT) {
                return new DepDataLoader<String>(activity, args,
                        String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(
                Loader<TData<String>> loader, TData<String> result) {
            // The loader is destroyed on finish so that the next addUsersToDept starts a fresh
            // request instead of getting this cached result.
            loaderManager4.destroyLoader(LOADER_ID_ADD_CONTACT);
            loadingView.setVisibility(View.GONE);

            // On success the contact data is reloaded and the build screen's static change flags
            // are set. The activity then finishes without setResult, so the caller gets
            // RESULT_CANCELED.
            if (result.getResult() == 1) {
                if (contactManager != null) {
                    contactManager.loadContactData(null);
                }
                BuildPersonActivity.contactsChanged = true;
                BuildPersonActivity.personsChanged = true;
                activity.finish();

            } else {
                // The failure text is msg, then errorMsg, then a fixed fallback.
                String code = result.getMsg();
                if (StringUtils3.isEmpty(code)) {
                    code = result.getErrorMsg();
                }
                if (StringUtils3.isEmpty(code)) {
                    code = "抱歉，添加联系人失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.show(activity, code);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Holds the form fields for the class-join request and reads its raw JSON reply.
     */
    public final class AddMemberLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;

        public AddMemberLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_CLASS_JOIN) {
                // fieldsMap is attached here and not in submitInvite, so it is in the args
                // the DataLoader receives.
                args.putSerializable("fieldsMap", fieldsMap);
                return new DataLoader(activity, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> arg0, Result result) {
            // The loader is destroyed first, so a later submitInvite sends a new request instead
            // of receiving this result again.
            loaderManager4.destroyLoader(LOADER_ID_CLASS_JOIN);
            loadingView.setVisibility(View.GONE);

            try {
                JSONObject json = new JSONObject(result.getRawData());
                // On success any msg is shown, and RESULT_OK is set only when no verification was
                // requested. The screen finishes in both cases, while on failure it stays open
                // with errorMsg.
                if (json.optInt("result") == 1) {
                    String msg = json.optString("msg");
                    if (!StringUtils3.isEmpty(msg)) {
                        ToastUtils2.show(activity, msg);
                    }
                    if (!needVerification) {
                        activity.setResult(Activity.RESULT_OK);
                    }
                    activity.finish();
                } else {
                    String msg = json.optString("errorMsg");
                    if (!StringUtils3.isEmpty(msg)) {
                        ToastUtils2.show(activity, msg);
                    }
                }
            } catch (Exception e) {
                // Unparseable replies are logged and reported with a message built from the
                // exception.
                e.printStackTrace();
                ToastUtils2.show(activity, CommonUtils2.getErrorMessage(activity, e));
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> arg0) {
        }
    }
}
