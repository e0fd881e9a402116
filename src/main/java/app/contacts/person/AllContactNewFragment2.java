/*
 * Shows the contact list topped by a header of organisation units loaded from a local database, a
 * strip of selected entries, and footers that open chat-group pickers, then turns the user's picks
 * into one of several results chosen by the launch arguments. onCreateView builds the extra header
 * and footer views and takes the activity's loader manager before the parent layout is made.
 * onActivityCreated reads the mode flags, wires the selected-entry adapter, starts the unit and
 * contact loads and installs the add-button handler. Selections live in selPersonInfo: results
 * from child screens replace or extend its lists, and the add button either hands them back
 * through ContactSelectionHolder and an intent or posts them to the server through one of two
 * loaders whose callbacks close the activity on success. The lifecycle overrides wrap each parent
 * call in tracing session hooks.
 */
package app.contacts.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.AddCourseStudentDialogActivity;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.elnoren.study.contacts.ui.ContactPersonSearchActivity;
import com.elnoren.study.contacts.widget.DeptItemHomeView;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.ConfirmCallback;
import app.api.ApiUrls;
import app.base.lifecycle.ActivityLauncher;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.book.util.ClickUtils;
import app.contacts.ContactManager2;
import app.contacts.dao.MultipleUnitsDao;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import app.event.report.EventReporter;
import app.util2.DensityUtils;
import app.async.AsyncCallback;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.window.controller.ServiceHub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AllContactNewFragment2 extends ContactPersonFragment implements SearchPersonAdapter.RemoveListener {
    public static final String FRAGMENT_TAG = "AllContactNewFragment2";
    /**
     * Not final. It is compared with addGroupNewMember: when they match, the add button returns
     * the selection directly and updateSelectedCount borrows actionButton as the add button.
     */
    public static int PERSON_LIST_TYPE = 11;
    /**
     * Request code for the group dialog opened by submitSelectedPersons. A RESULT_OK on it
     * finishes this activity with RESULT_OK.
     */
    public static final int REQUEST_GROUP = 255;
    /**
     * Request code for AddCourseStudentDialogActivity. It is handled the same way as REQUEST_GROUP
     * in onActivityResult.
     */
    public static final int REQUEST_ADD = 254;
    /**
     * Loader id for the class/course member submission. It is destroyed before each initLoader and
     * again in onLoadFinished, so each submit builds a new loader instead of receiving the
     * previous result.
     */
    public static final int LOADER_ID_MEMBER = 23;
    public static final int LOADER_ID_ADD_PERSON = 22;   // 添加联系人的加载任务标识
    /**
     * Request code for the chat-group picker opened by openChatGroupPicker. The result merges
     * people and chat groups into selPersonInfo.
     */
    public static final int REQUEST_CHAT = 7;
    /**
     * Read from the "fromAddGroupMember" argument. A value of 1 loads group and routes the add
     * button to submitSelectedPersons.
     */
    public int fromAddGroupMember;
    /**
     * Set only when fromAddGroupMember is 1. submitSelectedPersons opens the group dialog only
     * while this is non-null.
     */
    public Group group;
    /**
     * classId, courseId, memberType and needVerification are read only when fromCourseAddMember is
     * 1, and submitInvite sends all four as form fields.
     */
    public String classId;
    public String courseId;
    public int memberType;
    /**
     * Can be switched off by submitInvite or updateNeedVerification when the first selected person
     * has cata 1 or 16. It picks the submit URL, decides whether msgContent is sent, and decides
     * whether a successful submit sets RESULT_OK.
     */
    public boolean needVerification;
    /**
     * Added as a list footer only when showChatGroup is 1. It holds a label row and chatGroupItem.
     */
    public View footerChatGroupView;
    public int showChatGroup;
    /**
     * Copied from the "chooseChatGroup" argument. A value of 0 makes the chat-group picker open
     * with choiceModel false.
     */
    public int chooseChatGroup2;
    /**
     * Read from the "choosePerson" argument, defaulting to 1.
     */
    public int choosePerson2;
    /**
     * Filled with an empty list when the argument is missing. REQUEST_CHAT results are appended to
     * it, and it is passed back to the picker as the preselection.
     */
    public ArrayList<ConversationInfo> selectedChatItems;
    /**
     * A vertical layout rebuilt on every loadUnitsAsync completion: the search view first, then a
     * label and one row per unit when units exist. bindPersonList also uses its visibility to
     * record whether it is attached as a list header.
     */
    public ViewGroup headerContainer;
    /**
     * Last unit list read from MultipleUnitsDao. It is null until the first background load
     * completes.
     */
    public List<MultipleUnitsInfo> units;
    /**
     * Hidden at creation and shown by onDeptListLoaded only when departments exist.
     * moveDeptHeaderToEnd keeps it below headerContainer.
     */
    public View deptHeaderView;
    public SelSearchPersonView searchView;
    public View teamView;
    /**
     * Shows selPersonInfo in the search view's selected strip. This fragment is its
     * RemoveListener, so removals come back through onItemRemoved.
     */
    public SearchPersonAdapter personAdapter;
    /**
     * Built by createChatGroupLayout. openChatGroupPicker acts only when the clicked view is this
     * item.
     */
    public DeptItemHomeView chatGroupItem;
    /**
     * Department id used to build the addUsersToDept URL. It defaults to an empty string when the
     * argument is missing.
     */
    public String pid;
    public ContactManager2 personGroupHelper;
    /**
     * Read from the "personGroup" argument. When it is non-null, the default add branch goes to
     * addPersons instead of addUsersToDept.
     */
    public PersonGroup personGroup;
    /**
     * When true, addPersons skips the server and only hands the list back through
     * ContactSelectionHolder.
     */
    public boolean addPerson = false;
    /**
     * Passed to selectPerson when a chat group is created from the selection.
     */
    public boolean classChat = false;   // 班级聊天
    /**
     * Hidden at creation. It is added as a footer only outside choiceMode, and a tap on it opens
     * the chat-group flow.
     */
    public View footerView3;
    public NBSTraceUnit _nbs_trace;

    /**
     * The hosting activity's support loader manager, taken in onCreateView. Both loader ids are
     * therefore scoped to the activity, not to the fragment.
     */
    public LoaderManager loaderManager3;

    /**
     * Every mode flag that onActivityCreated and the click handlers read comes from the bundle
     * given here.
     */
    public static AllContactNewFragment2 newInstance(Bundle b) {
        AllContactNewFragment2 f = new AllContactNewFragment2();
        f.setArguments(b);
        return f;
    }

    /**
     * Builds one unit row whose department info carries only the name and a usercount of -1. Its
     * click passes the unit's fid to onDeptItemClick, where the fid "-1" opens the full department
     * list.
     */
    private DeptItemView createDeptItem(String deptName, String fid) {
        DeptItemView deptItemView = (DeptItemView) LayoutInflater.from(getContext()).
                inflate(R.layout.item_contacts_dept_team, null);
        deptItemView.setOptions(false, false, false);
        deptItemView.setOnClickListener(v -> onDeptItemClick((DeptItemView) v, fid));
        ContactsDepartmentInfo info = new ContactsDepartmentInfo();
        info.setUsercount(-1);
        info.setName(deptName);
        deptItemView.setDepartmentInfo(info);
        return deptItemView;
    }

    /**
     * A TreeSet ordered by puid collapses entries with equal puid to the first one added and sorts
     * the rest by string order. Example: puids "2", "1", "2" give the first "2" person and the "1"
     * person, returned as ["1", "2"].
     */
    private ArrayList<ContactPersonInfo> distinctByPuid(List<ContactPersonInfo> persons) {
        Set<ContactPersonInfo> contactList = new TreeSet<>(new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
                return o1.getPuid().compareTo(o2.getPuid());
            }
        });
        contactList.addAll(persons);
        return new ArrayList<>(contactList);
    }

    /**
     * Returns null for a null person, an empty puid or a JSON failure, and submitInvite skips
     * those nulls. The person's puid is written under the "uid" key.
     */
    private JSONObject toMemberJson(ContactPersonInfo info) {
        if (info != null && !StringUtils3.isEmpty(info.getPuid())) {
            try {
                JSONObject object = new JSONObject();
                object.put("uid", info.getPuid());
                object.put("uname", info.getUname());
                object.put("name", info.getName());
                object.put("email", info.getEmail());
                object.put("phone", info.getPhone());
                return object;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 添加分组成员
     */
    public void addPersons(List<ContactPersonInfo> personInfos) {
        if (!addPerson) {
            personGroupHelper.addMembersToGroup(
                    personGroup.getName(), "" + personGroup.getId(),
                    personInfos,
                    new AsyncCallback() {
                        @Override
                        public void onUpdateProgress(Object progress) {

                        }

                        @Override
                        public void onPreExecute() {

                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            loadingView.setVisibility(View.GONE);
                            // A null result hides the loader and returns without a message, so the
                            // screen stays open.
                            if (result == null) {
                                return;
                            }
                            TDataList res = (TDataList) result;
                            // A result of 1 closes with RESULT_OK. Any other result shows the
                            // server's error text, or a default failure message when that text is
                            // empty.
                            if (res.getResult() == 1) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            } else {
                                String errorMsg = res.getErrorMsg();
                                if (StringUtils3.isEmpty(errorMsg)) {
                                    errorMsg = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                                }
                                ToastUtils2.show(activity, errorMsg);
                            }
                        }
                    });
        } else {
            // The only caller in this class passes the list returned by
            // selPersonInfo.getPersonList, which is an ArrayList, so the cast holds for that path.
            ContactSelectionHolder.setSelected((ArrayList<ContactPersonInfo>) personInfos);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

    }

    /**
     * Posts the people as a JSON array in the "users" form field to addUserDeptUrl(pid) through a
     * DepDataLoader that AddPersonCallback creates. Example: one person with a uid and one of type
     * 4 give [{"uid":…,"name":…,"phone":…,"email":…},{"name":…,"phone":…,"email":…}].
     */
    public void addUsersToDept(List<ContactPersonInfo> persons) {
        // Dropping any earlier loader with this id makes initLoader create a new one with the new
        // arguments instead of reusing an existing load.
        loaderManager3.destroyLoader(LOADER_ID_ADD_PERSON);
        loadingView.setVisibility(View.VISIBLE);

        Bundle args = new Bundle();
        HashMap<String, String> params = new HashMap<>();

        try {
            JSONArray ja = new JSONArray();
            for (ContactPersonInfo info : persons) {
                JSONObject obj = new JSONObject();
                // Entries of type 4 go out with name, phone and email only, without a uid.
                if (info.getType() != 4) {
                    obj.put("uid", info.getUid());
                }
                obj.put("name", info.getName());
                obj.put("phone", info.getPhone());
                obj.put("email", info.getEmail());
                ja.put(obj);
            }
            params.put("users", NBSJSONArrayInstrumentation.toString(ja));

            // A null pid is turned into an empty string before the URL is built.
            if (pid == null) {
                pid = "";
            }
            args.putString("url", ApiUrls.addUserDeptUrl(pid));
            args.putSerializable("fieldsMap", params);
            loaderManager3.initLoader(LOADER_ID_ADD_PERSON, args, new AddPersonCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交添加班级课程成员
     */
    private void submitInvite(String textMsg) {
        // Does nothing when no one is selected under key 11 or when courseId is empty, so neither
        // the loader nor the loading view starts.
        ArrayList<ContactPersonInfo> selectedPersons = selPersonInfo.getPersonList(11);
        if (selectedPersons == null || selectedPersons.isEmpty() || TextUtils.isEmpty(courseId)) {
            return;
        }
        // Clears any previous member loader so initLoader below runs with the new parameters.
        loaderManager3.destroyLoader(LOADER_ID_MEMBER);
        try {
            JSONArray npersons = new JSONArray();
            for (ContactPersonInfo p : selectedPersons) {
                JSONObject attachedPerson = toMemberJson(p);
                if (attachedPerson != null) {
                    npersons.put(attachedPerson);
                }
            }
            // Only the first selected person's cata is checked: a cata of 1 or 16 turns
            // verification off for the whole batch, which also changes the URL and drops
            // msgContent.
            ContactPersonInfo person = selectedPersons.get(0);
            if (person.getCata() == 1 || person.getCata() == 16) {
                needVerification = false;
            }

            JSONObject memberInfo = new JSONObject();
            // The wrapper gives {"memberInfo":[…]}, which is sent as a string in a form field of
            // the same name.
            memberInfo.put("memberInfo", npersons);
            String memberInfoStr = NBSJSONObjectInstrumentation.toString(memberInfo);

            HashMap<String, String> params = new HashMap<>();
            params.put("classId", classId);
            params.put("courseId", courseId);
            params.put("memberType", memberType + "");
            params.put("needVerification", needVerification + "");
            // The message text is sent only with verification on. The no-verification caller
            // passes an empty string anyway.
            if (needVerification) {
                params.put("msgContent", textMsg);
            }
            params.put("memberInfo", memberInfoStr);

            // The verification flag chooses between the two member endpoints, and
            // MemberRequestCallback also reads it on success.
            String url = needVerification
                    ? ApiUrls.addClsMultiMemberUrl()
                    : ApiUrls.addClassMultiMemberUrl();

            Bundle args = new Bundle();
            // The bundle carries only the URL. The form fields travel in MemberRequestCallback and
            // are added to the bundle in onCreateLoader.
            args.putString("apiUrl", url);
            loadingView.setVisibility(View.VISIBLE);
            loaderManager3.initLoader(LOADER_ID_MEMBER, args, new MemberRequestCallback(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List headers are shown in the order they were added, so removing and re-adding the
     * department header places it after every header added since.
     */
    private void moveDeptHeaderToEnd() {
        if (deptHeaderView != null) {
            personList.removeHeaderView(deptHeaderView);
            personList.addHeaderView(deptHeaderView);
        }
    }

    private void showActionButton() {
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same first-person cata rule as submitInvite without sending anything. It can
     * only turn needVerification off, never on.
     */
    private void updateNeedVerification() {
        ArrayList<ContactPersonInfo> selectedPersons = selPersonInfo.getPersonList(11);
        if (selectedPersons == null ||
                selectedPersons.isEmpty() ||
                TextUtils.isEmpty(courseId)) {
            return;
        } else {
            ContactPersonInfo person = selectedPersons.get(0);
            if (person.getCata() == 1 || person.getCata() == 16) {
                needVerification = false;
            }
        }
    }

    /**
     * 用选中的人员创建群聊
     */
    private void submitChatGroup() {
        // imGroupId stays null when there are no arguments or the key is absent. It is passed with
        // the selection and classChat to selectPerson.
        Bundle bundle = getArguments();
        String imGroupId = null;
        if (bundle != null) {
            imGroupId = bundle.getString("imGroupId");
        }
        ServiceHub.getContactsHelper().selectPerson(getContext(), selPersonInfo, imGroupId, classChat, new app.async.TaskCallback() {

            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                // The result is an Integer, and 1 closes with RESULT_OK. Any other value
                // re-enables the add button that the click handler disabled before calling here.
                int ret = (Integer) result;
                if (ret == 1) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    addButton.setClickable(true);
                }
            }
        });
        // The shared selection holder is cleared right after selectPerson is called, not in
        // onPostExecute.
        ContactSelectionHolder.clear();
    }

    /**
     * 需要审批时打开添加课程学生对话框
     */
    private void openAddCourseStudentDialog() {
        // The selection goes through the shared holder together with 10000, while ids,
        // verification flag and member type go to the dialog directly. Its RESULT_OK on
        // REQUEST_ADD finishes this activity in onActivityResult.
        ContactSelectionHolder.setSelected(selPersonInfo.getPersonList(11), 10000);
        AddCourseStudentDialogActivity.start(activity, classId, courseId, needVerification, memberType, REQUEST_ADD);
    }

    private LinearLayout createHeaderContainer() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * The selected strip is hidden when nothing is selected under key 11, and also when fromNote
     * is 5. The adapter is notified and the action button shown in every case.
     */
    private void refreshSelectedView() {
        if (selPersonInfo.getPersonList(11).isEmpty()) {
            searchView.selectedListView.setVisibility(View.GONE);
        } else {
            if (fromNote == 5) {
                searchView.selectedListView.setVisibility(View.GONE);
            } else {
                searchView.selectedListView.setVisibility(View.VISIBLE);
            }
        }
        personAdapter.notifyDataSetChanged();
        showActionButton();
    }

    @Override
    public void refreshPersonList() {
        super.refreshPersonList();
    }

    // 设置标题内容
    @Override
    public void updateViews() {
        super.updateViews();
        // A non-empty "pageTitle" argument wins and stops here. Otherwise choiceMode chooses
        // between the add-member title and the contacts title.
        String pageTitle = null;
        Bundle args = getArguments();
        if (args != null) {
            pageTitle = args.getString("pageTitle", "");
        }
        if (!TextUtils.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
            return;
        }
        if (choiceMode) {
            titleView.setText(getStringSafe(R.string.myfriend_addmember));
        } else {
            titleView.setText(getStringSafe(R.string.pcenter_message_Contacts));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Mode flags are read before the adapter and list wiring below, since the header, footer
        // and button setup depends on them.
        Bundle args = getArguments();
        if (args != null) {
            showChatGroup = args.getInt("showChatGroup", 0);
            chooseChatGroup2 = args.getInt("chooseChatGroup", 0);
            choosePerson2 = args.getInt("choosePerson", 1);
            selectedChatItems = args.getParcelableArrayList("selectedChatItems");
            if (selectedChatItems == null) {
                selectedChatItems = new ArrayList<>();
            }
        }


        // The remaining reads use args directly, defaulting pid to an empty string and addPerson
        // and classChat to false.
        personGroup = args.getParcelable("personGroup");
        personGroupHelper = ContactManager2.getInstance(activity);
        addPerson = args.getBoolean("addPerson", false);
        pid = args.getString("pid", "");

        // 从群聊中添加成员
        fromAddGroupMember = args.getInt("fromAddGroupMember");
        // The group is parceled only for the add-to-group flow. It stays null otherwise.
        if (fromAddGroupMember == 1) {
            group = args.getParcelable("group");
        }

        // 从班级课程添加成员时，读取班级和课程id
        if (fromCourseAddMember == 1) {
            classId = args.getString("classId");
            courseId = args.getString("courseId");
            memberType = args.getInt("memberType");
            needVerification = args.getBoolean("needVerification");
        }

        classChat = args.getBoolean("classChat", false);

        // The strip adapter works on the shared selPersonInfo, so additions made here show in the
        // strip without copying.
        personAdapter = new SearchPersonAdapter(activity, selPersonInfo);
        personAdapter.setListener(this);
        searchView.selectedListView.setAdapter(personAdapter);
        // Preselected people passed in are merged into selPersonInfo under key 11 before the field
        // is re-pointed below.
        if (this.selectedPersonList != null && selectedPersonList.size() > 0) {
            searchView.selectedListView.setVisibility(View.VISIBLE);
            selPersonInfo.addPersonList(selectedPersonList, 11);
            refreshSelectedView();
        } else {
            searchView.selectedListView.setVisibility(View.GONE);
        }
        // From here on selectedPersonList is the same list as selPersonInfo.list_person, so later
        // reads see the live selection.
        this.selectedPersonList = selPersonInfo.list_person;
        // On the first unit load, the filled headerContainer is attached and then the department
        // header, so the department header sits below the units.
        loadUnitsAsync(new ConfirmCallback() {
            @Override
            public void onConfirm() {
                personList.addHeaderView(headerContainer);
                personList.addHeaderView(deptHeaderView);
            }
        });

        // Multi-select is off and the action button is hidden until setContentVisible decides on
        // it.
        adapter.setMultiSelect(false);
        actionButton.setVisibility(View.GONE);
        // After contacts load, setPageIndex(1) starts another unit load and updateRootListView
        // redraws the list.
        contactManager.loadContactData(new app.async.TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                setPageIndex(1);
                updateRootListView(true);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        footerView3.setOnClickListener(this);


        // Outside choiceMode the chat-group footer is added. In choiceMode the action button is
        // hidden again.
        if (choiceMode) {
            actionButton.setVisibility(View.GONE);
        } else {
            personList.addFooterView(footerView3);
        }
        if (showChatGroup == 1) {
            personList.addFooterView(footerChatGroupView);
        }

        personList.refresh();
        if (choiceMode) {


            // The first matching branch wins: pageIndex2 2 creates a chat group, then
            // PERSON_LIST_TYPE returns the selection, then the add-to-group flow, then the course
            // flow, then fromNote 5, conference, fromNote 6, fromType 1, and finally the server
            // add.
            addButton.setOnClickListener((view) -> {

                if (pageIndex2 == 2) {
                    // Disabled so further taps do nothing while the chat group is being created.
                    // submitChatGroup turns it back on only when creation fails.
                    addButton.setClickable(false);
                    submitChatGroup();
                    return;
                }

                // Only people with a puid or a uid are returned. An entry with both empty is
                // skipped.
                if (addGroupNewMember == PERSON_LIST_TYPE) {
                    Intent data = new Intent();
                    ArrayList<ContactPersonInfo> personInfoArrayList = new ArrayList<>();
                    if (selectedPersonList != null && selectedPersonList.size() > 0) {
                        for (int i = 0; i < selectedPersonList.size(); i++) {
                            if (TextUtils.isEmpty(selectedPersonList.get(i).getPuid())
                                    && TextUtils.isEmpty(selectedPersonList.get(i).getUid())) {
                                continue;
                            } else {
                                personInfoArrayList.add(selectedPersonList.get(i));
                            }
                        }
                    }

                    ContactSelectionHolder.setSelected(personInfoArrayList);
                    // selectedDepts are appended to list_dept before the list is returned as
                    // "selectedDeptItems". Chat groups are added to the intent only when there are
                    // any.
                    if (selectedDepts != null && selectedDepts.size() > 0) {
                        selPersonInfo.list_dept.addAll(selectedDepts);
                    }
                    data.putParcelableArrayListExtra("selectedDeptItems", selPersonInfo.list_dept);
                    if (selPersonInfo.list_chat_group != null && !selPersonInfo.list_chat_group.isEmpty()) {
                        data.putParcelableArrayListExtra("selectedChatGroupItems", selPersonInfo.list_chat_group);
                    }
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                    return;
                }
                // The add-to-group flow sends everything selected under key 11 to
                // submitSelectedPersons, whatever its mode.
                if (fromAddGroupMember == 1) {
                    ArrayList<ContactPersonInfo> labels = selPersonInfo.getPersonList(11);
                    submitSelectedPersons(labels);
                    return;
                } else if (fromCourseAddMember == 1) {
                    if (needVerification) {
                        //需要课程管理员审批
                        openAddCourseStudentDialog();
                    } else {
                        //不需要课程管理员审批
                        submitInvite("");
                    }
                    return;
                }

                // With fromNote 5 only the departments are returned, as "selectedDeptItems".
                if (fromNote == 5) {
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else if (fromConference) {
                    // Persons with an empty uid are skipped.
                    ArrayList<String> conferenceUids = new ArrayList<>();
                    List<ContactPersonInfo> selectedPersons = selPersonInfo.getPersonList(11);
                    if (selectedPersons != null && selectedPersons.size() > 0) {
                        for (int i = 0; i < selectedPersons.size(); i++) {
                            if (TextUtils.isEmpty(selectedPersons.get(i).getUid())) {
                                continue;
                            } else {
                                conferenceUids.add(selectedPersons.get(i).getUid());
                            }
                        }
                    }


                    Intent data = new Intent();
                    data.putStringArrayListExtra("members", conferenceUids);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else if (fromNote == 6) {
                    ContactSelectionHolder.setSelected(selPersonInfo.getPersonList(11));
                    Intent data = new Intent();
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else if (fromType == 1) {
                    ArrayList<ContactPersonInfo> personInfoList = selPersonInfo.getPersonList(11);

                    if (personInfoList != null && personInfoList.size() > 0) {
                        ContactSelectionHolder.setSelected(personInfoList);
                        Intent data = new Intent();
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                    }
                } else {
                    // With a non-empty selection, a personGroup sends it to addPersons and
                    // anything else sends it to addUsersToDept. An empty selection does nothing.
                    List<ContactPersonInfo> personInfoList = selPersonInfo.getPersonList(11);
                    if (personInfoList != null && personInfoList.size() > 0) {
                        if (personGroup != null) {
                            addPersons(personInfoList);
                        } else {
                            addUsersToDept(personInfoList);
                        }
                    }


                }

            });

        }
    }

    /**
     * Stacks a label row and chatGroupItem vertically, with a 20 dp bottom margin under the item
     * converted to pixels for the screen density.
     */
    private LinearLayout createChatGroupLayout(LayoutInflater inflater, boolean mustHasSubCount) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        chatGroupItem = createAllModeItem(inflater, getStringSafe(R.string.pcenter_notes_group_addmember_MyGrouChatme));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(LayoutInflater.from(activity).inflate(R.layout.item_dept_chat_group, null), layoutParams);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(0, 0, 0, DensityUtils.dpToPx(activity, 20.0F));
        layout.addView(chatGroupItem, layoutParams2);
        return layout;
    }

    /**
     * Reads every unit from MultipleUnitsDao on a background thread and rebuilds headerContainer
     * on completion, then runs confirmCallback. On error neither the header nor the callback is
     * touched.
     */
    private void loadUnitsAsync(ConfirmCallback confirmCallback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<List<MultipleUnitsInfo>>() {
            @Override
            public List<MultipleUnitsInfo> doInBackground() {
                return MultipleUnitsDao.getInstance(getContext()).getAll();
            }
        }).execute(this, new TaskCallback<List<MultipleUnitsInfo>>() {
            @Override
            public void onComplete(List<MultipleUnitsInfo> mult) {
                units = mult;
                // Clearing first keeps repeated loads from setPageIndex from stacking duplicate
                // search views and unit rows.
                headerContainer.removeAllViews();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                headerContainer.addView(searchView, layoutParams);
                teamView = LayoutInflater.from(activity).inflate(R.layout.item_dept_group, null);
                TextView tv = (TextView) teamView.findViewById(R.id.tv_label);
                tv.setText(getStringSafe(R.string.pcenter_message_new_OrganizationContacts));
                // The organisation label appears only when at least one unit exists. The search
                // view is always added.
                if (units != null && units.size() > 0) {
                    headerContainer.addView(teamView);
                }
                if (units != null && units.size() > 0) {
                    for (int i = 0; i < units.size(); i++) {
                        // Example: units [{name "A", fid "10"}, {name "B", fid "-1"}] give the
                        // label plus two rows, and the "B" row opens the full department list.
                        DeptItemView deptItemView = createDeptItem(units.get(i).getName(), units.get(i).getFid());
                        headerContainer.addView(deptItemView, layoutParams);
                    }
                }
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In this fragment type, every result is passed through unchanged and the activity closes,
        // whatever the request or result code.
        if (fragmentType == ListRequestCodes.requestCode11) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            return;
        }
        // The group and course dialogs finish this activity only on RESULT_OK. Other results are
        // dropped.
        if (requestCode == REQUEST_GROUP || requestCode == REQUEST_ADD) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
            return;
        }
        // Request 1 comes from the search screens and department lists started in onClick and
        // onDeptItemClick. When the intent has no "selectedItems", the shared holder's selection
        // is read instead.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ContactPersonInfo> selections = data.getParcelableArrayListExtra("selectedItems");
                if (selections == null) {
                    selections = ContactSelectionHolder.getSelected(true);
                }
                ArrayList<ContactsDepartmentInfo> deptInfos = data.getParcelableArrayListExtra("selectedDeptItems");
                //传递过来的是人
                if (selections != null && selections.size() > 0) {
                    // Returned people replace the current person list instead of adding to it.
                    selPersonInfo.list_person.clear();
                    selPersonInfo.addPersonList(selections, 11);
                }
                //传递过来的部门
                if (deptInfos != null && deptInfos.size() > 0) {
                    // Returned departments replace list_dept. Each is also added as a name-only
                    // entry carrying its deptID, so it shows in the selected strip and
                    // onItemRemoved can match it back.
                    selPersonInfo.list_dept.clear();
                    selPersonInfo.list_dept.addAll(deptInfos);
                    if (selPersonInfo.list_dept != null && selPersonInfo.list_dept.size() > 0) {
                        ArrayList<ContactPersonInfo> deptInfoArrayList = new ArrayList<ContactPersonInfo>();
                        for (int i = 0; i < selPersonInfo.list_dept.size(); i++) {
                            ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                            contactPersonInfo.setPic("");
                            contactPersonInfo.setDeptID(selPersonInfo.list_dept.get(i).getId());
                            contactPersonInfo.setName(selPersonInfo.list_dept.get(i).getName());
                            deptInfoArrayList.add(contactPersonInfo);
                        }
                        if (deptInfoArrayList.size() > 0) {
                            selPersonInfo.addPersonList(deptInfoArrayList, 11);
                        }

                    }

                }

                // With fromNote 5 the returned departments are passed straight to the caller.
                // Otherwise the strip is refreshed.
                if (fromNote == 5) {
                    Intent intent4 = new Intent();
                    intent4.putParcelableArrayListExtra("selectedDeptItems", deptInfos);
                    activity.setResult(Activity.RESULT_OK, intent4);
                    activity.finish();
                } else {
                    refreshSelectedView();
                }

            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ContactPersonInfo> selections = data.getParcelableArrayListExtra("selectedItems");
                if (selections == null) {
                    selections = ContactSelectionHolder.getSelected(true);
                }
                ArrayList<ContactsDepartmentInfo> deptInfos = data.getParcelableArrayListExtra("selectedDeptItems");
                //传递过来的是人
                if (selections != null && selections.size() > 0) {
                    // Under request 2, departments replace list_dept only when people also came
                    // back and the list type is not PERSON_LIST_TYPE. No strip entries are built
                    // for them.
                    selPersonInfo.list_person.clear();
                    selPersonInfo.addPersonList(selections, 11);
                    if (deptInfos != null && deptInfos.size() > 0 && addGroupNewMember != PERSON_LIST_TYPE) {
                        selPersonInfo.list_dept.clear();

                        selPersonInfo.list_dept.addAll(deptInfos);
                    }
                }

                if (fromNote == 5) {
                    Intent intent4 = new Intent();
                    intent4.putParcelableArrayListExtra("selectedDeptItems", deptInfos);
                    activity.setResult(Activity.RESULT_OK, intent4);
                    activity.finish();
                } else {
                    refreshSelectedView();
                }

            }
        } else if (requestCode == REQUEST_CHAT) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                // People from the picker replace the person list. Chat groups are appended to
                // list_chat_group without clearing it, so repeated picks add up.
                ArrayList<ConversationInfo> items = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> personInfoList = data.getParcelableArrayListExtra("selectedPersonItems");
                //传递过来的是人
                if (personInfoList != null && personInfoList.size() > 0) {
                    selPersonInfo.list_person.clear();
                    selPersonInfo.addPersonList(personInfoList, 11);
                }
                //群聊
                if (items != null && items.size() > 0) {
                    if (selectedChatItems != null) {
                        selectedChatItems.addAll(items);
                    }
                    ArrayList<ContactPersonInfo> contactPersonInfos = new ArrayList<>();
                    contactPersonInfos.clear();
                    for (ConversationInfo item : items) {
                        AttChatGroup chatGroup = new AttChatGroup();
                        // Id, title and picture list are copied only when non-empty, and the
                        // name-only strip entry takes the group's name.
                        if (item.getId() != null && item.getId().length() != 0) {
                            chatGroup.setGroupId(item.getId());
                        }
                        if (item.getTitle() != null && item.getTitle().length() != 0) {
                            chatGroup.setGroupName(item.getTitle());
                        }
                        if (item.getListPic() != null && !item.getListPic().isEmpty()) {
                            chatGroup.setListPic(new ArrayList<>(item.getListPic()));
                        }
                        selPersonInfo.list_chat_group.add(chatGroup);
                        ContactPersonInfo chatGroupItem = new ContactPersonInfo();
                        chatGroupItem.setPic("");
                        chatGroupItem.setName(chatGroup.getGroupName());
                        contactPersonInfos.add(chatGroupItem);
                    }

                    selPersonInfo.addPersonList(contactPersonInfos, 11);
                }

                refreshSelectedView();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept from onAttach because onCreateView builds its views with it before
        // the parent layout exists.
        activity = getActivity();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // The parent's footer opens a search screen with request 1. With fromNote 5 it uses a copy
        // of the arguments without "dept". Otherwise it writes into the fragment's own arguments
        // bundle, so those keys stay for later reads.
        if (view == footerView) {
            if (fromNote == 5) {
                Intent intent;
                intent = new Intent(activity, ContactPersonSearchActivity.class);
                Bundle bundleArgs = getArguments();
                Bundle b = new Bundle();
                if (bundleArgs != null) {
                    b.putAll(bundleArgs);
                }
                b.remove("dept");
                if (choiceMode) {
                    b.putParcelableArrayList("selectedItems", selectedPersonList);
                    b.putParcelableArrayList("selectedDeptItems", selectedDepts);
                    // selCount is the number of people plus the number of selected departments.
                    b.putInt("selCount", selectedPersonList.size() + selectedDepts.size());
                    intent.putExtras(b);
                    startActivityForResult(intent, 1);
                } else {
                    intent.putExtras(b);
                    startActivityForResult(intent, 1);
                }
            } else {
                Intent intent = new Intent(getActivity(), AllPersonSearchActivity.class);
                Bundle b = getArguments();
                if (b == null) {
                    b = new Bundle();
                }
                b.putBoolean("showContacts", true);
                b.putParcelableArrayList("selectedItems", selectedPersonList);
                b.putInt("AddGroupNewMember2Activity", addGroupNewMember);
                // The shared static selection is also pushed into the holder so the search screen
                // can read it.
                ContactSelectionHolder.setSelected(ContactPersonFragment.selectedPersons);
                intent.putExtras(b);
                startActivityForResult(intent, 1);
                EventReporter.reportEvent2113();
            }
        } else if (view == footerView3) {
            // The chat-group footer and the right title button both go to onOpenChatGroup.
            onOpenChatGroup();
        } else if (view.getId() == R.id.btnRight) {
            onOpenChatGroup();
        } else {
            super.onClick(view);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 从群聊添加成员：单选模式直接返回选中的人，否则打开添加到群的对话框
     */
    private void submitSelectedPersons(ArrayList<ContactPersonInfo> persons) {
        // In mode 1 a non-empty selection is returned through the holder and the activity
        // finishes. Otherwise a non-null group opens the add-to-group dialog with REQUEST_GROUP.
        if (fromAddGroupMemberMode == 1) {
            if (persons == null || persons.isEmpty()) {
                return;
            }
            ContactSelectionHolder.setSelected(selPersonInfo.getPersonList(11));
            Intent data = new Intent();
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (persons != null && !persons.isEmpty() && group != null) {
            Bundle b = new Bundle();
            // The selection goes through the holder with 10000, and the nested "args" bundle is
            // left empty.
            ContactSelectionHolder.setSelected(persons, 10000);
            Bundle args = new Bundle();
            args.putParcelable("groupInfo", group);
            args.putBundle("args", b);
            ServiceHub.getDialogHelper().startForResult(getActivity(), this, args, REQUEST_GROUP);
        }
    }

    /**
     * 点击单位条目，打开单位或全部部门列表
     */
    private void onDeptItemClick(DeptItemView deptItemView, String fid) {
        // Taps within 500 ms of the previous one are ignored.
        if (ClickUtils.isFastClick(500L)) {
            return;
        }
        // The fid "-1" opens the full department list. Any other fid opens a list limited to that
        // unit through "fid_mu".
        if (fid.equals("-1")) {
            Bundle args = getArguments();
            Bundle bundle;
            if (args == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(args);
            }
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            // Both branches work on a copy of the arguments and strip "dept", the extraFrom3 entry
            // and "newTeamDept", so the child list does not take over those keys.
            bundle.remove("dept");
            bundle.remove(ListRequestCodes.extraFrom3);
            bundle.remove("newTeamDept");
            bundle.putParcelableArrayList("selectedItems", selectedPersonList);
            bundle.putParcelableArrayList("selectedDeptItems", selectedDepts);
            if (fromNote == 5) {
                bundle.putBoolean("choiceModel", true);
            }
            ActivityLauncher.launch(this, ContactPersonFragment.class, bundle, 1);
        } else {
            Bundle args = getArguments();
            Bundle bundle;
            if (args == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(args);
            }
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            bundle.remove("dept");
            bundle.remove(ListRequestCodes.extraFrom3);
            bundle.remove("newTeamDept");
            // The child screen's title is the text shown on the clicked row.
            bundle.putString("topTitle", deptItemView.nameView.getText().toString());
            bundle.putString("fid_mu", fid);
            bundle.putParcelableArrayList("selectedItems", selectedPersonList);
            if (choiceMode) {
                // In choiceMode the shared static selection is placed in the holder, but only when
                // it is non-empty.
                ArrayList<ContactPersonInfo> persons = ContactPersonFragment.selectedPersons;
                if (persons != null && persons.size() > 0) {
                    ContactSelectionHolder.setSelected(ContactPersonFragment.selectedPersons);
                }
            }
            // fromNote 5 passes selectedDepts and forces choice mode. Other modes pass
            // selPersonInfo.list_dept.
            if (fromNote == 5) {
                bundle.putParcelableArrayList("selectedDeptItems", selectedDepts);
                bundle.putBoolean("choiceModel", true);
            } else {
                bundle.putParcelableArrayList("selectedDeptItems", selPersonInfo.list_dept);
            }
            ActivityLauncher.launch(this, ContactPersonFragment.class, bundle, 1);
            EventReporter.reportEvent2114();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AllContactNewFragment2.class.getName(), "com.elnoren.study.contacts.ui.AllContactNewFragment2", container);
        // The extra header and footer views are made before super.onCreateView, so they exist when
        // onActivityCreated attaches them.
        searchView = new SelSearchPersonView(activity);
        headerContainer = createHeaderContainer();
        footerView3 = inflater.inflate(R.layout.item_deptfooter_view, null);
        footerView3.setVisibility(View.GONE);
        deptHeaderView = inflater.inflate(R.layout.item_deptfooter_2view, null);
        deptHeaderView.setVisibility(View.GONE);
        footerChatGroupView = createChatGroupLayout(inflater, false);
        // The loader manager comes from the activity, so the loader ids here share the activity's
        // loader space.
        loaderManager3 = activity.getSupportLoaderManager();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(AllContactNewFragment2.class.getName(), "com.elnoren.study.contacts.ui.AllContactNewFragment2");
        return view;
    }

    @Override
    public void updateSelectedCount() {
        // Nothing happens before onActivityCreated has aliased selectedPersonList.
        if (selectedPersonList == null) {
            return;
        }
        // Example: 3 people and 1 department selected give 4, and updateCountBadge may then add
        // selectedDepts' size again.
        int selected = selectedPersonList.size() + selPersonInfo.list_dept.size();
        if (choiceMode) {
            if (addButton != null) {
                updateCountBadge(selectedDepts, selected, addButton);
            }
            // In choiceMode the strip is refreshed only when the shared deptCounter is 0.
            if (selectedDepts != null && ContactPersonFragment.deptCounter == 0) {
                refreshSelectedView();
            }
        } else if (addGroupNewMember == PERSON_LIST_TYPE) {
            if (actionButton != null) {
                actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // Outside choiceMode for PERSON_LIST_TYPE, the action button loses its icon and
                // becomes the add button whose badge is updated.
                addButton = actionButton;
                updateCountBadge(selectedDepts, selected, addButton);
            }
        }
    }


    @Override
    public void setContentVisible(boolean visible) {
        // The content container is hidden on every call. Only the action button depends on
        // visible, and a false value leaves the button unchanged.
        contentContainer.setVisibility(View.GONE);
        if (visible) {
            // Fragment types requestCode11, 9 and 10 never show the action button here.
            if (fragmentType == ListRequestCodes.requestCode11 || fragmentType == ListRequestCodes.requestCode9 || fragmentType == ListRequestCodes.requestCode10) {
                actionButton.setVisibility(View.GONE);
            } else {
                if (choiceMode) {
                    // In choiceMode with hasMore3 the button shows only while someone is selected
                    // under key 11. Without hasMore3 it always shows.
                    if (hasMore3) {
                        List<ContactPersonInfo> selectedPersons = selPersonInfo.getPersonList(11);
                        if (selectedPersons != null && selectedPersons.size() > 0) {
                            actionButton.setVisibility(View.VISIBLE);
                        } else {
                            actionButton.setVisibility(View.GONE);
                        }
                    } else {
                        actionButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    actionButton.setVisibility(View.VISIBLE);
                    // Outside choiceMode the button shows with the group-add icon on its right.
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_add, 0);
                }
            }
        }
    }

    @Override
    public void setPageIndex(int pageIndex) {
        super.setPageIndex(pageIndex);
        // Units are reloaded unless deptState is 1 and fromType is 1 together. Example: deptState
        // 1 with fromType 0 still reloads.
        if (deptState != 1 || fromType != 1) {
            loadUnitsAsync(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Re-adding headerContainer moves it after any headers the parent added, and
                    // the department header then goes to the end.
                    if (headerContainer != null && units != null && units.size() > 0) {
                        personList.removeHeaderView(headerContainer);
                        personList.addHeaderView(headerContainer);
                    }
                    moveDeptHeaderToEnd();
                }
            });

        }
    }

    private void openChatGroupPicker(DeptItemHomeView target) {
        // Taps within 500 ms are ignored, and only chatGroupItem opens the picker.
        if (ClickUtils.isFastClick(500L))
            return;
        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
        }
        if (target == chatGroupItem) {
            // The picker's keys are written into the fragment's own arguments bundle. choiceModel
            // is false only when chooseChatGroup2 is 0.
            b.remove(ListRequestCodes.extraFrom3);
            if (chooseChatGroup2 == 0) {
                b.putBoolean("choiceModel", false);
            } else {
                b.putBoolean("choiceModel", true);
            }
            b.putBoolean("onlyChoicePerson", false);
            if (selectedChatItems != null && !selectedChatItems.isEmpty()) {
                b.putParcelableArrayList("selectedItems", selectedChatItems);
            }
            // Current chat groups and people are passed as the preselection, and requestCode28
            // marks where the request came from. The result returns as REQUEST_CHAT.
            b.putParcelableArrayList("selectedPersonItems", selPersonInfo.getPersonList(11));
            b.putString("title", getStringSafe(R.string.pcenter_notes_group_addmember_MyGrouChatme));
            b.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
            ServiceHub.getContactsHelper().startForResult(activity, this, b, REQUEST_CHAT);
        }
    }

    @Override
    public void onDeptListLoaded(List<ContactsDepartmentInfo> departmentsSelected) {
        super.onDeptListLoaded(departmentsSelected);
        // With departments, the department header is shown. With none, the content area is shown
        // without a background and carries the no-team text while emptyView stays hidden.
        if ((departmentsSelected != null && departmentsSelected.size() > 0)) {
            deptHeaderView.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setBackground(null);
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            deptHeaderView.setVisibility(View.GONE);
            emptyText.setText(getStringSafe(R.string.no_team_and_notPerson));
        }
    }

    @Override
    public void updateRootListView(boolean attached) {
        // The loading view is shown before the parent rebuilds the root list.
        loadingView.setVisibility(View.VISIBLE);
        super.updateRootListView(attached);
    }

    private DeptItemHomeView createAllModeItem(LayoutInflater inflater, String deptName) {
        // Builds the chat-group row with the given name and a usercount of -1. A tap hands the
        // tapped view to openChatGroupPicker.
        DeptItemHomeView allModeItem = (DeptItemHomeView) inflater
                .inflate(R.layout.item_contacts_new_allmode, null);
        allModeItem.setOptions(false, false, false);
        allModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openChatGroupPicker((DeptItemHomeView) v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        dept.setUsercount(-1);
        dept.setName(deptName);
        allModeItem.setDepartmentInfo(dept);
        return allModeItem;
    }

    @Override
    public void bindPersonList(List<ContactPersonInfo> personInfos) {
        super.bindPersonList(personInfos);
        // headerContainer's visibility tracks whether it is attached: mode 0 attaches it only when
        // it is GONE, and other modes detach it only when it is VISIBLE, so it is never added or
        // removed twice.
        if (displayMode == 0) {
            if (headerContainer.getVisibility() == View.GONE) {
                headerContainer.setVisibility(View.VISIBLE);
                personList.addHeaderView(headerContainer);
            }
        } else {
            if (headerContainer.getVisibility() == View.VISIBLE) {
                headerContainer.setVisibility(View.GONE);
                personList.removeHeaderView(headerContainer);
            }
        }
    }

    /**
     * Builds a DepDataLoader that parses a String payload for LOADER_ID_ADD_PERSON only. Any other
     * id returns null.
     */
    public class AddPersonCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_ADD_PERSON) {
                return new DepDataLoader<String>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // The loader is destroyed as soon as it finishes, so the next addUsersToDept starts a
            // fresh request.
            loaderManager3.destroyLoader(LOADER_ID_ADD_PERSON);
            loadingView.setVisibility(View.GONE);
            // On success the contacts are reloaded, both BuildPersonActivity flags are set, and
            // the activity finishes without setting a result.
            if (data.getResult() == 1) {
                if (contactManager != null) {  // 刷新联系人
                    contactManager.loadContactData((AsyncCallback) null);
                }
                BuildPersonActivity.refreshOnResume = true;
                BuildPersonActivity.reloadOnResume = true;
                activity.finish();
                return;
            }
            // The error text is chosen as msg first, then errorMsg, then a default failure
            // message. The activity stays open.
            String errorMsg = data.getMsg();
            if (StringUtils3.isEmpty(errorMsg)) {
                errorMsg = data.getErrorMsg();
            }
            if (StringUtils3.isEmpty(errorMsg)) {
                errorMsg = "抱歉，添加联系人失败~~(>_<)~~，请稍后再试";
            }
            ToastUtils2.show(activity, errorMsg);
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * 成员添加请求参数上传
     */
    public final class MemberRequestCallback implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * The form fields built by submitInvite, kept until the loader is created.
         */
        public HashMap<String, String> params;

        public MemberRequestCallback(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_MEMBER) {
                // The fields are added to the loader bundle under "fieldsMap" just before the
                // DataLoader is built.
                args.putSerializable("fieldsMap", params);
                return new DataLoader(activity, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroyed on every finish so the next submitInvite starts a new request.
            loaderManager3.destroyLoader(LOADER_ID_MEMBER);
            loadingView.setVisibility(View.GONE);
            try {
                String rawData = data.getRawData();
                // The raw body is parsed as JSON. A missing body or bad JSON falls into the catch
                // block and shows a generic error toast.
                JSONObject result = new JSONObject(rawData);
                if (result.optInt("result") == 1) {
                    String msg = result.optString("msg");
                    if (!StringUtils3.isEmpty(msg)) {
                        ToastUtils2.show(activity, msg);
                    }
                    // On success RESULT_OK is set only without verification, but the activity
                    // finishes either way. On failure errorMsg is shown when present and the
                    // screen stays.
                    if (!needVerification) {
                        activity.setResult(Activity.RESULT_OK);
                    }
                    activity.finish();
                } else {
                    String errorMsg = result.optString("errorMsg");
                    if (!StringUtils3.isEmpty(errorMsg)) {
                        ToastUtils2.show(activity, errorMsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.show(activity, CommonUtils2.getErrorMessage(activity, e));
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    @Override
    public String getStringSafe(int id) {
        // Returns an empty string while the fragment is not added, so views can be built without a
        // string lookup.
        return isAdded() ? activity.getString(id) : "";
    }

    @Override
    public void loadData(int loadType) {
        super.loadData(loadType);
    }

    @Override
    public void onItemRemoved(Object data) {
        // A null item is ignored and leaves the selection and views unchanged.
        if (data == null) {
            return;
        }
        if (data instanceof ContactPersonInfo) {
            ContactPersonInfo person = (ContactPersonInfo) data;
            // A removed entry is matched to one selected department: by id when both ids are
            // non-empty, removing it from list_dept, otherwise by name, removing it from
            // selectedDepts. Only the first match is removed.
            ArrayList<ContactsDepartmentInfo> deptInfos = selPersonInfo.list_dept;
            if (deptInfos != null && deptInfos.size() > 0) {
               for(int i = 0;i < selPersonInfo.list_dept.size();i++) {
                   ContactsDepartmentInfo selectedDept = selPersonInfo.list_dept.get(i);
                   if (selectedDept != null && !TextUtils.isEmpty(selectedDept.getId()) && !TextUtils.isEmpty(person.getDeptID())) {
                       if (TextUtils.equals(person.getDeptID(), selPersonInfo.list_dept.get(i).getId())) {
                           selPersonInfo.list_dept.remove(selectedDept);
                           break;
                       }
                   } else {
                       if (TextUtils.equals(person.getName(), selectedDept.getName())) {
                           selectedDepts.remove(selectedDept);
                           break;
                       }
                   }
               }
            }
            // A department view whose key equals the removed entry's name is set to unchecked.
            Set<String> list = adapter.getDeptViews().keySet();
            for (String deptAll : list
            ) {
                if (TextUtils.equals(deptAll, person.getName())) {
                    // Example: removing an entry named "Sales" unchecks the department view stored
                    // under "Sales" and refreshes the list adapter.
                    adapter.getDeptViews().get(deptAll).setChecked(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // The item always leaves selPersonInfo, and then the strip and the count badge are
        // updated.
        selPersonInfo.removeItem(data);
        refreshSelectedView();
        updateSelectedCount();
    }

    @Override
    public void updateCountBadge(ArrayList<ContactsDepartmentInfo> selectedOaTags, int selected, Button btn) {
        // In choiceMode without hasMore3, and outside fragment types requestCode7 and 10, the tag
        // count is added once more when anything is selected. Example: selected 4 with one tag
        // gives 5.
        if (choiceMode && !hasMore3) {
            if (fragmentType != ListRequestCodes.requestCode7 && fragmentType != ListRequestCodes.requestCode10) {
                if (selectedOaTags.size() > 0 || selected > 0) {
                    selected += selectedOaTags.size();
                }
            }
        }
        // A contacts callback, when set, receives the count. Otherwise the given button is styled.
        if (contactsCallback != null) {
            contactsCallback.onSearchTypeChanged(selected);
        } else {
            styleFinishButton(activity, btn, selected);
        }
    }

    /**
     * 完成按钮的样式
     */
    private void styleFinishButton(Context context, Button finish, int count) {
        // A null button is ignored. A count of 0 makes the button grey and not clickable, any
        // other count makes it blue and clickable, and the text is the same in both cases.
        if (finish != null) {
            if (count == 0) {
                finish.setTextColor(Color.parseColor("#999999"));
                finish.setText(context.getString(R.string.comment_finish));
                finish.setClickable(false);
            } else {
                finish.setTextColor(Color.parseColor("#0099ff"));
                finish.setText(context.getString(R.string.comment_finish));
                finish.setClickable(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override below places the tracing session hooks around the parent call
        // and does nothing else.
        NBSTraceEngine.startTracingInFragment(AllContactNewFragment2.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AllContactNewFragment2.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AllContactNewFragment2.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AllContactNewFragment2.class.getName(), "com.elnoren.study.contacts.ui.AllContactNewFragment2");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(AllContactNewFragment2.class.getName(), "com.elnoren.study.contacts.ui.AllContactNewFragment2");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AllContactNewFragment2.class.getName(), "com.elnoren.study.contacts.ui.AllContactNewFragment2", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AllContactNewFragment2.class.getName(), "com.elnoren.study.contacts.ui.AllContactNewFragment2");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AllContactNewFragment2.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
