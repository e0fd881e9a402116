/*
 * Settings screen where the user chooses between standard message mode (mode 0) and conversation
 * mode (mode 1) for notices. onCreate reads the last mode from a per-account preference keyed
 * "notice_session_mode" plus the account uid, defaulting to 0. initViews checks the matching box,
 * then asks the server whether conversation mode is offered at all. The right toolbar action
 * stores the choice locally, sends it to the server and closes when the call returns. The left
 * action reloads the server's mode into the preference before closing. Server calls identify the
 * account by its puid, while the stored preference uses its uid.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.home.MainTabTitle;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.net.ApiClient;
import app.notice.api.NoticeApi;
import app.image3.PreferenceUtils;
import app.util2.NumberUtils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class NoticeSessionModelActivity extends BaseActivity {
    public CToolbar toolbar;
    public MainTabTitle titleTab;
    public LinearLayout standardLayout;//标准模式布局
    public LinearLayout conversationLayout;//聊天模式布局
    public CheckBox standardCheckBox;//标准模式复选框
    public CheckBox conversationCheckBox;//聊天模式复选框
    public TextView conversationText;//针对聊天模式的描述
    public int mode;//标准模式-消息模式：mode=0;聊天模式-会话模式：mode=1
    public NBSTraceUnit traceUnit;

    /**
     * Fetches the account's config and decides whether the conversation option is offered. It
     * changes only visibility and the stored mode, never which box is checked.
     */
    private void loadSessionSwitch(){
        ApiClient.getInstance().forBaseUrl("https://notice.example/").create(NoticeApi.class).getUserConfig(NumberUtils.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid())
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody responseBody = response.body();
                // An empty body ends the callback quietly, leaving the conversation row and its
                // description as the layout file set them.
                if(responseBody == null){
                    return;
                }
                try {
                    String result = responseBody.string();
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.getJSONObject("data");

                    // A response missing "data", "mode" or "sessionSwitch" throws into the catch
                    // below and changes nothing on screen.
                    int model = data.getInt("mode");
                    int sessionSwitch = data.getInt("sessionSwitch");

                    // Only a switch value of exactly 1 shows the conversation option, and any
                    // other value hides both the row and its text. For example, sessionSwitch 0
                    // with mode 1 hides the row and leaves the stored mode untouched.
                    if(sessionSwitch==1){
                        conversationText.setVisibility(View.VISIBLE);
                        conversationLayout.setVisibility(View.VISIBLE);
                        // The server mode is cached under the uid key, so onCreate starts from it
                        // the next time this screen opens. The checkboxes now on screen keep their
                        // current state.
                        PreferenceUtils.putInt(NoticeSessionModelActivity.this, "notice_session_mode" + AccountManager.getInstance().getCurrentAccount().getUid(),model);
                    }else{
                        conversationText.setVisibility(View.GONE);
                        conversationLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request leaves the screen as it is.
                t.toString();
            }
        });
    }


    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        standardCheckBox = (CheckBox) findViewById(R.id.cb_selected_standard);
        standardLayout = (LinearLayout) findViewById(R.id.ll_selected_standard);
        conversationText = (TextView) findViewById(R.id.tv_conversation);
        // Tapping a checked CheckBox first toggles it off, so setting it back to true keeps one
        // option selected, and the other box is then cleared. The listener refers to
        // conversationCheckBox, which is bound further down. That works because the listener only
        // runs on later clicks.
        standardCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                standardCheckBox.setChecked(true);
                if(conversationCheckBox.isChecked()){
                    conversationCheckBox.setChecked(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The whole row behaves like its checkbox, so a tap anywhere on it selects standard mode.
        standardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                standardCheckBox.setChecked(true);
                if(conversationCheckBox.isChecked()){
                    conversationCheckBox.setChecked(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        conversationCheckBox = (CheckBox) findViewById(R.id.cb_selected_conversation);
        conversationLayout = (LinearLayout) findViewById(R.id.ll_selected_conversation);
        // Mirror of the standard listeners: selects conversation mode and clears standard.
        conversationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                conversationCheckBox.setChecked(true);
                if(standardCheckBox.isChecked()){
                    standardCheckBox.setChecked(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        conversationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                conversationCheckBox.setChecked(true);
                if(standardCheckBox.isChecked()){
                    standardCheckBox.setChecked(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });



        // Relies on onCreate having read mode before calling initViews. Any value other than 0
        // checks the conversation box; for example, a stored 1 does.
        if (mode == 0){
            standardCheckBox.setChecked(true);
        }else {
            conversationCheckBox.setChecked(true);
        }

        // These change listeners do nothing. Selection lives in the click listeners above, and the
        // boxes are read only when the right action is pressed.
        standardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            }
        });

        conversationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            }
        });


            // The toolbar's own title view is hidden and replaced by a MainTabTitle showing the
            // settings string. The right action becomes a visible confirm button in a fixed ARGB
            // colour.
            titleTab = new MainTabTitle(this);
            toolbar.getTitleLayout().addView(titleTab,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            toolbar.getTitleView().setVisibility(View.GONE);
            titleTab.setTitle(getString(R.string.public_settings));
            TextView rightAction = toolbar.getRightAction();
            rightAction.setText(R.string.comment_ok);
            rightAction.setTextColor(0xFF0999FF);
            rightAction.setVisibility(View.VISIBLE);

        toolbar.setOnActionClickListener(toolbarListener);
        // Called last, so every view the response handler touches is already bound.
        loadSessionSwitch();
    }

    /**
     * Handles the two toolbar actions; any other action view falls through without effect.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                // Leaving through the left action discards the unsaved selection. Instead, the
                // server's current mode is fetched and written to the preference, so the next open
                // starts from the server's value.
                ApiClient.getInstance().forBaseUrl("https://notice.example/").create(NoticeApi.class).getUserConfig(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid())
                ).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody responseBody = response.body();
                        if(responseBody==null){
                            return;
                        }
                        try {
                            String result = responseBody.string();
                            JSONObject object = new JSONObject(result);
                            JSONObject data = object.getJSONObject("data");
                            int model = data.getInt("mode");
                            PreferenceUtils.putInt(NoticeSessionModelActivity.this, "notice_session_mode" + AccountManager.getInstance().getCurrentAccount().getUid(),model);
                            // The screen closes only after the mode is parsed and stored. An empty
                            // body or a parse error leaves it open, while a network failure below
                            // closes it without storing anything.
                            NoticeSessionModelActivity.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.toString();
                        finish();
                    }
                });
            } else if (v == toolbar.getRightAction()) {
                // The preference is written before the request, so the local choice sticks even if
                // the server call fails. For example, with the conversation box checked,
                // standardCheckBox is false, so mode becomes 1 and the key stores 1.
                if(standardCheckBox.isChecked()){
                    PreferenceUtils.putInt(NoticeSessionModelActivity.this, "notice_session_mode" + AccountManager.getInstance().getCurrentAccount().getUid(),0);
                    mode = 0;
                }else{
                    PreferenceUtils.putInt(NoticeSessionModelActivity.this, "notice_session_mode" + AccountManager.getInstance().getCurrentAccount().getUid(),1);
                    mode = 1;
                }
                // The server receives the same mode value that was just stored locally.
                ApiClient.getInstance().forBaseUrl("https://notice.example/").create(NoticeApi.class).setUserConfig(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()),
                        mode
                ).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody responseBody = response.body();
                        // A response with no body keeps the screen open; any body, whatever it
                        // contains, closes it.
                        if(responseBody==null){
                            return;
                        }
                        NoticeSessionModelActivity.this.finish();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.toString();
                        finish();
                    }
                });

            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(NoticeSessionModelActivity.class.getName());//记录当前的activity名称
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_session_model);
        // Must run before initViews, which checks the initial box from mode. With no stored value,
        // the default 0 selects standard mode.
        mode = PreferenceUtils.getInt(this, "notice_session_mode" + AccountManager.getInstance().getCurrentAccount().getUid(), 0);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Lifecycle overrides only wrap the superclass calls in instrumentation calls keyed by
        // this class name.
        NBSAppInstrumentation.activityRestartBeginIns(NoticeSessionModelActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NoticeSessionModelActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(NoticeSessionModelActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(NoticeSessionModelActivity.class.getName());
        super.onStop();
    }

}
