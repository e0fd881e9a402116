/*
 * Lets the user name a new unit under a course chapter, posts it as a multipart form through
 * AddSubjectUnitViewModel, and closes with RESULT_OK when the server reports success. onCreate
 * reads courseId and chapterId from the intent extras and wires the toolbar, name field and clear
 * button. The text watcher keeps the toolbar's right action enabled only while the trimmed name is
 * non-empty. submitUnit disables that action, builds the form and observes the upload;
 * handleSubmitResult parses the JSON reply. Each failure path re-enables the action so the user
 * can retry.
 */
package com.elnoren.mobile.resource;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.viewmodel.AddSubjectUnitViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import okhttp3.MultipartBody;

import org.json.JSONObject;

@NBSInstrumented
public class AddSubjectUnitActivity extends BaseActivity {

    /**
     * Taken from the intent extras in onCreate and sent unchanged as the courseId form field.
     */
    public String courseId;
    /**
     * Taken from the intent extras in onCreate and sent as the knowledgeId form field, not under
     * its own name.
     */
    public String chapterId;
    public CToolbar toolbar;
    public EditText nameInput;
    public ImageView clearButton;
    public View loadingView;

    public AddSubjectUnitViewModel viewModel;
    public NBSTraceUnit traceUnit;
    /**
     * Left action behaves like the back key; right action is the submit button whose enabled state
     * updateSubmitButton and the submit flow manage.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                submitUnit();
            }
        }
    };
    /**
     * The id check means this listener acts only on the clear icon; clearing the text fires the
     * text watcher, which then disables submit and hides the icon.
     */
    public View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.iv_clear) {
                nameInput.setText("");
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Runs after every edit. The clear icon tests the untrimmed text while submit tests the
        // trimmed text, so a name of only spaces shows the icon but leaves submit disabled.
        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitButton();
            if (StringUtils3.isEmpty(s.toString())) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Opaque grey plus disabled when the trimmed name is empty, opaque blue plus enabled
     * otherwise; for example "  " trims to length 0 and stays disabled.
     */
    private void updateSubmitButton() {
        if (nameInput.getText().toString().trim().length() == 0) {
            toolbar.getRightAction().setTextColor(0xFF999999);
            toolbar.getRightAction().setEnabled(false);
        } else {
            toolbar.getRightAction().setTextColor(0xFF0099FF);
            toolbar.getRightAction().setEnabled(true);
        }
    }

    private void submitUnit() {
        // Disabled at once so a second tap cannot send a duplicate request while this one is
        // pending; success finishes the activity, and the error and failure paths re-enable it.
        toolbar.getRightAction().setEnabled(false);
        try {
            String title = nameInput.getText().toString().trim();
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            // All values are strings; layer and ctype are fixed, and isJson asks for the reply
            // that handleSubmitResult parses as JSON.
            builder.addFormDataPart("layer", "1");
            builder.addFormDataPart("knowledgeId", chapterId);
            builder.addFormDataPart("chapterName", title);
            builder.addFormDataPart("courseId", courseId);
            builder.addFormDataPart("ctype", "Course");
            builder.addFormDataPart("isJson", "1");
            // The observer gets each status in turn: loading shows the spinner, success hands the
            // body to handleSubmitResult, which hides the spinner, and error hides it here and
            // shows a generic failure toast.
            viewModel.uploadFile(builder.build()).observe(this, new Observer<Resource2<String>>() {
                @Override
                public void onChanged(@Nullable Resource2<String> rs) {
                    if (rs.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (rs.isSuccess()) {
                        handleSubmitResult(rs.data);
                    } else if (rs.isError()) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showToast(AddSubjectUnitActivity.this, "操作失败");
                        toolbar.getRightAction().setEnabled(true);
                    }
                }
            });
            // The keyboard is hidden as soon as the request is started, without waiting for the
            // reply.
            CommonUtils2.hideSoftInput(this, nameInput);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty body counts as failure. Otherwise the JSON must carry "status": true to succeed;
     * optBoolean yields false when the key is missing and optString yields "" when "msg" is
     * missing. Example: {"status":false,"msg":"x"} shows "x" and re-enables submit, while text
     * that is not JSON shows the fixed parse-error message.
     */
    private void handleSubmitResult(String rs) {
        loadingView.setVisibility(View.GONE);
        if (!StringUtils2.isEmpty(rs)) {
            boolean isSuccess = false;
            String message = "";
            try {
                JSONObject object = new JSONObject(rs);
                isSuccess = object.optBoolean("status");
                message = object.optString("msg");
            } catch (Exception e) {
                e.printStackTrace();
                message = "数据解析出错";
                isSuccess = false;
            }
            if (isSuccess) {
                // Tells the calling activity the unit was created before closing.
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtils2.showMessage(this, message);
                toolbar.getRightAction().setEnabled(true);
            }
        } else {
            ToastUtils2.showToast(this, "操作失败");
            toolbar.getRightAction().setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddSubjectUnitActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subject_unit);
        // The view model must exist before any submit, because submitUnit calls it directly.
        viewModel = ViewModelProviders.of(this).get(AddSubjectUnitViewModel.class);
        Bundle bundle = getIntent().getExtras();
        courseId = bundle.getString("courseId");
        chapterId = bundle.getString("chapterId");
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.course_chapter_add_unit_title));
        toolbar.getRightAction().setActionText(getString(R.string.course_teacher_new_class_ok));
        toolbar.setOnActionClickListener(toolbarListener);
        nameInput = (EditText) findViewById(R.id.et_name);
        nameInput.requestFocus();
        nameInput.setHint(getString(R.string.course_chapter_add_unit_title_hint));
        nameInput.addTextChangedListener(textWatcher);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        // Hidden at start because the watcher fires only on edits and the field begins empty.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(clearClickListener);
        loadingView = findViewById(R.id.loading);
        // Sets the initial disabled state, since no text change has happened yet.
        updateSubmitButton();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

        /**
         * Each lifecycle override wraps its super call between the instrumentation hooks and adds
         * no other behaviour.
         */
        @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddSubjectUnitActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

        @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddSubjectUnitActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

        @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddSubjectUnitActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

        @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddSubjectUnitActivity.class.getName());
        super.onStop();
    }
}
