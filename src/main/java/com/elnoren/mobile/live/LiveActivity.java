/*
 * Runs a live-session screen that either opens an existing live, as streamer or viewer, or creates
 * a new one, and ties a LiveController view to a chat panel and to device orientation. onCreate
 * reads the intent extras, hooks a callback into the controller, starts an orientation sensor
 * listener and, for a new live or the account's own live, asks for camera and microphone before
 * starting. The controller drives the activity back through that callback: it finishes it, starts
 * LiveService, rotates the player, loads one chat panel and sets orientation flags. Sensor
 * readings and the system auto-rotate setting feed a set of boolean fields that decides when to
 * request portrait, landscape or reverse landscape and whether the chat container shows. A
 * settings observer, registered only while resumed, tracks that auto-rotate setting.
 */
package com.elnoren.mobile.live;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.base.lifecycle.BaseActivity;
import app.main.common.utils.PermissionHelper;
import app.util2.ToastUtils2;
import app.live.push.ReaderSettings;
import app.live.push.LiveLauncher;
import app.live.push.LiveFloatView;
import app.live.push.LiveChatFragment;
import app.api.ApiUrls;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import app.common.util.StringUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Most state lives in public fields that are read and written through the static accessors near
 * the end, so the inner listener, the settings observer and the controller callback all share one
 * set of orientation flags.
 */
@NBSInstrumented
public class LiveActivity extends BaseActivity {
    public static final String A = "LiveActivity";
    /**
     * Intent extra key for the parcelable LiveParams; loadChatPanel also uses it as the argument
     * key when handing the same params to the native chat fragment.
     */
    public static final String B = "liveParams";
    /**
     * Key for the subtitle string, read from the intent and reused when starting LiveService in
     * showWithSubtitle.
     */
    public static final String C = "subTitle";
    public static final String D = "isStartFromFloatView";
    /**
     * Argument key for the chat fragment's role: 1 when the current account is the host of the
     * live, 2 otherwise.
     */
    public static final String E = "type";
    public static final String F = "showInvite";
    public static final String G = "source";
    public static final String H = "sourceKey";
    public static final String I = "showUserCount";
    /**
     * Chat room id that, like -1 and the Integer.MIN_VALUE placeholder used when there are no
     * params, makes loadChatPanel show the web chatroom page instead of the native chat fragment.
     */
    public static final int J = -2;

