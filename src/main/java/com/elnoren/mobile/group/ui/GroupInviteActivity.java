/*
 * Collects an invitation message and sends the contacts and departments chosen earlier to a group
 * through an HTTP request run by a loader. onCreate reads the group, selected departments, mode
 * flag and top name from the intent's "args" bundle. It also takes the selected contacts from
 * ContactSelectionHolder, then fills the views with a default message. The send button hides the
 * keyboard and calls submitInvitation, which builds the request fields, shows the wait view and
 * starts a DataLoader under LOADER_ID. InviteLoaderCallbacks turns the raw response into a status
 * and message on the loader's background thread. onLoadFinished then finishes the screen, opens
 * the completion page, or offers a retry dialog.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Response;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.common.api.parse.ResponseParser;
import app.base.lifecycle.BaseActivity;
import app.list.KeyboardUtils;
import app.base2.util.StringUtils2;
import app.contacts.selection.ContactSelectionHolder;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;

@NBSInstrumented
public class GroupInviteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both submitInvitation and onLoadFinished use this one id. Destroying it before initLoader
     * matters because initLoader reuses an existing loader with the same id and ignores the new
     * args.
     */
    public static final int LOADER_ID = 65299;

    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public EditText messageEdit;
    public View waitView;

    public Activity activity;
    public LoaderManager loaderManager;

    public Group group;
    public ArrayList<ContactPersonInfo> contactPersons;
    public ArrayList<ContactsDepartmentInfo> departments;
    /**
     * Mode flag read from the intent. 2 sends uids and opens the completion page on success, 1
     * sends phone/name pairs, and any other value sends uids. It stays 0 when the intent has no
     * args bundle.
     */
    public int addMemFrom;
    /**
     * Passed on as the completion page's group name. It defaults to "" when args exist but lack
     * it, and stays null when there are no args.
     */
    public String topName;

    public NBSTraceUnit _nbs_trace;

    public GroupInviteActivity() {
        addMemFrom = 0;
    }

    private void submitInvitation() {
        // The retry dialog also calls this method, so an old loader from a previous send is
        // cleared here before a new one is created with the freshly built fields.
        loaderManager.destroyLoader(LOADER_ID);
        HashMap<String, String> fieldsMap = buildJoinParams();
        if (fieldsMap == null) {
            return;
        }
        TextView tvLoading = (TextView) waitView.findViewById(R.id.tvLoading);
        tvLoading.setText("正在发送请稍候…");
        waitView.setVisibility(View.VISIBLE);
        String apiUrl = ApiUrls.addCmemsUrl();
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        args.putSerializable("fieldsMap", fieldsMap);
        // The callbacks get the activity as their Context, which the background parser uses to
        // look up error strings.
        loaderManager.initLoader(LOADER_ID, args, new InviteLoaderCallbacks(activity));
    }

    /**
     * Both lists are created even without args, so buildJoinParams loops over empty lists rather
     * than null. group stays null in that case, which onClick checks before sending. Contacts come
     * from ContactSelectionHolder, not from the bundle.
     */
    private void readIntentArgs() {
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("args");
        contactPersons = new ArrayList<>();
        departments = new ArrayList<>();
        if (args != null) {
            group = args.getParcelable("groupInfo");
            ArrayList<ContactPersonInfo> cPersons = ContactSelectionHolder.getContacts(true);
            if (cPersons != null && !cPersons.isEmpty()) {
                contactPersons.addAll(cPersons);
            }
            ArrayList<ContactsDepartmentInfo> cDepartments = args.getParcelableArrayList("selectedDept");
            if (cDepartments != null && !cDepartments.isEmpty()) {
                departments.addAll(cDepartments);
            }
            addMemFrom = args.getInt("addMemFrom", 0);
            topName = args.getString("topName", "");
        }
    }

    /**
     * Builds the form fields for the add-members request. Each list is joined by commas, with the
     * trailing comma removed. For example, in mode 0 contacts with uids a and b plus departments 5
     * and 7 give uids "a,b" and deptids "5,7", while eps_name ends up "". In mode 1 one contact
     * gives eps_name [{"data":"p1","name":"N"}] and uids "".
     */
    private HashMap<String, String> buildJoinParams() {
        HashMap<String, String> fieldsMap = new HashMap<>();
        // Needs a non-null group, which onClick ensures. A non-empty bbsid takes precedence;
        // otherwise the group id is sent as circleId.
        if (!TextUtils.isEmpty(group.getBbsid())) {// 通过bbsid指定群聊
            fieldsMap.put("bbsid", group.getBbsid());
        } else {// 通过circleId指定群聊
            fieldsMap.put("circleId", group.getId());
        }
        fieldsMap.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());

        StringBuilder uids = new StringBuilder();
        StringBuilder phones = new StringBuilder();
        StringBuilder depIds = new StringBuilder();
        phones.append("[");
        if (contactPersons != null && !contactPersons.isEmpty()) {
            for (ContactPersonInfo cp : contactPersons) {
                if (addMemFrom == 2) {
                    uids.append(cp.getUid() + ",");
                } else if (addMemFrom == 1) {
                    // JSONObject.quote escapes the values so names containing quotes stay valid
                    // JSON. String.valueOf turns a null phone or name into the text null.
                    phones.append("{\"data\":" + JSONObject.quote(String.valueOf(cp.getPhone()))
                            + ",\"name\":" + JSONObject.quote(String.valueOf(cp.getName())) + "},");
                } else {
                    uids.append(cp.getUid() + ",");
                }
            }
        }
        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo info : departments) {
                depIds.append(info.getId() + ",");
            }
        }
        if (uids.length() > 0) {
            uids.deleteCharAt(uids.length() - 1);
        }
        if (depIds.length() > 0) {
            depIds.deleteCharAt(depIds.length() - 1);
        }
        // Drops the trailing comma, or the lone "[" when no phone entries were added
        phones.deleteCharAt(phones.length() - 1);
        // After the deletion above, a list with no entries is empty here and stays "", while a
        // filled one such as "[{…}" gets its closing bracket.
        if (phones.length() > 0) {
            phones.append("]");
        }
        fieldsMap.put("eps_name", phones.toString());
        fieldsMap.put("uids", uids.toString());
        fieldsMap.put("deptids", depIds.toString());
        // Uses whatever text is in the box at send time, so a retry picks up any edits made since.
        fieldsMap.put("joinDesc", messageEdit.getText().toString());
        return fieldsMap;
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton = (Button) findViewById(R.id.btnRight);
        messageEdit = (EditText) findViewById(R.id.etMsg);
        waitView = findViewById(R.id.vgWait);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        titleView.setText("邀请语");
        rightButton.setText("发送");
        // The default message uses the current account's name. The selection below puts the cursor
        // after it so the user can append.
        String msg = "我是" + AccountManager.getInstance().getCurrentAccount().getName() + "，邀请你加入我创建的小组";
        messageEdit.setText(msg);
        messageEdit.setSelection(messageEdit.length());
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Buttons are matched by reference against the fields set in initViews.
        if (v == leftButton) {
            activity.finish();
        } else if (v == rightButton) {
            KeyboardUtils.hideSoftInput(messageEdit);
            // With no group from the intent, the send is silently ignored. The exit call must come
            // before this return to pair with the enter call above.
            if (group == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            submitInvitation();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupInviteActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite);
        // setContentView must run before initViews' findViewById calls. activity and loaderManager
        // are set here because the callbacks and submitInvitation rely on them.
        activity = this;
        loaderManager = getLoaderManager();
        readIntentArgs();
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public class InviteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public Context context;

        public InviteLoaderCallbacks(Context context) {
            this.context = context;
        }

        @Override
        public Loader<Result> onCreateLoader(final int id, final Bundle args) {
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int i, Result result) {
                    // Runs on the loader's background thread and fills in the Result before it is
                    // delivered. Status 1 means the server reported success and 0 means failure.
                    // When the response cannot be parsed, the message depends on whether the
                    // network is available.
                    Response response = ResponseParser.parse(result.getRawData());
                    if (response == null) {
                        result.setStatus(0);
                        if (StringUtils2.isNetworkAvailable(context)) {
                            result.setMessage(context.getString(R.string.message_add_user_error));
                        } else {
                            result.setMessage(context.getString(R.string.message_no_network));
                        }
                    } else {
                        if (response.isResult()) {
                            result.setStatus(1);
                            result.setData(response.getData());
                            result.setMessage(response.getMsg());
                        } else {
                            result.setStatus(0);
                            result.setMessage(response.getMsg());
                        }
                    }
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> resultLoader, Result result) {
            // The loader is dropped once its result arrives, so the next send or retry creates a
            // new request instead of reusing this one.
            loaderManager.destroyLoader(LOADER_ID);
            waitView.setVisibility(View.GONE);
            if (result != null) {
                // In mode 2 no toast is shown. Success goes to the completion page, while other
                // modes report RESULT_OK and close.
                if (addMemFrom != 2) {
                    ToastUtils2.showMessage(activity, result.getMessage());
                }
                if (result.getStatus() == 1) {
                    if (addMemFrom == 2) {
                        showCompletePage(group);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    CustomerDialog dialog = new CustomerDialog(activity);
                    dialog.setTitle(R.string.prompt);
                    // Retry re-runs the whole submit path, rebuilding the fields from the current
                    // message and contact lists.
                    dialog.setMessage(result.getMessage()).setOkButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitInvitation();
                        }
                    }).setCancelButton(getString(R.string.dialog_btn_add_group_cancel), null);
                    dialog.show();
                }
            } else {
                // A null result gets a generic error toast. The wait view is already hidden and
                // the screen stays open.
                ToastUtils2.showMessageRes(activity, R.string.message_add_user_error);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> resultLoader) {
        }
    }

    /**
     * Opens the completion screen with from=1 and request code 1, then finishes this activity with
     * a fade-out. A null group does nothing, so the screen stays open with the wait view hidden.
     */
    private void showCompletePage(Group group) {
        if (group == null) return;
        CreateNewGroupCompleteActivity.Params params = new CreateNewGroupCompleteActivity.Params();
        params.group = group;
        params.from = 1;
        params.groupName = topName;
        CreateNewGroupCompleteActivity.start(this, params, 1);
        overridePendingTransition(R.anim.cx_empty, android.R.anim.fade_out);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the following lifecycle hooks only wrap the superclass call with the
     * instrumentation calls, keeping its begin/end order around super.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupInviteActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupInviteActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupInviteActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupInviteActivity.class.getName());
        super.onStop();
    }
}
