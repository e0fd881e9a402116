/*
 * Lets the user type a class group name and either create a new group or rename an existing one,
 * chosen by the integer mode extra. The start method forwards a bundle holding the class, course,
 * optional group and mode. onCreate reads those extras, binds the views, fills the title and text,
 * then wires the listeners. Each edit reruns updateSaveButton, which caps the name at 50
 * characters and enables the right button only for a usable name. Pressing that button sends one
 * network request, whose observed result either returns the group to the caller with RESULT_OK and
 * finishes, or shows the server message.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.base.lifecycle.BaseActivity;
import app.imaging.GsonProvider;
import app.net.retrofit.NetworkBuilder;
import app.network.api.CourseApi;
import app.net.ApiClient;
import app.popup2.ResultHelper;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.verify.VerifiedResponseParser;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.config.ApiHosts;
import app.net.Resource2;

import java.io.IOException;

@NBSInstrumented
public class ClassManageGroupEditActivity extends BaseActivity {

    public View leftButton;
    public Button rightButton;
    public TextView titleView;
    public EditText classNameEdit;
    public View deleteView;
    public View progressBar;

    /**
     * Bundle key for the mode; callers put MODE_RENAME or MODE_CREATE under it, plus the group
     * under "group" when renaming.
     */
    public static final String MODE_KEY = "mode";
    public static final int MODE_RENAME = 1;
    public static final int MODE_CREATE = 2;

    /**
     * Holds the value read under MODE_KEY; a missing key reads as 0, which matches neither mode,
     * so no title is set, the button is never styled and submitGroup does nothing.
     */
    public int mode;
    public Clazz clazz;
    public Course course;
    /**
     * Group being renamed; required only in rename mode, and its name is overwritten in place
     * after a successful rename before it is sent back.
     */
    public ClassManageGroup group;

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ClassManageGroupEditActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_group_edit);
        // Without a class and course, or a group when renaming, the screen closes before any view
        // lookup, so later methods may rely on those fields being non-null.
        if (!readIntentExtras()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // findViews must run first, since setupContent and initListener both use the views it
        // assigns; setupContent runs before the text watcher is added, which is why it calls
        // updateSaveButton itself after filling the name.
        findViews();
        setupContent();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private boolean readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }
        clazz = bundle.getParcelable("class");
        course = bundle.getParcelable("course");
        group = bundle.getParcelable("group");
        mode = bundle.getInt(MODE_KEY);
        // Example: mode 1 with a class and course but no group returns false; mode 2 with the same
        // extras returns true because the group check is skipped.
        return clazz != null && course != null && (!isRenameMode() || group != null);
    }

    private void findViews() {
        leftButton = findViewById(R.id.btnLeft);
        rightButton = findViewById(R.id.btnRight);
        titleView = findViewById(R.id.tvTitle);
        classNameEdit = findViewById(R.id.tvClassName);
        classNameEdit.requestFocus();
        deleteView = findViewById(R.id.iv_delete);
        progressBar = findViewById(R.id.pbWait);
        // The spinner starts hidden and is shown only while a request is loading.
        progressBar.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        CommonUtils2.showSoftInput(this, classNameEdit);
    }

    private void setupContent() {
        if (isRenameMode()) {
            titleView.setText(getString(R.string.common_rename));
            classNameEdit.setText(group.getGroupName());
            // Places the cursor after the existing name; skipped when the name is empty.
            if (!StringUtils3.isEmpty(group.getGroupName())) {
                classNameEdit.setSelection(group.getGroupName().length());
            }
        } else if (isCreateMode()) {
            titleView.setText(R.string.class_manager_new_group);
        }
        updateSaveButton();
    }

    private void initListener() {
        leftButton.setOnClickListener(new ButtonClickListener());
        rightButton.setOnClickListener(new ButtonClickListener());
        deleteView.setOnClickListener(new ButtonClickListener());
        classNameEdit.addTextChangedListener(textWatcher);

    }

    private boolean isCreateMode() {
        return mode == MODE_CREATE;
    }

    private boolean isRenameMode() {
        return mode == MODE_RENAME;
    }

    private void handleCreateResult(Result result) {
        // Status 1 counts as success; the parsed data is sent back under "group", replaced by an
        // empty ClassManageGroup when absent so the caller always receives that extra.
        if (result.getStatus() == 1) {
            ClassManageGroup group = (ClassManageGroup) result.getData();
            if (group == null) {
                group = new ClassManageGroup();
            }
            Intent intent = new Intent();
            intent.putExtra("group", group);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // On failure the keyboard is hidden before the message appears, and the screen stays
            // open for another try.
            CommonUtils2.hideSoftInput(this, classNameEdit);
            ToastUtils2.showMessage(this, result.getMessage());
        }
    }

    private void handleRenameResult(CourseBaseResponse response) {
        if (response.isStatus()) {
            if (group == null) {
                group = new ClassManageGroup();
            }
            // The name saved back is the field's current, untrimmed text, while the enable check
            // in updateSaveButton compares the trimmed text.
            group.setGroupName(classNameEdit.getText().toString());
            Intent intent = new Intent();
            intent.putExtra("group", group);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            CommonUtils2.hideSoftInput(this, classNameEdit);
            ToastUtils2.showMessage(this, response.getMsg());
        }
    }

    /**
     * Reached only from the right button, which updateSaveButton makes unclickable for an empty or
     * unchanged name; both branches still recheck emptiness.
     */
    private void submitGroup() {
        if (isCreateMode()) {
            createGroup();
        } else if (isRenameMode()) {
            renameGroup();
        }
    }

    private void createGroup() {
        String groupName = classNameEdit.getText().toString();
        // An empty name shows a toast and sends no request.
        if (StringUtils3.isEmpty(groupName)) {
            ToastUtils2.showToast(this, "分组名称为空");
            return;
        }
        new NetworkBuilder()
                .responseParser(new VerifiedResponseParser<Result>(this, this::createGroup) {
                    @Override
                    public Result parseContent(String json) throws IOException {
                        Result result = new Result();
                        result.setRawData(json);
                        ResultHelper.getInstance().parseResult(result, classNameEdit.getText().toString());
                        return result;
                    }
                })
                .mode(ApiClient.RequestMode.DEFAULT, ApiHosts.MAIN)
                .create(CourseApi.class)
                .createClassInnerGroup(course.id, clazz.id, groupName, 1)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> listResource2) {
                        // Loading shows the spinner; success hides it and hands the data to
                        // handleCreateResult; an error only hides it, with no message shown.
                        if (listResource2.isLoading()) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else if (listResource2.isSuccess()) {
                            progressBar.setVisibility(View.GONE);
                            handleCreateResult(listResource2.data);
                        } else if (listResource2.isError()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void renameGroup() {
        String groupName = classNameEdit.getText().toString();
        if (StringUtils3.isEmpty(groupName)) {
            ToastUtils2.showToast(this, "分组名称为空");
            return;
        }
        new NetworkBuilder()
                .responseParser(new VerifiedResponseParser<CourseBaseResponse>(this, this::renameGroup) {
                    @Override
                    public CourseBaseResponse parseContent(String json) throws IOException {
                        Gson gson = GsonProvider.getGson();
                        return !(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class)
                                : NBSGsonInstrumentation.fromJson(gson, json, CourseBaseResponse.class);
                    }
                })
                .mode(ApiClient.RequestMode.DEFAULT, ApiHosts.MAIN)
                .create(CourseApi.class)
                .setClassGroupSetting(course.id, clazz.id, groupName, group.getGroupId(), 1)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> listResource2) {
                        // Same spinner handling as createGroup, but success goes to
                        // handleRenameResult.
                        if (listResource2.isLoading()) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else if (listResource2.isSuccess()) {
                            progressBar.setVisibility(View.GONE);
                            handleRenameResult(listResource2.data);
                        } else if (listResource2.isError()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * Starts the editor for a result; the bundle must hold the extras readIntentExtras expects,
     * and the edited group comes back in onActivityResult under "group" with RESULT_OK.
     */
    public static void start(Activity context, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, ClassManageGroupEditActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 增加监听EditText 的已输入长度进行处理
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including the programmatic clear from the delete icon and
            // the truncation inside updateSaveButton.
            updateSaveButton();
        }
    };

    /**
     * One handler shared by the back, save and clear controls, dispatching on the clicked view's
     * id.
     */
    @NBSInstrumented
    public class ButtonClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                submitGroup();
            } else if (id == R.id.iv_delete) {
                // Clearing the text fires the watcher, which makes the save button unclickable.
                classNameEdit.setText("");
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    }

    private void updateSaveButton() {
        String content = classNameEdit.getText().toString();
        int count = content.length();
        // Over 50 characters the text is cut to the first 50; setText re-enters this method
        // through the watcher, and that nested call, now at 50, styles the button. Example:
        // pasting 53 characters leaves 50 and shows the limit message.
        if (count > 50) {
            classNameEdit.setText(content.subSequence(0, 50));
            classNameEdit.setSelection(50);
            ToastUtils2.showMessage(ClassManageGroupEditActivity.this, String.format(getString(R.string.group_interduce_message), 50));
        } else {
            if (isRenameMode()) {
                // Rename allows saving only when the trimmed text differs from the current name
                // and the field is not empty; for example, the old name plus a trailing space
                // trims back to the old name and stays disabled.
                if (!StringUtils3.isEqual(classNameEdit.getText().toString().trim(), group.getGroupName())
                        && !StringUtils3.isEmpty(classNameEdit.getText().toString())) {
                    rightButton.setTextColor(Color.parseColor("#0099FF"));
                    rightButton.setClickable(true);
                } else {
                    rightButton.setTextColor(Color.parseColor("#999999"));
                    rightButton.setClickable(false);
                }
                rightButton.setText(R.string.commen_Save);
            } else if (isCreateMode()) {
                // Create mode uses a different label and enables the button for any non-empty
                // text.
                rightButton.setText(R.string.oprate_ok);
                if (StringUtils3.isEmpty(classNameEdit.getText().toString())) {
                    rightButton.setTextColor(Color.parseColor("#999999"));
                    rightButton.setClickable(false);
                } else {
                    rightButton.setTextColor(Color.parseColor("#0099FF"));
                    rightButton.setClickable(true);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the superclass calls with instrumentation hooks.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ClassManageGroupEditActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ClassManageGroupEditActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ClassManageGroupEditActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ClassManageGroupEditActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

}
