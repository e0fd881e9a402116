/*
 * Non-interactive step that shows a wait layout, creates a group chat or joins an existing one,
 * then returns a result to its caller. onCreate reads the selected people, group id, name and two
 * integer modes from the intent. It then hands them to GroupChatCreator through submitMembers. A
 * group-created listener stores the resulting EMGroup in the group field, and the post-execute
 * callback reads that field to add the new group id to the result. The listener is registered
 * before the create or join call starts.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.attachment.videoupload.GroupChatCreator;
import app.async.TaskCallback;

@NBSInstrumented
public class CreateChatOrAddMemberActivity extends BaseActivity {
    /**
     * Null until the creator's group-created listener runs. If it never runs, the success result
     * carries no group id.
     */
    public EMGroup group = null;
    public int groupSetting;
    public String imGroupId;
    public String groupName;
    public SelPersonInfo selPersonInfo;
    public TextView loadingText;
    public View loadingView;
    public NBSTraceUnit traceUnit;

    private void initLoading() {
        loadingView = findViewById(R.id.pbWait);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        loadingText.setText(R.string.common_please_wait);
        loadingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateChatOrAddMemberActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_circle_bar_with_text_match_parent_transprent);
        initLoading();
        Intent intent = getIntent();
        selPersonInfo = intent.getParcelableExtra("selPersonInfo");
        imGroupId = intent.getStringExtra("imGroupId");
        groupName = intent.getStringExtra("groupName");
        // Both integer extras default to 0 when absent. They are passed through unchanged to
        // createChatWithMode.
        groupSetting = intent.getIntExtra("groupSetting", 0);
        int chatCreateFrom = intent.getIntExtra("chatCreateFrom", 0);
        // Without selected people the activity finishes before any work starts. It sets no result,
        // so the caller gets Android's default RESULT_CANCELED.
        if (selPersonInfo == null) {
            finish();
        } else {
            submitMembers(chatCreateFrom);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void submitMembers(int createFrom) {
        GroupChatCreator creator = new GroupChatCreator(this, selPersonInfo, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                // The callback result is read as an Integer. A value of 1 takes the success
                // branch.
                int res = (Integer) result;
                if (res == 1) {
                    // Sets static flags on two contacts screens, which other code can check later.
                    BuildNewDeptActivity.deptSaved = true;
                    BuildPersonActivity.needRefresh = true;
                    Intent intent = new Intent();
                    if (group != null) {
                        // The id is nested inside a Bundle under the extra key data, as
                        // groupChatId. It is not placed directly on the intent.
                        Bundle bundle = new Bundle();
                        bundle.putString("groupChatId", group.getGroupId());
                        intent.putExtra("data", bundle);
                    }
                    setResult(RESULT_OK, intent);
                } else {
                    // Results other than 1 still report RESULT_OK, but with no data intent.
                    // Callers tell the cases apart by whether data is present.
                    setResult(RESULT_OK);
                }
                finish();
            }

            @Override
            public void onPreExecute() {
                // Re-shows the wait view when the creator starts its work.
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        creator.setGroupCreatedListener(new GroupChatCreator.GroupCreatedListener() {
            @Override
            public void onGroupCreated(EMGroup result) {
                group = result;
            }
        });
        // 没有群组id时新建群聊，否则使用已有的群组id
        if (TextUtils.isEmpty(imGroupId)) {
            // TextUtils.isEmpty treats a missing extra (null) and an empty string alike, so both
            // take the create path.
            creator.createChatWithMode(groupName, createFrom, groupSetting);
        } else {
            creator.joinOrCreateGroup(imGroupId,false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateChatOrAddMemberActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateChatOrAddMemberActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateChatOrAddMemberActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateChatOrAddMemberActivity.class.getName());
        super.onStop();
    }
}
