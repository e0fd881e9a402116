/*
 * An activity that shows the live-streaming agreement page in a web fragment and records whether
 * the current account agreed. The page title comes from the launching intent's "title" extra, and
 * the URL comes from ApiUrls. The left button just finishes the activity. The agree button stores
 * STATUS_AGREED under a per-user key in the "liveProtocol" preferences, sets RESULT_OK and then
 * finishes, so a caller that started it for a result can tell agreement from leaving by the result
 * code. The lifecycle overrides wrap their super calls in NBS tracing calls.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.api.ApiUrls;

/**
 * 直播协议页面
 */
@NBSInstrumented
public class LiveProtocolActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This class only ever writes STATUS_AGREED; STATUS_DEFAULT is never stored here.
     */
    public static final int STATUS_DEFAULT = 0; // 默认，未同意
    public static final int STATUS_AGREED = 1; // 已经同意

    /**
     * Evaluated once, when the activity instance is created, and reused by loadProtocolPage.
     */
    public final String url = ApiUrls.liveTelecastUrl();
    public NBSTraceUnit _nbs_trace;


    public void onCreate(Bundle savedInstanceState){
        // Tracing starts before super.onCreate, and activityCreateEndIns runs after the views are
        // set up, so the traced span covers the whole creation.
        NBSTraceEngine.startTracing(LiveProtocolActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_protocol);
        StatusBarHelper.with(this).setDarkMode(false);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        Button btnLeft = findViewById(R.id.btnLeft);
        TextView tvTitle = findViewById(R.id.tvTitle);
        Button btnAgree = findViewById(R.id.btnAgree);

        // Removes the button's compound drawables and gives it text and a blue color, so it shows
        // a text "no" button rather than an icon.
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btnLeft.setText(R.string.btn_no);
        btnLeft.setTextColor(Color.parseColor("#0099ff"));
        tvTitle.setText(R.string.live_protocol_title);

        loadProtocolPage();

        btnLeft.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
    }

    private void loadProtocolPage() {
        String title = getIntent().getStringExtra("title");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(title);
        params.setUseClientTool(0);
        params.setScalability(false);
        WebAppViewerFragment fragment = WebAppViewerFragment.create2(params);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // but the transaction can then be lost when the state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int vId = v.getId();
        if (vId == R.id.btnLeft) {
            finish();
        } else if (vId == R.id.btnAgree) {
            // 保存同意状态，并关闭页面
            saveAgreementStatus();
            // The result is set before finish so the caller receives it; the btnLeft branch sets
            // no result, so by Android's default the caller gets RESULT_CANCELED.
            setResult(Activity.RESULT_OK);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void saveAgreementStatus() {
        // The key joins "status_" with the account uid, so a uid of "42" gives "status_42", and
        // each account on the device keeps its own agreement flag.
        SharedPreferences preferences = getSharedPreferences("liveProtocol", MODE_PRIVATE);
        String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        // commit writes synchronously, so the flag is stored before setResult and finish run.
        preferences.edit().putInt("status_" + currentUid, STATUS_AGREED).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only passes the key event on to the superclass, so the back key behaves as usual and
        // finishes without a result.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // The state monitor learns of the start before super.onStart runs, and onStop likewise
        // reports the stop before calling super.
        NBSApplicationStateMonitor.getInstance().activityStarted(LiveProtocolActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LiveProtocolActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(LiveProtocolActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LiveProtocolActivity.class.getName());
        super.onStop();
    }
}
