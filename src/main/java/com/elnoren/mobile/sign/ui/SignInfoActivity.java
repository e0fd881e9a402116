/*
 * Runs a scan-to-sign-in flow. On creation it reads the current account's puid, binds the views
 * and at once opens the scanner for a result. The scanned text is parsed as JSON for time and
 * signId, combined with userId and a device id into an MD5 value, and sent as a Volley request.
 * The response string is passed to the handler, which reads statusCode and calls updateView to
 * replace the loading panel with a success or failure panel. The retry button calls startScan
 * again, so one activity can run several scan-and-sign rounds.
 */
package com.elnoren.mobile.sign.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.scan.hms.ScanActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.zenvario.UniqueIdStore;
import app.cache.store.Logger2;
import app.base.lifecycle.BaseActivity;
import app.util2.Md5Utils;
import app.base2.util.StringUtils2;
import app.core.feature.sign.SignUrls;
import app.base.task.ApiRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码签到
 * 请求参数：signId、userId、time、phoneId、enc、ctype=stusign
 * 返回的statusCode为300时按status判断签到结果，否则按状态码提示错误
 */
@NBSInstrumented
public class SignInfoActivity extends BaseActivity {
    /**
     * Matched in onActivityResult to pick out the scanner's result; results with any other request
     * code are ignored there.
     */
    public static final int REQUEST_CODE_SCAN = 51721;
    public Context context;
    public String qrTime, signId, userId, phoneId;
    public RequestQueue requestQueue;
    public String stuName = "";
    /**
     * Holds the last statusCode parsed from a response; only the handler writes it.
     */
    public int statusCode;
    public TextView tvTime, tvUser, tvTeacher, tvCourse, tvFailMsg;
    public LinearLayout llSuccess, llFail, llLoading, llTeacher, llCourse;
    public Button btnAgain, btnBack;
    public String userName, courseName, className, signTime;
    public TextView tvMessage;
    public NBSTraceUnit traceUnit;
    /**
     * Every response body arrives here as msg.obj from sendRequest; the no-argument constructor
     * binds the handler to the looper of the thread that builds the activity.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            Logger2.getLogger().log(result);
            try {
                JSONObject jsonObj = new JSONObject(result);
                // getInt throws JSONException when the key is missing or not numeric, which goes
                // to the catch and shows the failure panel with a toast.
                statusCode = jsonObj.getInt("statusCode");
                // Only code 300 carries status, msg and stuName; any other code is turned into
                // local text by getStatusMessage.
                if (300 == statusCode) {
                    boolean st = jsonObj.getBoolean("status");
                    String statusMsg = jsonObj.getString("msg");
                    stuName = jsonObj.getString("stuName");
                    if (!st) {
                        updateView(st, statusMsg);
                    } else {
                        // The success path needs data with userName, courseName, className and
                        // addTime.time; any missing key throws and ends in the generic failure.
                        JSONObject data = jsonObj.getJSONObject("data");
                        userName = data.getString("userName");
                        courseName = data.getString("courseName");
                        className = data.getString("className");
                        JSONObject time = data.getJSONObject("addTime");
                        // The value is treated as epoch milliseconds and formatted in the device's
                        // default time zone, e.g. 0 gives 1970-01-01 00:00 under UTC.
                        Long longTime = time.getLong("time");
                        Date date = new Date(longTime);
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        signTime = timeFormat.format(date);
                        // The fields above must be set before this call, because the success
                        // branch of updateView reads them.
                        updateView(st, statusMsg);
                    }
                } else {
                    // For example, 307 maps to the expired-code text, while an unlisted code such
                    // as 400 yields null.
                    String statusMsg = getStatusMessage(statusCode);
                    updateView(false, statusMsg);
                }
            } catch (JSONException e) {
                // Malformed JSON shows the failure panel with an empty message and adds a short
                // toast.
                updateView(false, "");
                Toast.makeText(context, R.string.json_unusual, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    /**
     * Precondition: userId was read in onCreate; when it is null or empty the activity shows a
     * toast and finishes without sending a request.
     */
    private void verifyAndSign(String result) {
        Logger2.getLogger().log("userId==" + userId);
        if (userId == null || TextUtils.isEmpty(userId)) {
            Toast.makeText(SignInfoActivity.this, R.string.user_error, Toast.LENGTH_LONG).show();
            finish();
        } else {
            signIn(result, userId);
        }
    }

