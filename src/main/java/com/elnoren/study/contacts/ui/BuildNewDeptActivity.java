/*
 * Runs a screen that either creates a department under a parent id or renames an existing one,
 * depending on whether the launching intent carries a "dept" parcelable. onCreate reads the intent
 * extras after initViews has wired the buttons and a text watcher; the watcher keeps the confirm
 * button enabled only for a non-empty, changed name and cuts input longer than maxNameLength.
 * Confirm leads through onSaveClicked to submitDept, which checks characters, URL-encodes the
 * name, sends it through BuildDeptViewModel and observes its result LiveData. handleSaveResult
 * then either finishes and sets the static deptSaved flag, or shows an error toast; in team mode 2
 * it first opens the department picker fragment with the returned JSON. The lifecycle overrides
 * only wrap the superclass calls in NBS tracing hooks.
 */
package com.elnoren.study.contacts.ui;

import android.graphics.Color;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.person.BuildTeamDeptFragment;
import com.android.common.utils.CommonUtils;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ActivityLauncher;
import app.main.base.statusbar.StatusBarUtil;
import app.datalist.ListRequestCodes;
import app.imaging.GsonProvider;
import app.list.KeyboardUtils;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class BuildNewDeptActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the result LiveData that every submit reuses, so observers from earlier submits must
     * be removed before a new one is added.
     */
    public BuildDeptViewModel viewModel;

    /**
     * Static, so its value outlives this instance; nothing in this class sets it back to false
     * once a save succeeds.
     */
    public static boolean deptSaved = false; // 是否提交刷新
    /**
     * Read from the "dept" extra in onCreate; its name seeds the edit field and is compared
     * against the typed name in the watcher and in onSaveClicked.
     */
    public ContactsDepartmentInfo deptInfo;
    public TextView titleView;
    public ImageView deleteButton;
    public EditText nameEdit;
    public Button leftButton;
    /**
     * Assigned in onCreate only after initViews, so hideKeyboard relies on onCreate having
     * completed.
     */
    public InputMethodManager inputMethodManager;
    public View progressBar;
    /**
     * Comes from the "pid" extra and is turned into "" when absent, so a create request always
     * sends a non-null pid.
     */
    public String parentId;
    public Button rightButton;
    /**
     * Request code handed to startFragmentForResult when the picker is opened after a team-mode
     * save.
     */
    public static final int deptRequestCode = 21;
    /**
     * Limit applied by the watcher: a 17th character triggers a toast and is deleted from index 16
     * onward.
     */
    public int maxNameLength = 16;
    /**
     * Taken from the "newTeamDept" extra with a default of 0; only the value 2 makes a successful
     * save open the picker.
     */
    public int teamMode = 0;
    /**
     * Set to the new name when a rename is submitted, then copied to
     * BuildTeamDeptFragment.editedDeptName once that rename succeeds.
     */
    public String originalName = "";
    public NBSTraceUnit traceUnit;

    /**
     * 判断是否为支持的字符，表情等字符不支持
     */
    private boolean isValidChar(char c) {
        // Characters in 0xD800–0xDFFF fail every range, so each half of a surrogate pair is
        // rejected; emoji, stored in Java strings as such pairs, therefore count as invalid, while
        // "A" (0x41) passes.
        return (c == 0x0 || c == 0x9 || c == 0xA || c == 0xD || ((c >= 0x20)
                && (c <= 0xD7FF))
                || ((c >= 0xE000) && (c <= 0xFFFD)) || ((c >= 0x10000) && (c <= 0x10FFFF)));
    }

    /**
     * Scans UTF-16 units and returns true at the first invalid one; an empty string returns false.
     * Example: "Sales😀" fails at the high surrogate 0xD83D.
     */
    private boolean containsInvalidChar(String name) {
        int length = name.length();
        for (int i = 0; i < length; i++) {
            if (!isValidChar(name.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deserializes department JSON with the shared Gson from GsonProvider into
     * ContactsDepartmentInfo, routing the call through the NBS Gson wrapper on one branch.
     */
    private ContactsDepartmentInfo parseDeptInfo(String json) {
        Gson gson = GsonProvider.getGson();
        return !(gson instanceof Gson) ? gson.fromJson(json, ContactsDepartmentInfo.class)
                : NBSGsonInstrumentation.fromJson(gson, json, ContactsDepartmentInfo.class);
    }

    /**
     * Does nothing for null or empty data; otherwise passes both the parsed department and its raw
     * JSON, and resets BuildPersonActivity.personSaved before starting the fragment.
     */
    private void launchDeptPicker(String data) {
        if (!TextUtils.isEmpty(data)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("dept", parseDeptInfo(data));
            bundle.putString("deptJsonData", data);
            bundle.putInt("TeamCode", 2);
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
            BuildPersonActivity.personSaved = false;
            ActivityLauncher.startFragmentForResult(this, BuildTeamDeptFragment.class, bundle, deptRequestCode);
        }
    }

    /**
     * Reads the latest LiveData value rather than the observed argument; a result code of 1 counts
     * as success, and mode 0 or 1 only picks the fallback failure text.
     */
    private void handleSaveResult(int mode) {
        TData<String> result = viewModel.getResult().getValue();
        if (result.getResult() == 1 && result != null) {
            if (teamMode == 2) {
                // The picker is started before finish so it is launched from this still-alive
                // activity.
                launchDeptPicker(result.getData());
                deptSaved = true;
                finish();

            } else {
                deptSaved = true;
                finish();
                if (deptInfo != null) {
                    BuildTeamDeptFragment.editedDeptName = originalName;
                }
            }
        } else {
            // A server-supplied message takes priority; the create or rename fallback is used only
            // when it is empty.
            String errData = result.getErrorMsg();
            if (StringUtils3.isEmpty(errData)) {
                errData = mode == 0 ? "抱歉，创建部门失败~~(>_<)~~，请稍后再试" : "抱歉，部门重命名失败~~(>_<)~~，请稍后再试";
            }
            ToastUtils2.showText(BuildNewDeptActivity.this, errData);
        }
    }

    /**
     * Runs before the intent extras are read, so deptInfo is still null while the views are set
     * up.
     */
    private void initViews() {
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(R.string.pcenter_contents_team);
        nameEdit = findViewById(R.id.editName);
        nameEdit.requestFocus();
        deleteButton = findViewById(R.id.iv_delete);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setTextColor(0xff0099ff);
        rightButton.setTextSize(15);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.ok_button));
        rightButton.setOnClickListener(this);
        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String trimmedName = s.toString().trim();
                if (StringUtils2.isEmpty(trimmedName)) {
                    deleteButton.setVisibility(View.GONE);
                    rightButton.setTextColor(0xffb3b3b3);
                    rightButton.setClickable(false);
                } else {
                    // Enables confirm for any non-empty name, then the rename check below may
                    // disable it again: renaming "Sales", typing "Sales " trims to "Sales" and
                    // leaves confirm disabled.
                    if (deleteButton.getVisibility() == View.GONE) deleteButton.setVisibility(View.VISIBLE);
                    rightButton.setTextColor(0xff0099ff);
                    rightButton.setClickable(true);
                    if (deptInfo != null) {
                        if (deptInfo.getName().equals(trimmedName)) {
                            rightButton.setTextColor(0xffb3b3b3);
                            rightButton.setClickable(false);
                        } else {
                            rightButton.setTextColor(0xff0099ff);
                            rightButton.setClickable(true);
                        }
                    }
                }
                // Deleting from the Editable inside afterTextChanged makes the watcher run again
                // on the shortened text, which is then within the limit.
                if (trimmedName.length() > maxNameLength) {
                    int selectionStart = trimmedName.length();
                    ToastUtils2.showText(BuildNewDeptActivity.this, getResources().getString(R.string.department_create));
                    s.delete(maxNameLength, selectionStart);
                    trimmedName = s.toString().trim();
                }
            }
        });
        // Delayed 100 ms so the field can take focus first; showSoftInput skips it if the activity
        // is already finishing.
        nameEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(nameEdit);
            }
        }, 100);
    }

    /**
     * 点击确定按钮后的一系列操作
     */
    private void onSaveClicked() {
        // Empty input shows a toast, a null deptInfo sends a create, an unchanged rename just
        // closes with no request, and anything else sends a rename.
        String text = nameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(text)) {
            ToastUtils2.showText(BuildNewDeptActivity.this, "部门名不能为空");
        } else if (deptInfo == null) { // 创建部门，deptInfo对象用于判断创建还是重命名，为空时表示创建
            submitDept(0, text, parentId, "");
        } else if (text.equals(deptInfo.getName())) {
            finish();
        } else {
            submitDept(1, text, "", deptInfo.getId());
        }
    }

    @Override
    public void onClick(View v) {
        // Every exit path calls onClickEventExit, including the early return, so each enter is
        // matched.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(leftButton)) {
            hideKeyboard();
            finish();
        } else if (v.equals(rightButton)) {
            // When isFastClick(500L) reports true the tap is dropped, keeping rapid taps from
            // sending duplicate requests.
            if (CommonUtils.isFastClick(500L)) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            onSaveClicked();
        } else if (v.equals(deleteButton)) {
            nameEdit.setText("");
            String trim = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(trim)) {
                rightButton.setTextColor(0xffb3b3b3);
                rightButton.setClickable(false);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 键盘收回
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must precede initViews for findViewById to work, and the view model is
        // obtained before anything can submit.
        NBSTraceEngine.startTracing(BuildNewDeptActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_self_dept_edit);
        viewModel = ViewModelProviders.of(this).get(BuildDeptViewModel.class);
        StatusBarUtil.setStatusBarColor(getWindow(), Color.WHITE, true);
        initViews();
        inputMethodManager = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        parentId = getIntent().getStringExtra("pid");
        teamMode = getIntent().getIntExtra("newTeamDept", 0);
        if (parentId == null) {
            parentId = "";
        }
        // Setting the name here fires the watcher with deptInfo already set, so an unchanged name
        // leaves confirm disabled.
        deptInfo = getIntent().getParcelableExtra("dept");
        if (deptInfo != null) {
            titleView.setText(getString(R.string.common_rename));
            nameEdit.setText(deptInfo.getName());
            nameEdit.setSelection(deptInfo.getName().length());
        }
        // Confirm starts disabled in both modes until the user edits the name.
        rightButton.setTextColor(0xffb3b3b3);
        rightButton.setClickable(false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void showSoftInput(View text) {
        if (!this.isFinishing()) {
            KeyboardUtils.showSoftInput(text);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An invalid name returns before the spinner is shown. Mode 0 sends pid with needCode "1" as
     * "createDept"; mode 1 sends deptid as "updateDept".
     */
    private void submitDept(final int mode, final String name, String pid, String deptId) {
        if (containsInvalidChar(name)) {
            ToastUtils2.showText(BuildNewDeptActivity.this, "部门名称不能包含表情字符");
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        String action;
        String content = name;
        Map<String, String> params = new HashMap<>();
        if (mode == 0) {
            params.put("pid", pid);
            params.put("needCode", "1");
            action = "createDept";
        } else {
            originalName = name;
            params.put("deptid", deptId);
            action = "updateDept";
        }
        try {
            // URLEncoder turns "A B" into "A+B"; if the charset lookup throws, the raw name is
            // sent.
            content = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Captured before the request so the identity check can ignore the old value LiveData
        // replays to a newly added observer.
        final TData<String> previous = viewModel.getResult().getValue();
        // Without this, an observer from an earlier submit would also call handleSaveResult, with
        // its own mode.
        viewModel.getResult().removeObservers(this);
        viewModel.submitRequest(this, action, content, params);
        // One observer is kept per submit, replacing the earlier one. It skips the result left from
        // a previous submit, hides the spinner and keyboard, then handles the latest result.
        viewModel.getResult().observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> result) {
                if (previous != null && result == previous) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                hideKeyboard();
                handleSaveResult(mode);
            }
        });
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BuildNewDeptActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BuildNewDeptActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is notified before super.onStart, and onStop reports the stop the same
        // way.
        NBSApplicationStateMonitor.getInstance().activityStarted(BuildNewDeptActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BuildNewDeptActivity.class.getName());
        super.onStop();
    }
}
