package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupViewModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.net.Resource2;
import app.list.KeyboardAwareActivity;
import group.topic.model.StateHolder;
import app.util2.StringUtils3;

import java.util.Hashtable;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/***********************************************************************
 * GroupPermissionActivity lets administrators toggle group permissions:
 * member rank display, manager-only scoring, manager-only replies and lock add.
 ***********************************************************************/
@NBSInstrumented
public class GroupPermissionActivity extends KeyboardAwareActivity {
    public static final String TAG = "GroupPermissionActivity";
    // widgets
    public CToolbar toolbar;
    public View loadingView;
    public RelativeLayout memberShowRankLayout, onlyMgrScoreLayout, lockAddLayout, onlyManagerReplyLayout;
    public SwitchButton memberShowRankSwitch, onlyMgrScoreSwitch, lockAddSwitch, onlyManagerReplySwitch;

    // view model
    public GroupViewModel viewModel;
    // request param
    public Group group;
    public GroupAuth groupAuth;
    public boolean modified;
    public NBSTraceUnit _nbs_trace;

    // region overrides


    @Override
    public void onBackPressed() {
        // A result is set only if at least one toggle request succeeded, and it must be set before
        // the activity finishes.
        returnResult();
        super.onBackPressed();
    }

    // endregion

    // region init

