/*
 * Shows the About screen: the installed version, links to a feature intro and the store page, an
 * update check and a QR-code share page. Update state lives in static fields of Global.
 * checkUpdate fetches on a worker thread and parseUpdateInfo fills Global; the main-thread handler
 * then either opens the QR page in share mode or runs startUpgrade. startUpgrade opens a web page
 * for a switch-APK notice, or compares versions and offers an update dialog. The paused flag is
 * set in onPause and by backing out of the waiting overlay, and it makes each later step bail out;
 * a click clears it again.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.document.Global;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.settings.IntroducedFunctionActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.api.ApiUrls;
import app.main.mobile.shelf.prefs.ShelfPrefs;
import app.popup.LoadingDialog;
import app.swipeback.BaseActivity;
import app.common.util.tools.DensityUtil;
import app.swipeback.PopupManager;
import app.base2.util.StringUtils2;
import app.util.UserSessionHolder;
import app.util2.ActivityUtils;
import app.util2.HttpUtils2;
import app.util2.Logger2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = AboutActivity.class.getSimpleName();
    public TextView versionText;
    public Context activity;

    public RelativeLayout functionLayout;
    public RelativeLayout scoreLayout;
    public RelativeLayout upgradeLayout;
    public RelativeLayout shareLayout;

    public TextView newVersionText;
    public ImageView redTagView;
    public LoadingDialog loadingDialog;
    public CustomerDialog updateDialog;
    public View waitingView;

    public boolean paused;
    public boolean shareMode = false;

    public static final int MSG_SHOW_LOADING = 0;
    public static final int MSG_UPDATE_RESULT = 1;

    /**
     * Created during construction on the main thread, so it binds to the main looper; the worker
     * in checkUpdate posts to it so that only this thread touches views. MSG_SHOW_LOADING sets the
     * overlay text for the current mode and shows the overlay; MSG_UPDATE_RESULT hides it and acts
     * on what parseUpdateInfo left in Global.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    if (isShareMode()) {
                        TextView textView = (TextView) getWaitingView().findViewById(R.id.tvLoading);
                        textView.setText("正在加载，请稍候…");
                    } else {
                        TextView textView = (TextView) getWaitingView().findViewById(R.id.tvLoading);
                        textView.setText(R.string.checking_version);
                    }
                    getWaitingView().setVisibility(View.VISIBLE);
                    break;
                case MSG_UPDATE_RESULT:
                    getWaitingView().setVisibility(View.GONE);
                    if (isShareMode()) {
                        // Share mode needs a non-empty Global.downloadUrl to build the QR page;
                        // otherwise only a toast appears.
                        if (!StringUtils3.isEmpty(Global.downloadUrl)) {
                            openDownloadPage();
                        } else {
                            ToastUtils2.showText(AboutActivity.this, "生成二维码的url为空");
                        }
                    } else {
                        // The badge is refreshed before startUpgrade, so the new version shows
                        // even if no dialog follows.
                        showLocalVersion();
                        startUpgrade();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches the update JSON synchronously, so it must run off the main thread. Only result == 1
     * with msg.apkInfo present writes the download fields. Any other result stores errorMsg in
     * Global.updateInfo, which checkAndPromptUpdate shows as a toast. A null response or a JSON
     * error leaves Global as the caller reset it, with empty verName and updateInfo, and that
     * later reads as no network.
     */
    public static void parseUpdateInfo(String url) {
        try {
            String result = HttpUtils2.get(url);
            if (result == null) {
                return;
            }

            JSONObject root = new JSONObject(result);
            int resultCode = root.optInt("result");
            if (resultCode == 1) {
                JSONObject msg = root.optJSONObject("msg");
                if (msg != null) {
                    JSONObject apkInfo = msg.optJSONObject("apkInfo");
                    if (apkInfo != null) {
                        Global.downloadUrl = apkInfo.optString("downloadurl");
                        Global.verName = apkInfo.optString("version");
                        Global.updateInfo = apkInfo.optString("message");
                        // isForcedUpdate is true only for the string "1", while needTooltip is
                        // compared as an int; switchApkUrl is overwritten only when needTooltip is
                        // 1.
                        Global.isForcedUpdate = "1".equals(apkInfo.optString("isForcedUpdate"));
                        Global.isSwitchApk = 1 == apkInfo.optInt("needTooltip");
                        Global.isForcedSwitch = apkInfo.optInt("isForcedTooltip");
                        if (Global.isSwitchApk) {
                            Global.switchApkUrl = apkInfo.optString("tooltipUrl");
                        }
                    }
                }
            } else {
                Global.updateInfo = root.optString("errorMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        TextView title = (TextView) findViewById(com.elnoren.ocr.R.id.tvTitle);
        title.setText(R.string.about_us);
        findViewById(R.id.btnDone).setVisibility(View.GONE);

        Button back = (Button) findViewById(R.id.btnBack);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.tvVersion);
        String versionName;
        try {
            // A missing package falls back to an empty version label instead of failing the
            // screen.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        versionText.setText(versionName);

        functionLayout = (RelativeLayout) findViewById(R.id.rlFunction);
        scoreLayout = (RelativeLayout) findViewById(R.id.rlScore);
        upgradeLayout = (RelativeLayout) findViewById(R.id.rlUpgrade);
        newVersionText = (TextView) findViewById(R.id.tvNewVersion);
        redTagView = (ImageView) findViewById(R.id.ivRedTag);
        shareLayout = (RelativeLayout) findViewById(R.id.rlSharedQRCode);
        waitingView = findViewById(R.id.vWaiting);

        functionLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        // Marks a newer version only if an earlier check in this process already filled
        // Global.verName.
        showLocalVersion();
    }

    /**
     * 查看远程版本是否比本地新
     *
     * @param localVersion
     * @return true：远程版本比本地新
     */
    private boolean isRemoteNewer(String localVersion) {
        // Compares dot-separated segments numerically from left to right and stops at the first
        // difference; each compared segment must parse as an int. If all shared segments match,
        // the remote is newer only when it has more segments. Remote 5.10 vs local 5.9 compares 10
        // > 9 and gives true; 5.2.1 vs 5.2 matches both shared segments, then 3 > 2 segments gives
        // true; 5.2 vs 5.2.0 gives false.
        boolean newer = false; // 服务器端是否比本地版本新
        // 以下判断版本是否一致，比.字段，然后从左至右开始比较
        String[] verServerNumList = Global.verName.split("\\.");
        String[] verLocalNumList = localVersion.split("\\."); // 本地版本号
        int index = -1; // 保存从哪为不同
        // min变量 解决.数量不一样可以相比
        int min = Math.min(verServerNumList.length, verLocalNumList.length);
        for (int i = 0; i < min; ++i) {
            // 有一位不一样,退出
            if (Integer.parseInt(verServerNumList[i]) > Integer
                    .parseInt(verLocalNumList[i])) {
                newer = true;
                index = i;
                break;
            } else if (Integer.parseInt(verServerNumList[i]) < Integer
                    .parseInt(verLocalNumList[i])) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            // 此时需要比较.数量才能知道是升级还是降级
            if (verServerNumList.length > verLocalNumList.length) {
                newer = true;
            }
        }

        return newer;
    }

    public GestureDetector gestureDetector;

    private void initGestureDetector() {
        // A right swipe anywhere finishes the activity; dispatchTouchEvent feeds every touch to
        // this detector before normal dispatch.
        gestureDetector = new GestureDetector(this,
                new NavigationGestureListener(this));
    }

    /**
     * Each call starts its own thread. Global.verName and updateInfo are cleared before the fetch,
     * so a failed request reads as empty rather than as the previous result. If the screen was
     * paused in the meantime, the result message is not sent.
     */
    private void checkUpdate(final String puid) {
        new Thread() {
            public void run() {
                handler.obtainMessage(MSG_SHOW_LOADING).sendToTarget();

                Global.updateInfo = "";
                Global.verName = "";
                String url = ApiUrls.parsePageUrl(UserSessionHolder.getUserName(), puid);
                parseUpdateInfo(url);
                if (isPaused())
                    return;
                handler.obtainMessage(MSG_UPDATE_RESULT).sendToTarget();
            }
        }.start();
    }

    private void openDownloadPage() {
        Intent intent = new Intent(AboutActivity.this, AppQrCodeActivity.class);
        intent.putExtra("appDownloadUrl", Global.downloadUrl);
        startActivity(intent);
    }

    /**
     * Opens the QR page right away with whatever Global.downloadUrl holds; no check is run first.
     */
    private void openShare() {
        openDownloadPage();
    }

    /**
     * The message is tip1 plus the version, a blank line, then tip2 and the release notes.
     * Everything from 14 characters past the length of the version name to the end is drawn at
     * 12dp; for verName "5.2.0" the span starts at index 19.
     */
    private void showUpdateDialog() {
        String update = getString(R.string.update_tip1) + Global.verName
                + "\n\n" + getString(R.string.update_tip2) + "\n" + Global.updateInfo;
        int end = update.length();
        // 版本号之后的文字使用小字号
        int start = Global.verName.length() + 14;
        SpannableString string = new SpannableString(update);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(DensityUtil.dp2px(this, 12.0f));
        string.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        updateDialog = new CustomerDialog(this);
        updateDialog.setTitleText(getString(R.string.update_title)).setMessage(string)
                .setPositiveButton(getString(R.string.update_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(Global.downloadUrl);
                                intent.setData(uri);
                                startActivity(intent);

                                ActivityUtils.onDownloadUpdate(AboutActivity.this);
                                // With a forced update the dialog stays open after the download is
                                // launched, so this button can't close it.
                                if (!Global.isForcedUpdate) {
                                    updateDialog.dismiss();
                                }
                            }
                        });
        updateDialog.setNegativeButton(getString(R.string.update_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelButton2(getString(R.string.update_ignore),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Persists the current remote version as the ignored one before closing.
                        ShelfPrefs.setIgnoreVersion(AboutActivity.this, Global.verName);
                        dialog.dismiss();
                    }
                });
        // Touches outside can't close the dialog; it is registered with PopupManager after it is
        // shown.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();

        PopupManager manager = PopupManager.getInstance();
        manager.addDialog(updateDialog);
    }

    private void openSwitchApk() {
        if (paused)
            return;

        // isForcedSwitch is passed as-is to both back-button flags of the web viewer, and the page
        // loads Global.switchApkUrl.
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setShowBackBtnOnFrontPage(Global.isForcedSwitch);
        params.setSystemBtnCanBack(Global.isForcedSwitch);
        params.setUrl(Global.switchApkUrl);
        params.setTitle(getResources().getString(R.string.switch_apk_title));

        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void checkAndPromptUpdate() {
        if (paused)
            return;

        String localVersion = getLocalVersion();
        // An empty verName means the fetch produced no version. The toast then shows updateInfo
        // when the server sent an error message, and the no-network text otherwise.
        if (StringUtils2.isEmpty(Global.verName)) {
            if (StringUtils2.isEmpty(Global.updateInfo)) {
                ToastUtils2.showRes(activity, R.string.message_no_network);
            } else {
                ToastUtils2.showText(activity, Global.updateInfo);
            }
            return;
        }

        String ignoreVersion = ShelfPrefs.getIgnoreVersion(activity);
        Logger2.d(
                TAG,
                "version local:" + localVersion + ", remote:" + Global.verName
                        + ", ignore:" + ignoreVersion);

        // Equal version strings and an older remote both give the no-update toast; only a true
        // result from isRemoteNewer opens the dialog.
        if (Global.verName.equals(localVersion)) {
            ToastUtils2.showRes(activity, R.string.no_need_to_update);
            return;
        }

        if (isRemoteNewer(localVersion)) {
            showUpdateDialog();
        } else {
            ToastUtils2.showRes(activity, R.string.no_need_to_update);
        }
    }

    private void startUpgrade() {
        if (paused)
            return;

        // A switch-APK notice takes priority over the normal version comparison.
        if (Global.isSwitchApk) {
            openSwitchApk();
        } else {
            checkAndPromptUpdate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isShareMode() {
        return shareMode;
    }

    private View getWaitingView() {
        return waitingView;
    }

    private boolean isPaused() {
        return paused;
    }

    @Override
    public void onBackPressed() {
        // Backing out while the overlay shows only hides it and sets paused, so the running
        // check's result is dropped; a second back press leaves the screen.
        if (waitingView.getVisibility() == View.VISIBLE) {
            paused = true;
            waitingView.setVisibility(View.GONE);
        } else {

            finish();
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
            super.onBackPressed();
        }
    }

    private class NavigationGestureListener extends app.util2.SwipeGestureListener {
        public NavigationGestureListener(Context context) {
            super(context);
        }

        @Override
        public void onSwipeRight() {
            AboutActivity.this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setContentView(R.layout.setting_about);
        initViews();
        initGestureDetector();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on resume, so a check started after returning can deliver its result.
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    private void onUpdateClicked() {
        paused = false;
        // A remote version known from an earlier check is reused without a new request; otherwise
        // the current account's puid drives a fresh fetch.
        if (StringUtils3.isEmpty(Global.verName)) {
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            checkUpdate(puid);
        } else {
            startUpgrade();
        }
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.rlScore:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.rlFunction:
                startActivity(new Intent(this, IntroducedFunctionActivity.class));
                break;
            case R.id.btnCheckUpdate:
                paused = false;
                // Unlike rlUpgrade, this branch always fetches, even when Global.verName is
                // already set.
                String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                checkUpdate(puid);
                ActivityUtils.onCheckUpdate(activity);
                break;
            case R.id.rlUpgrade:
                shareMode = false;
                onUpdateClicked();
                break;
            case R.id.rlSharedQRCode:
                shareMode = true;
                openShare();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private String getLocalVersion() {
        String localVersion = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    0);
            localVersion = info.versionName;
            // Only the part before the first space is kept, so a version name like "5.2.0 beta"
            // compares as "5.2.0"; on any failure the empty string is returned.
            localVersion = localVersion.split(" ")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    private void showLocalVersion() {
        // The badge appears only for a strictly newer remote version, and this method never hides
        // it.
        if (!StringUtils3.isEmpty(Global.verName) && isRemoteNewer(getLocalVersion())) {
            newVersionText.setText(Global.verName);
            redTagView.setVisibility(View.VISIBLE);
        }
    }

}
