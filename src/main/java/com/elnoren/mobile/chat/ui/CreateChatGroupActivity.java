/*
 * Screen for naming and saving a new group chat. As the name field changes, a text watcher shows
 * the clear button or hides it. Save hides the keyboard, shows a progress view and asks
 * GroupChatCreator to create the group. It uses the trimmed name and an empty SelPersonInfo, and
 * closes the screen when the creator's callback fires. hideKeyboard depends on inputMethodManager,
 * which onCreate sets after initViews. Both clicks that hide the keyboard can therefore only reach
 * it once onCreate has finished.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.attachment.videoupload.GroupChatCreator;
import app.async.TaskCallback;
import app.base2.util.StringUtils2;

@NBSInstrumented
public class CreateChatGroupActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleView;
    public EditText nameEdit;
    public Button rightButton;
    public Button leftButton;
    public ImageView clearButton;
    public InputMethodManager inputMethodManager;
    public int maxNameLength = 16;
    public View progressBar;
    public NBSTraceUnit traceUnit;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("新建群聊");
        nameEdit = (EditText) findViewById(R.id.editName);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(R.string.btn_right_save);
        rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        progressBar = findViewById(R.id.pbWait);
        // Hidden until a save starts. The creator's callback hides it again.
        progressBar.setVisibility(View.GONE);
        nameEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Trimming first means whitespace-only input counts as empty. For example, "  "
                // hides the clear button.
                if (StringUtils2.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    // The button is made visible only when it is currently GONE, so typing more
                    // characters does not set it again.
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void saveGroup() {
        // When CommonUtils.isFastClick returns true, the tap does nothing: no progress view, no
        // keyboard change and no creation.
        if (CommonUtils.isFastClick()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        hideKeyboard();
        String groupName = nameEdit.getText().toString().trim();
        // A new SelPersonInfo with no fields set, so the creator is given no selected members from
        // this screen.
        SelPersonInfo selPerson = new SelPersonInfo();
        GroupChatCreator creator = new GroupChatCreator(this, selPerson, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                finish();
            }
        });
        creator.createChatGroup(groupName, true, 0);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Clicks are matched against the stored button fields by equals, so a view that is not one
        // of the three falls through with no action.
        if (v.equals(leftButton)) {
            hideKeyboard();
            finish();
        } else if (v.equals(rightButton)) {
            saveGroup();
        } else if (v.equals(clearButton)) {
            // Setting empty text triggers afterTextChanged, which then hides the clear button.
            nameEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateChatGroupActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_im_group_name_edit);
        initViews();
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateChatGroupActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateChatGroupActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateChatGroupActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateChatGroupActivity.class.getName());
        super.onStop();
    }
}
