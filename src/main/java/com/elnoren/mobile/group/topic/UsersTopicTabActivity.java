/*
 * Hosts a topic list under a four-button tab bar and swaps in a new UsersTopicFragment whose
 * typeValue, 0 to 3, matches the checked button. onCreate reads the launch extras and builds the
 * views. It then either lets the group's permissions decide whether the tab bar shows or, when
 * client_open_my_topic_list is 1, hides the bar and refreshes the group through GroupModel before
 * a tab is picked. Fragments are built by the RadioGroup listener through createTabFragment, which
 * also moves the tab marker and wires the fragment's selection state to the toolbar's edit action.
 * The toolbar's right action forwards edit clicks to whichever fragment was created last.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.book.util.ClickUtils;
import app.base.lifecycle.BaseActivity;
import app.net.Resource2;
import app.group.recyclebin.UsersTopicFragment;

import java.util.HashMap;

@NBSInstrumented
public class UsersTopicTabActivity extends BaseActivity {
    public static final String TAG = "UsersTopicTabActivity";
    private FragmentManager fragmentManager;
    private CToolbar toolbar;
    private Group group;
    private GroupModel groupModel;
    /**
     * Holds the fragment most recently built by createTabFragment; it is null until the first tab
     * is checked, so the edit action does nothing before then.
     */
    private UsersTopicFragment topicFragment = null;
    private View tabView;
    private RadioGroup tabGroup;
    private RadioButton beenIssuedButton;
    private RadioButton auditButton;
    private RadioButton notPassButton;
    private RadioButton deleteButton;
    private boolean choiceModel;

    /**
     * Only the value 1 changes behaviour; any other value takes the normal path in initTabState.
     */
    private int openMyTopicList;//是否从其他页面进入我的话题页的标识，默认0，从其他处进入为1

    /**
     * The left action goes back. The right action is the edit button: a tap within 500 ms of the
     * previous one, as judged by ClickUtils.isFastClick, is dropped, and otherwise the tap goes to
     * the current fragment.
     */
    private CToolbar.OnActionClickListener actionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == UsersTopicTabActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (actionView == UsersTopicTabActivity.this.toolbar.getRightAction()) {
                if (ClickUtils.isFastClick(500L)) {
                    return;
                }
                if (topicFragment != null) {
                    topicFragment.onEditClick();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UsersTopicTabActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_topictab);
        // The ViewModel is fetched before initTabState, which may call loadGroupInfo at once and
        // needs groupModel.
        groupModel = ViewModelProviders.of(this).get(GroupModel.class);
        // Missing extras fall back to false, null and 0, so a bare launch takes the normal tab
        // path with no group.
        if (getIntent() != null) {
            this.choiceModel = getIntent().getBooleanExtra("choiceModel", false);
            this.group = getIntent().getParcelableExtra("group");
            this.openMyTopicList = getIntent().getIntExtra("client_open_my_topic_list", 0);
        }
        // initViews must run first because initTabState touches tabView and the radio buttons.
        initViews();
        initTabState();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initTabState() {
        //openMyTopicList == 1 时从其他页面进入，不显示标签栏
        if (openMyTopicList == 1) {
            tabView.setVisibility(View.GONE);
            // The bar is hidden only for now: once the refreshed group arrives,
            // updateTabVisibility can make it visible again if neither permission flag is 1.
            loadGroupInfo();
            return;
        }

        updateTabVisibility();
    }

    private void updateTabVisibility() {
        // Checking the first button fires the RadioGroup listener and so builds the typeValue 0
        // fragment; if that button is already checked, setChecked(true) changes nothing and no new
        // fragment is made.
        beenIssuedButton.setChecked(true);
        // Visibility changes only when the group and its auth are known; otherwise the bar keeps
        // its current state. Example: modifyName 0 with addMem 1 hides the bar, and both 0 shows
        // it.
        if (null != group && null != group.getGroupAuth()) {
            if (group.getGroupAuth().getModifyName() == 1 || canAddMember()) {
                tabView.setVisibility(View.GONE);
            } else {
                tabView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refreshes group from the server. With no group there is no bbsid to query, so the first tab
     * is shown at once and the tab bar stays hidden.
     */
    private void loadGroupInfo() {
        if (group == null) {
            beenIssuedButton.setChecked(true);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // The result is observed with this activity as the LiveData owner, so callbacks stop once
        // it is destroyed.
        groupModel.loadGroups(group.getBbsid(), "", 256, params)
                .observe(this, new Observer<Resource2<TData<Group>>>() {
                    @Override
                    public void onChanged(@android.support.annotation.Nullable Resource2<TData<Group>> resource) {
                        // Only a result of 1 replaces group; any other successful reply keeps the
                        // group from the intent and still shows the first tab.
                        if (resource.isSuccessful()) {
                            if (null != resource.data && resource.data.getResult() == 1) {
                                Logger2.getLogger().getPrinter().d(TAG, "getGroupInfo getResult = 1");
                                group = resource.data.getData();
                                // A null payload still overwrites group, so the first tab is then
                                // built with no group.
                                if (group != null) {
                                    updateTabVisibility();
                                }
                            }

                            Logger2.getLogger().getPrinter().d(TAG, "getGroupInfo isSuccessful");
                            // When updateTabVisibility already checked the button this changes
                            // nothing; otherwise this is what shows the first tab.
                            beenIssuedButton.setChecked(true);
                        } else if (resource.isLoading()) {
                        } else if (resource.isError()) {
                            // On error the tab bar stays hidden, and the first tab loads with the
                            // group from the intent.
                            beenIssuedButton.setChecked(true);
                        }
                    }
                });
    }

    private void initViews() {
        toolbar = (CToolbar) this.findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(actionListener);
        toolbar.getTitleView().setText(getString(R.string.personcenter_myTopic));
        toolbar.getRightAction().setText("编辑");
        // The edit action starts disabled and turns on only once the fragment reports a non-empty
        // selection.
        setRightActionEnabled(false);
        tabView = findViewById(R.id.rl_tab_view);
        fragmentManager = getSupportFragmentManager();
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        // The listener is attached before any button is checked, so the first setChecked from
        // initTabState or loadGroupInfo creates the first fragment.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // replace removes the previous tab's fragment from the container, so only one list
                // is shown at a time.
                transaction.replace(R.id.fl_frame_context, createTabFragment(checkedId));
                transaction.commit();
            }
        });

        beenIssuedButton = (RadioButton) findViewById(R.id.rb_been_issued);
        auditButton = (RadioButton) findViewById(R.id.rb_audit);
        notPassButton = (RadioButton) findViewById(R.id.rb_notpass);
        deleteButton = (RadioButton) findViewById(R.id.rb_bedelete);
    }

    /**
     * Puts the marker drawable under the selected button and clears it from the other three.
     * typeValue 3 also hides the edit action, while 0 to 2 leave it visible; any other value
     * leaves the drawables as they were.
     */
    private void updateTabDrawables(int typeValue) {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        if (typeValue == 0) {
            beenIssuedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
            auditButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            notPassButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (typeValue == 1) {
            beenIssuedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            auditButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
            notPassButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (typeValue == 2) {
            beenIssuedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            auditButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            notPassButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (typeValue == 3) {
            beenIssuedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            auditButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            notPassButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_recly_topic_tab);
            toolbar.getRightAction().setVisibility(View.GONE);
        }

        // This runs after createTabFragment has stored the new fragment, so the listener goes to
        // the fragment about to be shown; an empty selection greys out the edit action.
        if (this.topicFragment != null) {
            topicFragment.setChoiceModeListener(new UsersTopicFragment.ChoiceModeListener() {
                @Override
                public void onSelectionChanged(boolean isEmpty) {
                    if (isEmpty) {
                        setRightActionEnabled(false);
                    } else {
                        setRightActionEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Builds a new fragment on every check, with arguments copied from the launch extras plus the
     * current group, which may be the one refreshed by loadGroupInfo. Example: checking rb_notpass
     * stores typeValue 2 and moves the marker under notPassButton. An id that matches no button
     * gives a fragment with no typeValue.
     */
    public Fragment createTabFragment(int checkedId) {
        topicFragment = new UsersTopicFragment();
        Bundle args = new Bundle(getIntent().getExtras());
        args.putParcelable("group", group);
        if (checkedId == R.id.rb_been_issued) {
            args.putInt("typeValue", 0);
            updateTabDrawables(0);
        } else if (checkedId == R.id.rb_audit) {
            args.putInt("typeValue", 1);
            updateTabDrawables(1);
        } else if (checkedId == R.id.rb_notpass) {
            args.putInt("typeValue", 2);
            updateTabDrawables(2);
        } else if (checkedId == R.id.rb_bedelete) {
            args.putInt("typeValue", 3);
            updateTabDrawables(3);
        }
        topicFragment.setArguments(args);
        return topicFragment;
    }

    /**
     * The enabled state and text colour change together: blue when there is a selection to edit,
     * grey otherwise.
     */
    private void setRightActionEnabled(boolean enabled) {
        if (enabled) {
            toolbar.getRightAction().setEnabled(true);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        } else {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.color_999999));
        }
    }

    /**
     * True only when the group and its auth are present and addMem is 1; updateTabVisibility uses
     * it to hide the tab bar.
     */
    public boolean canAddMember() {
        if (group == null || group.getGroupAuth() == null) {
            return false;
        }
        return group.getGroupAuth().getAddMem() == 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * args become the intent extras, which createTabFragment later hands to every fragment. A
     * non-Activity context, such as the application context, needs FLAG_ACTIVITY_NEW_TASK to start
     * an activity.
     */
    public static void start(Context context, Bundle args) {
        Intent intent = new Intent(context, UsersTopicTabActivity.class);
        intent.putExtras(args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the super calls with the NetworkBench agent's begin and
     * end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UsersTopicTabActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UsersTopicTabActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UsersTopicTabActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UsersTopicTabActivity.class.getName());
        super.onStop();
    }
}
