/*
 * Lets the user name a new unit under a chapter and posts it to the server. onCreate reads the
 * course, chapter, unit and person ids from the intent extras and wires up the views. The text
 * watcher keeps the submit button enabled only while the trimmed name is non-empty. Submitting
 * calls addUnit, which builds the form fields and starts a DataLoader through
 * AddUnitLoaderCallbacks. onLoadFinished reads the JSON reply and either finishes with RESULT_OK
 * or shows the message and re-enables the button.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.api.ApiUrls;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.HashMap;

import org.json.JSONObject;

@NBSInstrumented
public class AddCourseUnitActivity extends BaseActivity {
    /**
     * A single loader slot is reused for every submit, so each new request must first clear the
     * previous loader under this id.
     */
    public static final int LOADER_ID = 0xF0F9;
    public NBSTraceUnit _nbs_trace;
    /**
     * These ids are read from the intent extras in onCreate and sent as request fields. unitId and
     * personId are optional and are left out of the request when empty.
     */
    public String courseId;
    public String chapterId;
    public String unitId;
    public String personId;

    public Button backButton;
    public TextView titleView;
    public Button submitButton;

    public EditText nameEdit;
    public ImageView clearIcon;
    public View loadingView;

    /**
     * One listener serves the back button, the submit button and the clear icon, dispatching on
     * view id. The enter and exit calls bracket each click for tracing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                addUnit();
            } else if (id == R.id.iv_clear) {
                // Clearing the text also fires the watcher, so the submit button is disabled right
                // after.
                nameEdit.setText("");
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

        @Override
        public void afterTextChanged(Editable s) {
            refreshSubmitButton();
        }
    };

    /**
     * Whitespace-only names count as empty. For example "   " trims to length 0, so the button is
     * greyed out and disabled, while any visible character enables it in blue.
     */
    private void refreshSubmitButton() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            submitButton.setTextColor(0xFF999999);
            submitButton.setEnabled(false);
        } else {
            submitButton.setTextColor(0xFF0099FF);
            submitButton.setEnabled(true);
        }
    }

    /**
     * Submit is disabled at once so repeated taps cannot start a second request. onLoadFinished
     * enables it again when the request fails.
     */
    private void addUnit() {
        submitButton.setEnabled(false);
        try {
            LoaderManager loaderManager = getSupportLoaderManager();
            // Without this, initLoader would reattach to the loader from an earlier submit instead
            // of calling onCreateLoader with the new params.
            loaderManager.destroyLoader(LOADER_ID);
            String tempName = nameEdit.getText().toString().trim();
            String url = ApiUrls.insertNewChapterUrl();
            Bundle args = new Bundle();
            // The URL travels in the loader args. The form fields are added to the same bundle
            // later, in onCreateLoader.
            args.putString("apiUrl", url);

            HashMap<String, String> params = new HashMap<>();
            // These fixed fields go with every request. knowledgeId carries the parent chapter id
            // and chapterName the trimmed name the user typed.
            params.put("layer", "1");
            params.put("knowledgeId", chapterId);
            params.put("chapterName", tempName);
            params.put("courseId", courseId);
            params.put("ctype", "Course");
            params.put("isJson", "1");
            // Optional ids are left out of the map rather than sent empty.
            if (!StringUtils3.isEmpty(unitId)) {
                params.put("unitid", unitId);
            }
            if (!StringUtils3.isEmpty(personId)) {
                params.put("cpi", personId);
            }
            loaderManager.initLoader(LOADER_ID, args, new AddUnitLoaderCallbacks(params));
            // The spinner is shown and the keyboard hidden only after the loader has been started.
            // onLoadFinished hides the spinner again.
            loadingView.setVisibility(View.VISIBLE);
            CommonUtils2.hideSoftInput(this, nameEdit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All four ids are read from the extras before the views are bound. The last
     * refreshSubmitButton call sets the button's initial state, because the watcher has not fired
     * yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddCourseUnitActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_course_unit);
        Bundle args = getIntent().getExtras();
        courseId = args.getString("courseId");
        chapterId = args.getString("chapterId");
        unitId = args.getString("unitId");
        personId = args.getString("personId");

        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(com.elnoren.ocr.R.id.tvTitle);
        titleView.setText(getString(R.string.course_chapter_add_unit_title));
        submitButton = (Button) findViewById(R.id.btnRight);
        submitButton.setText(getString(R.string.course_teacher_new_class_ok));
        submitButton.setOnClickListener(clickListener);
        submitButton.setVisibility(View.VISIBLE);
        nameEdit = (EditText) findViewById(R.id.et_name);
        nameEdit.requestFocus();
        nameEdit.setHint(getString(R.string.course_chapter_add_unit_title_hint));
        nameEdit.addTextChangedListener(textWatcher);
        clearIcon = (ImageView) findViewById(R.id.iv_clear);
        clearIcon.setOnClickListener(clickListener);
        loadingView = findViewById(com.gartetor.R.id.loading);
        refreshSubmitButton();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddCourseUnitActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddCourseUnitActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddCourseUnitActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddCourseUnitActivity.class.getName());
        super.onStop();
    }

    /**
     * Holds the form fields for one submit, so that onCreateLoader can put them in the bundle
     * under fieldsMap next to apiUrl.
     */
    public class AddUnitLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> params;

        public AddUnitLoaderCallbacks(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            args.putSerializable("fieldsMap", params);
            return new DataLoader(AddCourseUnitActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result object) {
            // The loader is destroyed as soon as its result is read, so the same result is not
            // delivered again if the loader is reattached.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);

            // A non-blank body is parsed as JSON, where status true means success and msg holds
            // the server's text. A parse error leaves success false and replaces msg with a fixed
            // error text, so the user still sees a toast and can retry.
            if (!StringUtils3.isBlank(object.getRawData())) {
                String msg = "";
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(object.getRawData());
                    success = json.optBoolean("status");
                    msg = json.optString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "数据解析出错";
                }
                if (success) {
                    // RESULT_OK tells the caller a unit was created.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils2.showText(AddCourseUnitActivity.this, msg);
                    submitButton.setEnabled(true);
                }
            } else {
                // With no body, the loader's own message is shown, or a fixed failure text if that
                // message is null.
                ToastUtils2.showMessage(AddCourseUnitActivity.this, object.getMessage() != null ? object.getMessage() : "操作失败");
                submitButton.setEnabled(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

}
