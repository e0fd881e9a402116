/*
 * Lets a group manager choose which of thirteen group permission flags are on, shows them as
 * checkboxes, and saves the choice back to the server. onCreate binds the views, reads the group
 * and puid from the intent extras, sets up the toolbar, and calls loadAuthority. loadAuthority
 * fetches the saved authority JSON and ticks each box whose flag is 1. A tap on a row flips that
 * row's box and refreshes the select-all label through updateSelectAll(1). The toolbar select-all
 * action sets or clears every box through updateSelectAll(0). The confirm action builds a JSON
 * object with the ticked flags and posts it with puid and bbsid, then finishes on a result of 1 or
 * re-enables confirm otherwise.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.AuthorityKeyBean;
import com.elnoren.mobile.group.bean.GroupAuthorityBean;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.book.util.ClickUtils;
import app.base.lifecycle.BaseActivity;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理权限分配
 */
@NBSInstrumented
public class GroupManagePowerAllotActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key under which putParams stores a Params object; the group and puid this screen works with
     * come from the separate "groupInfo" and "puid" extras.
     */
    public static final String EXTRA_PARAMS = "params";

    public View progressBar;
    public CToolbar titleBar;

    /**
     * Each row view below pairs with the checkbox after it: the row takes the tap and onClick
     * flips its box. buildAuthority, loadAuthority, updateSelectAll, setAllChecked, initViews and
     * onClick each name all thirteen pairs, so a new permission has to be added to every one of
     * them.
     */
    public View qrCodeSwitchView;
    public CheckBox qrCodeCheckBox;
    public View adminBanView;
    public CheckBox adminBanCheckBox;
    public View adminBanCommentsView;
    public CheckBox adminBanCommentsCheckBox;
    public View adminBanPfView;
    public CheckBox adminBanPfCheckBox;
    public View checkTopicStatisticsView;
    public CheckBox checkTopicStatisticsCheckBox;
    public View validateView;
    public CheckBox validateCheckBox;
    public View checkTopicView;
    public CheckBox checkTopicCheckBox;

    public View checkTopicBrowseModeView;
    public View manageDeleteCauseView;
    public View speakersSetView;
    public CheckBox browseModeCheckBox;
    public CheckBox deleteCauseCheckBox;
    public CheckBox speakersCheckBox;
    public View groupCloudStorageView;
    public View groupChatView;
    public View publicView;
    public CheckBox cloudStorageCheckBox;
    public CheckBox groupChatCheckBox;
    public CheckBox publicCheckBox;

    /**
     * Read from the "groupInfo" extra; while it is null, loadAuthority and buildAuthority return
     * at once and send no request.
     */
    public Group group;
    /**
     * Sent as "puid" with both requests. It is the empty string when extras exist without a "puid"
     * entry, and stays null when the intent has no extras.
     */
    public String userPuid;
    public TopicDetailViewModel viewModel;
    public NBSTraceUnit traceUnit;


    /**
     * Each ticked box adds its key with value 1; an unticked box adds nothing, so the posted JSON
     * marks a flag as off by leaving it out rather than sending 0. Example: with only the QR code
     * and public rows ticked, the JSON holds showBarcode and showGroupSquareSet, both 1; with no
     * box ticked it is "{}".
     */
    private void buildAuthority() {
        if (group == null) return;
        try {
            JSONObject params = new JSONObject();
            Map<String, Object> propsMap = new HashMap<>();
            propsMap.put("puid", userPuid);
            propsMap.put("bbsid", group.getBbsid());
            if (qrCodeCheckBox.isChecked()) {
                params.put("showBarcode", 1);
            }
            if (adminBanCheckBox.isChecked()) {
                params.put("showLockAddSet", 1);
            }
            if (adminBanCommentsCheckBox.isChecked()) {
                params.put("showOnlyManagerReplySet", 1);
            }
            if (adminBanPfCheckBox.isChecked()) {
                params.put("onlyMgrScoreSet", 1);
            }
            if (checkTopicStatisticsCheckBox.isChecked()) {
                params.put("memberShowRankSet", 1);
            }
            if (validateCheckBox.isChecked()) {
                params.put("modifyExpose", 1);
            }
            if (checkTopicCheckBox.isChecked()) {
                params.put("showTopicNeedCheck", 1);
            }
            if (browseModeCheckBox.isChecked()) {
                params.put("showSignbanSet", 1);
            }
            if (deleteCauseCheckBox.isChecked()) {
                params.put("showNeedDelReasonSet", 1);
            }
            if (speakersCheckBox.isChecked()) {
                params.put("showSpeechSet", 1);
            }
            if (cloudStorageCheckBox.isChecked()) {
                params.put("isShowCircleCloudButton", 1);
            }
            if (groupChatCheckBox.isChecked()) {
                params.put("isShowCircleChatButton", 1);
            }
            if (publicCheckBox.isChecked()) {
                params.put("showGroupSquareSet", 1);
            }

            // The map gets the raw JSON text under "authority", not the encoded form. If either
            // exception is caught, postAuthority is never reached and nothing is sent.
            try {
                URLEncoder.encode(NBSJSONObjectInstrumentation.toString(params), "utf-8");
                propsMap.put("authority", NBSJSONObjectInstrumentation.toString(params));
                postAuthority(propsMap);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All thirteen rows share this activity as their listener, so onClick tells them apart by view
     * id.
     */
    private void bindClickListeners() {
        qrCodeSwitchView.setOnClickListener(this);
        adminBanView.setOnClickListener(this);
        adminBanCommentsView.setOnClickListener(this);
        adminBanPfView.setOnClickListener(this);
        checkTopicStatisticsView.setOnClickListener(this);
        validateView.setOnClickListener(this);
        checkTopicView.setOnClickListener(this);

        checkTopicBrowseModeView.setOnClickListener(this);
        manageDeleteCauseView.setOnClickListener(this);
        speakersSetView.setOnClickListener(this);
        groupCloudStorageView.setOnClickListener(this);
        groupChatView.setOnClickListener(this);
        publicView.setOnClickListener(this);
    }

    /**
     * The state argument chooses the mode. With 0, from the toolbar select-all action, the boxes
     * are toggled as a group: all ticked means clear all and show "select all"; otherwise tick all
     * and show "cancel all". With 1, after a single row tap, only the label changes. Example: with
     * 12 of 13 boxes ticked, state 0 ticks the last box and shows "cancel all", while state 1
     * keeps the boxes and shows "select all".
     */
    private void updateSelectAll(int state) {
        boolean selectAll = qrCodeCheckBox.isChecked()
                && adminBanCheckBox.isChecked()
                && adminBanCommentsCheckBox.isChecked()
                && adminBanPfCheckBox.isChecked()
                && checkTopicStatisticsCheckBox.isChecked()
                && validateCheckBox.isChecked()
                && checkTopicCheckBox.isChecked()
                && browseModeCheckBox.isChecked()
                && deleteCauseCheckBox.isChecked()
                && speakersCheckBox.isChecked()
                && cloudStorageCheckBox.isChecked()
                && groupChatCheckBox.isChecked()
                && publicCheckBox.isChecked();
        if (selectAll) {
            // Both branches with state 0 call setAllChecked first and then set the label, so the
            // label always describes what the next press of the action will do.
            if (state == 0) {
                setAllChecked(false);
                titleBar.getLeftAction2().setText(getResources().getString(R.string.grouplist_SelectAll));
            } else {
                titleBar.getLeftAction2().setText(getResources().getString(R.string.grouplist_CancelAll));
            }
        } else {
            if (state == 0) {
                setAllChecked(true);
                titleBar.getLeftAction2().setText(getResources().getString(R.string.grouplist_CancelAll));
            } else {
                titleBar.getLeftAction2().setText(getResources().getString(R.string.grouplist_SelectAll));
            }
        }
    }

    /**
     * Shows the spinner and requests the saved flags for this puid and bbsid; the callback hides
     * the spinner on any response, including a null one.
     */
    private void loadAuthority() {
        if (group == null) return;
        progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("puid", userPuid);
        params.put("bbsid", group.getBbsid());
        viewModel.getGroupAuthority(params).observe(this, data -> {
            progressBar.setVisibility(View.GONE);
            // Only a result of 1 fills the boxes. Any other result shows errorMsg when it is
            // non-empty, and a null response only hides the spinner.
            if (data != null && data.getResult() == 1) {
                if (data.getData() != null) {
                    GroupAuthorityBean bean1 = data.getData().getList();
                    if (bean1 != null) {
                        String authorityStr = bean1.getAuthority();//权限字符串
                        // An empty or missing authority string leaves every box in its layout
                        // state.
                        if (!TextUtils.isEmpty(authorityStr)) {
                            Gson gson = GsonProvider.get();
                            // Parses the stored string into AuthorityKeyBean; a non-null Gson from
                            // GsonProvider goes through the NBSGsonInstrumentation.fromJson
                            // branch.
                            AuthorityKeyBean authorityKeyBean = !(gson instanceof Gson)
                                    ? gson.fromJson(authorityStr, AuthorityKeyBean.class)
                                    : NBSGsonInstrumentation.fromJson(gson, authorityStr, AuthorityKeyBean.class);
                            // Only a flag equal to exactly 1 ticks its box; any other value leaves
                            // the box untouched, and nothing here unticks a box. The select-all
                            // label is not recomputed after loading; updateSelectAll(0) reads the
                            // boxes themselves, so it still acts on their real state.
                            if (authorityKeyBean != null) {
                                if (authorityKeyBean.getShowBarcode() == 1) {
                                    qrCodeCheckBox.setChecked(true);
                                }
                                if (authorityKeyBean.getShowLockAddSet() == 1) {
                                    adminBanCheckBox.setChecked(true);
                                }
                                if (authorityKeyBean.getShowOnlyManagerReplySet() == 1) {
                                    adminBanCommentsCheckBox.setChecked(true);
                                }
                                if (authorityKeyBean.getOnlyMgrScoreSet() == 1) {
                                    adminBanPfCheckBox.setChecked(true);
                                }
                                if (authorityKeyBean.getMemberShowRankSet() == 1) {
                                    checkTopicStatisticsCheckBox.setChecked(true);
                                }
                                if (authorityKeyBean.getModifyExpose() == 1) {
                                    validateCheckBox.setChecked(true);
                                }
                                if (authorityKeyBean.getShowTopicNeedCheck() == 1) {
                                    checkTopicCheckBox.setChecked(true);
                                }
                                if (authorityKeyBean.getShowSignbanSet() == 1) {
                                    browseModeCheckBox.setChecked(true);
                                }
                                if (authorityKeyBean.getShowNeedDelReasonSet() == 1) {
                                    deleteCauseCheckBox.setChecked(true);
                                }
                                if (authorityKeyBean.getShowSpeechSet() == 1) {
                                    speakersCheckBox.setChecked(true);
                                }
                                if (authorityKeyBean.getIsShowCircleCloudButton() == 1) {
                                    cloudStorageCheckBox.setChecked(true);
                                }
                                if (authorityKeyBean.getIsShowCircleChatButton() == 1) {
                                    groupChatCheckBox.setChecked(true);
                                }
                                if (authorityKeyBean.getShowGroupSquareSet() == 1) {
                                    publicCheckBox.setChecked(true);
                                }
                                authorityKeyBean.getModifyShowPic();
                            }
                        }
                    }
                }
            } else if (data != null && !TextUtils.isEmpty(data.getErrorMsg())) {
                ToastUtils2.showToast(this, data.getErrorMsg());
            }
        });
    }

    /**
     * Has to run after initViews because it uses titleBar and the row views. Left action 2 is the
     * select-all/cancel-all toggle and starts with the "select all" label. The confirm action on
     * the right starts enabled, in the enabled color.
     */
    private void setupToolbar() {
        titleBar.getTitleView().setText("管理权限分配");
        titleBar.getRightAction().setVisibility(View.VISIBLE);
        titleBar.getRightAction().setText(getResources().getString(R.string.ok_button));

        titleBar.getLeftAction2().setVisibility(View.VISIBLE);
        titleBar.getLeftAction2().setText(getResources().getString(R.string.grouplist_SelectAll));
        titleBar.setOnActionClickListener(toolbarActionListener);
        setRightActionEnabled(true);
        bindClickListeners();
    }

    private void initData() {
        loadAuthority();
    }

    /**
     * Binds every row and checkbox. Each checkbox is made non-clickable, so a tap on the box
     * itself is not consumed by the box and reaches the row. All toggling therefore goes through
     * onClick, which also refreshes the select-all label.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        progressBar = findViewById(R.id.pbWait);
        qrCodeSwitchView = findViewById(R.id.rlQRCodeSwitch);
        qrCodeCheckBox = findViewById(R.id.cb_selector1);
        qrCodeCheckBox.setClickable(false);
        adminBanView = findViewById(R.id.rlAdminBan);
        adminBanCheckBox = findViewById(R.id.cb_selector2);
        adminBanCheckBox.setClickable(false);
        adminBanCommentsView = findViewById(R.id.rlAdminBanComments);
        adminBanCommentsCheckBox = findViewById(R.id.cb_selector3);
        adminBanCommentsCheckBox.setClickable(false);
        adminBanPfView = findViewById(R.id.rlAdminBan_pf);
        adminBanPfCheckBox = findViewById(R.id.cb_selector4);
        adminBanPfCheckBox.setClickable(false);
        checkTopicStatisticsView = findViewById(R.id.rlCheckTopic_statistics);
        checkTopicStatisticsCheckBox = findViewById(R.id.cb_selector5);
        checkTopicStatisticsCheckBox.setClickable(false);
        validateView = findViewById(R.id.rlValidate);
        validateCheckBox = findViewById(R.id.cb_selector6);
        validateCheckBox.setClickable(false);
        checkTopicView = findViewById(R.id.rlCheckTopic);
        checkTopicCheckBox = findViewById(R.id.cb_selector7);
        checkTopicCheckBox.setClickable(false);

        checkTopicBrowseModeView = findViewById(R.id.rlCheckTopic_browseMode);
        manageDeleteCauseView = findViewById(R.id.rl_manage_delete_cause);
        speakersSetView = findViewById(R.id.rl_speakers_set);
        browseModeCheckBox = findViewById(R.id.cb_selector8);
        browseModeCheckBox.setClickable(false);
        deleteCauseCheckBox = findViewById(R.id.cb_selector9);
        deleteCauseCheckBox.setClickable(false);
        speakersCheckBox = findViewById(R.id.cb_selector10);
        speakersCheckBox.setClickable(false);
        groupCloudStorageView = findViewById(R.id.rl_group_cloudstorage);
        groupChatView = findViewById(R.id.rl_group_groupchat);
        publicView = findViewById(R.id.rlPublic);
        cloudStorageCheckBox = findViewById(R.id.cb_selector11);
        cloudStorageCheckBox.setClickable(false);
        groupChatCheckBox = findViewById(R.id.cb_selector12);
        groupChatCheckBox.setClickable(false);
        publicCheckBox = findViewById(R.id.cb_selector13);
        publicCheckBox.setClickable(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Taps that ClickUtils.isFastClick(200L) reports as too quick are dropped. The exit hook
        // is called before the early return so every enter hook is paired with an exit.
        if (ClickUtils.isFastClick(200L)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int viewId = v.getId();
        // Ids outside this list skip the switch and the label refresh entirely.
        if (viewId == R.id.rlQRCodeSwitch
                || viewId == R.id.rlAdminBan
                || viewId == R.id.rlAdminBanComments
                || viewId == R.id.rlAdminBan_pf
                || viewId == R.id.rlCheckTopic_statistics
                || viewId == R.id.rlValidate
                || viewId == R.id.rlCheckTopic
                || viewId == R.id.rlCheckTopic_browseMode
                || viewId == R.id.rl_manage_delete_cause
                || viewId == R.id.rl_speakers_set
                || viewId == R.id.rl_group_cloudstorage
                || viewId == R.id.rl_group_groupchat
                || viewId == R.id.rlPublic) {
            switch (viewId) {
                case R.id.rlQRCodeSwitch:
                    qrCodeCheckBox.setChecked(!qrCodeCheckBox.isChecked());
                    break;
                case R.id.rlAdminBan:
                    adminBanCheckBox.setChecked(!adminBanCheckBox.isChecked());
                    break;
                case R.id.rlAdminBanComments:
                    adminBanCommentsCheckBox.setChecked(!adminBanCommentsCheckBox.isChecked());
                    break;
                case R.id.rlAdminBan_pf:
                    adminBanPfCheckBox.setChecked(!adminBanPfCheckBox.isChecked());
                    break;
                case R.id.rlValidate:
                    validateCheckBox.setChecked(!validateCheckBox.isChecked());
                    break;
                case R.id.rlCheckTopic_statistics:
                    checkTopicStatisticsCheckBox.setChecked(!checkTopicStatisticsCheckBox.isChecked());
                    break;
                case R.id.rlCheckTopic:
                    checkTopicCheckBox.setChecked(!checkTopicCheckBox.isChecked());
                    break;

                case R.id.rlCheckTopic_browseMode:
                    browseModeCheckBox.setChecked(!browseModeCheckBox.isChecked());
                    break;
                case R.id.rl_manage_delete_cause:
                    deleteCauseCheckBox.setChecked(!deleteCauseCheckBox.isChecked());
                    break;
                case R.id.rl_speakers_set:
                    speakersCheckBox.setChecked(!speakersCheckBox.isChecked());
                    break;
                case R.id.rl_group_cloudstorage:
                    cloudStorageCheckBox.setChecked(!cloudStorageCheckBox.isChecked());
                    break;
                case R.id.rl_group_groupchat:
                    groupChatCheckBox.setChecked(!groupChatCheckBox.isChecked());
                    break;
                case R.id.rlPublic:
                    publicCheckBox.setChecked(!publicCheckBox.isChecked());
                    break;
                default:
                    break;
            }
            // State 1 only relabels the select-all action to match the boxes after this single
            // toggle; it never changes other boxes.
            updateSelectAll(1);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Order matters here: initViews has to run before setupToolbar and loadAuthority touch the
     * views, and the view model and the group/puid extras have to be set before initData starts
     * the request. Without a "groupInfo" extra, no load request is made.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupManagePowerAllotActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile_permission_setting);
        initViews();
        Params params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        viewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            group = extras.getParcelable("groupInfo");
            userPuid = extras.getString("puid", "");
        }
        setupToolbar();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Parcelable holder for a group and an int from, stored in the intent by putParams.
     * writeToParcel writes group then from, and both read paths read them in that same order;
     * changing one side alone would misread the parcel.
     */
    public static class Params implements Parcelable {

        public int from;
        public Group group;

        public Params() {
        }

        public void readFromParcel(Parcel source) {
            group = source.readParcelable(Group.class.getClassLoader());
            from = source.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(group, flags);
            dest.writeInt(from);
        }

        /**
         * Used by CREATOR; it mirrors readFromParcel field for field and in the same order.
         */
        public Params(Parcel in) {
            this.group = in.readParcelable(Group.class.getClassLoader());
            this.from = in.readInt();
        }

        /**
         * Android uses this static CREATOR to rebuild Params from a parcel, for example when
         * getParcelableExtra reads it.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

    /**
     * Stores params under EXTRA_PARAMS; it is written as a Parcelable, so the receiver gets it
     * back through Params.CREATOR.
     */
    public static void putParams(Intent intent, Params params) {
        intent.putExtra(EXTRA_PARAMS, params);
    }

    /**
     * Copies the caller's bundle, which should carry "groupInfo" and "puid", into the intent. A
     * non-Activity context, such as an application context, needs FLAG_ACTIVITY_NEW_TASK to start
     * an activity, so the flag is added only in that case.
     */
    public static void launchFromContext(Context context, Bundle params) {
        Intent intent = new Intent(context, GroupManagePowerAllotActivity.class);
        intent.putExtras(params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as launchFromContext, but the caller gets requestCode back in its onActivityResult when
     * this screen finishes.
     */
    public static void launchForResult(Activity activity, Bundle params, int requestCode) {
        Intent intent = new Intent(activity, GroupManagePowerAllotActivity.class);
        intent.putExtras(params);
        if (!Activity.class.isInstance(activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Posts the built map through setTopicNotice. On result 1 it shows msg if there is one and
     * finishes the screen. Otherwise it re-enables the confirm action that toolbarActionListener
     * disabled and shows errorMsg if there is one. It re-enables through setEnabled directly, not
     * setRightActionEnabled, so the text color is not changed here.
     */
    private void postAuthority(Map<String, Object> propsMap) {
        progressBar.setVisibility(View.VISIBLE);
        viewModel.setTopicNotice(propsMap).observe(GroupManagePowerAllotActivity.this, data -> {
            progressBar.setVisibility(View.GONE);
            if (data != null && data.getResult() == 1) {
                if (!TextUtils.isEmpty(data.getMsg())) {
                    ToastUtils2.showToast(this, data.getMsg());
                }
                finish();
            } else {
                titleBar.getRightAction().setEnabled(true);
                if (data != null && !TextUtils.isEmpty(data.getErrorMsg())) {
                    ToastUtils2.showToast(this, data.getErrorMsg());
                }
            }
        });
    }

    /**
     * Created when the activity is constructed, but it compares against titleBar's actions only
     * when a click arrives, by which time initViews has set titleBar. Left action: back; right
     * action: confirm; left action 2: select all or cancel all.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == titleBar.getLeftAction()) {
                onBackPressed();
            } else if (action == titleBar.getRightAction()) {
                // After the 1000 ms repeat-tap guard, confirm is disabled before the request is
                // built, so a second tap cannot post twice while the first is pending.
                // postAuthority enables it again only on failure; on success the screen finishes.
                if (ClickUtils.isFastClick(1000L)) return;
                titleBar.getRightAction().setEnabled(false);
                buildAuthority();
            } else if (action == titleBar.getLeftAction2()) {
                updateSelectAll(0);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps its super call in matching begin/end tracing hooks keyed
        // by this class name.
        NBSAppInstrumentation.activityRestartBeginIns(GroupManagePowerAllotActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupManagePowerAllotActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the application state monitor before the super call.
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupManagePowerAllotActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupManagePowerAllotActivity.class.getName());
        super.onStop();
    }

    /**
     * Pairs the enabled state with a color: blue when enabled, gray when disabled. setupToolbar
     * calls it with true.
     */
    private void setRightActionEnabled(boolean enable) {
        if (enable) {
            titleBar.getRightAction().setEnabled(true);
            titleBar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        } else {
            titleBar.getRightAction().setEnabled(false);
            titleBar.getRightAction().setTextColor(getResources().getColor(R.color.color_999999));
        }
    }

    /**
     * Sets every box programmatically, which does not go through onClick, so the caller,
     * updateSelectAll(0), sets the toolbar label itself.
     */
    private void setAllChecked(boolean check) {
        qrCodeCheckBox.setChecked(check);
        adminBanCheckBox.setChecked(check);
        adminBanCommentsCheckBox.setChecked(check);
        adminBanPfCheckBox.setChecked(check);
        checkTopicStatisticsCheckBox.setChecked(check);
        validateCheckBox.setChecked(check);
        checkTopicCheckBox.setChecked(check);
        browseModeCheckBox.setChecked(check);
        deleteCauseCheckBox.setChecked(check);
        speakersCheckBox.setChecked(check);
        cloudStorageCheckBox.setChecked(check);
        groupChatCheckBox.setChecked(check);
        publicCheckBox.setChecked(check);
    }
}