    public LiveParams liveParams;
    public String subTitle;
    public boolean startFromFloatView;
    public String inviteText;
    public String source;
    public String sourceKey;
    public LiveController liveController;
    public WebAppViewerFragment webFragment;
    public WebAppViewerFragment yunShiFragment;
    public LiveChatFragment chatFragment;
    /**
     * Starts true and becomes false whenever the orientation logic leaves the portrait layout;
     * hide() tests it to choose which way to rotate.
     */
    public boolean normalScreen = true;
    public ScreenOrientationListener orientationListener;
    public FrameLayout chatContainer;
    /**
     * Orientation flags for handleOrientation. portrait is set only by updateFlags and forces
     * portrait once on the next sideways reading. playerLandscape then blocks landscape requests
     * until an upright reading clears it. landscapeLocked and landScape mark that landscape or
     * reverse landscape was already requested, so the request is not repeated. streamerLandscape
     * forces landscape once on an upright reading.
     */
    public boolean portrait;
    public boolean playerLandscape;
    public boolean streamerLandscape;
    public boolean playerOrientationLocked;
    public boolean landscapeLocked;
    /**
     * Also passed to the streamer in onConfigurationChanged; only the reverse-landscape branch
     * sets it true.
     */
    public boolean landScape;
    public RxPermissions permissionHelper;
    /**
     * Mirror of the system auto-rotate setting; while false, sensor readings only show the lock
     * tip. It is refreshed in onResume, by the observer, and on each handled reading.
     */
    public boolean autoRotate  = false;
    public RotationSettingObserver rotationObserver;
    /**
     * The lock tip is shown at most once per activity instance; only setLockTipShown could reset
     * this flag.
     */
    public boolean lockTipShown;
    public NBSTraceUnit _nbs_trace;

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so it covers the whole creation;
        // activityCreateEndIns closes it at the end.
        NBSTraceEngine.startTracing(LiveActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        StatusBarHelper.with(this).setEnabled(false);
        // Order matters: readIntentExtras loads liveParams and creates permissionHelper and
        // rotationObserver, which checkPermissionsAndStart and onResume depend on, and the
        // controller callback is set before the live is opened or created.
        readIntentExtras();
        initLiveController();
        // Created before the live starts, so hide() finds a listener and onDestroy can disable it.
        initOrientationListener();
        checkPermissionsAndStart();
        if (isSpecialSource())
            StatusBarHelper.with(this).setEnabled(false);
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public void onBackPressed() {
        // For the special source value, back presses are swallowed entirely and the activity stays
        // open.
        if (isSpecialSource())
            return;
        try {
            // The controller may consume the back press by returning true; if it throws, the error
            // is logged and default back handling runs.
            if (liveController.handleBackPressed()) return;
        } catch (LiveException e) {
            Logger2.getInstance().e("live_tag",null,e);

        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        try {
            liveController.destroy();
        } catch (LiveException e) {
            Logger2.getInstance().e("live_tag",null,e);
        }
        // Disabling stops further sensor callbacks from reaching handleOrientation and the
        // destroyed controller.
        orientationListener.disable();
        ReaderSettings.release(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The settings observer is registered only while the activity is resumed, so auto-rotate
        // changes made while it is paused are picked up by reading the setting again in onResume.
        rotationObserver.unregister();
        try {
            liveController.pause();
        } catch (LiveException e) {
            Logger2.getInstance().e("live_tag",null,e);
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LiveActivity.class.getName());
        super.onResume();
        rotationObserver.register();
        autoRotate = readAutoRotateSetting();
        try {
            liveController.resume();
        } catch (LiveException e) {
            Logger2.getInstance().e("live_tag",null,e);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // liveParams stays null when the extra is absent, which selects the create-a-new-live path
        // and the permission request in checkPermissionsAndStart.
        liveParams = (LiveParams) intent.getParcelableExtra(B);
        subTitle = intent.getStringExtra(C);
        startFromFloatView = intent.getBooleanExtra(D, false);
        inviteText = intent.getStringExtra(F);
        source = intent.getStringExtra(G);
        sourceKey = intent.getStringExtra(H);
        permissionHelper = new RxPermissions(this);
        // new Handler() binds to the looper of the thread running onCreate, so onChange is
        // delivered on the main thread.
        rotationObserver = new RotationSettingObserver(new Handler());
        autoRotate = readAutoRotateSetting();
    }

    private void initLiveController() {
        // The controller is a view in activity_live; chatContainer hosts whichever chat fragment
        // loadChatPanel adds.
        liveController = (LiveController) findViewById(R.id.live_controller);
        chatContainer = (FrameLayout) findViewById(R.id.chat_container);
        // Callback through which the controller asks the activity to finish, hand off to
        // LiveService, rotate the player, load the chat panel and set orientation flags.
        liveController.setOnLiveCallback(new LiveFloatView() {
            @Override
            public void show(LiveParams liveParams) {
               // show and remove both just finish the activity; update ignores its argument.
               finish();
            }

            @Override
            public void dismiss() {
                // rotate the player by 90 degrees and scale it to fit its parent
                TextureView view = liveController.getLivePlayer().getSvPlayer();
                View parent = (View) view.getParent();
                // getWidth and getHeight return the unscaled layout size, so each call computes
                // the scale afresh instead of compounding the previous one.
                float width = view.getWidth();
                float height = view.getHeight();
                float parentWidth = parent.getWidth();
                float parentHeight = parent.getHeight();
                float newRotate = (view.getRotation() + 90f) % 360f;
                view.setRotation(newRotate);
                float scale;
                // At 90 or 270 degrees the view's width and height swap on screen. Example: a
                // 1080x608 view in a 1080x1920 parent turned from 0 to 90 gets min(1080/608,
                // 1920/1080) = min(1.776, 1.778) = 1.776; one more turn to 180 gets min(1080/1080,
                // 1920/608) = 1.
                if (newRotate == 90f || newRotate == 270f) {
                    scale = Math.min(parentWidth / height, parentHeight / width);
                } else {
                    scale = Math.min(parentWidth / width, parentHeight / height);
                }
                view.setScaleX(scale);
                view.setScaleY(scale);
            }

            @Override
            public void update(LiveParams liveParams) {
            }

            @Override
            public void remove(LiveParams liveParams) {
                finish();
            }

            @Override
            public void showWithSubtitle(LiveParams liveParams, String s) {
                // With overlay permission, the live moves to LiveService with flag "live" and the
                // same params and subtitle, and this activity finishes.
                if (PermissionHelper.hasOverlayPermission(LiveActivity.this)) {
                    Intent intent = new Intent(LiveActivity.this, LiveService.class);
                    intent.putExtra("flag", "live");
                    intent.putExtra(B, liveParams);
                    intent.putExtra(C, s);
                    startService(intent);
                    finish();
                } else {
                    // Without overlay permission and with the float view flag off, playback here
                    // simply resumes: the streamer's push for the account's own live, the player
                    // otherwise. No permission is requested.
                    if (!LiveLauncher.isFloatViewOpen(LiveActivity.this)) {
                        if (isOwnLive(LiveActivity.this, LiveActivity.this, liveParams)) {
                            if (liveController.getLiveStreamer() != null)
                                liveController.getLiveStreamer().resumePush();
                        } else {
                            if (liveController.getLivePlayer() != null)
                                liveController.getLivePlayer().resume();
                        }
                        return;
                    }

                    // Overlay permission is requested only when the float view flag is on;
                    // cancelling turns the flag off so the next call takes the resume path above,
                    // and confirming does nothing here.
                    PermissionHelper.requestOverlayPermission(LiveActivity.this, new PermissionHelper.PermissionCallback() {

                        @Override
                        public void onCancel() {
                            LiveLauncher.setFloatViewOpen(LiveActivity.this, false);
                        }

                        @Override
                        public void onConfirm() {

                        }
                    });
                }
            }

            @Override
            public void hide() {
                // Forces a rotation through handleOrientation with ignore set, bypassing the
                // auto-rotate lock. From the normal screen it clears portrait and feeds 270,
                // taking the landscape branch if playerLandscape and landscapeLocked are clear;
                // otherwise it feeds 0, which returns to portrait unless streamerLandscape or
                // playerOrientationLocked is set.
                if (orientationListener != null) {
                    if (isNormalScreen(LiveActivity.this)) {
                        setPortrait(LiveActivity.this, false);
                    }
                    orientationListener.handleOrientation(isNormalScreen(LiveActivity.this) ? 270 : 0, true);
                }
            }

            @Override
            public void showWithStyle(LiveParams liveParams, WindowStyle windowStyle, int i, int margin) {
                // Loads the chat panel, a no-op after the first one, and for the NORMAL style
                // pushes the chat container down by margin pixels; updateWithStyle below does the
                // same.
                handleLiveParams(LiveActivity.this, liveParams);
                if (windowStyle == WindowStyle.NORMAL) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                            getChatContainer(LiveActivity.this).getLayoutParams();
                    layoutParams.topMargin = margin;
                    getChatContainer(LiveActivity.this).setLayoutParams(layoutParams);
                }
            }

            @Override
            public void updateWithStyle(LiveParams liveParams, WindowStyle windowStyle, int i, int margin) {
                handleLiveParams(LiveActivity.this, liveParams);
                if (windowStyle == WindowStyle.NORMAL) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                            getChatContainer(LiveActivity.this).getLayoutParams();
                    layoutParams.topMargin = margin;
                    getChatContainer(LiveActivity.this).setLayoutParams(layoutParams);
                }

            }

            @Override
            public void updateFlags(boolean portrait, boolean playerLandscape, boolean streamerLandscape, boolean playerOrientationLocked) {
                setPortrait(LiveActivity.this, portrait);
                setPlayerLandscape(LiveActivity.this, playerLandscape);
                setStreamerLandscape(LiveActivity.this, streamerLandscape);
                setPlayerOrientationLocked(LiveActivity.this, playerOrientationLocked);
                // autoRotate is forced true so the next sensor reading passes the lock check once;
                // handleOrientation then rereads the real system setting.
                setAutoRotate(LiveActivity.this, true);
                // A portrait flag set here is consumed by the first sideways reading, which keeps
                // portrait and marks playerLandscape instead of rotating.
                if (isPortrait(LiveActivity.this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getChatContainer(LiveActivity.this).setVisibility(View.VISIBLE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }

    private void initOrientationListener() {
        orientationListener = new ScreenOrientationListener(this);
        orientationListener.enable();
    }

    public void checkPermissionsAndStart() {
        // Camera and microphone are requested only when creating a new live (no params) or opening
        // the current account's own live; viewers start at once.
        if (liveParams == null || checkHostUser(this, liveParams)) {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
            };
            // requestEach emits one result per permission in request order, so the list fills as
            // camera then audio, and the decision waits until both have answered.
            final List<Boolean> list = new ArrayList<>(2);
            permissionHelper.requestEach(permissions)
                    .subscribe(result -> {
                        list.add(result.granted);
                        if (list.size() == 2) {
                            if (list.get(0) && list.get(1)) {
                                startLiveStream();
                            } else {
                                // A camera denial is reported first, so at most one toast is
                                // shown per request, even if both permissions were denied.
                                if (!list.get(0))
                                    ToastUtils2.show(LiveActivity.this, R.string.public_permission_camera);
                                else if (!list.get(1))
                                    ToastUtils2.show(LiveActivity.this, R.string.public_permission_record_audio);
                            }
                            // Cleared after each pair so the size check again waits for two fresh
                            // results.
                            list.clear();
                        }
                    });
        } else {
            startLiveStream();
        }
    }

    private void startLiveStream() {
        // Params present means joining an existing live, as host or viewer; absent means creating
        // a new one from the invite text and the source extras.
        if (liveParams != null)
            try {
                liveController.openLive(liveParams, subTitle, startFromFloatView);
            } catch (LiveException e) {
                Logger2.getInstance().e("live_tag",null,e);
            }
        else
            liveController.createLive(inviteText, source, sourceKey);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait: the streamer switches to portrait and the player restores its layout. Any
        // other orientation: the streamer gets the landScape flag, and the player enlarges.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (liveController.getLiveStreamer() != null)
                liveController.getLiveStreamer().switchToPortrait();
            if (liveController.getLivePlayer() != null)
                liveController.getLivePlayer().resetLayout();
        } else {
            if (liveController.getLiveStreamer() != null) {
                liveController.getLiveStreamer().setLandScape(landScape);
            }
            if (liveController.getLivePlayer() != null)
                liveController.getLivePlayer().rotateLarge();

        }
    }

    private void loadChatPanel(LiveParams liveParams) {
        try {
            // At most one chat panel is added: once any of the three fragments exists, later
            // showWithStyle or updateWithStyle calls return here.
            if (this.yunShiFragment != null || webFragment != null || chatFragment != null) {
                return;
            }
            if (isSpecialSource())
                return;
            // MIN_VALUE marks no params, so it falls into the web chatroom branch below together
            // with J and -1.
            int type = Integer.MIN_VALUE;
            if (liveParams != null)
                type = liveParams.getChatRoomId();
            // The isYunShi flag wins over the chat room id; after it, ids J or -1 or the
            // placeholder pick the web chatroom, and any other id gets the native chat fragment.
            if (liveParams != null && liveParams.getIsYunShi() == 1) {
                WebViewerParams viewerParams = new WebViewerParams();
                viewerParams.setUseClientTool(0);
                // buildViewerUrl attaches the current user's encoded info; it gives an empty URL
                // when the params carry no viewer URL or it cannot be parsed.
                viewerParams.setUrl(buildViewerUrl(liveParams));
                viewerParams.setTitle(getResources().getString(R.string.live));
                yunShiFragment = WebAppViewerFragment.create2(viewerParams);
                yunShiFragment.setTopBarVisible(false);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, yunShiFragment).commit();
            } else if (type == J || type == -1 || type == Integer.MIN_VALUE) {
                WebViewerParams viewerParams = new WebViewerParams();
                viewerParams.setUseClientTool(0);
                viewerParams.setUrl(ApiUrls.goChatroomUrl(liveParams.getStreamName(), AccountManager.getInstance().getCurrentAccount().getPuid(), liveParams.getVdoid()));
                viewerParams.setTitle(getResources().getString(R.string.live));
                webFragment = WebAppViewerFragment.create2(viewerParams);
                webFragment.setTopBarVisible(false);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, webFragment).commit();
            } else {
                chatFragment = new LiveChatFragment();
                Bundle args = new Bundle();
                args.putParcelable(B, liveParams);
                args.putInt(E, checkHostUser(this, liveParams) ? 1 : 2);
                chatFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, chatFragment).commit();
                // Danmaku timestamps come from the side this device is on: the streamer when the
                // controller reports these params as its own stream, otherwise the player.
                chatFragment.setDanmuTimeSource(new LiveChatFragment.DanmuTimeSource() {
                    @Override
                    public String currentTime() {
                        if (liveController.isStreamer(liveParams))
                            return liveController.getLiveStreamer().getDanmakuTimeBySecond();
                        return liveController.getLivePlayer().getDanmakuTimeBySecond();
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while building the panel is printed, not rethrown.
            e.printStackTrace();
        }

    }

    private boolean isSpecialSource() {
        // The literal's equals is used, so a null source simply gives false.
        return liveParams != null && "39".equals(liveParams.getSource());
    }

    private boolean checkHostUser(Context context, LiveParams params) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The params puid is turned into a string by concatenation before comparison with the
        // account's puid; null params give false.
        return params != null && StringUtils.isEqual(params.getPuid() + "", puid);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the device angle in degrees, 0 to 359, or -1 when the angle is unknown, such as
     * when the device lies flat, and maps it to requested screen orientations.
     */
    public class ScreenOrientationListener extends OrientationEventListener {
        public ScreenOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int i) {
            handleOrientation(i, false);
        }

        /**
         * ignore bypasses the auto-rotate lock for rotations forced by hide(). Readings fall into
         * three bands: 0 to 44 or 316 to 359 (upright), 226 to 314, and 46 to 134. Exactly 45, 135
         * through 225, 315 and -1 change nothing beyond rereading the setting.
         */
        public void handleOrientation(int i, boolean ignore) {
            if (!autoRotate && !ignore) {
                // While auto-rotate is off, the tip is shown once, when the reading modulo 365 is
                // at least 45: 30 shows nothing, 90 shows it, and -1 gives 1 and shows nothing.
                if (!lockTipShown && Math.abs(i % 365) >= 45) {
                    ToastUtils2.show(LiveActivity.this, "您当前已锁定屏幕方向，请解除后旋转屏幕");
                    lockTipShown = true;
                }
                return;
            }
            // Rereading here undoes the temporary true set by updateFlags.
            autoRotate = isAutoRotateSetting(LiveActivity.this);
            // Upright band: all sideways flags are cleared. With streamerLandscape set, landscape
            // is requested once and playerOrientationLocked is set, which keeps later upright
            // readings from returning to portrait until a sideways reading clears it. Otherwise
            // portrait is restored only when leaving a non-normal screen, so repeated upright
            // readings do nothing.
            if (i >= 0 && i < 45 || i > 315) {
                portrait = false;
                playerLandscape = false;
                landscapeLocked = false;
                setLandScape2(LiveActivity.this, false);
                if (isStreamerLandscape(LiveActivity.this)) {
                    chatContainer.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    streamerLandscape = false;
                    playerOrientationLocked = true;
                    setNormalScreen(LiveActivity.this, false);
                    liveController.setScreenOrientation(1);
                } else if (!playerOrientationLocked) {
                    if (!isNormalScreen(LiveActivity.this)) {
                        setNormalScreen(LiveActivity.this, true);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getChatContainer(LiveActivity.this).setVisibility(View.VISIBLE);
                        liveController.setScreenOrientation(0);
                    }
                }
            } else if (i > 225 && i < 315) {
                streamerLandscape = false;
                playerOrientationLocked = false;
                setNormalScreen(LiveActivity.this, false);
                setLandScape2(LiveActivity.this, false);
                if (isPortrait(LiveActivity.this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getChatContainer(LiveActivity.this).setVisibility(View.VISIBLE);
                    portrait = false;
                    playerLandscape = true;
                    landscapeLocked = false;
                    liveController.setScreenOrientation(0);
                } else if (!isPlayerLandscape(LiveActivity.this)) {
                    if (!isLandscapeLocked(LiveActivity.this)) {
                        landscapeLocked = true;
                        getChatContainer(LiveActivity.this).setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        liveController.setScreenOrientation(1);
                    }
                }
            } else if (i > 45 && i < 135) {
                streamerLandscape = false;
                playerOrientationLocked = false;
                setNormalScreen(LiveActivity.this, false);
                landscapeLocked = false;
                if (isPortrait(LiveActivity.this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getChatContainer(LiveActivity.this).setVisibility(View.VISIBLE);
                    portrait = false;
                    playerLandscape = true;
                    setLandScape2(LiveActivity.this, false);
                    liveController.setScreenOrientation(0);
                } else if (!isPlayerLandscape(LiveActivity.this)) {
                    if (!isLandScape(LiveActivity.this)) {
                        setLandScape2(LiveActivity.this, true);
                        getChatContainer(LiveActivity.this).setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        liveController.setScreenOrientation(1);
                    }
                }
            }
        }
    }

    public class RotationSettingObserver extends ContentObserver {
        /**
         * Resolved from the outer activity when the observer is built, which happens in
         * readIntentExtras after super.onCreate.
         */
        public ContentResolver resolver = getContentResolver();

        public RotationSettingObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            try {
                // Watches only the exact auto-rotate setting URI, not descendants; a registration
                // failure is printed and the observer stays inactive.
                resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void unregister() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each change rereads the setting rather than relying on selfChange.
            autoRotate = isAutoRotateSetting(LiveActivity.this);
        }
    }

    private boolean readAutoRotateSetting() {
        try {
            // The setting is 1 when auto-rotate is on; a missing setting throws and counts as off.
            return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String buildViewerUrl(LiveParams liveParams) {
        String viewerUrl = liveParams.getViewerUrl();
        if (StringUtils.isEmpty(viewerUrl))
            return "";
        try {
            String query = new URL(viewerUrl).getQuery();
            if (StringUtils.isEmpty(query))
                return viewerUrl + "?info=" + encodeUserInfo();
            // replace an existing info parameter, otherwise append one
            StringBuilder builder = new StringBuilder();
            String[] split = query.split("&");
            boolean infoSet = false;
            for (String element : split) {
                // Only parameters that begin with info= are replaced, so a key such as myinfo= is
                // kept; every match is replaced, so duplicates each get the fresh value.
                if (element.indexOf("info=") == 0) {
                    builder.append("info=").append(encodeUserInfo()).append("&");
                    infoSet = true;
                } else
                    builder.append(element).append("&");
            }
            if (infoSet)
                return viewerUrl.split("\\?")[0] + "?" + builder.substring(0, builder.length() - 1);
            return viewerUrl + "&info=" + encodeUserInfo();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the URL-encoded Base64 form of the UTF-8 JSON holding uid, name and avatar, or "" if building it
     * throws.
     */
    private String encodeUserInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
            jsonObject.put("name", AccountManager.getInstance().getCurrentAccount().getName());
            jsonObject.put("avatar", AccountManager.getInstance().getCurrentAccount().getPic());
            // NO_WRAP keeps the Base64 text on one line, and URL-encoding escapes its '+', '/' and
            // '=' characters so the value survives as a query parameter.
            return URLEncoder.encode(Base64.encodeToString(NBSJSONObjectInstrumentation.toString(jsonObject).getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * These static accessors take the activity explicitly; the setters below return the value just
     * stored.
     */
    public static boolean isNormalScreen(LiveActivity a)
    {
        return a.normalScreen;
    }
    public static boolean isAutoRotateSetting(LiveActivity a)
    {
        return a.readAutoRotateSetting();
    }
    public static boolean isLockTipShown(LiveActivity a)
    {
        return a.lockTipShown;
    }
    public static boolean isLandscapeLocked(LiveActivity a)
    {
        return a.landscapeLocked;
    }
    public static boolean isLandScape(LiveActivity a)
    {
        return a.landScape;
    }
    public static LiveController getLiveController(LiveActivity a)
    {
        return a.liveController;
    }
    public static boolean isPortrait(LiveActivity a)
    {
        return a.portrait;
    }
    public static boolean isPlayerLandscape(LiveActivity a)
    {
        return a.playerLandscape;
    }
    public static boolean isStreamerLandscape(LiveActivity a)
    {
        return a.streamerLandscape;
    }
    public static boolean isPlayerOrientationLocked(LiveActivity a)
    {
        return a.playerOrientationLocked;
    }
    public static boolean isAutoRotate(LiveActivity a)
    {
        return a.autoRotate;
    }
    public static ScreenOrientationListener getOrientationListener(LiveActivity a)
    {
        return a.orientationListener;
    }
    /**
     * Delegates to loadChatPanel, so a chat panel is added at most once.
     */
    public static void handleLiveParams(LiveActivity a, LiveParams params)
    {
          a.loadChatPanel(params);
    }
    public static FrameLayout getChatContainer(LiveActivity a)
    {
        return a.chatContainer;
    }

    public static boolean setLockTipShown(LiveActivity a, boolean x)
    {
        a.lockTipShown = x;
        return a.lockTipShown;
    }
    public static boolean setLandscapeLocked(LiveActivity a, boolean x)
    {
        a.landscapeLocked = x;
        return a.landscapeLocked;
    }
    public static boolean setLandScape2(LiveActivity a, boolean x)
    {
        a.landScape = x;
        return a.landScape;
    }
    public static boolean setPortrait(LiveActivity a, boolean x)
    {
        a.portrait = x;
        return a.portrait;
    }

    public static boolean setPlayerLandscape(LiveActivity a, boolean x)
    {
        a.playerLandscape = x;
        return a.playerLandscape;
    }
    public static boolean setStreamerLandscape(LiveActivity a, boolean x)
    {
        a.streamerLandscape = x;
        return a.streamerLandscape;
    }
    public static boolean setPlayerOrientationLocked(LiveActivity a, boolean x)
    {
        a.playerOrientationLocked = x;
        return a.playerOrientationLocked;
    }
    public static boolean setAutoRotate(LiveActivity a, boolean x)
    {
        a.autoRotate = x;
        return a.autoRotate;
    }
    public static boolean setNormalScreen(LiveActivity a, boolean x)
    {
        a.normalScreen = x;
        return a.normalScreen;
    }
    /**
     * The context is passed through unchanged; the result depends only on params and the current
     * account.
     */
    public static boolean isOwnLive(LiveActivity a, Context context, LiveParams params){
        return a.checkHostUser(context, params);
    }
    @Override
    public void onRestart() {
        // Instrumentation hooks bracket the restart and start callbacks, and onStop reports the
        // stop before calling super.
        NBSAppInstrumentation.activityRestartBeginIns(LiveActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(LiveActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LiveActivity.class.getName());
        super.onStop();
    }


}
