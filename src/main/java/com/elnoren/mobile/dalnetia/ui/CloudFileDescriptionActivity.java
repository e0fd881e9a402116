/*
 * Static help page on putting files into the PC-synced cloud drive. It sets a fixed title, fills
 * two CloudTextView tips from the string constants below and closes on the left button. Nothing is
 * read from the intent. onCreate sets the layout before initViews because initViews looks up views
 * in it.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudTextView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;

@NBSInstrumented
public class CloudFileDescriptionActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Fixed instruction text that initViews assigns to tipText1; tip2 goes to tipText2 the same
     * way.
     */
    public static final String tip1 = "在电脑端登录示例网站个人空间（登录地址：i.portal.example），在“电脑同步云盘”页面上传文件";
    public static final String tip2 = "在电脑上下载安装“示例云盘”客户端软件（下载地址：pan.portal.example），拷贝文件至“电脑同步云盘”文件夹";
    private View descriptionLayout;
    private Button leftButton;
    private TextView titleText;
    private CloudTextView tipText1;
    private CloudTextView tipText2;
    private TextView tipText3;

    /**
     * Forces the title and the description container visible and sets the two tips. tipText3 is
     * looked up but keeps whatever text the layout gives it.
     */
    private void initViews(){
        leftButton = (Button)findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        titleText = (TextView)findViewById(R.id.tvTitle);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(R.string.bookCollections_PCSyncCloudDrive));
        tipText1 = (CloudTextView)findViewById(R.id.tvTip1);
        tipText2 = (CloudTextView)findViewById(R.id.tvTip2);
        tipText3 = (TextView)findViewById(R.id.tvTip3);
        descriptionLayout = findViewById(R.id.description_layout);
        descriptionLayout.setVisibility(View.VISIBLE);
        tipText1.setText(tip1);
        tipText2.setText(tip2);
    }

    /**
     * Only the left button is handled; it finishes without setting a result.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.btnLeft:
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * setContentView must run before initViews, which finds its views in this layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CloudFileDescriptionActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_file_description);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode,event);
    }

    /**
     * The lifecycle overrides only bracket the superclass calls with tracing hooks.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CloudFileDescriptionActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CloudFileDescriptionActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CloudFileDescriptionActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CloudFileDescriptionActivity.class.getName());
        super.onStop();
    }
}
