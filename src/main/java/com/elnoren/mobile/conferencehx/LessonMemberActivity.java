/*
 * Hosts two tabs over one container: a member list and a chat room. Each tab's fragment is created
 * the first time that tab is chosen and added under a tag. After that it is only hidden or shown,
 * so its state stays alive while the other tab is in front. onCreate reads the chat room id from
 * the Intent and, after recreation, looks the tagged fragments up again. initViews then selects
 * the member tab, which builds the first page through onCheckedChanged.
 */
package com.elnoren.mobile.conferencehx;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import chat.conversation.ui.ChatRoomFragment;
import app.conference.lesson.LessonMemberFragment;
import app.util2.StringUtils3;

@NBSInstrumented
public class LessonMemberActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public NBSTraceUnit traceUnit;
    public ImageView backButton;
    public RadioGroup tabGroup;
    public RadioButton membersTab;
    public RadioButton chatTab;
    public LessonMemberFragment memberFragment;
    public ChatRoomFragment chatFragment;
    /**
     * Taken from the "chatRoomId" Intent extra; when it is empty the chat tab never opens a
     * fragment.
     */
    public String chatRoomId;

    /**
     * Hides the member list, then adds the chat fragment on first use or shows the existing one.
     * It then restyles the tabs: the active one 18 sp black, the other 17 sp grey.
     */
    private void showChatFragment() {
        if (memberFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(memberFragment).commitAllowingStateLoss();
        }
        if (chatFragment == null) {
            chatFragment = ChatRoomFragment.newInstance(chatRoomId, (Clazz) null);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, chatFragment, "chat").commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(chatFragment).commitAllowingStateLoss();
        }
        membersTab.setTextColor(getResources().getColor(R.color.gray_999999));
        membersTab.setTextSize(17);
        chatTab.setTextColor(getResources().getColor(R.color.normal_black));
        chatTab.setTextSize(18);
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        tabGroup = findViewById(R.id.rg_head);
        membersTab = findViewById(R.id.rb_members);
        chatTab = findViewById(R.id.rb_chat);
        backButton.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        // The listener is set first so that this check can reach onCheckedChanged and build the
        // member page.
        tabGroup.check(R.id.rb_members);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_members) {
            membersTab.setTextColor(getResources().getColor(R.color.normal_black));
            membersTab.setTextSize(18);
            chatTab.setTextColor(getResources().getColor(R.color.gray_999999));
            chatTab.setTextSize(17);
            if (chatFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(chatFragment).commitAllowingStateLoss();
            }
            if (memberFragment == null) {
                memberFragment = new LessonMemberFragment();
                // The member page receives all of the activity's Intent extras as its arguments.
                memberFragment.setArguments(getIntent().getExtras());
                // commitAllowingStateLoss lets the transaction run even after the activity state
                // is saved, though the change can be lost if the activity is then recreated. The
                // tag lets onCreate find the fragment again.
                getSupportFragmentManager().beginTransaction().add(R.id.fl_container, memberFragment, "member").commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().show(memberFragment).commitAllowingStateLoss();
            }
        } else if (checkedId == R.id.rb_chat) {
            // With no chat room id the radio button still becomes checked, but the member page and
            // tab styling stay as they were.
            if (!StringUtils3.isEmpty(chatRoomId)) {
                showChatFragment();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the back button is handled, and each click is bracketed by the tracing hooks on
        // entry and exit.
        if (v == backButton) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(LessonMemberActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_member);
        chatRoomId = getIntent().getStringExtra("chatRoomId");
        // After recreation the framework has already restored the tagged fragments, so they are
        // fetched here rather than added a second time when a tab is selected.
        if (savedInstanceState != null) {
            memberFragment = (LessonMemberFragment) getSupportFragmentManager().findFragmentByTag("member");
            chatFragment = (ChatRoomFragment) getSupportFragmentManager().findFragmentByTag("chat");
        }
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(LessonMemberActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LessonMemberActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(LessonMemberActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LessonMemberActivity.class.getName());
        super.onStop();
    }
}
