/*
 * Collects the settings for a new group, creates it through CreateGroupViewModel, and then hands
 * off to a completion screen or an invite screen. The settings are the name and details passed in,
 * the chat, cloud storage, public and validation switches, and an optional member list. Callers
 * build a Params and call start(); onCreate copies its fields into this activity's fields, which
 * the toolbar title and the create request later read. Each switch writes a boolean field, and the
 * confirm action turns those flags into 0/1 ints for ApiUrls.buildCreateGroupUrl. Members come
 * back from a contact picker, are deduplicated by puid and kept in selectedPersonInfo. After a
 * successful create, that list decides which next page opens, and either page finishes this
 * activity with RESULT_OK and a createGropuSuccess extra.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.viewmodel.CreateGroupViewModel;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.contacts.selection.ContactSelectionHolder;
import app.contacts.person.AllContactNewFragment2;
import app.base.lifecycle.ActivityLauncher;
import app.base.lifecycle.BaseActivity;
import errors.ErrorMessages;
import app.util2.ToastUtils2;
import app.api.ApiUrls;
import app.datalist.ListRequestCodes;
import group.topic.detail.ContactMemberAdapter2;
import app.course.track.GroupLogger;
import app.book.util.ClickUtils;
import app.common.util.tools.DensityUtil;
import app.swipeback.view.ViewUtils2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@NBSInstrumented
public class CreateNewGroupSettingActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    public static final String PARAMS_KEY = "params";
    /**
     * Matched in onActivityResult, together with RESULT_OK, to read the picker's selection from
     * ContactSelectionHolder.
     */
    public static final int REQUEST_CODE_SELECT_PERSONS = 61412;//选择人员

    public CToolbar toolbar;
    public String groupName = "";
    /**
     * Starts true because initViews checks the cloud storage switch before its listener is bound,
     * so the listener never reports that first state; this default keeps the flag and the switch
     * in step.
     */
    public boolean showCircleCloud = true;
    public boolean showCircleChat;
    public boolean isPublic;
    public boolean needValidation;
    public String groupAvatarPath = "";
    public String groupIntroduction = "";
    public String folderId = "";

    public View addMemberLayout;
    public ImageView addMemberIcon;
    public RecyclerView membersView;
    public ContactMemberAdapter2 memberAdapter;

    public View progressBar;
    public SwitchButton groupChatSwitch, cloudStorageSwitch, publicGroupSwitch, validateSwitch;

    public static final String TAG = "CreateNewGroupSettingActivity";
    public LinearLayout inviteLayout;

    public static final int REQUEST_CODE_INVITE = 255;
    /**
     * Raw list handed to memberAdapter; refreshSelectedPersons refills it from
     * selectedPersonInfo's list at index 0 each time the selection changes.
     */
    public List selectedPersons = new ArrayList();
    public TopicDetailViewModel topicDetailViewModel;
    public CreateGroupViewModel createGroupViewModel;

    /**
     * The left action goes back. The right action submits the current groupName, guarded first by
     * ClickUtils.isFastClick(500L) and again by CommonUtils.isFastClick() inside submitGroup, so a
     * quick double tap starts one create request.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == CreateNewGroupSettingActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == CreateNewGroupSettingActivity.this.toolbar.getRightAction()) {
                if (ClickUtils.isFastClick(500L)) return;
                submitCurrentName();
            }
        }
    };

    /**
     * Source of truth for picked members: onActivityResult fills it, openMemberPicker sends it
     * back to the picker as the preselection, and handleCreateResult and loadQrCode read it to
     * choose the next page.
     */
    public SelPersonInfo selectedPersonInfo = new SelPersonInfo();

    /**
     * Launch arguments carried in the intent under PARAMS_KEY. readFromParcel must read fields in
     * the same order writeToParcel writes them: the int from, then groupName, groupIntroduction,
     * folderId and groupAvterPath.
     */
    public static class Params implements Parcelable {
        public int from;
        public String groupName;
        public String groupIntroduction;
        public String folderId;//目录id
        public String groupAvterPath;

        public Params() {
        }

        public void readFromParcel(Parcel in) {
            from = in.readInt();
            groupName = in.readString();
            groupIntroduction = in.readString();
            folderId = in.readString();
            groupAvterPath = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(from);
            dest.writeString(groupName);
            dest.writeString(groupIntroduction);
            dest.writeString(folderId);
            dest.writeString(groupAvterPath);
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        public Params(Parcel in) {
            readFromParcel(in);
        }
    }

    /**
     * Maps the two switch flags to ints before building the request; for example, public on and
     * validation off give public2 = 1 and verification = 0. Note that createGroup takes
     * verification before public2.
     */
    private void submitGroup(String gName) {
        if (CommonUtils.isFastClick()) return;
        int public2;
        if (isPublic) {
            public2 = 1;
        } else {
            public2 = 0;
        }
        int verification = 0;
        if (needValidation) {
            verification = 1;
        }
        createGroup(gName, verification, public2);
    }

    /**
     * Looks up and wires the views. The member list starts hidden until the picker returns people,
     * and the progress bar starts hidden until a request is running. In the adapter, an item with
     * null data starts the picker again, while real member items only log the click.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.title_bar);
        addMemberLayout = findViewById(R.id.rlAddMember);
        addMemberLayout.setOnClickListener(this);
        addMemberIcon = (ImageView) findViewById(R.id.tvAddMemberIcon);
        groupChatSwitch = (SwitchButton) findViewById(R.id.cbCheckTopic_groupchat);
        cloudStorageSwitch = (SwitchButton) findViewById(R.id.cbCheckTopic_cloudstorage);
        cloudStorageSwitch.setChecked(true);
        publicGroupSwitch = (SwitchButton) findViewById(R.id.cbpublic_group);
        validateSwitch = (SwitchButton) findViewById(R.id.cbValidateSwitch);
        inviteLayout = (LinearLayout) findViewById(R.id.ll_invite);
        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        ViewUtils2.setOnClickListener(inviteLayout, this);
        membersView = (RecyclerView) findViewById(R.id.rvMembers);
        membersView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        membersView.setLayoutManager(layoutManager);
        memberAdapter = new ContactMemberAdapter2(this);
        membersView.setAdapter(memberAdapter);
        memberAdapter.setClickListener((view, position, data) -> {
            //添加成员
            logInfo("onItemViewClick =" + position + " ; object = " + data);
            if (data == null) {
                openMemberPicker();
            }
        });
    }

    /**
     * Puts the caret after the last character; the selection is only moved when the text is a
     * Spannable, since Selection needs one.
     */
    public void moveCursorToEnd(EditText et) {
        Editable etext = et.getText();
        if (etext instanceof Spannable) {
            Selection.setSelection(etext, etext.length());
        }
    }

    private void logInfo(String log) {
        Logger2.getLogger().getLog().i(CreateNewGroupSettingActivity.class.getSimpleName(), log);
    }

    private void submitCurrentName() {
        submitGroup(groupName);
    }

    /**
     * Rebuilds the adapter's list from selectedPersonInfo and passes updateMemberLayout's result
     * as setMembers' second argument. Because updateMemberLayout also resizes the list view, the
     * layout follows every change in the selection.
     */
    private void refreshSelectedPersons() {
        if (memberAdapter != null) {
            if (selectedPersons != null) {
                selectedPersons.clear();
            }
            selectedPersons.addAll(selectedPersonInfo.getPersonList(0));
            memberAdapter.setMembers(selectedPersons, updateMemberLayout(selectedPersons));
        }
    }

    /**
     * Runs when the create request succeeds at the transport level; the progress bar is hidden
     * first, whatever the outcome. Status 1 means the group was made: the group list is refreshed
     * with GroupManager in REFRESH mode and RESULT_OK is set. The returned Group is then given
     * local values: the current account as creator, one member and join status 0. Any other status
     * shows the server message as a toast, and a null result only hides the progress bar.
     */
    private void handleCreateResult(Result<Group> group) {
        progressBar.setVisibility(View.GONE);
        if (group != null) {
            if (group.getStatus() == 1) {
                //首页刷新数据
                GroupManager.getInstance(CreateNewGroupSettingActivity.this).loadGroups(CreateNewGroupSettingActivity.this, GroupManager.LoadMode.REFRESH);
                Group g = group.getData();
                Intent data = new Intent();
                data.putExtra("createGropuSuccess", true);
                setResult(Activity.RESULT_OK, data);
                g.setCreaterId(AccountManager.getInstance().getCurrentAccount().getUid());
                g.setMem_count(1);
                g.setStatus_join(0);
                g.setCreateRealName(AccountManager.getInstance().getCurrentAccount().getName());

                // With no members picked, the complete page opens; otherwise the invite page
                // receives the picked list, which is the same branch loadQrCode uses.
                ArrayList<ContactPersonInfo> selectedList = selectedPersonInfo.getPersonList(0);
                if (selectedList == null || selectedList.isEmpty()) {
                    openCompletePage(g);
                } else {
                    openInvitePage(g, selectedList);
                }
            } else {
                ToastUtils2.showToast(CreateNewGroupSettingActivity.this, group.getMessage(), true);
            }
        }
    }

    /**
     * For each of the four switches, the editor action listener returns true, which consumes the
     * event, while CommonUtils.isFastClick() reports a fast click, and otherwise returns false so
     * normal handling goes on. The checked listener stores the new state in the field that
     * submitGroup or createGroup reads at submit time.
     */
    private void bindSwitchListeners() {
        groupChatSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) return true;
                return false;
            }
        });
        groupChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                logInfo("onCheckedChanged:" + b);
                showCircleChat = b;
            }
        });
        cloudStorageSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (CommonUtils.isFastClick()) return true;
                return false;
            }
        });
        cloudStorageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                logInfo("onCheckedChanged:" + b);
                showCircleCloud = b;
            }
        });
        publicGroupSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) return true;
                return false;
            }
        });
        publicGroupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                logInfo("onCheckedChanged:" + b);
                isPublic = b;
            }
        });
        validateSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) return true;
                return false;
            }
        });
        validateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                logInfo("onCheckedChanged:" + b);
                needValidation = b;
            }
        });
    }

    /**
     * Decides whether the member strip must take the spare width. The number of 55dp slots that
     * fit in the root view's measured width is count. For example, if 55dp is 165px, a 1080px root
     * gives 1080 / 165 = 6. With more than count - 1 members (six or more here), the invite layout
     * is shown, the list gets weight 1 and the method returns false. Otherwise the list gets
     * weight 0, the invite layout is hidden, and the method returns true.
     */
    private boolean updateMemberLayout(List list) {
        Logger2.getLogger().getLog().i(TAG, "showAdapterAdd data = " + list.size());
        int count = membersView.getRootView().getMeasuredWidth() / DensityUtil.dp2px(this, 55.0f);
        Logger2.getLogger().getLog().i(TAG, "count = " + count);
        if (list != null && list.size() > (count - 1)) {
            Logger2.getLogger().getLog().i(TAG, "count = " + "true");
            ViewUtils2.setVisible(inviteLayout, true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            membersView.setLayoutParams(layoutParams);

            return false;
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
            membersView.setLayoutParams(layoutParams);
        }
        ViewUtils2.setVisible(inviteLayout, false);

        return true;
    }

    /**
     * A null group returns early and leaves this page open. Otherwise it starts
     * CreateNewGroupCompleteActivity with from = 1, the group and the current name, swaps the
     * transition for an empty enter and a fade out, and finishes with the success result.
     */
    private void openCompletePage(Group group) {
        if (group == null) {
            return;
        }
        CreateNewGroupCompleteActivity.Params params = new CreateNewGroupCompleteActivity.Params();
        params.group = group;
        params.from = 1;
        params.groupName = groupName;
        CreateNewGroupCompleteActivity.start(CreateNewGroupSettingActivity.this, params, 1);
        //取消动画
        overridePendingTransition(R.anim.cx_empty, android.R.anim.fade_out);
        setResult(RESULT_OK, new Intent().putExtra("createGropuSuccess", true));
        finish();
    }

    /**
     * The picked people go through ContactSelectionHolder instead of the intent. The group, the
     * add-from value 2 and the group name travel in a Bundle stored under the "args" extra.
     */
    private void openInvitePage(Group groupInfo, ArrayList<ContactPersonInfo> selectedPersons) {
        Intent intent = new Intent(CreateNewGroupSettingActivity.this, GroupInviteActivity.class);
        Bundle bundle = new Bundle();
        ContactSelectionHolder.savePersons(selectedPersons, 10000);
        bundle.putParcelable("groupInfo", groupInfo);
        bundle.putInt("addMemFrom", 2);
        bundle.putString("topName", groupName);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_CODE_INVITE);

        // This page is finished right after the next one starts, so the invite page's result never
        // comes back here. The caller only gets this page's RESULT_OK and success extra.
        setResult(Activity.RESULT_OK, new Intent().putExtra("createGropuSuccess", true));
        finish();
    }

    /**
     * Turns the chat and cloud flags into "1"/"0" strings keyed by the group's bbsid.
     */
    private void buildSwitchParams(Group g) {
        Map<String, Object> params = new HashMap<>();
        params.put("bbsid", g.getBbsid());
        if (showCircleChat) {
            params.put("isShowCircleChat", "1");
        } else {
            params.put("isShowCircleChat", "0");
        }
        if (showCircleCloud) {
            params.put("isShowCircleCloud", "1");
        } else {
            params.put("isShowCircleCloud", "0");
        }
    }

    /**
     * Shows progress while TopicDetailViewModel.setTopicEssence runs. Only a reply whose
     * getResult() is 1 moves on to loadQrCode; any other reply, or null, just hides the progress
     * bar and stays on this page.
     */
    private void updateGroupSettings(Map<String, Object> params, Group group) {
        progressBar.setVisibility(View.VISIBLE);
        topicDetailViewModel.setTopicEssence(params).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                progressBar.setVisibility(View.GONE);
                if (data != null && data.getResult() == 1) {
                    loadQrCode(group);
                }
            }
        });
    }

    /**
     * Sends the group's bbsid with showQrcode "1" through TopicDetailViewModel.deleteTopic. Once
     * any reply arrives, including null, it opens the complete page or the invite page, depending
     * on whether members were picked.
     */
    private void loadQrCode(Group group) {
        Map<String, Object> params = new HashMap<>();
        params.put("bbsid", group.getBbsid());
        params.put("showQrcode", "1");
        progressBar.setVisibility(View.VISIBLE);
        topicDetailViewModel.deleteTopic(params).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                progressBar.setVisibility(View.GONE);
                ArrayList<ContactPersonInfo> selectedList = selectedPersonInfo.getPersonList(0);
                if (selectedList == null || selectedList.isEmpty()) {
                    openCompletePage(group);
                } else {
                    openInvitePage(group, selectedList);
                }
            }
        });
    }

    /**
     * Enabled uses the blue text color and disabled uses the grey one, so the color always matches
     * whether the confirm action can be tapped.
     */
    private void setRightActionEnabled(boolean enable) {
        if (enable) {
            toolbar.getRightAction().setEnabled(true);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        } else {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.color_999999));
        }
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Titles the toolbar with the passed-in group name, falling back to "设置" when the name is null
     * or empty. It also shows the confirm action enabled and routes both toolbar actions to
     * toolbarActionListener.
     */
    private void setupToolbar() {
        if (!TextUtils.isEmpty(groupName)) {
            toolbar.getTitleView().setText(groupName);
        } else {
            toolbar.getTitleView().setText("设置");
        }
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setText(getResources().getString(R.string.ok_button));
        setRightActionEnabled(true);
    }

    private void setupListeners() {
        bindSwitchListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's OK result is handled; a cancel leaves the current selection and layout
        // unchanged.
        if (requestCode == REQUEST_CODE_SELECT_PERSONS && resultCode == RESULT_OK) {
            List<ContactPersonInfo> list = ContactSelectionHolder.getPersons(true);
            logInfo(list.size() + "：人员数据");
            if (list == null || list.isEmpty()) {
                return;
            }
            // The first non-empty pick swaps the add-member row for the horizontal member list and
            // removes the row's click handler. After that, the picker is reached through the
            // adapter's null-data item or the invite layout.
            membersView.setVisibility(View.VISIBLE);
            addMemberIcon.setVisibility(View.GONE);
            addMemberLayout.setOnClickListener(null);
            // The old selection is replaced, not merged: the picker was given the old selection as
            // its preselection, so its returned list stands for the whole new set.
            selectedPersonInfo.clear();
            selectedPersonInfo.setPersonList(distinctByPuid(list), 0);
            refreshSelectedPersons();
        }
    }

    /**
     * A TreeSet ordered by puid drops later entries whose puid matches one already added, because
     * TreeSet.add keeps the existing element. The result is also sorted by puid; for example,
     * puids b, a, b give the list a, b.
     */
    private List<ContactPersonInfo> distinctByPuid(List<ContactPersonInfo> persons) {
        Set<ContactPersonInfo> set = new TreeSet<>(new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
                return o1.getPuid().compareTo(o2.getPuid());
            }
        });
        set.addAll(persons);

        return new ArrayList<>(set);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The add-member row and the invite layout both open the picker; the NBS enter and exit calls
     * wrap the handling.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int viewId = v.getId();
        if (viewId == R.id.rlAddMember || viewId == R.id.ll_invite) {
            GroupLogger.logGroupCreate(2);
            openMemberPicker();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Order matters here. initViews must run before setupToolbar, which uses the toolbar it finds.
     * The Params fields must be copied before setupToolbar reads groupName for the title. Without
     * Params, the fields keep their empty-string defaults.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateNewGroupSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_newgroupsetting);
        createGroupViewModel = ViewModelProviders.of(this).get(CreateGroupViewModel.class);
        initViews();
        Intent intent = getIntent();
        Params params = intent.getParcelableExtra(PARAMS_KEY);
        if (null != params) {
            groupName = params.groupName;
            groupAvatarPath = params.groupAvterPath;
            groupIntroduction = params.groupIntroduction;
            folderId = params.folderId;
        }

        topicDetailViewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        setupToolbar();
        setupListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the contact picker in multi-choice, persons-only mode, with the department list and
     * search header shown. The current selection is preloaded both into ContactSelectionHolder and
     * into the "selectedItems" extra, so earlier picks appear already chosen. The result comes
     * back in onActivityResult under REQUEST_CODE_SELECT_PERSONS.
     */
    public void openMemberPicker() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        bundle.putInt("newTeamDept", 2);
        bundle.putBoolean("choiceModel", true);
        ContactSelectionHolder.putPersons(selectedPersonInfo.list_person);
        bundle.putParcelableArrayList("selectedItems", selectedPersonInfo.list_person);
        bundle.putParcelableArrayList("selectedDeptItems", selectedPersonInfo.getDepartmentList(true));
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putInt("fromType", 0);
        bundle.putInt("fromAddGroupMember", 1);
        bundle.putInt("fromAddGroupMemberMode", 1);
        ActivityLauncher.launch(this, AllContactNewFragment2.class, bundle, REQUEST_CODE_SELECT_PERSONS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Converts the chat and cloud flags to 0/1 and builds the request URL from the name, the
     * flags, folderId and the introduction. The avatar path goes to the view model separately. The
     * observer shows progress while the request is loading and passes a success to
     * handleCreateResult. On an error it hides progress and shows the error as a user message.
     */
    private void createGroup(String gName, int verification, int public2) {
        StringBuilder builder = new StringBuilder();
        StringBuilder builder1 = new StringBuilder();
        StringBuilder builder2 = new StringBuilder();

        int showCircleCloud_ = 0;
        if (showCircleCloud) {
            showCircleCloud_ = 1;
        }

        int showCircleChat_ = 0;
        if (showCircleChat) {
            showCircleChat_ = 1;
        }

        String url = ApiUrls.buildCreateGroupUrl(gName, verification, folderId, groupIntroduction,
                public2, showCircleCloud_, showCircleChat_, 1);
        createGroupViewModel.createGroup(url, builder.toString(), builder1.toString(), builder2.toString(), groupAvatarPath)
                .observe(this, resource -> {
                    if (resource.isLoading()) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (resource.isSuccess()) {
                        handleCreateResult(resource.data);
                    } else if (resource.isError()) {
                        progressBar.setVisibility(View.GONE);
                        ToastUtils2.showMessage(this, ErrorMessages.toUserMessage(resource.error));
                    }
                });
    }

    /**
     * Stores params under PARAMS_KEY; the Parcelable cast selects the matching putExtra overload,
     * which onCreate reads back with getParcelableExtra.
     */
    public static void putParams(Intent intent, Params params) {
        intent.putExtra(PARAMS_KEY, (Parcelable) params);
    }

    /**
     * Starts this page for a result, so the caller receives the RESULT_OK and createGropuSuccess
     * extra set when the group has been created and the next page opens.
     */
    public static void start(Activity context, Params params, int requestCode) {
        Intent intent = new Intent(context, CreateNewGroupSettingActivity.class);
        intent.putExtra(PARAMS_KEY, (Parcelable) params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Each lifecycle override wraps the super call with the NBS agent's begin and end hooks, so
     * the time spent in that step is recorded.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateNewGroupSettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateNewGroupSettingActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateNewGroupSettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateNewGroupSettingActivity.class.getName());
        super.onStop();
    }
}
