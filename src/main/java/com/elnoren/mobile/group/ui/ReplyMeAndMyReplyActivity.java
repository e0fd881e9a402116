/*
 * Shows either the replies-to-me list or the user's own replies in one container, switching
 * between them from a dropdown under the toolbar title. onCreate builds the toolbar and popup,
 * wires title clicks, then creates both fragments and shows the replies-to-me one first. Tapping
 * the title opens or closes the popup. Picking an entry calls showReplyMe or showMyReply, which
 * set the showingReplyMe flag, retitle the bar and replace the fragment. The title's arrow icon
 * points up while the popup is open and down otherwise.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.mobile.attachment.convert.CataCategory;
import app.attachment.convert.ReplySearchFragment;
import group.topic.detail.ReplyMenuPopup;
import app.base.lifecycle.BaseActivity;
import app.util2.DensityUtils;

/**
 * 回复我的、我的回复集合
 */
@NBSInstrumented
public class ReplyMeAndMyReplyActivity extends BaseActivity {

    /**
     * Fragment manager tags used when each list is put into the container.
     */
    public static final String REPLY_ME_TAG = "replyme";
    public static final String MY_REPLY_TAG = "myreply";

    public CToolbar toolbar;
    public TextView titleView;
    public Button actionButton;

    /**
     * Both fragments are created once in initFragments and are not reassigned afterwards, so each
     * switch puts the same instance back.
     */
    public CataCategory replyMeFragment;
    public ReplySearchFragment myReplyFragment;
    /**
     * Popup anchored to the toolbar; it calls back through dropdownListener, which showDropdown
     * attaches before each show or dismiss.
     */
    public ReplyMenuPopup titleDropdownHelper;
    public boolean showingReplyMe = true; // 标记当前显示回复我的，否则表示显示我的回复
    public NBSTraceUnit traceUnit;

    private void initListener() {
        // The toolbar and its title view each get a listener, and the handler tells them apart by
        // the view clicked.
        toolbar.setOnClickListener(new TitleClickListener());
        toolbar.getTitleView().setOnClickListener(new TitleClickListener());
    }

    @NBSInstrumented
    public class TitleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // A tap on the toolbar itself, found by R.id.titleBar, only closes an open popup and
            // resets the arrow; it never opens one.
            if (v.getId() == R.id.titleBar) {
                if (titleDropdownHelper.isShowing()) {
                    titleDropdownHelper.dismiss();
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                }
            } else if (v == toolbar.getTitleView()) {
                // A tap on the title opens or closes the popup.
                toggleDropdown();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    private void toggleDropdown() {
        // Passes the current list as the popup type: 0 while replies-to-me is shown, 1 while my
        // replies are shown.
        if (showingReplyMe) {
            showDropdown(0);
        } else {
            showDropdown(1);
        }
    }

    private void showDropdown(int type) {
        // The listener is reattached on every call so that picks route to this activity's switch
        // methods.
        titleDropdownHelper.setListener(dropdownListener);

        int imageRes;
        // Toggles the popup: an open one is dismissed and the arrow points down, a closed one is
        // shown for the given type and the arrow points up.
        if (titleDropdownHelper.isShowing()) {
            imageRes = R.drawable.blue_ic_down;
            titleDropdownHelper.dismiss();
        } else {
            imageRes = R.drawable.blue_ic_up;
            titleDropdownHelper.show(type);
        }
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageRes, 0);
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                // Only the toolbar's left action is handled, and it acts as back.
                if (view == ReplyMeAndMyReplyActivity.this.toolbar.getLeftAction()) {
                    ReplyMeAndMyReplyActivity.this.onBackPressed();
                }
            }
        });
        titleView = toolbar.getTitleView();
        titleView.setVisibility(View.VISIBLE);
        // Must exist before initListener and initFragments run, because the click handlers use the
        // popup and showReplyMe writes to titleView.
        titleDropdownHelper = new ReplyMenuPopup(this, toolbar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the replies-to-me fragment and only while it is attached; the
        // my-replies fragment gets none from here.
        if (replyMeFragment != null && replyMeFragment.isAdded()) {
            replyMeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ReplyMeAndMyReplyActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_replyme_myreply);
        // Order matters: initViews must come first, since initListener uses toolbar and
        // initFragments ends in showReplyMe, which needs titleView.
        initViews();
        initListener();
        initFragments();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void showMyReply() {
        // toggleDropdown reads this flag to pick popup type 1 on the next title tap.
        showingReplyMe = false;
        titleView.setText(getString(R.string.pcenter_myreply_title));
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        // Sets the gap between the title text and its arrow to 4 dp, converted to pixels for this
        // screen.
        titleView.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 4.0F));
        // replace removes whatever fragment is in rlContainer, so only one list is attached at a
        // time. The change is not put on the back stack, so back leaves the activity.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.rlContainer, myReplyFragment, MY_REPLY_TAG)
                .commit();
    }


    /**
     * Built as a field initializer, so it already exists when onCreate runs. It receives the
     * popup's picks and its dismissal.
     */
    public ReplyMenuPopup.ReplyMenuListener dropdownListener = new ReplyMenuPopup.ReplyMenuListener() {
        @Override
        public void onReplyMeSelected() {
            showReplyMe();
        }

        @Override
        public void onMyReplySelected() {
            showMyReply();
        }

        @Override
        public void onMenuDismissed() {
            // On dismissal the arrow returns to pointing down.
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        }
    };

    public void showReplyMe() {
        titleView.setText(getString(R.string.pcenter_replyme_title));
        showingReplyMe = true;
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        titleView.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 4.0F));
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.rlContainer, replyMeFragment, REPLY_ME_TAG)
                .commit();
    }

    public void initFragments() {
        Bundle args = new Bundle();
        // Both fragments are built from this one bundle, with their own top bar turned off.
        args.putBoolean("isShowTopBar", false);
        replyMeFragment = CataCategory.newInstance(args);
        myReplyFragment = ReplySearchFragment.newInstance(args);
        // Replies-to-me is the first list shown, which matches showingReplyMe's default of true.
        showReplyMe();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override surrounds the super call with the instrumentation agent's begin
        // and end hooks, keyed by this class name.
        NBSAppInstrumentation.activityRestartBeginIns(ReplyMeAndMyReplyActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ReplyMeAndMyReplyActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told of the start before super runs; onStop reports the stop the
        // same way.
        NBSApplicationStateMonitor.getInstance().activityStarted(ReplyMeAndMyReplyActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ReplyMeAndMyReplyActivity.class.getName());
        super.onStop();
    }
}
