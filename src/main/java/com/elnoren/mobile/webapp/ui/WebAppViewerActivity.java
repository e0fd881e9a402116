/*
 * Hosts a web-app page in a fragment and routes system input to it. onCreate builds
 * WebViewerParams from the intent, chooses the fragment type and places it in R.id.container. Back
 * presses, the back key, volume keys, device tilt and activity results are handled in one of three
 * ways: passed to the fragment, sent to page script through callClient as named events with JSON
 * payloads, or resolved by closing this screen or the whole app. A broadcast receiver registered
 * in onCreate and removed in onDestroy reloads the page on demand. The orientation listener starts
 * only once the privacy policy is accepted or the user is not a guest.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.ValueCallback;

import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.helper.BackPressListener;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import app.startup.PolicyCallback;
import broadcast.PermissionNames;
import app.util2.Logger2;
import d.g.w.filepicker.bridge.BackInterceptCallback;
import d.g.w.filepicker.bridge.BackInterceptor;
import app.base.lifecycle.helper.BackHandler;
import app.webapp.ui.DownloadResFragment;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@NBSInstrumented
public class WebAppViewerActivity extends BaseActivity implements BackInterceptor {
    /**
     * Serves as the broadcast action the receiver listens for, so a broadcast with this action
     * from a sender holding the permission built in registerFragmentReceiver makes the page
     * reload.
     */
    public static final String mapActivityName = "com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity";
    public WebViewerParams viewerParams;
    public WebAppViewerFragment fragment;
    /**
     * A cancelled Timer cannot schedule again, so each first exit press cancels this one and
     * replaces it with a new Timer.
     */
    public Timer exitTimer = new Timer();
    /**
     * Counts back presses inside the two-second window, and reaching 2 exits the app. The timer
     * task resets it on its own thread, while the main thread increments it.
     */
    public int exitPressCount;
    public FragmentReceiver receiver;
    /**
     * Set through setCallback. While it is non-null it takes every back key press in onKeyDown
     * before any other handling.
     */
    public BackInterceptCallback backInterceptor;
    public BackHandler backHandler;
    public OrientationListener orientationListener;
    public NBSTraceUnit traceUnit;
    /**
     * Blocks swipe-back while the page has history to go back to or the fragment wants the back
     * gesture itself. With no fragment, swipe-back is allowed.
     */
    public BackPressListener backListener = new BackPressListener() {
        @Override
        public boolean interceptsSwipeBack() {
            return fragment != null &&
                    (fragment.hasPrevious() || fragment.interceptsBack());
        }
    };

    /**
     * These are quarter-turn codes stored in orientation and sent to the page. They are indices,
     * not degrees, so ORI_90 is 1 and ORI_270 is 3.
     */
    private static final int ORI_0 = 0;
    private static final int ORI_90 = 1;
    private static final int ORI_180 = 2;
    private static final int ORI_270 = 3;
    /**
     * Holds the last quarter-turn seen. Because it starts at ORI_0, a first upright reading sends
     * no event.
     */
    public int orientation = ORI_0;
    /**
     * Copies the system auto-rotate setting once in onCreate, and orientation events reach the
     * page only if it was on.
     */
    public boolean autoRotate = false;
    public Handler handler = new Handler();
    /**
     * Added only while the policy is unaccepted and the user is a guest, so the orientation
     * listener waits for acceptance. On rejection or dismissal it stays off.
     */
    public PolicyCallback privacyListener = new PolicyCallback() {
        @Override
        public void onPolicyAccepted() {
            restartOrientationListener(WebAppViewerActivity.this);
        }

        @Override
        public void onPolicyRejected() {

        }

        @Override
        public void onPolicyDismissed() {

        }
    };

    public BackHandler getBackHandler() {
        return backHandler;
    }

    /**
     * The page id extra goes only to the regular fragment, while the downloaded-package path uses
     * viewerParams alone. viewerParams must be set before this is called.
     */
    public WebAppViewerFragment createFragment() {
        String pageId = getIntent().getStringExtra("WebAppViewerFragment_pageId");
        // A downloaded package (isLocal) is shown by the page that leaves on back and removes it.
        if (getIntent().getBooleanExtra("isLocal", false)) {
            return DownloadResFragment.create2(this.viewerParams);
        }
        return WebAppViewerFragment.newInstance(pageId, this.viewerParams);
    }

    /**
     * The receiver must already exist. onCreate creates it before calling this, and onDestroy
     * unregisters it.
     */
    public void registerFragmentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(mapActivityName);
        registerReceiver(receiver, filter, PermissionNames.buildBroadcastPermission(this), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);
        // Attaches the swipe-back guard so the status bar helper asks backListener before allowing
        // a swipe to close.
        StatusBarHelper.get(this).setBackPressListener(backListener);

        // Created before any back path can run, because onBackPressed, goBack,
        // onSwipeToCloseBefore and onDestroy all use it.
        backHandler = new BackHandler(this);
        receiver = new FragmentReceiver();

        autoRotate = isAutoRotateOn();
        // Parcelable params win. The separate url, title and extras values are read only when
        // those are absent, and only if url is non-empty; otherwise viewerParams stays null and no
        // fragment is added.
        viewerParams = (WebViewerParams) getIntent().getParcelableExtra("webViewerParams");
        if (viewerParams == null) {
            String url_ctf = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url_ctf)) {
                String extras_ctf = getIntent().getStringExtra("extras");
                String title_ctf = getIntent().getStringExtra("title");
                viewerParams = new WebViewerParams();
                viewerParams.setUrl(url_ctf);
                viewerParams.setTitle(title_ctf);
                viewerParams.setExtras(extras_ctf);
                viewerParams.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
            }
        }
        if (!PrivacyPolicyHelper.isAccepted(this) && AccountManager.getInstance().isGuest()) {
            // 监听隐私协议的确认回调
            PrivacyPolicyHelper.addListener(this, privacyListener);
        } else {
            startOrientationListener();
        }
        if (viewerParams != null) {
            fragment = createFragment();
            // Uses replace so the container ends up holding only this page fragment.
            this.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }

        // Registered on every create, even when no fragment exists, because the receiver itself
        // checks the fragment for null.
        registerFragmentReceiver();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reads the system accelerometer_rotation setting, where 1 means auto-rotate is on. If the
     * read throws, the result stays false.
     */
    private boolean isAutoRotateOn() {
        boolean autoRotate = false;
        try {
            int status = Settings.System.getInt(getContentResolver(), "accelerometer_rotation");
            autoRotate = status == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return autoRotate;
    }

    /**
     * The listener is stored even when the device cannot report orientation, so onDestroy can
     * disable it either way.
     */
    private void startOrientationListener() {
        orientationListener = new OrientationListener(this);
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        /**
         * Maps sensor degrees to quarter-turns and leaves dead zones between the bands. For
         * example, 95 falls inside 70..110 and becomes ORI_270, while 40 or 130 hits no band and
         * changes nothing. The upright band is written as above 350 or below 20 because readings
         * wrap at 360.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            if (orientation > 350 || orientation < 20) {
                if (WebAppViewerActivity.this.orientation == ORI_0)
                    return;//重复时不广播
                setOrientation(WebAppViewerActivity.this, ORI_0);
                dispatchOrientationEvent(WebAppViewerActivity.this);
            } else if (orientation > 70 && orientation < 110) {
                if (WebAppViewerActivity.this.orientation == ORI_270)
                    return;
                setOrientation(WebAppViewerActivity.this, ORI_270);
                dispatchOrientationEvent(WebAppViewerActivity.this);
            } else if (orientation > 160 && orientation < 200) {
                if (WebAppViewerActivity.this.orientation == ORI_180)
                    return;
                setOrientation(WebAppViewerActivity.this, ORI_180);
                dispatchOrientationEvent(WebAppViewerActivity.this);
            } else if (orientation > 250 && orientation < 290) {
                if (WebAppViewerActivity.this.orientation == ORI_90)
                    return;
                setOrientation(WebAppViewerActivity.this, ORI_90);
                dispatchOrientationEvent(WebAppViewerActivity.this);
            }
            // This is reached for a new band or a dead-zone reading, since a repeated band returns
            // above. With the auto-rotate flag at 1, the window is locked to the current
            // quarter-turn even after a dead-zone reading.
            if (viewerParams != null && viewerParams.getAutoRotateFlag() == 1) {
                applyOrientation(WebAppViewerActivity.this);
            }
        }
    }

    /**
     * Orientation is tracked in every case, but the page is told only when system auto-rotate was
     * on at create time.
     */
    private void sendOrientationEvent() {
        if (autoRotate && fragment != null) {
            fragment.callClient("CLIENT_ORIENTATION_EVENT", orientationJson(orientation));
        }
    }

    /**
     * Produces text such as {"orientation":1} for ORI_90.
     */
    private String orientationJson(int orientation) {
        JSONObject json = new JSONObject();
        try {
            json.put("orientation", orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(json);
    }

    /**
     * ORI_90 requests landscape and ORI_270 requests reverse landscape, the sensor mapping above
     * being inverted relative to these names.
     */
    private void applyRequestedOrientation() {
        switch (orientation) {
            case ORI_90:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case ORI_180:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case ORI_270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case ORI_0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    @Override
    public void onSwipeToCloseBefore() {
        if (backHandler.canHandle()) {
            backHandler.handle();
        }
    }

    @Override
    public void finish() {
        if (backHandler != null && backHandler.canHandle()) {
            backHandler.handle();
        }
        if (fragment != null && !fragment.allActionsDone()) {
            return;
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A level of -1, or no level at all, means page data: any value string goes to the page as
        // CLIENT_WEB_EXTRAINFO, and goBack true closes this screen with the data. A positive level
        // closes one screen per step. For example, level 2 is passed up as 1, the parent closes
        // and passes 0, and 0 closes nothing more.
        if (requestCode == 20565) {
            if (data != null) {
                int level = data.getIntExtra("level", -1);
                if (level == -1) {
                    String result = data.getStringExtra("value");
                    if (null != result && this.fragment != null) {
                        this.fragment.callClient("CLIENT_WEB_EXTRAINFO", result);
                    }
                    Boolean isClose = data.getBooleanExtra("goBack", false);
                    if (isClose) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else {
                    if (level > 0) {
                        data.putExtra("level", level - 1);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        } else if (requestCode == 34928) {
            // Passes the result through and closes, whatever the resultCode.
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == 12) {
            // Completes a pending file chooser. The web client's upload callback receives a picked
            // Uri, a captured photo file or null, and is then cleared.
            switch (resultCode) {
                case RESULT_OK: {
                    ValueCallback<Uri> uploadMsg = this.fragment.getWebClient().getUploadMessage();
                    if (uploadMsg == null) return;
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    // With no data, the photo is looked for at the web client's temp path. It is
                    // used only if the file exists, and a media scan broadcast is sent for it.
                    if (result == null && data == null) {
                        String mTempPhotoPath = this.fragment.getWebClient().getTempPhotoPath();
                        File photoFile = new File(mTempPhotoPath == null ? "" : mTempPhotoPath);
                        if (photoFile.exists()) {
                            result = Uri.fromFile(photoFile);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                        }
                    }
                    Logger2.debug(WebAppViewerActivity.class.getSimpleName(), "path:" + this.fragment.getWebClient().getTempPhotoPath() + ", " + result);
                    uploadMsg.onReceiveValue(result);
                    this.fragment.getWebClient().setUploadMessage(null);
                }
                break;
                default: {
                    // A cancelled or failed pick still answers the callback with null before
                    // clearing it.
                    ValueCallback<Uri> uploadMsg = this.fragment.getWebClient().getUploadMessage();
                    if (uploadMsg == null) return;
                    uploadMsg.onReceiveValue(null);
                    this.fragment.getWebClient().setUploadMessage(null);
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // hideSoftInput needs a view, so a new View is passed when nothing has focus.
        View focusView = getCurrentFocus();
        if (focusView == null) {
            focusView = new View(this);
        }
        CommonUtils2.hideSoftInput(this, focusView);
        // Page history comes first: the fragment navigates back and the activity stays open.
        if (fragment != null && fragment.isAdded() && fragment.hasPrevious()) {
            fragment.onBackPressed();
            return;
        }

        // With the system-back flag at 1, the first press shows a hint and opens a two-second
        // window, and a second press inside it exits the whole app.
        if (this.viewerParams != null && this.viewerParams.getSystemBtnCanBack() == 1) {
            exitPressCount++;
            if (exitPressCount >= 2) {
                AppLifecycleManager.getInstance().exitApp();
                exitPressCount = 0;
            } else {
                ToastUtils2.show(this, R.string.hint_app_exit);
                exitTimer.cancel();
                exitTimer = new Timer();
                exitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitPressCount = 0;
                    }
                }, 2000);
            }
        } else {
            // Otherwise audio is paused, then the back handler or the default back behaviour
            // leaves the screen.
            if (fragment != null && fragment.isAdded())
                fragment.pauseAudio();
            if (backHandler.canHandle()) {
                backHandler.handle();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Follows onBackPressed but skips the page-history step, so it never navigates back within the
     * page.
     */
    public void goBack() {
        View focusView = getCurrentFocus();
        if (focusView == null) {
            focusView = new View(this);
        }
        CommonUtils2.hideSoftInput(this, focusView);
        if (this.viewerParams != null && this.viewerParams.getSystemBtnCanBack() == 1) {
            exitPressCount++;
            if (exitPressCount >= 2) {
                AppLifecycleManager.getInstance().exitApp();
                exitPressCount = 0;
            } else {
                ToastUtils2.show(this, R.string.hint_app_exit);
                exitTimer.cancel();
                exitTimer = new Timer();
                exitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitPressCount = 0;
                    }
                }, 2000);
            }
        } else {
            if (fragment != null && fragment.isAdded())
                fragment.pauseAudio();
            if (backHandler.canHandle()) {
                backHandler.handle();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An installed intercept callback owns the back key, and its return value alone decides
        // whether the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.backInterceptor != null) {
            return this.backInterceptor.intercept();
        }

        // Volume keys go to the page only when a fragment exists and volumeEnable is 1. Returning
        // true then stops the system volume change.
        boolean volumeControl = false;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (fragment != null && viewerParams != null && viewerParams.getVolumeEnable() == 1) {
                fragment.callClient("CLIENT_VOLUME_CONTROL", volumeKeyJson(keyCode));
                volumeControl = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (fragment != null && viewerParams != null && viewerParams.getVolumeEnable() == 1) {
                fragment.callClient("CLIENT_VOLUME_CONTROL", volumeKeyJson(keyCode));
                volumeControl = true;
            }
        }
        if (volumeControl) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gives status 1 for volume up and 2 for volume down, for example {"status":2}. Any other key
     * gives an empty object.
     */
    private String volumeKeyJson(int keyCode) {
        JSONObject json = new JSONObject();
        try {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                json.put("status", 1);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                json.put("status", 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(json);
    }

    @Override
    public void setCallback(BackInterceptCallback backInterceptor) {
        this.backInterceptor = backInterceptor;
    }

    @Override
    public void onDestroy() {
        // onCreate always registers the receiver, so this call balances it.
        unregisterReceiver(receiver);
        if (orientationListener != null)
            orientationListener.disable();
        backHandler.release();
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Reloads the page and sends refresh event 1 to it. The broadcast is ignored until the
     * fragment and its web client exist.
     */
    public class FragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragment != null && fragment.getWebClient() != null) {
                fragment.getWebClient().reload();
                fragment.sendRefreshEvent(1);
            }
        }
    }


    /**
     * Stores the quarter-turn on the given activity and returns that same value.
     */
    public static int setOrientation(WebAppViewerActivity activity, int orientation) {
        return activity.orientation = orientation;
    }

    public static void dispatchOrientationEvent(WebAppViewerActivity activity) {
        activity.sendOrientationEvent();
    }

    public static void applyOrientation(WebAppViewerActivity activity) {
        activity.applyRequestedOrientation();
    }

    public static void restartOrientationListener(WebAppViewerActivity activity) {
        activity.startOrientationListener();
    }
}
