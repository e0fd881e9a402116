/*
 * Creates a personal contact group or renames one, depending on whether a PersonGroup arrived in
 * the "personGroup" intent extra. initViews sets the title, fills in any existing name, and
 * attaches a watcher. On each edit the watcher trims the text, shows or hides the clear button,
 * enables or disables the done button, and cuts the name to 16 characters. Tapping done calls
 * saveGroup, which checks the name and then calls createGroup or renameGroup. Both send an async
 * request through ContactManager2, show a progress view while it runs, and on a result code of 1
 * finish the activity. Otherwise they show the server's error message or a built-in fallback.
 */
package com.elnoren.study.contacts.ui;

import android.graphics.Color;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.ContactManager2;
import app.base.lifecycle.BaseActivity;
import app.main.base.statusbar.StatusBarUtil;
import app.async.AsyncCallback;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;

/**
 * 个人分组新增 分组重命名
 */
@NBSInstrumented
public class ModifyPersonGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public request codes with distinct values, one for a new group and one for a rename.
     */
    public static final int REQUEST_NEW_GROUP = 21;
    public static final int REQUEST_MODIFY_GROUP = 22;


    public Button leftButton;
    public Button rightButton;
    public TextView titleView;

    public EditText nameEdit;
    public ImageView clearButton;

    public View progressBar;

    /**
     * Null means create mode and non-null means rename mode, and saveGroup and initViews both
     * branch on it.
     */
    public PersonGroup personGroup = null;


    public InputMethodManager inputMethodManager;

    public LoaderManager loaderManager;

    public ContactManager2 groupManager;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ModifyPersonGroupActivity.class.getName());
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(getWindow(), Color.WHITE, true);
        setContentView(R.layout.fragment_self_dept_edit);
        personGroup = getIntent().getParcelableExtra("personGroup");
        // initViews runs before groupManager and inputMethodManager are assigned, which is fine
        // because it only touches views and neither manager is used until a click or a callback.
        initViews();
        loaderManager = getSupportLoaderManager();
        groupManager = ContactManager2.getInstance(this);
        inputMethodManager = (InputMethodManager) getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(leftButton)) {
            hideKeyboard();
            // Cancel hides the keyboard first, then returns RESULT_CANCELED so the caller can tell
            // it apart from a successful create.
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.equals(rightButton)) {
            saveGroup();
        } else if (v.equals(clearButton)) {
            // Emptying the field fires the text watcher, which hides this button and makes the
            // done button unclickable.
            nameEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.message_new_group));
        if (personGroup != null) {
            // This overwrites the create title set just above, so rename mode shows the rename
            // title.
            titleView.setText(getString(R.string.note_Rename));
        }

        nameEdit = (EditText) findViewById(R.id.editName);
        nameEdit.setHint(R.string.persongroup_create_hint);
        if (personGroup != null && !TextUtils.isEmpty(personGroup.getName())) {
            String name = personGroup.getName();
            nameEdit.setText(name);
            // The cursor is placed after the last character so typing appends to the existing
            // name.
            nameEdit.setSelection(name.length());
        }
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setTextSize(16.0f);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);

        nameEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Every check uses the trimmed text, so a name of only spaces counts as empty.
                String str = s.toString().trim();


                if (StringUtils2.isEmpty(str)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }

                updateRightButton(str);
                // group names are limited to 16 characters
                if (str.length() > 16) {
                    ToastUtils2.showTextRes(ModifyPersonGroupActivity.this, R.string.persongroup_create);
                    s.delete(16, str.length());
                }
            }
        });
        //初始化时的 按钮状态
        String groupName = nameEdit.getText().toString().trim();
        // The name set in rename mode was written before the watcher was attached, so the buttons
        // are set here once by hand.
        updateRightButton(groupName);
    }

    private void updateRightButton(String name) {
        if (!TextUtils.isEmpty(name)) {
            clearButton.setVisibility(View.VISIBLE);
            // When not clickable, done taps are never delivered to onClick. The gray colour is the
            // only visible sign that the button is disabled.
            rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        } else {
            clearButton.setVisibility(View.GONE);
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        }
    }


    public void hideKeyboard() {
        // The keyboard is hidden through the edit field's window token, so this needs nameEdit to
        // be attached to a window.
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    private void renameGroup(String groupName) {
        // The numeric group id is turned into a string by concatenating it with an empty string.
        groupManager.renameGroupRemote(personGroup.getId() + "", groupName, new AsyncCallback() {
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onPostExecute(Object t) {
                progressBar.setVisibility(View.GONE);
                // A null result hides the progress view but leaves the screen open with no
                // message.
                if (t == null) {
                    return;
                }
                TData td = (TData) t;
                int result = td.getResult();
                if (result == 1) {//success
                    // On success the activity finishes without calling setResult, unlike
                    // createGroup, which returns RESULT_OK.
                    finish();
                } else {
                    String errMsg = td.getErrorMsg();
                    if (StringUtils3.isNullOrEmpty(errMsg)) {
                        errMsg = "抱歉，修改分组失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils2.showText(ModifyPersonGroupActivity.this, errMsg);
                }

            }

            public void onUpdateProgress(Object progress) {
            }
        });
    }

    private void createGroup(String groupName) {
        groupManager.createGroup(groupName, new AsyncCallback() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object t) {
                progressBar.setVisibility(View.GONE);
                if (t == null) {
                    return;
                }
                TData td = (TData) t;
                int result = td.getResult();
                if (result == 1) {//success
                    // RESULT_OK is set before finish so the caller receives it.
                    ModifyPersonGroupActivity.this.setResult(RESULT_OK);
                    finish();
                } else {
                    String errMsg = td.getErrorMsg();
                    if (StringUtils3.isNullOrEmpty(errMsg)) {
                        errMsg = "抱歉，获取分组列表失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils2.showText(ModifyPersonGroupActivity.this, errMsg);
                }
            }

            @Override
            public void onUpdateProgress(Object o) {
            }
        });

    }


    private void saveGroup() {
        String groupName = nameEdit.getText().toString().trim();
        // The done button is unclickable for empty names, but this check still stops a save
        // through any other path.
        if (StringUtils2.isEmpty(groupName)) {
            ToastUtils2.showText(ModifyPersonGroupActivity.this, "分组名不能为空");
            return;
        }
        if (personGroup == null) {
            createGroup(groupName);

        } else {
            //重命名
            String orgGroupName = personGroup.getName();
            // The trimmed input is compared with the stored name, so for an original "Friends" the
            // input " Friends " counts as unchanged and sends no request.
            if (groupName.equals(orgGroupName)) {
                ToastUtils2.showText(ModifyPersonGroupActivity.this, "分组名没有变化");
                return;
            } else {
                renameGroup(groupName);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ModifyPersonGroupActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ModifyPersonGroupActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // As in the other activities, the start is reported before super.onStart and the stop
        // before super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(ModifyPersonGroupActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ModifyPersonGroupActivity.class.getName());
        super.onStop();
    }

}
