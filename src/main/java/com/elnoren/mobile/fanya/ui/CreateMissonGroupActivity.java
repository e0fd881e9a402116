/*
 * Lets the user name a new task group for either a course or a study group, and returns the
 * created group to the caller. onCreate reads the type and the matching course or group from the
 * intent extras. initViews then wires the buttons and a text watcher that keeps the clear icon and
 * the confirm button's colour in step with the name. Confirm runs submitGroup, which starts a
 * loader keyed by REQUEST_CODE. The DataLoader calls onCompleteInBackground to turn the raw JSON
 * into fields on the Result. onLoadFinished then hides the spinner and passes that Result to
 * handleLoadResult, which either finishes with the new group or shows the server message.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.mooc.course.net.api.ApiUrls;
import app.base.lifecycle.BaseActivity;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 创建任务分组
 */
@NBSInstrumented
public class CreateMissonGroupActivity extends BaseActivity
        implements View.OnClickListener, DataLoader.OnCompleteListener {
    /**
     * Serves both as the loader id in submitGroup and as the id that onCompleteInBackground checks
     * before parsing, so results for any other id are left untouched.
     */
    public static final int REQUEST_CODE = 65513;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public EditText nameEdit;
    public View loadingView;
    public ImageView clearButton;
    /**
     * Only one of course and group is filled, chosen by type in onCreate, and submitGroup reads
     * the one that matches type.
     */
    public Course course;
    public Group group;
    public int type;  // 0: 课程  其他: 小组
    public NBSTraceUnit traceUnit;

    /**
     * Runs after every edit of the name, including the clear icon's setText(""). Empty text hides
     * the clear icon, any other text shows it, and the confirm button is then restyled.
     */
    public class ClearButtonTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils3.isEmpty(s.toString())) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            updateRightButton();
        }
    }

    /**
     * The confirm button starts grey because the name is still empty here. The watcher is attached
     * last, so only later edits restyle it.
     */
    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.message_new_group));
        loadingView = findViewById(R.id.viewLoading);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.oprate_ok);
        rightButton.setTextColor(Color.parseColor("#999999"));
        nameEdit.addTextChangedListener(new ClearButtonTextWatcher());
    }

    /**
     * Only the colour follows the name: blue for one or more characters, grey for none. The button
     * stays visible in both cases and keeps its click listener.
     */
    private void updateRightButton() {
        rightButton.setText(R.string.oprate_ok);
        if (nameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Destroys the earlier loader with the same id first, because initLoader would otherwise reuse
     * it and ignore the new bundle and callbacks. Example: type 0 with name "  Week 1 " sends name
     * "Week 1", the course id, and uid if the account's puid is non-empty, to the task-group URL.
     * Any other type sends groupId to the group URL instead.
     */
    private void submitGroup() {
        getSupportLoaderManager().destroyLoader(REQUEST_CODE);
        String apiUrl = "";
        Bundle bundle = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("name", nameEdit.getText().toString().trim());
        if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid()))
            fieldsMap.put("uid", AccountManager.getInstance().getAccount().getPuid());
        // 按类型选择课程或小组
        if(type == 0) {
            fieldsMap.put("courseId", course.id);
            apiUrl = String.format(ApiUrls.saveTaskTpUrl());
        } else {
            fieldsMap.put("groupId", group.getId());
            apiUrl = String.format(ApiUrls.saveGroupTpUrl());
        }
        bundle.putString("apiUrl", apiUrl);
        // The loading view is shown only once the loader is started, and onLoadFinished hides it
        // again.
        getSupportLoaderManager().initLoader(REQUEST_CODE, bundle, new ParamsLoaderCallbacks(fieldsMap));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the request fields so onCreateLoader can add them to the loader arguments under
     * fieldsMap, next to the apiUrl that submitGroup put there.
     */
    public class ParamsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> params;

        public ParamsLoaderCallbacks(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            args.putSerializable("fieldsMap", params);
            DataLoader dataLoader = new DataLoader(CreateMissonGroupActivity.this, args);
            dataLoader.setOnCompleteListener(CreateMissonGroupActivity.this);
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            loadingView.setVisibility(View.GONE);
            // Destroying the finished loader keeps the LoaderManager from handing this same result
            // back again later.
            getSupportLoaderManager().destroyLoader(loader.getId());
            handleLoadResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Back finishes without a result, and confirm submits the group. The clear icon empties the
     * name, which makes the watcher hide the icon and grey the button.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            finish();
        } else if (id == R.id.btnRight) {
            submitGroup();
            // Called after the request starts. It reads the window token from getCurrentFocus()
            // and does nothing when no view has focus.
            hideKeyboard();
        } else if (id == R.id.iv_delete) {
            nameEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();

    }

    /**
     * Fills the Result from the JSON body before onLoadFinished sees it. Status 1 builds a
     * MissionGroup from the name and id fields and stores it as data; any other status keeps only
     * status and messages. optInt gives 0 for a missing status, so such a body counts as a
     * failure. If the body is not JSON, the exception is printed and the Result keeps whatever
     * status it had.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result theResult) {
        if (id == REQUEST_CODE) {
            try {
                JSONObject object = new JSONObject(theResult.getRawData());
                int status = object.optInt("status");
                if (status == 1) {
                    MissionGroup eGroup = new MissionGroup();
                    String message = object.optString("messages");
                    String name = object.optString("name");
                    String groupId = object.optString("id");
                    eGroup.setName(name);
                    eGroup.setId(groupId);
                    theResult.setStatus(status);
                    theResult.setMessage(message);
                    theResult.setData(eGroup);
                } else {
                    String message = object.optString("messages");
                    theResult.setStatus(status);
                    theResult.setMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status 1 returns the MissionGroup from onCompleteInBackground under the data extra with
     * RESULT_OK and closes the screen. Any other status keeps the screen open and toasts the
     * server message.
     */
    private void handleLoadResult(Loader<Result> loader, Result result) {
        if (result.getStatus() == 1) {
            MissionGroup oGroup = (MissionGroup)result.getData();
            Intent mIntent = new Intent();
            mIntent.putExtra("data", oGroup);
            this.setResult(RESULT_OK, mIntent);
            this.finish();
        } else {
            ToastUtils2.showToast(this, result.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Without extras, type stays at its default 0. initViews runs only after the extras are read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateMissonGroupActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_misson_group);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getInt("type");
            if(type == 0) {
                course = bundle.getParcelable("course");
            } else {
                group = bundle.getParcelable("group");
            }
        }
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    // 隐藏键盘
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) CreateMissonGroupActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = CreateMissonGroupActivity.this.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * These lifecycle overrides only wrap the superclass call with tracing calls and add no
     * behaviour.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateMissonGroupActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateMissonGroupActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateMissonGroupActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateMissonGroupActivity.class.getName());
        super.onStop();
    }
}
