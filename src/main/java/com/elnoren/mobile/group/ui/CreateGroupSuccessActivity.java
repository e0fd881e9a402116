/*
 * Lets the user pick new members for an existing group and posts them to the server. onCreate
 * reads the group, a mode value, the name and the avatar path from the intent, then builds a list
 * whose headers hold a search bar, a strip of chosen people and a row of entry points. Each entry
 * row opens a picker through startActivityForResult, and onActivityResult writes what comes back
 * into selectedPersons and refreshes the confirm button. In multi-choice mode the right button
 * hands the selection to GroupInviteActivity. A typed phone number or email is appended to
 * personList and sent at once by submitAddMembers, which runs a DataLoader and finishes with
 * RESULT_OK on success.
 */
package com.elnoren.mobile.group.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Response;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.base.lifecycle.BaseActivity;
import app.base2.util.StringUtils2;
import app.contacts.person.AttentionMemberFragment;
import app.contacts.person.MyAttentionMemberFragment2;
import app.contacts.person.SelectedItemAdapter;
import app.contacts.person.PersonGroupFragment;
import app.contacts.selection.ContactSelectionHolder;
import app.api.ApiUrls;
import app.attachment.videoupload.ContactUtils;
import chat.conversation.ui.MyChatGroupsFragment;
import app.datalist.ListRequestCodes;
import app.list.IntentRouter;
import app.common.api.parse.ResponseParser;
import group.topic.detail.ContactMemberAdapter;
import common.imageloader.ImageLoader2;
import app.util2.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Two collections hold member state: selectedPersons is the selection that pickers read and write,
 * and personList is the flat list that buildRequestParams turns into request fields.
 */
@NBSInstrumented
public class CreateGroupSuccessActivity extends BaseActivity implements View.OnClickListener {
    public static final String FROM_CREATE_GROUP_SUCCESS = "createGropuSuccess";
    /**
     * Passed as the "from" extra to every picker this screen opens, so the picker knows it was
     * started to add group members.
     */
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";
    /**
     * Has the same value as CHOICE_SINGLE; when fromType equals it, initViews hides the right
     * button, so only the entry rows can be used.
     */
    public static final int DEFAULT_CHOICE_TYPE = 1;

    /**
     * Each picker is started with one of these codes, and onActivityResult branches on it; codes
     * without a branch of their own, such as 1 and 3, fall through to the generic branch that
     * reads "selectedItems".
     */
    public static final int REQUEST_ALL_PERSON_SEARCH = 1;
    public static final int REQUEST_ADD_CUSTOM_MEMBER = 2;
    public static final int REQUEST_SYSTEM_CONTACTS = 3;
    public static final int REQUEST_UNUSED_FOUR = 4;
    public static final int REQUEST_ADD_MEMBER = 5;
    public static final int REQUEST_GROUP_INVITE = 6;
    public static final int REQUEST_SELECT_PERSON_CHAT = 7;
    public static final int REQUEST_SELECT_ATTENTION = 8;
    /**
     * Target group read from the "args" bundle; while it is null, submitAddMembers returns without
     * sending anything.
     */
    public Group group;

    public LoaderManager loaderManager;
    // 添加个人控件
    public EditText phoneOrEmailInput;
    /**
     * Shared selection: the selected-person adapter is built on this same object, so changing it
     * and calling notifyDataSetChanged updates the strip under the search bar.
     */
    public SelPersonInfo selectedPersons = new SelPersonInfo();
    public TextView addByInputView;
    /**
     * Set by PhoneOrEmailWatcher on every edit and read by the tv_add click, so the click relies
     * on the last edit instead of checking the text again.
     */
    public boolean inputValid = false;
    public String groupName;
    public int groupType;
    public String groupAvatarPath;
    public Context context;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * A single loader id keeps only one add-members request in flight; it is destroyed before each
     * submit and again when results arrive.
     */
    public static final int LOADER_ADD_MEMBERS = 0xff13;//加载器ID

    public static final int CHOICE_SINGLE = 1;
    /**
     * Compared with fromType; only in this mode does the right button show a selection count and
     * open the invite screen.
     */
    public static final int CHOICE_MULTI = 2;

