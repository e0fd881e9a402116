/*
 * Lets the user edit the remark (alias) and group memberships of one contact whose profile arrives
 * in the launching intent, then saves the changes to the server and to the local contact store.
 * Two label views show the current selection and all known groups. Clicks on either view change a
 * shared selection list. That list is later compared with a snapshot taken when the screen opened,
 * to work out which groups were added and which were removed. Saving runs in order: a background
 * thread builds a multipart form, the view model posts it on the main thread, and on success
 * another thread writes the local changes and finishes with RESULT_OK.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.viewmodel.UserAboutViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.loader.ListData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.ContactManager2;
import app.contacts.dao.ContactPersonInfoDao;
import app.base.lifecycle.BaseActivity;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.net.Resource2;
import app.list.KeyboardUtils;
import errors.ErrorMessages;
import app.async.TaskCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;

/**
 * Selection state is held in three lists: originSelectedGroups is the snapshot taken at open,
 * selectedGroups is what the user sees now, and newSelectedGroups holds only typed-in groups not
 * yet created, each marked with id -50.
 */
@NBSInstrumented
public class UserRemarkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Applied to the remark field through an InputFilter.LengthFilter in initViews, so longer
     * input is cut off as it is typed.
     */
    private static final int MAX_REMARK_LENGTH = 50;

    public NBSTraceUnit traceUnit;

    /**
     * Read from the "userInfo" bundle entry; onCreate finishes before initViews when it is null,
     * so every later method can treat it as non-null.
     */
    private UserProfile userProfile;
    /**
     * Baseline for detecting a remark change; it defaults to an empty string, so comparisons still
     * work when the bundle has no "friendMark".
     */
    private String originRemark = "";

    private Activity activity;

    private UserAboutViewModel viewModel;
    private ContactManager2 groupManager;

    private CToolbar toolbar;
    private EditText editRemark;
    private ImageView ivDelete;
    private View pbWait;
    private LabelView lvSelectedLabel;
    private LabelView lvTotalLabel;
    private View tvRemakeLabel;
    private View rlSetRemark;

    /**
     * All groups, copied from ContactManager2.groups when the async load completes; it stays null
     * until then, which is why the total-label listener and updateTotalLabels check for it first.
     */
    private List<PersonGroup> remoteGroups;
    /**
     * Current selection, holding both existing groups and pending -50 groups; renderSelectedLabels
     * hands this same list to lvSelectedLabel, so view positions are indexes into it.
     */
    private ArrayList<PersonGroup> selectedGroups = null;
    private List<PersonGroup> originSelectedGroups = null;
    /**
     * Only the pending groups the user typed in; buildRequestBody sends their names under "gnames"
     * instead of ids.
     */
    private List<PersonGroup> newSelectedGroups;
    /**
     * Created during field initialisation on the UI thread, so saveGroups can use it to get back
     * to the main thread from its worker thread.
     */
    private Handler handler = new Handler();

    /**
     * Read from "isMyAttent"; when false, initViews hides the remark row and only groups can be
     * edited.
     */
    private boolean isMyAttention;

    /**
     * Handles the selected-labels view: removing, adding or typing there edits selectedGroups and
     * keeps newSelectedGroups in step.
     */
    private LabelView.OnItemOperateListener selectedGroupListener = new LabelView.OnItemOperateListener() {
        @Override
        public void onItemClick(int position) {
            // Only -50 entries are also removed from newSelectedGroups, because existing groups
            // are never put into that list.
            PersonGroup personGroup = selectedGroups.remove(position);
            String id = personGroup.getId() + "";
            if (TextUtils.equals(id, "-50")) {
                newSelectedGroups.remove(personGroup);
            }
            renderSelectedLabels();
            // Re-rendering the full list lets isItemSelected clear the highlight of the group that
            // was just removed.
            updateTotalLabels();
            updateSaveButtonState();
        }

        @Override
        public void onDeleteLast() {
            if (selectedGroups == null || selectedGroups.isEmpty()) {
                return;
            }
            // Total labels are refreshed only when an existing group is removed; a -50 group never
            // appears in remoteGroups, so its removal changes nothing there.
            PersonGroup remove = selectedGroups.remove(selectedGroups.size() - 1);
            String id = remove.getId() + "";
            if (!TextUtils.equals(id, "-50")) {
                updateTotalLabels();
            } else {
                newSelectedGroups.remove(remove);
            }
            renderSelectedLabels();
            updateSaveButtonState();
        }

        @Override
        public void onInputChanged(String label) {
            // Text still sitting in the label input can enable saving by itself, because
            // updateSaveButtonState also checks getEditTextVal.
            updateSaveButtonState();
        }

        @Override
        public void onLabelAdded(String newTag) {
            // The typed name becomes a group with id -50, added to both lists so it shows as a
            // chip and is later sent by name.
            PersonGroup newGroup = new PersonGroup();
            newGroup.setId(-50);
            newGroup.setName(newTag);
            newSelectedGroups.add(newGroup);
            selectedGroups.add(newGroup);
            renderSelectedLabels();
            updateSaveButtonState();
        }

        @Override
        public boolean isItemSelected(int position) {
            // Every chip in the selected view is, by definition, selected.
            return true;
        }
    };

    /**
     * Handles the all-groups view: a click toggles that group in or out of selectedGroups, and the
     * other callbacks do nothing here.
     */
    private LabelView.OnItemOperateListener totalGroupListener = new LabelView.OnItemOperateListener() {
        @Override
        public void onItemClick(int position) {
            if (remoteGroups == null || remoteGroups.isEmpty()) {
                return;
            }
            boolean isRepeated = false;
            PersonGroup clickGroup = remoteGroups.get(position);
            // -50 entries are skipped so a pending group never matches an existing id. The break
            // right after remove is needed, because continuing the for-each after removing from
            // the list would throw ConcurrentModificationException. Example: selected [3, -50, 7];
            // clicking 7 gives [3, -50], and clicking 9 then gives [3, -50, 9].
            for (PersonGroup selectedGroup : selectedGroups) {
                if (TextUtils.equals(selectedGroup.getId() + "", "-50"))
                    continue;
                if (TextUtils.equals(clickGroup.getId() + "", selectedGroup.getId() + "")) {
                    isRepeated = true;
                    selectedGroups.remove(selectedGroup);
                    break;
                }
            }
            if (!isRepeated) {
                selectedGroups.add(clickGroup);
            }

            renderSelectedLabels();
            updateTotalLabels();
            updateSaveButtonState();
        }

        @Override
        public void onLabelAdded(String newTag) {

        }

        @Override
        public void onInputChanged(String label) {

        }

        @Override
        public void onDeleteLast() {

        }

        @Override
        public boolean isItemSelected(int position) {
            // Drives the highlight of each group in the total view by matching its int id against
            // the current selection.
            boolean isSelected = false;
            if (remoteGroups != null && !remoteGroups.isEmpty()) {
                PersonGroup clickGroup = remoteGroups.get(position);
                for (PersonGroup selectedGroup : selectedGroups) {
                    if (selectedGroup.getId() == clickGroup.getId()) {
                        isSelected = true;
                        break;
                    }
                }
            }
            return isSelected;
        }
    };

    /**
     * Resets the three selection lists and attaches both listeners, then fills the selection from
     * local memberships, looked up by uid first and by puid only when uid is empty. After that it
     * starts the async load of all groups. The lists are allocated before anything can fire a
     * listener that reads them.
     */
    private void loadGroups() {
        newSelectedGroups = new ArrayList<>();
        originSelectedGroups = new ArrayList<>();
        selectedGroups = new ArrayList<>();

        lvSelectedLabel.setItemOperateListener(selectedGroupListener);
        lvTotalLabel.setItemOperateListener(totalGroupListener);

        List<PersonGroup> groups = null;
        if (!StringUtils2.isEmpty(userProfile.getUid())) {
            groups = groupManager.getGroupsOfUid(userProfile.getUid());
        } else if (!StringUtils2.isEmpty(userProfile.getPuid())) {
            groups = groupManager.getGroupsOfPuid(userProfile.getPuid());
        }
        if (groups != null && !groups.isEmpty()) {
            originSelectedGroups.addAll(groups);
        }
        // selectedGroups gets its own copy of the snapshot, so later edits leave
        // originSelectedGroups unchanged for diffing.
        selectedGroups.addAll(originSelectedGroups);
        renderSelectedLabels();

        loadRemoteGroups();
    }

    /**
     * The form is built on a worker thread, but sendUpload is posted back to the UI thread because
     * LiveData.observe must be called on the main thread. The isFinishing check skips the upload
     * if the screen closed in the meantime.
     */
    private void startSaveTask() {
        new Thread() {
            @Override
            public void run() {
                final MultipartBody multipartBody = buildRequestBody();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        sendUpload(multipartBody);
                    }
                });
            }
        }.start();
    }

    /**
     * Save is enabled when the remark differs from originRemark, when the groups differ from the
     * snapshot, or when the label input holds text. Example: the remark is unchanged and there is
     * no group change, but the input holds "work", so save becomes clickable.
     */
    private void updateSaveButtonState() {
        boolean contentChanged = false;
        String curRemark = editRemark.getText().toString();
        boolean remarkChanged = !TextUtils.equals(curRemark, originRemark);
        boolean groupChanged = hasGroupChanges();
        if (remarkChanged || groupChanged) contentChanged = true;
        String editTextVal = lvSelectedLabel.getEditTextVal();
        if (!contentChanged && StringUtils2.isEmpty(editTextVal)) {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setClickable(false);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setClickable(true);
        }
    }

    private void renderSelectedLabels() {
        lvSelectedLabel.setLabels(selectedGroups, true, true);
    }

    /**
     * Does nothing until remoteGroups has loaded, so the total view is never rendered from a null
     * or empty list.
     */
    private void updateTotalLabels() {
        if (remoteGroups != null && !remoteGroups.isEmpty()) {
            lvTotalLabel.setLabels(remoteGroups, false, false);
        }
    }

    private void loadRemoteGroups() {
        // The callback copies the shared static ContactManager2.groups into a new list, so
        // positions in this screen come from its own copy.
        groupManager.loadGroups(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                remoteGroups = new ArrayList<>(ContactManager2.groups);
                updateTotalLabels();
            }
        });
    }

    /**
     * Filled by buildRequestBody and read later by saveGroups, so the local save uses exactly the
     * diffs that were sent to the server.
     */
    private List<String> addedGroupIds = new ArrayList<>();
    private List<String> removedGroupIds = new ArrayList<>();

    /**
     * Runs on the worker thread started by startSaveTask. It adds the remark only if it changed,
     * the names of new groups, the ids of added existing groups, and the ids of removed groups,
     * each as a JSON array form part.
     */
    private MultipartBody buildRequestBody() {
        String curRemark = editRemark.getText().toString();
        boolean remarkChanged = !TextUtils.equals(curRemark, originRemark);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        //登录用户id
        if (StringUtils2.isEmpty(AccountManager.getInstance().getCurrentAccount().getUid())) {
            builder.addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        } else {
            builder.addFormDataPart("", AccountManager.getInstance().getCurrentAccount().getUid());
        }
        //被修改用户id
        if (StringUtils2.isEmpty(userProfile.getUid())) {
            builder.addFormDataPart("tofollowPuid", userProfile.getPuid());
        } else {
            builder.addFormDataPart("tofollowTid", userProfile.getUid());
        }
        //备注
        if (remarkChanged) {
            builder.addFormDataPart("alias", curRemark);
        }
        // Text still in the label input counts as one more new group. Example: newSelectedGroups
        // ["a"] plus input "b" gives gnames ["a","b"].
        List<PersonGroup> newGroups = new ArrayList<>(newSelectedGroups);
        String newGroupName = lvSelectedLabel.getEditTextVal();
        if (!StringUtils2.isEmpty(newGroupName)) {
            PersonGroup newPersonGroup = new PersonGroup();
            newPersonGroup.setId(-50);
            newPersonGroup.setName(newGroupName);
            newGroups.add(newPersonGroup);
        }
        if (!newGroups.isEmpty()) {
            String[] newGroupArray = new String[newGroups.size()];
            for (int i = 0; i < newGroupArray.length; i++) {
                newGroupArray[i] = newGroups.get(i).getName();
            }
            builder.addFormDataPart("gnames", toJsonArray(newGroupArray));
        }
        //新加入的已有分组
        addedGroupIds.clear();
        boolean isSelected;
        // Collects ids that are selected now but absent from the snapshot, leaving out -50
        // entries. Example: origin [3,5] and selected [3,7,-50] give cgids ["7"] and dgids ["5"].
        for (PersonGroup personGroup : selectedGroups) {
            isSelected = false;
            for (PersonGroup originGroup : originSelectedGroups) {
                // A -50 entry never sets isSelected, and the check after the loop excludes it
                // again, so pending groups only ever travel by name.
                if (TextUtils.equals(personGroup.getId() + "", "-50"))
                    continue;
                if (TextUtils.equals(personGroup.getId() + "", originGroup.getId() + "")) {
                    //表示已经选中的之前选中分组中存在
                    isSelected = true;
                    break;
                }
            }
            if (!isSelected && !TextUtils.equals(personGroup.getId() + "", "-50")) {
                addedGroupIds.add(personGroup.getId() + "");
            }
        }

        if (!addedGroupIds.isEmpty()) {
            builder.addFormDataPart("cgids", toJsonArray(
                    addedGroupIds.toArray(new String[addedGroupIds.size()])));
        }

        removedGroupIds.clear();
        // The reverse diff: every snapshot id no longer found among the existing (non -50)
        // selected groups is sent as removed.
        for (PersonGroup originGroup : originSelectedGroups) {
            isSelected = false;
            for (PersonGroup personGroup : selectedGroups) {
                if (TextUtils.equals(personGroup.getId() + "", "-50"))
                    continue;
                if (TextUtils.equals(personGroup.getId() + "", originGroup.getId() + "")) {
                    //表示已经选中的之前选中分组中存在
                    isSelected = true;
                    break;
                }
            }
            if (!isSelected) {
                removedGroupIds.add(originGroup.getId() + "");
            }
        }


        //移除分组
        if (!removedGroupIds.isEmpty()) {
            builder.addFormDataPart("dgids", toJsonArray(removedGroupIds.toArray(
                    new String[removedGroupIds.size()])));
        }
        return builder.build();
    }

    /**
     * Order matters here. The views must be bound before loadGroups uses the label views, and the
     * remark text is set before the TextWatcher is attached, so setup does not trigger
     * afterTextChanged. The final updateSaveButtonState sets the starting state once the lists
     * exist.
     */
    private void initViews() {
        toolbar = findViewById(R.id.topBar);
        editRemark = findViewById(R.id.editRemark);
        // Focus is requested before the focus listener is attached, so the delete icon's first
        // state comes from the TextWatcher, not from onFocusChange.
        editRemark.requestFocus();
        editRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_REMARK_LENGTH)});
        ivDelete = findViewById(R.id.iv_delete);
        pbWait = findViewById(R.id.pbWait);
        lvSelectedLabel = findViewById(R.id.lvSelectedLabel);
        lvTotalLabel = findViewById(R.id.lvTotalLabel);
        tvRemakeLabel = findViewById(R.id.tvRemakeLabel);
        rlSetRemark = findViewById(R.id.rlSetRemark);

        if (isMyAttention) {
            toolbar.setTitle(R.string.make_group_default);
        } else {
            tvRemakeLabel.setVisibility(View.GONE);
            rlSetRemark.setVisibility(View.GONE);
            toolbar.setTitle(R.string.make_group_title);
        }
        toolbar.getRightAction().setActionText(R.string.commen_Save);

        editRemark.setHint("");
        editRemark.setText(originRemark);
        editRemark.setSelection(originRemark.length());

        loadGroups();

        toolbar.setOnActionClickListener(
                new CToolbar.OnActionClickListener() {
                    @Override
                    public void onActionClick(CToolbar toolbar, View action) {
                        // The left action hides the keyboard and cancels. The right action starts
                        // the save, and it is only clickable when updateSaveButtonState allowed
                        // it.
                        if (action == toolbar.getLeftAction()) {
                            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
                            setResult(RESULT_CANCELED);
                            activity.finish();
                        } else if (action == toolbar.getRightAction()) {
                            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
                            startSaveTask();
                        }
                    }
                });

        ivDelete.setOnClickListener(this);

        editRemark.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        updateSaveButtonState();
                        // The clear icon shows only while the remark has text.
                        if (s.toString().length() > 0) {
                            ivDelete.setVisibility(View.VISIBLE);
                        } else {
                            ivDelete.setVisibility(View.GONE);
                        }
                    }
                });

        editRemark.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        int len = editRemark.getText().toString().length();
                        if (hasFocus && len > 0) {
                            ivDelete.setVisibility(View.VISIBLE);
                        } else {
                            ivDelete.setVisibility(View.GONE);
                        }
                    }
                });
        updateSaveButtonState();
    }

    /**
     * Reports a change when any selected group is missing from the snapshot, or any snapshot group
     * is missing from the selection. The first pass does not skip -50, so a pending new group
     * normally counts as a change.
     */
    private boolean hasGroupChanges() {
        //1.选择了新的分组
        if (selectedGroups == null) {
            return false;
        }
        boolean isSelected;
        for (PersonGroup selectedGroup : selectedGroups) {
            isSelected = false;
            for (PersonGroup originGroup : originSelectedGroups) {
                if (TextUtils.equals(selectedGroup.getId() + "", originGroup.getId() + "")) {
                    isSelected = true;
                    break;
                }
            }
            if (!isSelected) {
                return true;
            }
        }
        //2.有分组被取消
        for (PersonGroup originGroup : originSelectedGroups) {
            isSelected = false;
            for (PersonGroup selectedGroup : selectedGroups) {
                if (TextUtils.equals(selectedGroup.getId() + "", "-50"))
                    continue;
                if (TextUtils.equals(selectedGroup.getId() + "", originGroup.getId() + "")) {
                    isSelected = true;
                    break;
                }
            }
            if (!isSelected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing the text fires afterTextChanged, which hides the clear icon and recomputes the save
     * state.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == ivDelete) {
            editRemark.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Reads the "args" bundle and finishes before initViews when there is no profile, so no view
     * field is bound on that path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UserRemarkActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_group_edit);
        activity = this;
        groupManager = ContactManager2.getInstance(activity);
        viewModel = ViewModelProviders.of(this).get(UserAboutViewModel.class);
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            userProfile = (UserProfile) bundle.getSerializable("userInfo");
            originRemark = bundle.getString("friendMark", "");
            isMyAttention = bundle.getBoolean("isMyAttent");
        }
        if (userProfile == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null for an empty id list, so callers must check for null. Otherwise it builds one
     * membership record per group id, each copying the profile's fields and stamped with the
     * current time. Every id must be numeric, because Integer.parseInt would throw on anything
     * else.
     */
    private List<ContactPersonInfo> toContactPersonInfos(List<String> personGroupIds) {
        if (personGroupIds.isEmpty()) {
            return null;
        }
        List<ContactPersonInfo> contactPersonInfos = new ArrayList<>();
        int id;
        for (int i = 0; i < personGroupIds.size(); i++) {
            id = Integer.parseInt(personGroupIds.get(i));

            ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
            contactPersonInfo.setGid(id);
            contactPersonInfo.setUid(userProfile.getUid());
            contactPersonInfo.setPuid(userProfile.getPuid());
            contactPersonInfo.setName(userProfile.getName());
            contactPersonInfo.setSex(userProfile.getSex());
            contactPersonInfo.setPic(userProfile.getPic());
            contactPersonInfo.setFid(userProfile.getFid());
            contactPersonInfo.setDept(userProfile.getDept());
            contactPersonInfo.setPhone(userProfile.getPhone());
            contactPersonInfo.setEmail(userProfile.getEmail());
            contactPersonInfo.setSchoolname(userProfile.getSchoolname());
            contactPersonInfo.setAttentionTime(System.currentTimeMillis());

            contactPersonInfos.add(contactPersonInfo);
        }
        return contactPersonInfos;
    }

    /**
     * 本地保存新的分组信息
     */
    private void saveGroups(List<PersonGroup> remoteNewGroups) {
        // The remark is read on the UI thread before the worker starts, and that same value is
        // both saved and returned to the caller.
        final String curRemark = editRemark.getText().toString();
        new Thread() {
            @Override
            public void run() {
                // Groups returned by the server are created locally, and the contact is then added
                // as a member of each.
                if (remoteNewGroups != null && !remoteNewGroups.isEmpty()) {
                    List<String> personGroupIds = new ArrayList<>();
                    for (PersonGroup personGroup : remoteNewGroups) {
                        groupManager.addGroup(personGroup);
                        personGroupIds.add(personGroup.getId() + "");
                    }
                    List<ContactPersonInfo> contactPersonInfos = toContactPersonInfos(personGroupIds);
                    if (contactPersonInfos != null && !contactPersonInfos.isEmpty()) {
                        groupManager.addToGroupMembers(contactPersonInfos);
                    }
                }

                // Uses the id lists from the buildRequestBody call that produced the request which
                // just succeeded.
                List<ContactPersonInfo> addedPersons = toContactPersonInfos(addedGroupIds);
                if (addedPersons != null && !addedPersons.isEmpty()) {
                    groupManager.addToGroupMembers(addedPersons);
                }

                List<ContactPersonInfo> removedPersons = toContactPersonInfos(removedGroupIds);
                if (removedPersons != null && !removedPersons.isEmpty()) {
                    groupManager.removeMembers(removedPersons);
                }

                boolean remarkChanged = !TextUtils.equals(curRemark, originRemark);
                if (remarkChanged) {
                    // The local alias is updated by puid only.
                    ContactPersonInfoDao.getInstance(activity).updateAliasByPuid(userProfile.getPuid(), curRemark);
                }
                // Posts back to the main thread after 120 ms to hide the spinner and finish with
                // RESULT_OK, returning the remark under "remark" inside an "args" bundle. If the
                // activity is already finishing, it skips all of this.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        pbWait.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putString("remark", curRemark);
                        Intent data = new Intent();
                        data.putExtra("args", bundle);
                        setResult(RESULT_OK, data);
                        activity.finish();
                    }
                }, 120);
            }
        }.start();
    }

    /**
     * Observes with this activity as lifecycle owner. Loading shows the spinner and blocks further
     * saves, success hands the body to applySaveResult, and error re-enables save and shows a
     * toast with the mapped message.
     */
    private void sendUpload(MultipartBody requestBody) {
        viewModel.saveRemarkAndGroups(requestBody).observe(this, new Observer<Resource2<ResponseResult<ListData<PersonGroup>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<ListData<PersonGroup>>> listResource) {
                if (listResource.isLoading()) {
                    pbWait.setVisibility(View.VISIBLE);
                    toolbar.getRightAction().setClickable(false);
                } else if (listResource.isSuccess()) {
                    applySaveResult(listResource.data);
                } else if (listResource.isError()) {
                    pbWait.setVisibility(View.GONE);
                    toolbar.getRightAction().setClickable(true);
                    String msg = ErrorMessages.toUserMessage(listResource.error);
                    ToastUtils2.showMessage(getApplicationContext(), msg);
                }
            }
        });
    }

    /**
     * A result code of 1 starts the local save with the returned groups (or null when there is no
     * data) and toasts the server message. Any other code toasts the error message. The save
     * button is re-enabled on every branch, and finishing only happens later in saveGroups.
     */
    private void applySaveResult(ResponseResult<ListData<PersonGroup>> listResponseResult) {
        String errorMsg = "";
        pbWait.setVisibility(View.GONE);
        if (listResponseResult == null) {
            ToastUtils2.showMessage(this,
                    ErrorMessages.toUserMessage(new ApiDataEmptyException()));
        } else {
            if (listResponseResult.getResult() == 1) {
                String msg = listResponseResult.getMsg();
                if (StringUtils2.isEmpty(msg)) {
                    msg = "";
                }
                errorMsg = msg;
                ListData<PersonGroup> data = listResponseResult.getData();
                List<PersonGroup> list = data != null ? data.getList() : null;
                saveGroups(list);
            } else {
                String errorMsg2 = listResponseResult.getErrorMsg();
                if (StringUtils2.isEmpty(errorMsg2)) {
                    errorMsg2 = "";
                }
                errorMsg = errorMsg2;
            }
        }
        toolbar.getRightAction().setClickable(true);
        ToastUtils2.showMessage(activity, errorMsg);
    }

    /**
     * Serialises with Gson. Example: ["3","7"] becomes the text ["3","7"] as a JSON array. A null
     * input returns null.
     */
    private String toJsonArray(String[] selectedGroups) {
        if (selectedGroups == null) return null;
        return NBSGsonInstrumentation.toJson(new Gson(), selectedGroups);
    }

    /**
     * Each lifecycle override only wraps the super call in instrumentation begin and end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UserRemarkActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UserRemarkActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UserRemarkActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UserRemarkActivity.class.getName());
        super.onStop();
    }
}
