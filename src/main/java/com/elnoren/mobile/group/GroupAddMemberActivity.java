/*
 * Screen for choosing people to add to a group. A search bar and four entry rows each launch a
 * different picker for a result and pass along the current selection; onActivityResult then
 * replaces that selection with what the picker returns. selectedPersons is the shared state read
 * by the horizontal strip adapter and the confirm button, so every result path ends by refreshing
 * both. onCreate finishes at once if the intent has no "args" bundle. In select mode, confirming
 * hands the list to GroupInviteActivity, and a successful invite closes this screen with
 * RESULT_OK.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import app.contacts.selection.ContactSelectionHolder;
import app.contacts.person.AllContactNewFragment;
import app.contacts.person.SearchPersonAdapter;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
import app.attachment.videoupload.ContactUtils;
import app.datalist.ListRequestCodes;
import app.course.track.GroupLogger;

import com.elnoren.core.widget.HorizontalListView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

@NBSInstrumented
public class GroupAddMemberActivity extends BaseActivity {
    /**
     * Distinct codes let onActivityResult tell which picker replied; REQUEST_ADD_GROUP_MEMBER is
     * used by both startAddGroupMember and startOrganizationMember, so their results take one
     * branch.
     */
    public static final int REQUEST_ALL_PERSON_SEARCH = 0xff00;
    public static final int REQUEST_GROUP_INVITE = 0xff01;
    public static final int REQUEST_SYSTEM_CONTACTS = 0xff02;
    public static final int REQUEST_SEL_GROUP_RECEIVER = 0xff03;
    public static final int REQUEST_PERSON_PICKER = 0xff04;
    public static final int REQUEST_ADD_GROUP_MEMBER = 0xff05;

    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";
    public static final String CREATE_GROUP_SUCCESS = "createGropuSuccess";

    /**
     * fromMode is compared with these values. MODE_VIEW hides the confirm button, and only
     * MODE_SELECT lets it open the invite screen and passes the current selection into the search
     * screen.
     */
    public final static int MODE_VIEW = 1;
    public final static int MODE_SELECT = 2;

    public Group group;
    public SearchBar searchBar;
    public TextView titleView;
    public View waitView;
    public TextView loadingView;
    public Button leftButton, rightButton;
    public HorizontalListView personListView;

    public View organizationMemberView;
    public View groupMemberView;
    public View chatMemberView;
    public View phoneMemberView;

    public TextView contactsTextView;

    public String groupName;
    public String groupAvatarPath;
    public int groupType;

    public int fromMode;

    /**
     * Current selection, replaced wholesale (never merged) on each picker result; it is read by
     * the strip adapter, the confirm label and every picker launch.
     */
    public SelPersonInfo selectedPersons = new SelPersonInfo();
    public SearchPersonAdapter personAdapter;

    public TextView hintView;
    public View emptyView;

    public NBSTraceUnit traceUnit;

    private void startSystemContacts() {
        hideKeyboard();
        Bundle args = new Bundle();
        Intent intent = new Intent(this, SystemContactsActivity.class);
        args.putString("from", FROM_ADD_GROUP_MEMBER);
        // The picker receives the current persons as preselected items, so returning its full list
        // keeps earlier choices.
        args.putParcelableArrayList("selectedItems", selectedPersons.list_person);
        args.putBoolean("choiceModel", true);
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_SYSTEM_CONTACTS);
        this.overridePendingTransition(R.anim.cx_empty, R.anim.slide_alpha_in_right);
    }

    private void startSelGroupReceiver() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        // Reuses the launching intent's extras, so everything this screen was started with,
        // including "args", is forwarded alongside the selection.
        Bundle args = getIntent().getExtras();
        args.putParcelableArrayList("selectedItems", selectedPersons.list_person);
        args.putBoolean("onlyChoicePerson", true);
        if (group != null) {
            args.putString("choiceGroupId", group.getId());
        }
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_SEL_GROUP_RECEIVER);
    }


    private void startAllPersonSearch() {
        Intent intent = new Intent(this, AllPersonSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showContacts", true);
        bundle.putBoolean("choiceModel", true);
        if (fromMode == MODE_SELECT) {
            // Every read and write of the person list in this class passes the same argument, 11.
            ArrayList<ContactPersonInfo> tem = selectedPersons.getPersonList(11);
            bundle.putInt("selCount", tem.size());
            bundle.putParcelableArrayList("selectedItems", tem);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_ALL_PERSON_SEARCH);

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both the service and the focused view are checked, so with nothing focused this does
        // nothing.
        if (imm != null) {
            View focus = getCurrentFocus();
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }

    }

    private void initPersonList() {
        if (fromMode == MODE_VIEW) {
            rightButton.setVisibility(View.GONE);
        } else if (fromMode == MODE_SELECT) {
            // Runs after initViews, so in select mode this label replaces the one
            // updateConfirmButton set, while the gray, non-clickable state set there remains until
            // the first picker result.
            rightButton.setText(getString(R.string.commen_done) + "(0)");
            rightButton.setVisibility(View.VISIBLE);
        }
        // The adapter holds the same selectedPersons object, so setPersonList changes appear once
        // notifyDataSetChanged is called.
        personAdapter = new SearchPersonAdapter(this, selectedPersons);
        personListView.setAdapter(personAdapter);
    }


    private void bindClickListeners() {

        // Each view gets its own handler instance; OnClickHandler tells them apart by view
        // reference or id.
        searchBar.setOnClickListener(new OnClickHandler());

        leftButton.setOnClickListener(new OnClickHandler());

        rightButton.setOnClickListener(new OnClickHandler());

        organizationMemberView.setOnClickListener(new OnClickHandler());

        groupMemberView.setOnClickListener(new OnClickHandler());

        chatMemberView.setOnClickListener(new OnClickHandler());

        phoneMemberView.setOnClickListener(new OnClickHandler());

    }

    /**
     * Returns false when there is no "args" bundle, which makes onCreate finish. group and
     * fromMode come from inside that bundle, while the name, type and avatar path are top-level
     * extras; groupType defaults to 1, and a missing "from" yields 0, which matches neither mode.
     */
    private boolean readIntentArgs() {
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("args");
        if (args == null) return false;

        group = (Group) args.get("groupInfo");
        fromMode = args.getInt("from");

        groupName = intent.getStringExtra("name");
        groupType = intent.getIntExtra("groupType", 1);
        groupAvatarPath = intent.getStringExtra("groupAvterPath");
        return true;
    }

    private void initViews() {
        searchBar = (SearchBar) findViewById(R.id.searchBar);
        searchBar.setSearchText(getString(R.string.elnoren_finding_hint));
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.pcenter_notes_group_new_member));

        waitView = findViewById(R.id.pbWait);
        loadingView = (TextView) findViewById(R.id.tvLoading);
        waitView.setVisibility(View.GONE);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setTextColor(getResources().getColor(R.color.normal_blue));

        personListView = (HorizontalListView) findViewById(R.id.lv_search_person);
        // The strip stays hidden until a non-empty picker result arrives.
        personListView.setVisibility(View.GONE);


        organizationMemberView = findViewById(R.id.addOrganizationMember);
        groupMemberView = findViewById(R.id.addGroupMemebr);
        chatMemberView = findViewById(R.id.addChatMember);
        phoneMemberView = findViewById(R.id.addPhoneMember);

        contactsTextView = (TextView) findViewById(R.id.tv_text_contact);
        contactsTextView.setText(getResources().getString(R.string.pcenter_message_root_contacts));

        // Needs rightButton assigned above; with no selection yet, the button starts gray and
        // non-clickable.
        updateConfirmButton();

    }

    private void startPersonPicker() {
        hideKeyboard();
        // Unlike startSelGroupReceiver, this falls back to a new Bundle when the intent carried no
        // extras.
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }

        args.putInt(ListRequestCodes.extraFrom,ListRequestCodes.requestCode2);
        args.putBoolean("choiceModel", true);
        args.putBoolean("onlyChoicePerson", true);
        args.putParcelableArrayList("selectedPersonItems", selectedPersons.list_person);

        // The result comes back under REQUEST_PERSON_PICKER and is read through
        // ContactUtils.getPersonsFromExtras rather than the "selectedItems" key.
        ActivityLauncher.launch(this,ChooseContactsPersonnelActivity.class, args, REQUEST_PERSON_PICKER);
    }

    private void updateConfirmButton() {
        // The label counts persons only: three selected people give "确定(3)".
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


    private void startAddGroupMember() {
        hideKeyboard();
        Bundle args = new Bundle();
        Intent intent = new Intent(this, AddGroupMemberActivity.class);
        args.putString("from", FROM_ADD_GROUP_MEMBER);
        args.putParcelableArrayList("selectedItems", selectedPersons.list_person);
        // Besides persons, the department list is passed so the picker can show departments
        // already chosen.
        args.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(true));
        args.putBoolean("selUserInDept", false);
        args.putBoolean("onlyChoicePerson", true);
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_ADD_GROUP_MEMBER);
        this.overridePendingTransition(R.anim.cx_empty, R.anim.slide_alpha_in_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results leave the selection unchanged, which also makes the resultCode checks
        // inside the branches below always true.
        if (resultCode != RESULT_OK) return;
        ArrayList<ContactPersonInfo> persons = null;
        if (requestCode == REQUEST_ALL_PERSON_SEARCH || requestCode == REQUEST_SYSTEM_CONTACTS) {
            persons = data.getParcelableArrayListExtra("selectedItems");
            // Departments returned here are discarded; only the person list is kept.
            data.getParcelableArrayListExtra("selectedDeptItems"); //这个返回无意义
        } else if (requestCode == REQUEST_GROUP_INVITE) {
            // A completed invite passes RESULT_OK to this screen's caller and closes it without
            // touching the selection.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            return;
        } else if (requestCode == REQUEST_SEL_GROUP_RECEIVER || requestCode == REQUEST_ADD_GROUP_MEMBER) {
            if (resultCode == RESULT_OK && data != null) {
                persons = data.getParcelableArrayListExtra("selectedItems");
                // When the picker sent no list in the intent, the list is read back from
                // ContactSelectionHolder, which startOrganizationMember fills before launching.
                if (persons == null) {
                    persons = ContactSelectionHolder.getSelectedList(true);
                }
            }
        }else if (requestCode == REQUEST_PERSON_PICKER){
            if (resultCode == RESULT_OK){
                if (data != null) {
                    ArrayList<ContactPersonInfo> contactPersonInfos = ContactUtils.getPersonsFromExtras(data.getExtras());
                    // An empty picker result leaves persons null, which is treated below as an
                    // empty selection.
                    if (contactPersonInfos != null && contactPersonInfos.size() > 0) {
                        persons = contactPersonInfos;
                    }
                }
            }
        }

        // Any path that produced no list, including an unmatched request code, becomes an empty
        // list, so a RESULT_OK with nothing chosen clears the selection.
        if (persons == null) {
            persons = new ArrayList<ContactPersonInfo>();
        }

        // An empty result clears selectedPersons and hides the strip.
        if (persons.isEmpty()) {
            selectedPersons.setPersonList(persons, 11);
            personAdapter.notifyDataSetChanged();
            personListView.setVisibility(View.GONE);
        } else {
            selectedPersons.setPersonList(persons, 11);
            personAdapter.notifyDataSetChanged();
            personListView.setVisibility(View.VISIBLE);
        }

        updateConfirmButton();
    }

    /* Called when the activity is first created. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and both return paths end with
        // activityCreateEndIns.
        NBSTraceEngine.startTracing(GroupAddMemberActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_add_memeber);
        // fromMode must be read before initPersonList uses it; without args the activity finishes
        // before any view is looked up.
        if (!readIntentArgs()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        initViews();
        initPersonList();
        bindClickListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @NBSInstrumented
    public class OnClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            // The search bar is matched by reference, the other views by id.
            if (searchBar == v) {
                startAllPersonSearch();
            } else if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                // In view mode the confirm button does nothing, and initPersonList also hides it
                // there.
                if (fromMode == MODE_SELECT) {
                    // Departments are passed as null and from as 0, so showGroupInvite returns
                    // early only when the person list is empty.
                    showGroupInvite(selectedPersons.getPersonList(11),
                            null, 0);
                }
            } else if (id == R.id.addPhoneMember) {
                startSystemContacts();
            } else if (id == R.id.addGroupMemebr) {
                startSelGroupReceiver();
            } else if (id == R.id.addChatMember) {
                startPersonPicker();
            } else if (id == R.id.addOrganizationMember) {
                startOrganizationMember();
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    }

    public void startOrganizationMember() {
        GroupLogger.logGroupCreate(3);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(ListRequestCodes.extraFrom3,ListRequestCodes.requestCode20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        // Persons travel through ContactSelectionHolder, while the bundle's "selectedItems" stays
        // empty; the REQUEST_ADD_GROUP_MEMBER branch reads the holder back when the result lacks
        // that key.
        ContactSelectionHolder.setSelectedList(selectedPersons.list_person);
        bundle.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putInt("fromNotice", 1);
        bundle.putInt("fromType", 0);
        ActivityLauncher.launch(GroupAddMemberActivity.this,AllContactNewFragment.class,bundle,REQUEST_ADD_GROUP_MEMBER);
    }

    private void showGroupInvite(ArrayList<ContactPersonInfo> personList, ArrayList<ContactsDepartmentInfo> departmentList, int from) {

        // Nothing is launched when both lists are null or empty.
        if ((personList == null || personList.isEmpty()) && (departmentList == null || departmentList.isEmpty()))
            return;

        GroupLogger.logGroupCreate(4);
        Intent intent = new Intent(this, GroupInviteActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", this.group);
        // The person list goes through ContactSelectionHolder (with 10000), not the bundle; the
        // group and departments go in the bundle.
        ContactSelectionHolder.setSelectedList(personList, 10000);
        args.putParcelableArrayList("selectedDept", departmentList);
        args.putInt("addMemFrom", from);

        // Nested under "args", the same shape readIntentArgs expects from its own launcher.
        intent.putExtra("args", args);

        startActivityForResult(intent, REQUEST_GROUP_INVITE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the super calls with NBS begin and end instrumentation.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupAddMemberActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupAddMemberActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupAddMemberActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupAddMemberActivity.class.getName());
        super.onStop();
    }

}
