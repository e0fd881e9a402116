/*
 * Shows an editor for the invitation text and sends the contacts selected elsewhere in the app to
 * a course, either as a verified invitation or as a direct add. start() packs classId, courseId,
 * needVerification and memberType into the intent, and onCreate reads them back before it builds
 * the views and listeners. The send button turns each selected contact into a JSON member record
 * and runs a DataLoader under one fixed loader id with the form fields. onLoadFinished parses the
 * reply, shows its message and, on result 1, closes with RESULT_OK.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.selection.ContactSelectionHolder;
import app.base.lifecycle.BaseActivity;
import app.api.ApiUrls;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class AddCourseStudentDialogActivity extends BaseActivity {
    /**
     * Shared by sendInvite and the callbacks. The loader is destroyed before each send and after
     * each result, so every send creates a fresh loader instead of getting an old one's result
     * again.
     */
    public static final int LOADER_ID = 0xFF00;

    public View leftButton;
    public Button rightButton;
    public TextView titleView;
    public EditText msgEditText;
    public View waitView;

    public String classId;
    public String courseId;
    /**
     * Selects both the endpoint and whether msgContent is sent; it reads false when the extra is
     * missing.
     */
    public boolean needVerification;
    public int memberType;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns is called on both exit
        // paths so the trace is always closed.
        NBSTraceEngine.startTracing(AddCourseStudentDialogActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_invite);

        // Without extras there is no course to invite into, so the activity closes at once.
        if (!readIntentExtras()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        initViews();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(R.string.button_send);
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        // Clickability is then driven by the text watcher that initListener adds.
        rightButton.setClickable(false);
        rightButton.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("邀请语");

        waitView = findViewById(R.id.vgWait);

        msgEditText = (EditText) findViewById(R.id.etMsg);
        // Prefills the text with the current account's name, so an account must be signed in when
        // this screen opens.
        String defaultMsg = "我是" + AccountManager.getInstance().getCurrentAccount().getName() + "，邀请你加入我创建的课程";
        msgEditText.setText(defaultMsg);
        // Puts the cursor after the prefilled text so that typing appends to it.
        msgEditText.setSelection(defaultMsg.length());
        CommonUtils2.showSoftInput3(this, msgEditText);
    }

    /**
     * Returns false only when the intent has no extras; missing keys still yield null strings,
     * false and 0.
     */
    private boolean readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return false;
        }

        classId = extras.getString("classId");
        courseId = extras.getString("courseId");
        needVerification = extras.getBoolean("needVerification");
        memberType = extras.getInt("memberType");
        return true;
    }

    private void initListener() {
        leftButton.setOnClickListener(new ButtonClickListener());
        rightButton.setOnClickListener(new ButtonClickListener());

        msgEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty message greys out the send button and makes it unclickable; any text,
                // even spaces alone, enables it.
                if (TextUtils.isEmpty(s.toString())) {
                    rightButton.setTextColor(Color.parseColor("#b3b3b3"));
                    rightButton.setClickable(false);
                } else {
                    rightButton.setTextColor(Color.parseColor("#0099ff"));
                    rightButton.setClickable(true);
                }
            }
        });
    }

    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();

            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                sendInvite();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    private void sendInvite() {
        String msgContent = msgEditText.getText().toString();

        // The selection comes from a holder shared with other screens, not from this activity's
        // intent.
        ArrayList<ContactPersonInfo> selectedUsers = ContactSelectionHolder.getSelectedPersons(true);
        // This guard and the two below return silently, with no message to the user.
        if (selectedUsers == null || selectedUsers.isEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(courseId)) {
            return;
        }

        if (TextUtils.isEmpty(msgContent)) {
            return;
        }

        // Drops any earlier loader so that initLoader below creates a new one bound to this
        // fieldsMap.
        getSupportLoaderManager().destroyLoader(LOADER_ID);

        try {
            JSONArray userJsonArray = new JSONArray();
            // Users without a puid come back null and are skipped. Two selected users, one of them
            // without a puid, give {"memberInfo":[{...}]} with a single entry.
            for (ContactPersonInfo user : selectedUsers) {
                JSONObject userJson = buildMemberJson(user);
                if (userJson != null) {
                    userJsonArray.put(userJson);
                }
            }
            JSONObject userJson = new JSONObject();
            userJson.put("memberInfo", userJsonArray);
            String userContent = NBSJSONObjectInstrumentation.toString(userJson);

            HashMap<String, String> fieldsMap = new HashMap<String, String>();
            fieldsMap.put("classId", classId);
            fieldsMap.put("courseId", courseId);
            // Numbers and booleans go out as strings: memberType 2 becomes "2" and
            // needVerification true becomes "true".
            fieldsMap.put("memberType", memberType + "");
            fieldsMap.put("needVerification", needVerification + "");
            // The typed text is sent only for a verified invitation; a direct add leaves it out.
            if (needVerification) {
                fieldsMap.put("msgContent", msgContent);
            }
            fieldsMap.put("memberInfo", userContent);

            String apiUrl = needVerification ? ApiUrls.getVerifyInviteUrl() : ApiUrls.getDirectAddUrl();
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", apiUrl);

            // Shown just before the loader starts and hidden again in onLoadFinished.
            waitView.setVisibility(View.VISIBLE);
            getSupportLoaderManager().initLoader(LOADER_ID, bundle, new LoaderCallbacks(fieldsMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the form fields to onCreateLoader, which adds them to the same args bundle in which
     * sendInvite put apiUrl.
     */
    public final class LoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;

        public LoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Any other id gets null, so these callbacks serve only LOADER_ID.
            if (id == LOADER_ID) {
                args.putSerializable("fieldsMap", fieldsMap);
                return new DataLoader(AddCourseStudentDialogActivity.this, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the loader first lets a later send create a new request under the same
            // id.
            getSupportLoaderManager().destroyLoader(LOADER_ID);
            waitView.setVisibility(View.GONE);
            try {
                JSONObject dataJson = new JSONObject(result.getRawData());
                // optInt gives 0 when "result" is missing or not a number, so such a reply counts
                // as a failure.
                int status = dataJson.optInt("result");
                if (status == 1) {
                    String msg = dataJson.optString("msg");
                    if (!StringUtils3.isEmpty(msg)) {
                        ToastUtils2.showToast(AddCourseStudentDialogActivity.this, msg);
                    }

                    // RESULT_OK tells the activity that called start() that the invitation went
                    // through.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String errorMsg = dataJson.optString("errorMsg");
                    if (!StringUtils3.isEmpty(errorMsg)) {
                        ToastUtils2.showToast(AddCourseStudentDialogActivity.this, errorMsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A null result or a body that is not JSON ends up here and is shown as a toast
                // built from the exception.
                ToastUtils2.showToast(AddCourseStudentDialogActivity.this, CommonUtils2.getExceptionMessage(AddCourseStudentDialogActivity.this, e));
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }


    /**
     * The bundle keys must match those read in readIntentExtras; reqCode comes back to the calling
     * activity with the result.
     */
    public static void start(Activity activity, String classId, String courseId, boolean needVerification, int memberType, int reqCode) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putBoolean("needVerification", needVerification);
        bundle.putInt("memberType", memberType);

        Intent intent = new Intent(activity, AddCourseStudentDialogActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, reqCode);
    }

    private JSONObject buildMemberJson(ContactPersonInfo user) {
        // Returns null for a null user or an empty puid, and sendInvite leaves those out of
        // memberInfo.
        if (user == null || StringUtils3.isEmpty(user.getPuid())) {
            return null;
        }

        try {
            JSONObject userJson = new JSONObject();
            // The member's puid goes out under the key "uid".
            userJson.put("uid", user.getPuid());
            userJson.put("uname", user.getUname());
            userJson.put("name", user.getName());
            userJson.put("email", user.getEmail());
            userJson.put("phone", user.getPhone());
            return userJson;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This override and the next three wrap the superclass call in performance-agent hooks and add
     * no behaviour of their own.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AddCourseStudentDialogActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AddCourseStudentDialogActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AddCourseStudentDialogActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AddCourseStudentDialogActivity.class.getName());
        super.onStop();
    }
}
