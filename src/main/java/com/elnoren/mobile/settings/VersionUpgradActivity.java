/*
 * Shows the about/version screen. onCreate reads the isBeta and isbetaAppShowRealVersion flags
 * from the "args" bundle, with isBeta defaulting to the login state. initViews then sets which
 * rows, labels and toolbar actions are visible for those flags and wires the click handlers.
 * Version text comes from two places: the VersionChecker listener, which drives the waiting
 * overlay and fills the latest-version field, and SettingViewModel queries, whose LiveData results
 * go to the current or latest version text. Most rows open a URL in WebAppViewerActivity, and the
 * real-version row relaunches this same activity in real-version mode.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.document.Global;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.viewmodel.SettingViewModel;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util.UserSessionHolder;
import app.clipboard.ClipboardHelper;
import app.api.ApiUrls;
import app.startup.api.AttachmentConverter;
import common.app.main.tools.upgrade.VersionChecker;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.util2.AppConfig;
import app.util2.StringUtils3;

@NBSInstrumented
public class VersionUpgradActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onClick opens these constants through openWebPage for the privacy, logout, feedback and
     * user-protocol rows.
     */
    public static final String agreementUrl 
        = "http://agree.example/agree/agreement?appId=APP_ID&type=1";
    public static final String logoutUrl 
        = "https://account.example/logoutAccount/applyLogout";
    public static final String feedbackUrl 
        = "https://feedback.example/app/feedback/feedbackFill";
    public static final String userProtocolUrl 
        = "http://agree.example/agree/agreement?appId=APP_ID&type=2";
    
    public NBSTraceUnit _nbs_trace;
    /**
     * Set to this in onCreate and used as the context for sharing and for error toasts.
     */
    Context hostContext;

    private CToolbar toolbar;
    private View upgradeLayout;
    private ImageView qrCodeView;
    private TextView downloadUrlText;
    private TextView curVersionText;
    private TextView latestVersionText;
    private TextView downloadTipText;
    private GestureDetector gestureDetector;
    private Button helpButton;

    private View realVersionLayout;
    private TextView realVersionText;
    private View curVersionLayout;
    private TextView curVersionLabel;
    private View pcLayout;
    private TextView pcText;
    private View waitingView;
    
    private VersionChecker versionChecker;
    /**
     * Used as the query key for the real version in beta mode, and for the current version in
     * real-version mode.
     */
    String packageName = "com.elnoren.mobile";
    /**
     * The left action goes through onBackPressed, so it may only dismiss the waiting overlay. The
     * right action shares the app, although initViews keeps it hidden.
     */
    private CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                shareApp();
            }
        }
    };

    private View privacyPolicyLayout;
    private View suggestLayout;
    private View logoutLayout;
    private View userProtocolLayout;

    /**
     * When true, onCheckStart shows the alternate waiting text and onCheckFinish copies
     * Global.verName straight into the latest-version text.
     */
    boolean checking = false;
    /**
     * Both flags are set in onCreate before initViews, which depends on them, as do
     * populateVersionInfo and shareApp.
     */
    boolean isBeta;
    boolean showRealVersion;
    public static final String agreementType5Url 
        = "http://agree.example/agree/agreement?appId=APP_ID&type=5";
    public static final String agreementType6Url 
        = "http://agree.example/agree/agreement?appId=APP_ID&type=6";
    /**
     * Must exist before initViews runs, because initViews can start loadRealVersion or loadVersion
     * queries.
     */
    private SettingViewModel viewModel;

    /**
     * Steps run in order: bind views, apply the beta branch, then the real-version branch, then
     * the hideUpgrade override, then register listeners. Each later step can override visibility
     * or text set by an earlier one.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        toolbar.setTitle(R.string.about_us);
        toolbar.setOnActionClickListener(actionClickListener);
        upgradeLayout = findViewById(R.id.rlUpgrade);
        waitingView = findViewById(R.id.vWaiting);
        qrCodeView = (ImageView) findViewById(R.id.ivQrCode);
        downloadUrlText = (TextView) findViewById(R.id.tvDownloadUrl);
        curVersionText = (TextView) findViewById(R.id.tvCurVersion);
        latestVersionText = (TextView) findViewById(R.id.tvLatestVersion);
        downloadTipText = (TextView) findViewById(R.id.tvDownloadTip);
        toolbar.getRightAction().setText("");
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.GONE);
        helpButton = (Button) findViewById(R.id.btnHelp);

        realVersionLayout = findViewById(R.id.rlRealVersion);

        curVersionLayout = findViewById(R.id.rlCurVersion);
        realVersionText = (TextView) findViewById(R.id.tvRealVersion);
        curVersionLabel = (TextView) findViewById(R.id.tvLabelCurVersion);
        pcLayout = findViewById(R.id.rlPc);
        pcText = (TextView) findViewById(R.id.tvPc);
        pcLayout.setVisibility(View.GONE);
        privacyPolicyLayout = findViewById(R.id.rlPrivacyPolicy);
        suggestLayout = findViewById(R.id.rlSuggest);
        logoutLayout = findViewById(R.id.rlLogout);
        userProtocolLayout = findViewById(R.id.rlUserProtocol);
        // Beta mode shows the real-version row and the help button, and starts an async lookup of
        // the real version by package name.
        if (isBeta) {
            realVersionLayout.setVisibility(View.VISIBLE);
            realVersionLayout.setOnClickListener(this);
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setText("开发辅助");
            helpButton.setOnClickListener(this);
            curVersionLabel.setText(R.string.version_cur_beta_label);
            downloadTipText.setText(R.string.version_beta_address);
            loadRealVersion(packageName);
        } else {
            realVersionLayout.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
            helpButton.setOnClickListener(null);
            curVersionLabel.setText(R.string.version_cur_label);
            if (showRealVersion) {
                downloadTipText.setText(R.string.version_real_address);
            } else {
                downloadTipText.setText(R.string.version_address);
            }
        }
        // Runs after the beta branch, so its title and label replace the ones set above. For
        // example, isBeta=false with showRealVersion=true ends with title version_real_label,
        // label version_rel_label and tip version_real_address, with the upgrade row and all link
        // rows hidden.
        if (showRealVersion) {
            toolbar.setTitle(R.string.version_real_label);
            curVersionLabel.setText(R.string.version_rel_label);
            curVersionLayout.setVisibility(View.VISIBLE);
            upgradeLayout.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
            privacyPolicyLayout.setVisibility(View.GONE);
            userProtocolLayout.setVisibility(View.GONE);
            suggestLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
        } else {
            curVersionLayout.setVisibility(View.VISIBLE);
            upgradeLayout.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setVisibility(View.GONE);
        }
        // Checked last so it hides the upgrade row regardless of both branches above.
        if(AppConfig.hideUpgrade){
            upgradeLayout.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        }
        downloadUrlText.setOnClickListener(this);
        downloadTipText.setOnClickListener(this);
        // Long-press copies the displayed download URL. Returning true consumes the event so no
        // click follows.
        downloadUrlText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                copyToClipboard();
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
        upgradeLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        suggestLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        userProtocolLayout.setOnClickListener(this);
        // initVersionChecker must run first, because populateVersionInfo reads
        // versionChecker.getVersionName().
        initVersionChecker();
        populateVersionInfo();
    }

    /**
     * The observer is tied to this activity's lifecycle. Only a result code of 1 writes the
     * message into the real-version text; any other code leaves it unchanged without a toast,
     * unlike loadVersion.
     */
    private void loadRealVersion(String packageName) {
        viewModel.queryResponse(packageName).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult response) {
                if (response.getResult() == 1) {
                    String versionName = response.getMsg();
                    realVersionText.setText(versionName);
                }
            }
        });

    }

    private void openDownloadUrlPage() {
        // Opens whatever URL populateVersionInfo placed in downloadUrlText.
        openWebPage(downloadUrlText.getText().toString());
    }

    /**
     * Prepends the http scheme to the text shown in pcText and opens it with client tools enabled.
     */
    private void openPcPage() {
        Intent intent = new Intent(VersionUpgradActivity.this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl("http://" + pcText.getText().toString());
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openHelpPage() {
        Intent intent = new Intent(VersionUpgradActivity.this, PingActivity.class);
        startActivity(intent);
    }

    /**
     * Uses source type 24, the attachment type that ViewAttachmentAppDownload.bindAttachment
     * accepts. Beta mode shares appTUrl with app type 0; otherwise it shares appHomeUrl with app
     * type 1.
     */
    private void shareApp() {

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(24);
        AppDownLoadObj app = new AppDownLoadObj();
        app.setAppTitle(getString(R.string.share_app_title));
        app.setDownloadUrl("");
        if (isBeta) {
            app.setDownloadUrl(ApiUrls.appTUrl());
            app.setAppType(0);
        } else {
            app.setDownloadUrl(ApiUrls.appHomeUrl());
            app.setAppType(1);
        }
        app.setDescription(getString(R.string.share_app_content));
        sourceData.setAppDownLoadObj(app);

        AttachmentConverter.share(hostContext, sourceData);
    }

    /**
     * When ClipboardHelper.from returns null, nothing is copied and no toast appears.
     */
    private void copyToClipboard() {
        ClipboardHelper clipboard = ClipboardHelper.from(this);
        String content = downloadUrlText.getText().toString();
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(null, content);
            clipboard.setClip(clip);
            clip = ClipData.newPlainText(null, content);
            clipboard.setClip(clip);

            ToastUtils2.showToast(this, R.string.copy_tip);
        }
    }

    /**
     * Beta mode uses appTUrl with its matching QR drawable; otherwise it uses appHomeUrl with the
     * other QR drawable.
     */
    private void populateVersionInfo() {
        String downloadUrl;
        if (isBeta) {
            downloadUrl = ApiUrls.appTUrl();
            qrCodeView.setImageResource(R.drawable.qrcode_app_elnoren_com_t);
        } else {
            downloadUrl = ApiUrls.appHomeUrl();
            qrCodeView.setImageResource(R.drawable.qrcode_app_elnoren_com);
        }
        downloadUrlText.setText(downloadUrl);
        // Shows the local version name first. The branches below may replace it or fill the
        // latest-version text asynchronously.
        curVersionText.setText(versionChecker.getVersionName());
        if (showRealVersion) {
            String version = "";
            // The bundle is absent when the screen is opened without extras; version then stays
            // empty and falls through to a query.
            Bundle args = getIntent().getBundleExtra("args");
            if (args != null) {
                version = args.getString("realVersion");
            }
            // If no real version was passed in, for example because the launching screen's lookup
            // had not returned yet, the version is queried by package name into the
            // current-version text.
            if (StringUtils3.isEmpty(version)) {
                loadVersion(packageName, true);
            } else {
                curVersionText.setText(version);
            }
        } else {
            // In normal mode, the latest-version text is queried using the user name as key
            // (isCurrent false).
            loadVersion(UserSessionHolder.getUserName(), false);
        }
    }

    /**
     * Registers one listener that shows the waiting overlay when a check starts and fills the
     * latest-version text when it ends.
     */
    private void initVersionChecker() {
        versionChecker = new VersionChecker(this);
        versionChecker.addCheckListener(new VersionChecker.CheckListener() {

            @Override
            public void onCheckStart() {
                // The overlay's loading text depends on checking: a literal string when true, the
                // checking_version resource otherwise.
                if (checking) {
                    ((TextView) waitingView.findViewById(R.id.tvLoading)).setText("正在检测新版本，请稍候…");
                } else {
                    ((TextView) waitingView.findViewById(R.id.tvLoading)).setText(R.string.checking_version);
                }
                waitingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCheckFinish(boolean success, String msg) {
                // success and msg are not used. The overlay is hidden on every finish, whatever
                // the outcome.
                waitingView.setVisibility(View.GONE);
                if (checking) {
                    latestVersionText.setText(Global.verName);
                    checking = false;
                } else {
                    // On the normal path, version info is refreshed, and Global.verName is written
                    // only if the latest text is still empty, so a value already set by
                    // loadVersion is kept.
                    versionChecker.refreshVersionInfo();
                    if (StringUtils3.isEmpty(latestVersionText.getText().toString())) {
                        latestVersionText.setText(Global.verName);
                    }
                }
            }
        });
    }

    /**
     * Logged-in users get appTUrl and others get appHomeUrl, the same login rule onCreate uses to
     * default isBeta. Client tools are off (0) here.
     */
    public static void openDownloadPage(Context context) {
        String downloadUrl;
        if (UserSessionHolder.isLogin()) {
            downloadUrl = ApiUrls.appTUrl();
        } else {
            downloadUrl = ApiUrls.appHomeUrl();
        }
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        params.setUrl(downloadUrl);
        intent.putExtra("webViewerParams", params);
        // A non-Activity context, such as an application context, needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * appPageId is either packageName or the user name. isCurrent decides whether the result goes
     * to the current-version text (true) or the latest-version text (false).
     */
    private void loadVersion(String appPageId, boolean isCurrent) {
        viewModel.queryResponse(appPageId).observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult responseResult) {
                applyVersionResult(responseResult, isCurrent);
            }
        });
    }

    /**
     * Opens the URL with client tools on (1), whereas openDownloadPage passes 0.
     */
    public void openWebPage(String url) {
        Intent intent = new Intent(VersionUpgradActivity.this, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(url);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);

    }

    /**
     * Each touch is passed to the gesture detector when one exists. The detector's result does not
     * affect normal dispatch or the return value.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * While the waiting overlay is visible, back cancels the running check and hides the overlay
     * instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (waitingView.getVisibility() == View.VISIBLE) {
            versionChecker.setCancelled(true);
            waitingView.setVisibility(View.GONE);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.rlUpgrade:
                // Reset so that onCheckFinish takes the refresh path instead of copying
                // Global.verName directly.
                checking = false;
                versionChecker.check();
                break;
            case R.id.tvDownloadUrl:
            case R.id.tvDownloadTip:
                openDownloadUrlPage();
                break;
            case R.id.btnHelp:
                openHelpPage();
                break;
            case R.id.rlPrivacyPolicy:
                openWebPage(agreementUrl);
                break;
            case R.id.rlSuggest:
                openWebPage(feedbackUrl);
                break;
            case R.id.rlLogout:
                openWebPage(logoutUrl);
                break;
            case R.id.rlUserProtocol:
                openWebPage(userProtocolUrl);
                break;
            // Relaunches this activity with isBeta false and showRealVersion true, passing the
            // displayed real version. If that text is empty, the new screen's populateVersionInfo
            // queries it by package name instead.
            case R.id.rlRealVersion:
                String version = realVersionText.getText().toString();
                Intent intent = new Intent(this, VersionUpgradActivity.class);
                Bundle args = new Bundle();
                args.putBoolean("isBeta", false);
                args.putBoolean("isbetaAppShowRealVersion", true);
                args.putString("realVersion", version);
                intent.putExtra("args", args);
                startActivity(intent);
                break;
            case R.id.tvPc:
                openPcPage();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Instrumentation tracing starts before super.onCreate, and activityCreateEndIns closes it
        // after initViews.
        NBSTraceEngine.startTracing(VersionUpgradActivity.class.getName());
        super.onCreate(savedInstanceState);
        hostContext = this;
        setContentView(R.layout.version_upgrad);

        // Flags and viewModel are set before initViews, which reads both.
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            // Without an isBeta key the login state decides; for example, a logged-in user whose
            // args lack isBeta gets beta mode.
            isBeta = args.getBoolean("isBeta", UserSessionHolder.isLogin());
            showRealVersion = args.getBoolean("isbetaAppShowRealVersion", false);
        } else {
            isBeta = UserSessionHolder.isLogin();
            showRealVersion = false;
        }

        viewModel = ViewModelProviders.of(this).get(SettingViewModel.class);

        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any running version check when the screen leaves the foreground.
        versionChecker.setCancelled(true);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(VersionUpgradActivity.class.getName());
        super.onResume();
        // Clears the cancel flag set by onPause or by a back press, so a later check from the
        // upgrade row is not marked cancelled.
        versionChecker.setCancelled(false);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * A null result is ignored. A result code of 1 means getMsg holds the version name. Any other
     * code shows getErrorMsg as a toast.
     */
    private void applyVersionResult(ResponseResult responseResult, boolean isCurrent) {
        if (responseResult == null) {
            return;
        }
        if (responseResult.getResult() == 1) {
            String versionName = responseResult.getMsg();
            if (isCurrent) {
                curVersionText.setText(versionName);
            } else {
                latestVersionText.setText(versionName);
            }

        } else {
            String msg = responseResult.getErrorMsg();
            ToastUtils2.showToast(hostContext, msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VersionUpgradActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the instrumentation state monitor before the framework
        // callbacks run.
        NBSApplicationStateMonitor.getInstance().activityStarted(VersionUpgradActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VersionUpgradActivity.class.getName());
        super.onStop();
    }
}