    /**
     * retrive data from intent
     */
    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            // The group extra is required: group.getGroupAuth() below throws if the intent carries
            // no "group".
            group = intent.getParcelableExtra("group");
            groupAuth = group.getGroupAuth();
            // Every setup method reads groupAuth, so it is replaced with a default GroupAuth
            // rather than left null.
            if (null == groupAuth) {
                // init group auth so don't get NPE when in use.
                groupAuth = new GroupAuth();
            }
        }
        // set title
        toolbar.setTitle(getString(R.string.pcenter_groupsetting_permission_set));
        // set action callback
        toolbar.setOnActionClickListener((tb, view) -> {
                    // Only the left action is handled; it returns the result the same way the back
                    // key does before finishing.
                    if (view == toolbar.getLeftAction()) {
                        returnResult();
                        finish();
                    }
                }
        );
    }

    /**
     * init view after layout has been set in layout.xml
     */
    private void initViews() {
        Logger2.getLogger().getLog().i(TAG, "initView");
        toolbar = findViewById(R.id.toolbar);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setBackgroundColor(getResources().getColor(R.color.DividerColor));
        // views related to only-manager reply
        onlyManagerReplyLayout = findViewById(R.id.rlAdminBanComments);
        onlyManagerReplySwitch = findViewById(R.id.cbAdminBanComments);
        // views related to lock add
        lockAddLayout = findViewById(R.id.rlAdminBan);
        lockAddSwitch = findViewById(R.id.cbAdminBan);

        onlyMgrScoreLayout = findViewById(R.id.rlAdminBan_pf);
        onlyMgrScoreSwitch = findViewById(R.id.cbAdminBan_pf);
        // switch related to member show rank
        memberShowRankSwitch = findViewById(R.id.cbCheckTopic_statistics);
        memberShowRankLayout = findViewById(R.id.rlCheckTopic_statistics);
    }

    // endregion

    // region setup

    /**
     * setup default checked status and change listeners of the switches for group authentications
     */
    private void setupSwitches() {
        Logger2.getLogger().getLog().i(TAG, "setup");
        // check the latest member show rank status and add change listener
        setupMemberShowRank();
        // check the latest only-manager score status and add change listener
        setupOnlyMgrScore();
        // check the latest only-manager reply status and add change listener
        setupOnlyManagerReply();
        // check the latest lock add status and add change listener
        setupLockAdd();
    }


    /**
     * show the default status of member show rank switch set by server
     * hide it if GroupAuth doesn't allow setting it
     * add toggle member show rank switch action
     */
    private void setupMemberShowRank() {
        // The listeners are cleared first so that setChecked below cannot fire a toggle request
        // while the initial state is applied.
        memberShowRankSwitch.setOnCheckedChangeListener(null);
        memberShowRankLayout.setOnClickListener(null);
        // A zero set flag means this group may not change the setting, so the whole row is hidden.
        if (groupAuth.getMemberShowRankSet() == 0) {
            memberShowRankLayout.setVisibility(View.GONE);
        } else {
            // deal with the click action of switch
            memberShowRankSwitch.setChecked(group.getMemberShowRank() == 0);
            memberShowRankSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView TextView, int i, KeyEvent keyEvent) {
                    // The listener returns true to consume the editor action when it comes within
                    // the fast-click window, and false otherwise.
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            // The listener ignores the new checked value; the request always flips the value held
            // in group.
            memberShowRankSwitch.setOnCheckedChangeListener((compoundButton, b) -> requestToggleMemberShowRank());
            memberShowRankLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show the default status of only-manager score switch set by server
     * hide it if GroupAuth doesn't allow setting it
     * add toggle only-manager score switch action
     */
    private void setupOnlyMgrScore() {
        onlyMgrScoreLayout.setOnClickListener(null);
        onlyMgrScoreSwitch.setOnCheckedChangeListener(null);

        // groupAuth is never null after initData, so only the set flag decides whether the row
        // shows.
        if (null == groupAuth || groupAuth.getOnlyMgrScoreSet() != 0) {
            // deal with the click action of switch
            if (group.getOnlyMgrScore() == 0) {
                onlyMgrScoreSwitch.setChecked(false);
            } else {
                onlyMgrScoreSwitch.setChecked(true);
            }
            onlyMgrScoreSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView TextView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            onlyMgrScoreSwitch.setOnCheckedChangeListener((compoundButton, b) -> requestToggleOnlyMgrScore());

            onlyMgrScoreLayout.setVisibility(View.VISIBLE);
        } else {
            onlyMgrScoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * show the default status of only-manager reply switch set by server
     * hide it if GroupAuth doesn't allow setting it
     * add toggle only-manager reply switch action
     */
    private void setupOnlyManagerReply() {
        onlyManagerReplyLayout.setOnClickListener(null);
        onlyManagerReplySwitch.setOnCheckedChangeListener(null);

        if (groupAuth.getShowOnlyManagerReplySet() == 0) {
            onlyManagerReplyLayout.setVisibility(View.GONE);
        } else {
            // deal with the click action of switch
            if (group.getOnlyManagerReply() == 0) {

                onlyManagerReplySwitch.setChecked(false);
            } else {
                onlyManagerReplySwitch.setChecked(true);
            }
            onlyManagerReplySwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView TextView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            onlyManagerReplySwitch.setOnCheckedChangeListener((compoundButton, b) -> requestToggleOnlyManagerReply());

            onlyManagerReplyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show the default status of lock add switch set by server
     * hide it if GroupAuth doesn't allow setting it
     * add toggle lock add switch action
     */
    private void setupLockAdd() {
        // Only the checked listener is cleared here; lockAddLayout keeps any click listener it
        // already has.
        lockAddSwitch.setOnCheckedChangeListener(null);

        if (groupAuth.getShowLockAddSet() == 0) {
            lockAddLayout.setVisibility(View.GONE);
        } else {
            // deal with the click action of switch
            if (group.getLockAdd() == 0) {
                lockAddSwitch.setChecked(false);
            } else {
                lockAddSwitch.setChecked(true);
            }
            lockAddSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView TextView, int i, KeyEvent keyEvent) {
                    if (CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            lockAddSwitch.setOnCheckedChangeListener((compoundButton, b) -> requestToggleLockAdd());

            lockAddLayout.setVisibility(View.VISIBLE);
        }
    }


    // endregion

    // region actions


    private void requestToggleMemberShowRank() {
        Logger2.getLogger().getLog().i(TAG, "switchQRCodeStatus");
        if (null == group || null == viewModel)
            return;

        // The request sends the opposite of the stored value, e.g. a stored 0 sends "1". The group
        // field is not updated afterwards, so a second toggle sends the same value again.
        final int curMemberShowRankStt = group.getMemberShowRank() == 0 ? 1 : 0;
        Map params = buildRequestParams();
        params.put("memberShowRank", String.valueOf(curMemberShowRankStt));

        viewModel.fetchGroupData(params)
                .observe(this, new GroupManageActivity.LoadingResultObserver("setTopicStatisticsCheck", loadingView) {
                    @Override
                    public void onSuccess(Resource2<TData> resource) {
                        Logger2.getLogger().getLog().i(TAG, "setTopicStatisticsCheck onSuccess");
                        // The posted StateHolder is derived from topicNeedCheck, not from
                        // memberShowRank.
                        EventBus.getDefault().post(new StateHolder(group.getTopicNeedCheck() == 0 ? 1 : 0));
                        // modified stays true once any request succeeds, which makes returnResult
                        // report RESULT_OK.
                        modified = true;
                    }
                });
    }


    private void requestToggleOnlyMgrScore() {
        Logger2.getLogger().getLog().i(TAG, "swicthUpdateCircleExtend");
        if (null == group || null == viewModel)
            return;

        // The value sent is the inverse of the stored onlyMgrScore: 0 becomes 1, and any non-zero
        // value becomes 0.
        final int statisticsShare = group.getOnlyMgrScore() == 0 ? 1 : 0;
        Map params = buildRequestParams();
        params.put("onlyMgrScore", String.valueOf(statisticsShare));

        viewModel.fetchGroupData(params)
                .observe(this, new GroupManageActivity.LoadingResultObserver("swicthUpdateCircleExtend", loadingView) {
                    @Override
                    public void onSuccess(Resource2<TData> resource) {
                        Logger2.getLogger().getLog().i(TAG, "swicthUpdateCircleExtend onSuccess");
                        modified = true;
                    }
                });
    }

    private void requestToggleOnlyManagerReply() {
        Logger2.getLogger().getLog().i(TAG, "switchAdminBanCommentsVisible");
        if (null == group || null == viewModel)
            return;

        // The value sent is the inverse of the stored onlyManagerReply: 0 becomes 1, and any
        // non-zero value becomes 0.
        final int adminBanComments = group.getOnlyManagerReply() == 0 ? 1 : 0;
        Map params = buildRequestParams();
        params.put("onlyManagerReply", String.valueOf(adminBanComments));

        viewModel.fetchGroupData(params)
                .observe(this, new GroupManageActivity.LoadingResultObserver("switchAdminBanCommentsVisible", loadingView) {
                    @Override
                    public void onSuccess(Resource2<TData> resource) {
                        Logger2.getLogger().getLog().i(TAG, "switchAdminBanCommentsVisible onSuccess");
                        modified = true;
                    }
                });
    }

    private void requestToggleLockAdd() {
        Logger2.getLogger().getLog().i(TAG, "switchAdminBanVisible");
        if (null == group || null == viewModel)
            return;

        // The value sent is the inverse of the stored lockAdd, under the key "lock_add".
        final int adminBan = group.getLockAdd() == 0 ? 1 : 0;
        Map params = buildRequestParams();
        params.put("lock_add", String.valueOf(adminBan));

        // Unlike the other three toggles, this request goes through fetchGroupInfo rather than
        // fetchGroupData.
        viewModel.fetchGroupInfo(params)
                .observe(this, new GroupManageActivity.LoadingResultObserver("switchAdminBanVisible", loadingView) {
                    @Override
                    public void onSuccess(Resource2<TData> resource) {
                        Logger2.getLogger().getLog().i(TAG, "switchAdminBanVisible onSuccess");
                        modified = true;
                    }
                });
    }


    private void returnResult() {
        if (modified) {
            // The intent built here carries the group back to the caller with RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("groupInfo", group);
            setResult(RESULT_OK, intent);
        }
    }

    // endregion

    // region helper method

    /**
     * a helper method that build up network request params
     *
     * @return a hash table with bbsid (or circleId when bbsid is empty) and the current puid
     */
    private Map buildRequestParams() {
        // A Hashtable rejects null keys and null values, so a null group id, bbsid or puid throws
        // here.
        Map params = new Hashtable<>();
        if (null != group) {
            // bbsid takes priority; circleId is sent only when bbsid is empty.
            if (StringUtils3.isEmpty(group.getBbsid())) {
                params.put("circleId", group.getId());
            } else {
                params.put("bbsid", group.getBbsid());
            }
            // A logged-in account is assumed; the current account is read without a null check.
            params.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        }
        // If group is null the map is returned empty, though every caller checks group first.
        return params;
    }

    // endregion

    // region lifecycle


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupPermissionActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the widgets, and the view model must
        // exist before any switch listener can send a request.
        setContentView(R.layout.activity_group_permission);
        viewModel = ViewModelProviders.of(this).get(GroupViewModel.class);
        initViews();
        initData();
        setupSwitches();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupPermissionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupPermissionActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupPermissionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupPermissionActivity.class.getName());
        super.onStop();
    }

    // end region

}
