/*
 * Shows a group's mission list and, when the add panel is tapped, an operation menu fragment that
 * overlays it in R.id.fl_operation. Choosing a menu item reaches MissionMenuListener, which calls
 * one open method. Each open method first removes the menu, then starts either the web viewer
 * activity, with a WebViewerParams built from the group id and sometimes the current account's
 * puid and uid, or the course detail screen for a result. The missionFragment and group fields are
 * shared by all of these, so onCreate must set both before the menu, back press or any open method
 * runs. The lifecycle overrides wrap their super calls in tracing calls.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.mobile.WebUrls;
import app.classtask.MissionOperationFragment;
import editor.html.ChatCourseDetailActivity;
import chat.conversation.ui.MissionListFragment;
import app.list.IntentRouter;
import app.mooc.course.net.api.ApiUrls;

@NBSInstrumented
public class GroupAllMissionActivity extends BaseActivity {

    /**
     * Request code for the course detail screen started by openCourseActivity, so a result can be
     * told apart from other requests.
     */
    public static final int REQUEST_CODE_COURSE = 34817;

    /**
     * Created once in onCreate, or taken from a restored menu, and reused, so opening the menu
     * again shows the same instance and its arguments.
     */
    public MissionOperationFragment missionFragment;
    /**
     * Read from the "groupInfo" extra in onCreate; its id goes into every URL built below and into
     * the course bundle, so it must be set before any menu item is chosen.
     */
    public Group group;
    public NBSTraceUnit nbsTraceUnit;

    /**
     * Turns the string resource id of the chosen menu item into a call to one open method. Items
     * whose branch is empty do nothing, and the menu stays showing because only the open methods
     * remove it.
     */
    public class MissionMenuListener implements MissionOperationFragment.OperationListener {
        @Override
        public void onOperationSelected(int resId) {
            // Branches compare against string resource ids, so the menu must report its items by
            // those ids; an id that matches no branch is ignored.
            if (resId == R.string.attach_take_pic || resId == R.string.attach_picture) {
            } else if (resId == R.string.attach_note) {
            } else if (resId == R.string.attach_vote_question) {
                openGroupPuidPage();
            } else if (resId == R.string.attach_qa) {
            } else if (resId == R.string.attach_my) {
            } else if (resId == R.string.attach_live) {
                openUserInfoWebPage();
            } else if (resId == R.string.attach_sign_in) {
                openGroupPageWithUserInfo();
            } else if (resId == R.string.attach_topic) {
            } else if (resId == R.string.attach_preemptive_answer) {
                openGroupMissionPage();
            } else if (resId == R.string.attach_sel_person) {
                openBlankWebPage();
            } else if (resId == R.string.attach_red_packet) {
            } else if (resId == R.string.attach_grouplist) {
            } else if (resId == R.string.attach_wechat) {
            } else if (resId == R.string.attach_yun_pan) {
            } else if (resId == R.string.attach_discuss_mission) {
                openEmptyWebPage();
            } else if (resId == R.string.attach_group_mission) {
                openBlankWebPageNoCloseButton();
            } else if (resId == R.string.attach_grade) {
                openGroupWebPageWithType();
            } else if (resId == R.string.attach_mission_ppt) {
            } else if (resId == R.string.attach_thesis) {
                openPlaceholderWebPage();
            } else if (resId == R.string.attach_knowledge) {
            } else if (resId == R.string.attach_datum) {
            } else if (resId == R.string.attach_test_mission) {
                openGroupWebPage();
            } else if (resId == R.string.attach_missions) {
                openCourseActivity();
            }
        }

        @Override
        public void onPersonalLibraryClick() {

        }

        @Override
        public void onCloseClick() {
            // commitAllowingStateLoss lets the removal run even after the activity's state has
            // been saved, and in that case the removal is not kept if the activity is recreated.
            getSupportFragmentManager().beginTransaction()
                    .remove(missionFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Every web page method has the same shape: remove the menu, build params with client tool 1
     * and toolbar type 2, and start WebAppViewerActivity; only the URL differs, plus one extra
     * flag in openBlankWebPageNoCloseButton.
     */
    private void openGroupMissionPage() {
        getSupportFragmentManager().beginTransaction()
                .remove(missionFragment)
                .commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // String.format fills the template in argument order, here the group id and then 3; a
        // template with more specifiers than arguments throws MissingFormatArgumentException, and
        // extra arguments are ignored.
        String url = String.format(ApiUrls.groupAnswerUrl(), group.getId(), 3);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupAllMissionActivity.this, WebAppViewerActivity.class);
        // The viewer must read the params back under this same "webViewerParams" key.
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openBlankWebPage() {
        getSupportFragmentManager().beginTransaction()
                .remove(missionFragment)
                .commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = "";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupAllMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGroupPageWithUserInfo() {
        getSupportFragmentManager().beginTransaction()
                .remove(missionFragment)
                .commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // Arguments go in this order: group id, puid, uid and then 17, so the template's
        // specifiers must follow that order.
        String url = String.format(ApiUrls.newSignUrl(), group.getId(),
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                AccountManager.getInstance().getCurrentAccount().getUid(), 17);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupAllMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Sends the group id as "courseId" with "from" and "mode" both 0, and starts the screen
     * through IntentRouter for a result under REQUEST_CODE_COURSE.
     */
    private void openCourseActivity() {
        getSupportFragmentManager().beginTransaction()
                .remove(missionFragment)
                .commitAllowingStateLoss();
        Intent intent = new Intent(GroupAllMissionActivity.this, ChatCourseDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseId", group.getId());
        bundle.putInt("from", 0);
        bundle.putInt("mode", 0);
        intent.putExtras(bundle);
        IntentRouter.startActivityForResult(GroupAllMissionActivity.this, intent, REQUEST_CODE_COURSE);
    }

    private void openGroupWebPage() {
        getSupportFragmentManager().beginTransaction()
                .remove(missionFragment)
                .commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // This template takes a single argument, the group id.
        String url = String.format(ApiUrls.createWorkUrl(),
                group.getId());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupAllMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openPlaceholderWebPage() {
        getSupportFragmentManager().beginTransaction()
                .remove(missionFragment)
                .commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = "";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupAllMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGroupPuidPage() {
        getSupportFragmentManager().beginTransaction()
                .remove(missionFragment)
                .commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // Filled with the group id, then the current account's puid and uid.
        String url = String.format(ApiUrls.preAddQuestionUrl(), group.getId(),
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                AccountManager.getInstance().getCurrentAccount().getUid());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupAllMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openEmptyWebPage() {
        getSupportFragmentManager().beginTransaction()
                .remove(missionFragment)
                .commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = "";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupAllMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGroupWebPageWithType() {
        getSupportFragmentManager().beginTransaction()
                .remove(missionFragment)
                .commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // Filled with three arguments: the group id, an empty string and 3.
        String url = String.format(ApiUrls.groupGradeUrl(), group.getId(), "", 3);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupAllMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openBlankWebPageNoCloseButton() {
        getSupportFragmentManager().beginTransaction()
                .remove(missionFragment)
                .commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = "";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // The only web page method that also sets setShowCloseBtnOnForwardPage, passing 0; the
        // rest of its params match openBlankWebPage.
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(GroupAllMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openUserInfoWebPage() {
        getSupportFragmentManager().beginTransaction()
                .remove(missionFragment)
                .commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // noteLiveUrl takes puid and uid first and the group id third, the reverse of the order
        // used for newSignUrl.
        String url = WebUrls.noteLiveUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                AccountManager.getInstance().getCurrentAccount().getUid(), group.getId(), 17);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupAllMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // isAdded is true only while the menu is attached, so the first back press closes the menu
        // and a later one leaves the screen; missionFragment is non-null once onCreate has run.
        if (missionFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .remove(missionFragment)
                    .commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupAllMissionActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_all_mission_activity);
        // A new menu is always built here and then dropped if the fragment manager has restored
        // one.
        missionFragment = new MissionOperationFragment();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The type key is set on this bundle, which then goes both to the menu as its
            // arguments and to MissionListFragment.newInstance.
            bundle.putInt("type", 1);
        }
        // After recreation the fragment manager puts the old menu back in fl_operation; reusing it
        // keeps one instance with its original arguments.
        Fragment restoredMenu = getSupportFragmentManager().findFragmentById(R.id.fl_operation);
        if (restoredMenu instanceof MissionOperationFragment) {
            missionFragment = (MissionOperationFragment) restoredMenu;
        } else {
            missionFragment.setArguments(bundle);
        }
        // Set on either instance, because a fragment recreated by the manager comes back without
        // fields that were set from outside.
        missionFragment.setListener(new MissionMenuListener());
        LinearLayout panel = (LinearLayout) findViewById(R.id.mission_add);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // replace swaps whatever is in fl_operation for the menu; tapping again re-adds
                // the same instance.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_operation, missionFragment)
                        .commitAllowingStateLoss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        FragmentManager fm = getSupportFragmentManager();
        // The bundle is dereferenced here without the null check used above, so launching this
        // screen needs extras.
        group = bundle.getParcelable("groupInfo");
        // This local MissionListFragment shadows the field of the same name; the field still holds
        // the menu used by the listener and onBackPressed.
        MissionListFragment missionFragment = MissionListFragment.newInstance(bundle);
        // Added only on first creation, because on recreation the fragment manager restores the
        // earlier one and adding again would stack two lists.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.flMission, missionFragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates; no key is handled here.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override brackets its super call with tracing calls; onStart and onStop also
     * report the activity's class name to the state monitor.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupAllMissionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupAllMissionActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupAllMissionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupAllMissionActivity.class.getName());
        super.onStop();
    }

}