    private void sendRequest(String urlStr) {
        // The constructor that takes a URL and two listeners issues a GET.
        StringRequest request = new StringRequest(urlStr,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Hands the body to the handler instead of parsing it here, so all
                        // response handling goes through handleMessage.
                        Message msg = handler.obtainMessage();
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors show a toast and the failure panel, which also offers
                // the retry button.
                Toast.makeText(context, R.string.request_unusual, Toast.LENGTH_LONG).show();
                updateView(false, "");
            }
        });
        requestQueue.add(request);
    }

    private void initViews() {
        // The queue's addresses follow ApiClient.hostOverride when that is set.
        requestQueue = Volley.newRequestQueue(context, new HurlStack(ApiRequest::resolveUrl));
        tvCourse = (TextView) findViewById(R.id.sign_course);
        tvTime = (TextView) findViewById(R.id.sign_time);
        tvUser = (TextView) findViewById(R.id.sign_user);
        tvTeacher = (TextView) findViewById(R.id.sign_tea);
        tvFailMsg = (TextView) findViewById(R.id.sign_fail_msg);
        btnAgain = (Button)
                findViewById(R.id.bt_again);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        llSuccess = (LinearLayout) findViewById(R.id.sign_success);
        llFail = (LinearLayout) findViewById(R.id.sign_false);
        llLoading = (LinearLayout) findViewById(R.id.sign_loading);
        // Both result panels start hidden, so only the loading panel shows until updateView runs.
        llSuccess.setVisibility(View.GONE);
        llFail.setVisibility(View.GONE);
        llCourse = (LinearLayout) findViewById(R.id.ll_course);
        llTeacher = (LinearLayout) findViewById(R.id.ll_teacher);
        tvMessage = (TextView) findViewById(R.id.tv_message);
    }

    /**
     * 打开扫码页面
     */
    private void startScan() {
        // Called from onCreate and from the retry button; the result returns to onActivityResult
        // under REQUEST_CODE_SCAN.
        Intent intent = new Intent(this, ScanActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN) {
            // A cancelled scan or a missing intent finishes the activity with RESULT_CANCELED, and
            // this includes a retry scan started after a failure.
            if (resultCode == Activity.RESULT_OK && data != null) {
                //获取Hms扫码返回值
                String result = data.getStringExtra("SCAN_RESULT");
                verifyAndSign(result);
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SignInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signinfo);
        context = this;
        // The puid is read once here and reused for every retry in this activity.
        userId = AccountManager.getInstance().getCurrentAccount().getPuid();
        initViews();
        // initViews must run first, because the scan result leads to updateView, which uses the
        // views bound there.
        startScan();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SignInfoActivity.class.getName());
        super.onStop();
        // The queue is set in initViews, and the check keeps the cancel call from failing if it
        // was never created.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    /**
     * 根据签到结果切换显示
     */
    private void updateView(boolean st, String statusMsg) {
        // The loading panel is hidden for either outcome and never shown again, so a retry goes
        // straight from scanner to result.
        llLoading.setVisibility(View.GONE);
        if (!st) {
            llSuccess.setVisibility(View.GONE);
            llFail.setVisibility(View.VISIBLE);
            btnAgain.setVisibility(View.VISIBLE);
            if (StringUtils2.isNotEmpty(statusMsg)) {
                tvMessage.setText(statusMsg);
            }
            // A new listener replaces the old one on each failure; clicking it reopens the scanner
            // for another round.
            btnAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    startScan();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            // This is always true in the else branch, so success fills the panel from stuName and
            // the fields set by the handler.
            if (st) {
                llSuccess.setVisibility(View.VISIBLE);
                llFail.setVisibility(View.GONE);
                tvUser.setText(stuName);
                tvTeacher.setText(userName);
                tvCourse.setText(courseName + " " + className);
                tvTime.setText(signTime);
                // After a successful sign-in, the web fragments that WebViewerUtil tracks are
                // refreshed.
                WebViewerUtil.getInstance().updateAllFragments();
            }
        }

    }

    private void signIn(String result, String userId) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            // The scanned text must be a JSON object with time and signId; plain text from an
            // unrelated code throws and shows the failure panel.
            qrTime = jsonObj.getString("time");
            signId = jsonObj.getString("signId");
            // phoneId comes from the stored unique id and is read again on each scan.
            phoneId = UniqueIdStore.peekInstance().getUniqueId();
            // Joins the four values with hyphens in a fixed order, e.g. signId a, userId 5, time t
            // and phoneId p give a-5-t-p, which is then hashed as the enc parameter.
            String encStr = signId + "-" + userId + "-" + qrTime + "-" + phoneId;
            String encode = Md5Utils.md5Hex(encStr);
            // The same signId, userId, time and phoneId used in the hash are sent as query
            // parameters, together with the fixed ctype.
            String urlStr = SignUrls.SIGN_URL + "signId=" + signId
                    + "&userId=" + userId
                    + "&time=" + qrTime
                    + "&phoneId=" + phoneId
                    + "&enc=" + encode
                    + "&ctype=stusign";
            Logger2.getLogger().log(urlStr);
            sendRequest(urlStr);
        } catch (JSONException e) {
            updateView(false, "");
            Toast.makeText(context, R.string.json_unusual, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Maps failure codes 301 and 306 to 312 to fixed texts; any other value, including 300,
     * returns null.
     */
    public String getStatusMessage(int m) {
        String msg = null;
        switch (m) {
            case 301:
                msg = "签到失败（数据库插入失败）";
                break;
            case 306:
                msg = "enc验证错误";
                break;
            case 307:
                msg = "二维码时间过期";
                break;
            case 308:
                msg = "签到id不存在";
                break;
            case 309:
                msg = "用户不存在";
                break;
            case 310:
                msg = "用户单位信息错误";
                break;
            case 311:
                msg = "用户角色错误 ";
                break;
            case 312:
                msg = "系统错误";
                break;
            default:
                break;
        }
        return msg;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defers every key to the base class, so back-key handling is unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the super call between instrumentation begin and end calls
        // named after this class.
        NBSAppInstrumentation.activityRestartBeginIns(SignInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SignInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SignInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
}