    public View progressView;
    public TextView loadingView;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public TextView groupNameView;
    public CircleImageView groupImageView;
    public SwipeListView memberListView;
    public ContactMemberAdapter memberAdapter;
    public RelativeLayout addGroupMemberLayout;
    public RelativeLayout addCustomMemberLayout;
    public RelativeLayout addSysMemberLayout;
    public RelativeLayout addFriendLayout;
    public RelativeLayout addedGroupLayout;
    public RelativeLayout addedGroupChattingLayout;
    public RelativeLayout addedPersonGroupLayout;
    public RelativeLayout addAttentionLayout;
    public RelativeLayout addAttentionMyLayout;
    public LinearLayout hasMemberLayout;
    public NBSTraceUnit _nbs_trace;

    public View searchBarView;  //全网搜索框
    public SelSearchPersonView searchPersonView;
    public SelectedItemAdapter personAdapter;

    /**
     * Flattened list of members to send, with departments stored as type 1 entries; typed phone
     * and email entries are appended here directly before submitting.
     */
    public ArrayList<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();

    /**
     * Read from the "from" key of the "args" bundle; if the bundle is missing it stays 0, so
     * neither mode branch in initViews runs and the right button keeps its initial label.
     */
    public int fromType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateGroupSuccessActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creat_group_activity);
        loaderManager = getLoaderManager();
        context = this;

        Intent intent = getIntent();
        // The group and mode travel inside a nested "args" bundle, while the name, type and avatar
        // path are top-level extras, so both places have to be read.
        Bundle bundle = intent.getBundleExtra("args");
        if (bundle != null) {
            group = (Group) bundle.get("groupInfo");
            fromType = bundle.getInt("from");
        }
        groupName = intent.getStringExtra("name");
        groupType = intent.getIntExtra("groupType", 1);
        groupAvatarPath = intent.getStringExtra("groupAvterPath");

        // Order matters: initViews assigns groupImageView, which loadGroupAvatar draws into.
        initViews();
        loadGroupAvatar();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Builds the strip of chosen people; it stays hidden until onActivityResult receives a
     * selection.
     */
    private void initSearchView() {
        searchPersonView  = new SelSearchPersonView(this);
        personAdapter     = new SelectedItemAdapter(this, selectedPersons);
        searchPersonView.selectedListView.setAdapter(personAdapter);
        searchPersonView.selectedListView.setVisibility(View.GONE);
    }

    private void initViews() {
        // Inflated without a parent because it is added as a list header below and receives clicks
        // as one whole view.
        searchBarView = getLayoutInflater().inflate(R.layout.search_bar_normal, null);
        SearchBar searchBar = (SearchBar) searchBarView.findViewById(R.id.searchBar);
        searchBar.setSearchText(getString(R.string.elnoren_finding_hint));

        searchBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(CreateGroupSuccessActivity.this, AllPersonSearchActivity.class);

                Bundle bundle = new Bundle();
                bundle.putBoolean("showContacts", true);
                bundle.putBoolean("choiceModel", true);
                // Only in multi-choice mode does the search screen get the current selection and
                // its size, so it can show which people are already chosen.
                if (fromType == 2) {
                    ArrayList<ContactPersonInfo> list = selectedPersons.getPersonList(11);
                    bundle.putInt("selCount", list.size());
                    bundle.putParcelableArrayList("selectedItems", list);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_ALL_PERSON_SEARCH);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        titleView = (TextView) findViewById(R.id.tvTitle);
        progressView = findViewById(R.id.pbWait);
        loadingView = (TextView) findViewById(R.id.tvLoading);
        // Hidden until submitAddMembers shows it while the request runs.
        progressView.setVisibility(View.GONE);

        titleView.setText(getResources().getString(R.string.pcenter_notes_group_new_member));

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        memberListView = (SwipeListView) findViewById(R.id.lvAddMember);
        memberListView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        // Swipe is turned off, so rows are removed only through the adapter's delete callback.
        memberListView.setSwipeEnabled(false);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText("暂不添加");
        rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        // Single-choice mode hides the right button; multi-choice mode relabels it and sets its
        // color and clickable state from the current selection size.
        if(fromType == DEFAULT_CHOICE_TYPE) {
            rightButton.setVisibility(View.GONE);
        }else if(fromType == CHOICE_MULTI){
            rightButton.setText(getString(R.string.add_group_member_sure));
            rightButton.setVisibility(View.VISIBLE);
            updateConfirmButton();
        }

        View v = LayoutInflater.from(this).inflate(R.layout.creat_group_header, null);

        groupNameView = (TextView) v.findViewById(R.id.groupName);
        groupNameView.setText(this.groupName);

        groupImageView = (CircleImageView) v.findViewById(R.id.img_group);

        addedPersonGroupLayout = (RelativeLayout) v.findViewById(R.id.added_PersonGroup_member);
        addedPersonGroupLayout.setOnClickListener(this);

        addAttentionLayout = (RelativeLayout) v.findViewById(R.id.add_my_attention);
        addAttentionLayout.setOnClickListener(this);

        addAttentionMyLayout = (RelativeLayout) v.findViewById(R.id.add_attention_my);
        addAttentionMyLayout.setOnClickListener(this);

        addGroupMemberLayout = (RelativeLayout) v.findViewById(R.id.add_group_member);
        addGroupMemberLayout.setOnClickListener(this);

        addCustomMemberLayout = (RelativeLayout) v.findViewById(R.id.add_custom_group_member);
        addCustomMemberLayout.setOnClickListener(this);

        addFriendLayout = (RelativeLayout) v.findViewById(R.id.add_my_friend);
        addFriendLayout.setOnClickListener(this);

        addSysMemberLayout = (RelativeLayout) v.findViewById(R.id.add_sys_group_member);
        addSysMemberLayout.setOnClickListener(this);

        addedGroupLayout = (RelativeLayout) v.findViewById(R.id.added_group);
        addedGroupLayout.setOnClickListener(this);

        addedGroupChattingLayout = (RelativeLayout) v.findViewById(R.id.added_group_chatting);
        addedGroupChattingLayout.setOnClickListener(this);

        hasMemberLayout = (LinearLayout) v.findViewById(R.id.hasMember);
        hasMemberLayout.setOnTouchListener(null);

        phoneOrEmailInput = (EditText) v.findViewById(R.id.phone_or_email);
        phoneOrEmailInput.addTextChangedListener(new PhoneOrEmailWatcher());
        addByInputView = (TextView) v.findViewById(R.id.tv_add);
        addByInputView.setOnClickListener(this);

        // The inline phone or email container is hidden from the start, although its input and add
        // button are still wired up.
        v.findViewById(R.id.llAddByEmailOrPhoneContainer).setVisibility(View.GONE);
        // Header order decides the layout: the search bar on top, then the chosen-people strip,
        // then the entry rows.
        memberListView.addHeaderView(searchBarView);
        initSearchView();
        memberListView.addHeaderView(searchPersonView);
        memberListView.addHeaderView(v);

        // The adapter starts with a new empty list, separate from the personList field.
        memberAdapter = new ContactMemberAdapter(this, new ArrayList<ContactPersonInfo>());
        // Removes a deleted member from both personList and selectedPersons, then rebuilds
        // personList from selectedPersons so the two stay in step.
        memberAdapter.setListener(new ContactMemberAdapter.OnMemberDeleteListener() {
            @Override
            public void onDelete(ContactPersonInfo item) {
                personList.remove(item);
                // Type 1 entries stand for departments, so every selected department whose id
                // equals the entry's dept is removed; they are collected first so the loop does
                // not change the list it is walking.
                if (item.getType() == 1) {
                    ArrayList<ContactsDepartmentInfo> selectList = new ArrayList<>();
                    for (ContactsDepartmentInfo departmentInfo : selectedPersons.list_dept) {
                        if (departmentInfo.getId().equals(item.getDept())) {
                            selectList.add(departmentInfo);
                        }
                    }
                    selectedPersons.list_dept.removeAll(selectList);
                } else {
                    // Typed phone or email entries all carry uid "-1", so that object is removed
                    // by identity before the uid-based removal runs.
                    if ("-1".equals(item.getUid())) {
                        selectedPersons.list_person.remove(item);
                    }
                    selectedPersons.removeAllPersonByUid(item.getUid());
                }

                if(personList.size() == 0){
                    hasMemberLayout.setVisibility(LinearLayout.GONE);
                }

                // Rebuilds personList from the updated selection, dropping anything the removals
                // above did not reach.
                buildPersonList();

                memberListView.closeOpenedItems();
                refreshAddButton();
            }
        });
        memberListView.setAdapter(memberAdapter);
    }

    /**
     * Chooses between two right-button labels by the adapter's row count; a null adapter counts as
     * empty.
     */
    private void refreshAddButton() {
        if(memberAdapter == null || memberAdapter.getCount() == 0){
            rightButton.setText("暂不添加");
        }else{
            rightButton.setText("完成");
        }
    }

    /**
     * The avatar is a local file path, so it is turned into a file URI for the image loader; with
     * no path, the view keeps its default image.
     */
    private void loadGroupAvatar() {
        if (groupAvatarPath != null) {
            imageLoader.displayImage(Uri.fromFile(new File(groupAvatarPath)).toString(), groupImageView);
        }
    }

    /**
     * Calls selectedPersons.updateData(true), then fills personList with one type 1 entry per
     * department (name and dept id copied) followed by all selected persons.
     */
    private void buildPersonList() {
        selectedPersons.updateData(true);
        personList.clear();
        for (ContactsDepartmentInfo info : selectedPersons.list_dept) {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setName(info.getName());
            person.setType(1);
            person.setDept(info.getId());
            personList.add(person);
        }
        personList.addAll(selectedPersons.getList_person_all());
    }

    /**
     * Re-checks the whole trimmed text after each edit and stores the outcome in inputValid.
     */
    public class PhoneOrEmailWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputContent = s.toString().trim();
            if (Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", inputContent) ||
                    Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", inputContent)) {
                inputValid = true;
            } else {
                inputValid = false;
            }
        }

    }

    /**
     * Creates the DataLoader for the add request and handles its result on the main thread.
     */
    public class AddMemberLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public Context context;

        public AddMemberLoaderCallbacks(Context context) {
            super();
            this.context = context;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // args carries "apiUrl" and the serialized "fieldsMap" built by submitAddMembers.
            DataLoader dataLoader = new DataLoader(context, args);
            dataLoader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int id, Result result) {
                    // Runs on the loader's background thread and maps the parsed response onto the
                    // Result: status 1 with data and message when the server reports success,
                    // otherwise status 0 with the server message.
                    Response response = ResponseParser.parse(result.getRawData());
                    // An unparseable response becomes a failure whose message depends on whether
                    // the network is available.
                    if (response == null) {
                        result.setStatus(0);
                        if (StringUtils2.isNetworkAvailable(context)) {
                            result.setMessage(context.getString(R.string.message_add_user_error));
                        } else {
                            result.setMessage(context.getString(R.string.message_no_network));
                        }
                    } else {
                        if (response.isResult()) {
                            result.setStatus(1);
                            result.setData(response.getData());
                            result.setMessage(response.getMsg());
                        } else {
                            result.setStatus(0);
                            result.setMessage(response.getMsg());
                        }
                    }
                }
            });
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {

            // Destroying the loader here means a retry or a later submit creates a new loader with
            // fresh arguments.
            loaderManager.destroyLoader(LOADER_ADD_MEMBERS);
            progressView.setVisibility(View.GONE);
            if (result != null) {
                ToastUtils2.showText(context, result.getMessage());

                // On success the caller gets RESULT_OK and this screen closes; the server message
                // has already been shown as a toast.
                if (result.getStatus() == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    CustomerDialog dlg = new CustomerDialog(context);
                    dlg.setTitle(R.string.prompt);
                    // On failure a dialog offers a retry, which runs submitAddMembers again and
                    // rebuilds the fields from the current personList.
                    dlg.setMessage(result.getMessage()).setOkButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitAddMembers();
                        }
                    }).setCancelButton("取消", null);
                    dlg.show();
                }

            } else {
                // A null result shows only a generic error toast, and the screen stays open.
                ToastUtils2.showToast(context, R.string.message_add_user_error);
            }

        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateGroupSuccessActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateGroupSuccessActivity.class.getName());
        super.onStop();
    }



    /**
     * Sends personList to the add-members endpoint; it needs group to be set and shows the
     * progress view until onLoadFinished hides it.
     */
    private void submitAddMembers() {
        if (group == null) {
            return;
        }
        // initLoader would reuse an existing loader with this id and ignore the new args, so the
        // old one is destroyed first to make the request use the current fields.
        loaderManager.destroyLoader(LOADER_ADD_MEMBERS);
        HashMap<String, String> fieldsMap = buildRequestParams();
        if (fieldsMap == null) {
            return;
        }
        ((TextView) (progressView.findViewById(R.id.tvLoading))).setText("正在发送请稍候…");
        progressView.setVisibility(View.VISIBLE);
        String apiUrl = ApiUrls.addCmemsUrl();
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        args.putSerializable("fieldsMap", fieldsMap);
        loaderManager.initLoader(LOADER_ADD_MEMBERS, args, new AddMemberLoaderCallbacks(context));
    }

    /**
     * With nothing selected the button is grayed and not clickable; otherwise it shows the count
     * of getPersonList(11), for example "确定(3)" for three people.
     */
    private void updateConfirmButton() {
        if (selectedPersons == null || selectedPersons.getSize() == 0) {
            rightButton.setTextColor(getResources().getColor(R.color.gray_999999));
            rightButton.setClickable(false);
            rightButton.setText("确定");
        } else {
            rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
            rightButton.setClickable(true);
            rightButton.setText("确定(" + selectedPersons.getPersonList(11).size() + ")");
        }
    }

    /**
     * Builds the request fields from personList: the group key, the current account uid, and three
     * collections that are comma-separated uids, comma-separated department ids and a JSON-like
     * array of phone or email contacts.
     */
    @NonNull
    private HashMap<String, String> buildRequestParams() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        // A group with a non-empty bbsid is sent by that key; any other group is sent by its id as
        // circleId.
        if (!TextUtils.isEmpty(group.getBbsid())) {
            fieldsMap.put("bbsid", group.getBbsid());
        } else {
            fieldsMap.put("circleId", group.getId());
        }
        fieldsMap.put("uid", uid);

        StringBuilder uids = new StringBuilder();
        StringBuilder epsName = new StringBuilder();
        StringBuilder deptids = new StringBuilder();
        epsName.append("[");
        for (ContactPersonInfo person : personList) {
            // Types 0, 9 and 12 are sent by uid and type 1 by department id. Type 3 is sent by
            // email; any other type is sent by phone when one is set and by email otherwise.
            if (person.getType() == 0 || person.getType() == 9 || person.getType() == 12) {
                uids.append(person.getUid() + ",");
            } else if (person.getType() == 1) {
                deptids.append(person.getDept() + ",");
            } else {
                if (person.getType() == 3){
                    epsName.append("{\"data\":\"" + person.getEmail() + "\",\"name\":\"" + person.getName() + "\"},");
                }else if(person.getPhone() != null){
                    epsName.append("{\"data\":\"" + person.getPhone() + "\",\"name\":\"" + person.getName() + "\"},");
                }else
                    epsName.append("{\"data\":\"" + person.getEmail() + "\",\"name\":\"" + person.getName() + "\"},");
            }
        }
        // Strips the trailing comma, so persons with uids "a" and "b" give "a,b"; an empty builder
        // is left as it is.
        if (uids.length() > 0) {
            uids.deleteCharAt(uids.length() - 1);
        }
        if (deptids.length() > 0) {
            deptids.deleteCharAt(deptids.length() - 1);
        }
        // The last character is removed even with no contacts. With entries, this drops the
        // trailing comma before "]" is appended, as in [{"data":"13800000000","name":""}]. With
        // none, it removes the opening "[" itself, the length becomes 0 and eps_name is sent as an
        // empty string.
        epsName.deleteCharAt(epsName.length() - 1);
        if (epsName.length() > 0) {
            epsName.append("]");
        }

        // All three collection fields are always present, and any of them may be empty.
        fieldsMap.put("eps_name", epsName.toString());
        fieldsMap.put("uids", uids.toString());
        fieldsMap.put("deptids", deptids.toString());
        return fieldsMap;
    }


    /**
     * Routes picker results by request code into selectedPersons; when a picker returns nothing,
     * the typed "kw" keyword is used as a phone or email instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The invite screen ends the flow: if it reports success, this screen passes RESULT_OK on
        // and closes; any other result code leaves it open, and no other branch runs.
        if(requestCode == REQUEST_GROUP_INVITE){
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }

            return;
        }

        // Cancelled results and results without data change nothing.
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<ContactPersonInfo> personList = null;
            // If the picker put no list in the intent, the selection is read from
            // ContactSelectionHolder instead.
            if (requestCode == REQUEST_ADD_MEMBER) {
                personList = data.getParcelableArrayListExtra("selectedItems");

                if(personList == null){
                    personList = ContactSelectionHolder.getSelectedPersons(true);
                }
            } else if(requestCode == REQUEST_SELECT_ATTENTION){
                personList = data.getParcelableArrayListExtra("selectedItems");
                if(personList == null){
                    personList = ContactSelectionHolder.getSelectedPersons(true);
                }
            }
            else if(requestCode == REQUEST_SELECT_PERSON_CHAT){
                Bundle bundle = data.getExtras();
                personList = ContactUtils.getPersonList(bundle);
            } else if (requestCode == REQUEST_ADD_CUSTOM_MEMBER) {
                personList = ContactSelectionHolder.getSelectedPersons(true);
                ArrayList<ContactsDepartmentInfo> departmentList = data.getParcelableArrayListExtra("selectedDeptItems");
                selectedPersons.list_dept.clear();
                if (departmentList != null) {
                    selectedPersons.list_dept.addAll(departmentList);
                }
                String inputContent = data.getStringExtra("kw");
                // With no persons and no departments selected, the keyword is tried as a phone
                // number or email and sent at once, skipping the selection update below.
                if ((personList == null || personList.isEmpty()) && (departmentList == null || departmentList.isEmpty())) {
                    addContactByInput(inputContent);
                    return;
                }
            } else {
                // Generic branch for the remaining codes, including the all-person search and
                // system contacts, which return persons and departments as extras.
                personList = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactsDepartmentInfo> departmentList = null;

                departmentList = data.getParcelableArrayListExtra("selectedDeptItems");
                String inputContent = data.getStringExtra("kw");

                if ((personList == null || personList.isEmpty()) && (departmentList == null || departmentList.isEmpty())) {
                    addContactByInput(inputContent);
                    return;
                }
            }

            // personList here is the local result, which shadows the field; it replaces the
            // selection, and the field is not touched.
            selectedPersons.setPersonList(personList, 11);//selectedPersons是类成员初始化的对象

            // The strip is hidden only for a non-null empty list; a null list takes the else
            // branch and is shown.
            if (personList != null && personList.isEmpty()) {
                searchPersonView.selectedListView.setVisibility(View.GONE);
            } else {
                searchPersonView.selectedListView.setVisibility(View.VISIBLE);
            }
            personAdapter.notifyDataSetChanged();
            updateConfirmButton();
        }
    }

    /**
     * Opens the invite screen only when at least one person or department is chosen; && binds
     * tighter than ||, so either non-empty list is enough.
     */
    private void openGroupInvite(ArrayList<ContactPersonInfo> personList, ArrayList<ContactsDepartmentInfo> deptList, int addMemFrom) {
        if(personList != null && !personList.isEmpty() || deptList != null && !deptList.isEmpty()) {
            Intent intent = new Intent(this, GroupInviteActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
            // Persons go through ContactSelectionHolder, while departments and the source flag
            // travel in the bundle.
            ContactSelectionHolder.setSelectedPersons(personList, 10000);
            bundle.putParcelableArrayList("selectedDept", deptList);
            bundle.putInt("addMemFrom", addMemFrom);
            intent.putExtra("args", bundle);
            startActivityForResult(intent, REQUEST_GROUP_INVITE);
        }
    }

    /**
     * Same checks as the tv_add click, used for a keyword returned by a picker. A valid phone or
     * email is appended to personList as a uid "-1" entry and submitted; anything else only shows
     * a message.
     */
    private void addContactByInput(String contact) {
        if(TextUtils.isEmpty(contact)) {
            return;
        }
        if (Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", contact) ||
                Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", contact)) {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setName("");
            person.setUid("-1");
            // The phone pattern is tested first, so a string matching it is stored as type 2 with
            // a phone, and any other valid string as type 3 with an email.
            if (Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", contact)) {
                person.setType(2);
                person.setPhone(contact);
            } else {
                person.setType(3);
                person.setEmail(contact);
            }
            personList.add(person);
            submitAddMembers();
        } else {
            if (contact.length() == 0) {
                ToastUtils2.showToast(context, R.string.message_create_group_name_null);
            } else if (Pattern.matches("^[0-9]+$", contact)) {
                int phoneNumLength = contact.length();
                String message = "";
                if (phoneNumLength < 11) {
                    message = String.format(context.getResources().getString(R.string.message_create_group_phone_less), phoneNumLength);
                } else if (phoneNumLength > 11) {
                    message = String.format(context.getResources().getString(R.string.message_create_group_phone_more), phoneNumLength);
                } else if (phoneNumLength == 11) {
                    message = "亲，这个手机号不存在哦╯﹏╰";
                }
                ToastUtils2.showText(context, message);
            } else {
                ToastUtils2.showToast(context, R.string.message_create_group_email_error);
            }
        }
    }

    /**
     * Opens the group receiver picker, restricted to persons, reusing the extras this screen was
     * launched with plus the current person selection; the result comes back under
     * REQUEST_ADD_MEMBER.
     */
    private void openGroupReceiverSelect() {
        Intent singleChoice = new Intent(this, SelGroupReceiverActivity.class);
        Bundle bundle = getIntent().getExtras();
        bundle.putParcelableArrayList("selectedItems", selectedPersons.list_person);
        bundle.putBoolean("onlyChoicePerson", true);
        singleChoice.putExtras(bundle);
        startActivityForResult(singleChoice, REQUEST_ADD_MEMBER);
        overridePendingTransition(R.anim.cx_empty, R.anim.slide_alpha_in_right);
    }

    /**
     * Opens the chat-group picker in choice mode with the current persons under
     * "selectedPersonItems"; the result is parsed by ContactUtils in onActivityResult.
     */
    private void openSelectPersonForChat() {
        hideKeyboard();

        Intent singleChoice = new Intent(this, MyChatGroupsFragment.class);
        Bundle bundle = getIntent().getExtras();
        // This screen may have been launched without extras, so a new bundle is made to carry the
        // picker flags.
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode2);
        bundle.putBoolean("choiceModel", true);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedPersonItems", selectedPersons.list_person);
        singleChoice.putExtras(bundle);
        IntentRouter.startActivityForResult(this, singleChoice, REQUEST_SELECT_PERSON_CHAT);
        overridePendingTransition(R.anim.cx_empty, R.anim.slide_alpha_in_right);
    }

    /**
     * Called before each picker opens so the soft keyboard does not stay over the new screen.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        // nothing to hide from when no view holds the focus
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    private void notifyMediaScanner(File file) {
        if (file == null) {
            return;
        }

        Uri uri = Uri.fromFile(file);
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Every entry row opens a picker that gets the relevant part of the current selection, so
     * choices already made appear checked there.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        int id = v.getId();
        if(id == R.id.btnRight){
            // Outside multi-choice mode the right button does nothing here.
            if(fromType == CHOICE_MULTI){
                openGroupInvite(selectedPersons.getPersonList(11), new ArrayList<ContactsDepartmentInfo>(selectedPersons.list_dept), 0);
            }
        }else if (id == R.id.add_group_member) {
            hideKeyboard();
            Bundle args = new Bundle();
            Intent intent = new Intent(this, AddGroupMemberActivity.class);
            args.putString("from", FROM_ADD_GROUP_MEMBER);
            args.putParcelableArrayList("selectedItems", selectedPersons.list_person);
            // Departments are passed along with persons so the contacts picker can show both as
            // already chosen.
            args.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(true));
            args.putBoolean("selUserInDept", false);
            args.putBoolean("onlyChoicePerson", true);
            intent.putExtras(args);
            startActivityForResult(intent, REQUEST_ADD_MEMBER);
            overridePendingTransition(R.anim.cx_empty, R.anim.slide_alpha_in_right);
            MobclickAgent.onEvent(this, "getIntoContacts");
        } else if (id == R.id.add_custom_group_member) {
            hideKeyboard();
            Bundle args = new Bundle();
            Intent intent = new Intent(this, AddGroupMemberActivity.class);
            args.putString("from", FROM_ADD_GROUP_MEMBER);
            // Unlike the plain contacts row, this one tags the request with requestCode20 and
            // returns under REQUEST_ADD_CUSTOM_MEMBER, whose branch reads persons from
            // ContactSelectionHolder.
            args.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
            args.putParcelableArrayList("selectedItems", selectedPersons.getPersonList(9));
            args.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(false));
            args.putBoolean("selUserInDept", false);
            intent.putExtras(args);
            startActivityForResult(intent, REQUEST_ADD_CUSTOM_MEMBER);
            overridePendingTransition(R.anim.cx_empty, R.anim.slide_alpha_in_right);
            MobclickAgent.onEvent(this, "getIntoContacts");
        } else if (id == R.id.add_my_friend) {

        } else if (id == R.id.add_sys_group_member) {
            hideKeyboard();
            Bundle args = new Bundle();
            Intent intent = new Intent(this, SystemContactsActivity.class);
            args.putString("from", FROM_ADD_GROUP_MEMBER);
            args.putParcelableArrayList("selectedItems", selectedPersons.list_person);
            args.putBoolean("choiceModel", true);
            intent.putExtras(args);
            startActivityForResult(intent, REQUEST_SYSTEM_CONTACTS);
            overridePendingTransition(R.anim.cx_empty, R.anim.slide_alpha_in_right);
        } else if (id == R.id.added_PersonGroup_member) {
            hideKeyboard();
            Intent intent = new Intent(this, PersonGroupFragment.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("selectedItems", selectedPersons.getPersonList(13));

            bundle.putBoolean("isAddMember",true);
            intent.putExtra("showSearchHeader", true); // 显示搜索
            bundle.putInt(ListRequestCodes.extraFrom,ListRequestCodes.requestCode2);

            intent.putExtras(bundle);
            IntentRouter.startActivityForResult(this, intent, REQUEST_ADD_MEMBER);
            overridePendingTransition(R.anim.cx_empty, R.anim.slide_alpha_in_right);
        } else if (id == R.id.add_my_attention) {
            hideKeyboard();
            Intent intent = new Intent(this, MyAttentionMemberFragment2.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("choiceModel", true);
            bundle.putInt(ListRequestCodes.extraFrom,ListRequestCodes.requestCode2);
            bundle.putParcelableArrayList("selectedItems", selectedPersons.getPersonList(14));

            // isfollower 1 here and 0 in the next branch separate the two attention lists; this
            // one returns under REQUEST_SELECT_ATTENTION, the other under REQUEST_ADD_MEMBER.
            bundle.putInt("isfollower", 1);
            intent.putExtras(bundle);
            IntentRouter.startActivityForResult(this, intent, REQUEST_SELECT_ATTENTION);
            overridePendingTransition(R.anim.cx_empty, R.anim.slide_alpha_in_right);
        } else if (id == R.id.add_attention_my) {
            hideKeyboard();
            Intent intent = new Intent(this, AttentionMemberFragment.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("choiceModel", true);
            bundle.putInt(ListRequestCodes.extraFrom,ListRequestCodes.requestCode2);
            bundle.putParcelableArrayList("selectedItems", selectedPersons.getPersonList(15));

            bundle.putInt("isfollower", 0);
            intent.putExtras(bundle);
            IntentRouter.startActivityForResult(this, intent, REQUEST_ADD_MEMBER);
            overridePendingTransition(R.anim.cx_empty, R.anim.slide_alpha_in_right);
        }else if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.tv_add) {
            // The text is trimmed the same way as in the watcher, so inputValid matches this
            // string.
            String inputContent = phoneOrEmailInput.getText().toString().trim();
            // A valid entry becomes a uid "-1" member of type 2 (phone) or type 3 (email) and is
            // submitted at once, without going through selectedPersons.
            if (inputValid) {
                hideKeyboard();
                ContactPersonInfo person = new ContactPersonInfo();
                person.setName("");
                person.setUid("-1");
                if (Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", inputContent)) {
                    person.setType(2);
                    person.setPhone(inputContent);
                } else {
                    person.setType(3);
                    person.setEmail(inputContent);
                }
                personList.add(person);
                submitAddMembers();
            } else {
                // Invalid input shows one of three messages: empty, digits only with a
                // length-based text, or an email format error.
                if (inputContent.length() == 0) {
                    ToastUtils2.showToast(context, R.string.message_create_group_name_null);
                } else if (Pattern.matches("^[0-9]+$", inputContent)) {
                    int phoneNumLength = inputContent.length();
                    String message = "";
                    if (phoneNumLength < 11) {
                        message = String.format(context.getResources().getString(R.string.message_create_group_phone_less), phoneNumLength);
                    } else if (phoneNumLength > 11) {
                        message = String.format(context.getResources().getString(R.string.message_create_group_phone_more), phoneNumLength);
                    } else if (phoneNumLength == 11) {
                        message = "亲，这个手机号不存在哦╯﹏╰";
                    }
                    ToastUtils2.showText(context, message);
                } else {
                    ToastUtils2.showToast(context, R.string.message_create_group_email_error);
                }
            }
        } else if (id == R.id.added_group) {
            openGroupReceiverSelect();
        }
        else if (id == R.id.added_group_chatting){
            openSelectPersonForChat();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onRestart() {
        // Restart and resume are wrapped in begin and end calls so the monitoring agent can time
        // them.
        NBSAppInstrumentation.activityRestartBeginIns(CreateGroupSuccessActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onResume() {
        // The begin call comes before super.onResume so the timing includes the base class's work.
        NBSAppInstrumentation.activityResumeBeginIns(CreateGroupSuccessActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
}
