/*
 * Runs the portrait/landscape live-class player screen, pairing a native stream player with two
 * WebViews: a chat page and a video page. The stream plays on a TextureView; which of the two
 * fills the top area and which sits in the draggable small window is swapped by several handlers.
 * The shared LiveManager singleton owns the player, and this activity listens to it through
 * PlayerCallback. A status request repeats every ten seconds and starts or stops playback from the
 * returned state. Network changes, the toast buttons and rotation gate playback through
 * playAllowed and windowStyle, and onDestroy tears down the web views, the handlers and the player
 * listener.
 */
package com.elnoren.mobile.rklive;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.Md5Utils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.webview.chrome.BaseWebViewClient;
import app.net.ApiClient;
import app.net.Resource2;
import app.util.UserSessionHolder;
import app.insets.WindowInsetsHelper;
import app.insets.WindowInsetsOwner;
import app.cache.store.Logger2;
import app.live.push.LiveManager;
import app.live.push.PlayerListener;
import d.g.w.e1.liveapi.LiveApi;
import common.study.mobile.meeting.ShareHelper;
import app.course.WebMeetingBridge;
import app.course.WebMeetingCallback;
import d.g.w.useragent.UserAgentHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * The activity is the listener for the operation bar, the toast layout, the web meeting bridge and
 * window insets, so most UI events arrive as overridden callbacks here. The layout relies on
 * docContainer and the drag container's bg container each holding exactly one child, either
 * videoView or videoWebView, at all times.
 */
@NBSInstrumented
public class Rk46LivePlayActivity extends RkBaseLiveActivity
        implements WindowInsetsOwner, WebMeetingCallback, RkPlayOperationLayout.PlayOperationListener,
        RkToastLayout.OnRkToastListener {

    public RxPermissions permissionRequester;
    public RkParams rkParams;
    public Rk46LiveParams liveParams;

    public RelativeLayout docLayout;
    public TextureView videoView;

    /**
     * Set when the TextureView's surface becomes available and cleared when it is destroyed;
     * surface wraps it and is handed to the player.
     */
    public SurfaceTexture surfaceTexture;
    public Surface surface;

    public RelativeLayout docContainer;
    public RelativeLayout chatContainer;
    public RkDragContainer videoContainer;
    public WebView chatWebView;
    public WebView videoWebView;

    public RkToastLayout toastLayout;
    public ProgressBar loadingBar;
    public RkPlayOperationLayout operationLayout;

    /**
     * Captured once in computeSizes while the screen is in portrait; enterLargeStyle swaps them to
     * get landscape width and height.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Replaced in computeSizes by the 16:9 height for the screen width, and used as the height of
     * docLayout in the normal style.
     */
    public int videoHeight = 600;

    public String viewerUrl;

    public final PlayerListener playerCallback = new PlayerCallback();
    public final WebMeetingBridge meetingBridge = new WebMeetingBridge();

    /**
     * Only carries the delayed placement of the small video window; its callbacks are cleared in
     * onDestroy so the placement cannot run after teardown.
     */
    public final Handler dragHandler = new Handler();
    /**
     * Only carries pollRunnable, so clearing all its callbacks stops the status polling chain.
     */
    public final Handler pollHandler = new Handler();

    /**
     * Guards the rotation callbacks so each style change runs only once per orientation switch.
     */
    public RkWindowStyle windowStyle = RkWindowStyle.NORMAL;
    /**
     * Set false while there is no network or on mobile data, and true again on Wi-Fi or a toast
     * action; onPrepared checks it to decide whether a freshly prepared stream starts or pauses.
     */
    public boolean playAllowed = true;

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing calls bracket each lifecycle method for performance instrumentation and do
        // not affect playback.
        NBSTraceEngine.startTracing(Rk46LivePlayActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the class plays; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_play);
        // initViews must run before observeInsets, since the views and sizes it sets up are what
        // the inset updates later adjust.
        initViews();
        observeInsets();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(Rk46LivePlayActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(Rk46LivePlayActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(Rk46LivePlayActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Teardown order: web views are destroyed first, then pending placement and polling
        // callbacks are dropped, so no posted runnable touches a destroyed view.
        super.onDestroy();
        destroyChatWebView();
        destroyVideoWebView();
        dragHandler.removeCallbacksAndMessages(null);
        clearPolling();
        // The player belongs to the shared LiveManager, so this screen only detaches its listener
        // and marks it destroyed, releasing the player only when the manager reports it can.
        LiveManager.getInstance().removeListener(playerCallback);
        LiveManager.getInstance().setDestroyed(true);

        if (LiveManager.getInstance().canRelease()) {
            LiveManager.getInstance().release();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also clears status polling; onResume restarts it through resumePlayback.
        pausePlayback();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(Rk46LivePlayActivity.class.getName());
        super.onResume();
        // resumePlayback also issues the first status request, so polling starts here rather than
        // in onCreate.
        resumePlayback();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same path as the on-screen back button.
        onBack();
    }

    @Override
    public void onNetworkChanged(boolean hasNetwork, boolean isMobile) {
        super.onNetworkChanged(hasNetwork, isMobile);
        // With no network or on mobile data the controls are hidden, a toast offers an action and
        // playback is paused; on Wi-Fi everything is restored and the stream is reloaded from its
        // current source.
        if (!hasNetwork) {
            operationLayout.setVisibility(View.GONE);

            toastLayout.setMessageRes(R.string.cc_no_network).setActionRes(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
            playAllowed = false;

            pausePlayback();

        } else if (isMobile) {
            operationLayout.setVisibility(View.GONE);

            toastLayout.setMessageRes(R.string.cc_is_wifi).setActionRes(R.string.cc_go_on);
            toastLayout.setVisibility(View.VISIBLE);
            playAllowed = false;

            pausePlayback();

        } else {
            operationLayout.setVisibility(View.VISIBLE);
            toastLayout.setVisibility(View.GONE);
            playAllowed = true;

            resumePlayback();
            reloadPlayer();
        }
    }

    @Override
    @Nullable
    public LiveData<Insets> getInsets() {
        // The inset stream comes from WindowInsetsHelper for this activity; observeInsets
        // subscribes to it to keep visibleRect current.
        return WindowInsetsHelper.getInsetsLiveData(this);
    }

    @Override
    public void bindView(@NonNull View view) {
        WindowInsetsHelper.observeInsets(this, view);
    }

    /**
     * Holds the window's inset bounds; its top value is subtracted when placing the small video
     * window. It stays all zeros until the first inset update arrives.
     */
    public Rect visibleRect = new Rect();


    private void readParams() {
        // Both parcels come from the intent extras "rk_params" and "live_params"; liveParams must
        // be present, since the viewer URL, the course name and every status request read from it.
        rkParams = getIntent().getParcelableExtra("rk_params");
        liveParams = getIntent().getParcelableExtra("live_params");

        // Built after liveParams is read, because the URL comes from its viewer address.
        viewerUrl = buildViewerUrl();

        permissionRequester = new RxPermissions(this);

        // Must run before findViews, since initVideoView sizes docLayout with the videoHeight
        // computed here.
        computeSizes();
    }

    public final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Each poll issues a fresh status request, and handleLiveStatus posts this runnable
            // again, so the chain keeps itself going.
            fetchLiveStatus();
        }
    };

    private void initViews() {
        // Params come first because findViews reads the topic and the viewer URL; callbacks are
        // registered after the views exist because they are set on those views.
        readParams();

        findViews();
        registerPlayerCallbacks();
        registerPlayerListener();
        requestCameraPermission();
    }

    private void computeSizes() {
        screenWidth = DensityUtils.getScreenWidth(this);
        screenHeight = DensityUtils.getScreenHeight(this);
        // 16:9 height from the width, truncated: a width of 1080 gives 1080 * 9 / 16 = 607.5,
        // stored as 607.
        videoHeight = (int) (screenWidth * 9F / 16F);
    }

    private void findViews() {
        docLayout = findViewById(R.id.rlo_doc);
        docContainer = findViewById(R.id.doc_container);

        initVideoView();

        loadingBar = findViewById(R.id.pb_loading);
        loadingBar.setVisibility(View.GONE);

        operationLayout = findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        // The course topic is shown in the operation bar, and the switch buttons are enabled for
        // the normal style.
        operationLayout.setCourseName(liveParams.getTopic())
                .setSwitchVideoDocShown(true)
                .setSwitchVideoVisibleShown(true);

        toastLayout = findViewById(R.id.toast_layout);
        toastLayout.setVisibility(View.GONE);

        initChatWebView();
        initVideoWebView();
    }

    private void initVideoView() {
        videoView = new TextureView(this);

        // The TextureView starts as the only child of docContainer, which is the state the swap
        // methods test with getChildAt(0).
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        docContainer.addView(videoView, params);

        docLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));
    }

    private void initChatWebView() {
        chatContainer = findViewById(R.id.chat_container);
        // The application context is used so the WebView does not hold on to the activity.
        chatWebView = new WebView(getApplicationContext());

        chatWebView.getSettings().setJavaScriptEnabled(true);
        chatWebView.getSettings().setSavePassword(false);
        chatWebView.getSettings().setAllowFileAccessFromFileURLs(false);

        String ua = chatWebView.getSettings().getUserAgentString();
        // The user agent gets a suffix and is filtered to ASCII by UserAgentHelper before use.
        chatWebView.getSettings().setUserAgentString(UserAgentHelper.filterAscii(ua + "ExampleLearner"));

        chatWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        chatWebView.getSettings().setDomStorageEnabled(true);
        chatWebView.getSettings().setUseWideViewPort(true);
        chatWebView.getSettings().setSavePassword(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            chatWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Page-load callbacks go through the instrumentation wrapper, which installs the client on
        // the WebView.
        NBSWebLoadInstrument.setWebViewClient(chatWebView, new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A load can finish after onDestroy has nulled the field, so the script call is
                // skipped then.
                if (chatWebView == null)
                    return;

                // Once the page has loaded, its shareWhiteboard script function is called.
                chatWebView.loadUrl("javascript:shareWhiteboard()");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any TLS certificate error cancels the load rather than proceeding.
                sslErrorHandler.cancel();
            }
        });

        // Both web views expose the same bridge object under the name "bridge", so page scripts in
        // either one reach this activity's WebMeetingCallback methods.
        chatWebView.addJavascriptInterface(meetingBridge, "bridge");
        chatWebView.loadUrl(viewerUrl);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        chatWebView.setLayoutParams(params);

        chatContainer.addView(chatWebView);
    }

    private void initVideoWebView() {
        videoContainer = findViewById(R.id.video_container);
        setupVideoWebView();

        // The video page starts in the small draggable window, opposite the TextureView in
        // docContainer.
        videoContainer.getBgContainer().addView(videoWebView);
        videoContainer.setVisibility(View.INVISIBLE);

        // getWidth and getHeight are zero until the container has been laid out, so the placement
        // waits 300 ms. Example with a 1080 wide screen, a 320 wide window and videoHeight 607:
        // left margin 760 and top margin 607, pinning the window to the right edge just below the
        // video area. The window stays invisible until onShowView shows it.
        dragHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoContainer.setMargins(
                        screenWidth - videoContainer.getWidth(),
                        videoHeight,
                        0,
                        screenHeight - visibleRect.top - videoHeight - videoContainer.getHeight());

                videoContainer.setVisibility(View.INVISIBLE);
            }
        }, 300);
    }

    private void registerPlayerCallbacks() {
        // The bridge reports events back to this activity through the handler from getWeakHandler.
        meetingBridge.setCallback(this, getWeakHandler());

        operationLayout.setOnRkPlayOperationListener(this);
        toastLayout.setOnRkToastListener(this);

        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                surfaceTexture = st;
                // A Surface is made only once per texture; if a player already exists it starts
                // drawing into the surface at once, and otherwise the surface is kept for later
                // use.
                if (surface == null) {
                    surface = new Surface(surfaceTexture);
                    if (LiveManager.getInstance().hasPlayer()) {
                        LiveManager.getInstance().getPlayer().setSurface(surface);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
                if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().getPlayer().isPlaying()) {
                    // A size change while playing applies the same scaling mode 2 that is set when
                    // the stream is prepared.
                    LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                // The player is detached from the surface before the surface is released, so it
                // never renders into a released surface. Returning true lets the TextureView
                // release the SurfaceTexture itself.
                if (LiveManager.getInstance().hasPlayer()) {
                    LiveManager.getInstance().getPlayer().setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                surfaceTexture = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {

            }
        });

        // Tapping the small window swaps the video page and the native video between it and the
        // main area.
        videoContainer.setOnDragClickListener(new RkDragContainer.OnDragClickListener() {
            @Override
            public void onClick() {
                switchVideoDoc();
            }
        });
    }

    private void registerPlayerListener() {
        // Attaches this activity to the shared manager and subscribes playerCallback; onDestroy
        // undoes the subscription.
        LiveManager.getInstance().attach(this);
        LiveManager.getInstance().addListener(playerCallback);
    }

    private void requestCameraPermission() {
        permissionRequester.requestEach(android.Manifest.permission.CAMERA)
                .subscribe((Consumer<Permission>) permissionResult -> {
                    // Denial only shows a toast; nothing else here depends on the camera
                    // permission.
                    if (!permissionResult.granted) {
                        ToastUtils2.show(this, R.string.public_permission_camera);
                    }
                });
    }

    private void fetchLiveStatus() {
        if (liveParams == null) {
            return;
        }

        // Any queued poll is dropped first, so overlapping calls from resume, the toast and the
        // poll itself never build up more than one chain.
        pollHandler.removeCallbacksAndMessages(null);

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        // The hour-resolution timestamp goes into both the signature source and the request, and
        // both use the same "v2" version, so the two must stay in step.
        String time = new SimpleDateFormat("yyyyMMddHH").format(new Date());

        // source of the request signature
        String signSrc = "&courseId=" + liveParams.getCourseId()
                + "&fid=" + fid
                + "&liveId=" + liveParams.getSub_roomid()
                + "&puid=" + puid
                + "&roomId=" + liveParams.getRoomid()
                + "&time=" + time
                + "&version=v2[YOUR_SIGN_SECRET]";

        // The sign is the MD5 hex of the source string; the fields appear in alphabetical order,
        // each with a leading ampersand.
        String sign = Md5Utils.md5Hex(signSrc);

        ApiClient.withBaseUrl("https://live-course.example/")
                .create(LiveApi.class)
                .getLiveStatus(liveParams.getCourseId(),
                        liveParams.getRoomid(),
                        liveParams.getSub_roomid(),
                        puid, fid,
                        time, "v2", sign)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isSuccessful()) {
                            handleLiveStatus(resource.data);
                        }
                    }
                });

    }

    private void handleLiveStatus(String statusResp) {
        // A response may arrive while the activity is finishing, so no views are touched then.
        if (CommonUtils2.isActivityDestroyed(this)) {
            return;
        }

        String state = parseLiveState(statusResp);
        // Only states "0", "1" and "3" change the UI; any other value, including the "-1" that
        // parseLiveState returns on failure, just keeps polling.
        if ("0".equals(state)) { // not started
            loadingBar.setVisibility(View.GONE);

            toastLayout.setMessageRes(R.string.ys_live_not_start).setActionRes(R.string.comment_closed);

            stopPlayback();

        } else if ("1".equals(state)) { // playing
            // A "1" reply arriving while the stream already runs does nothing, so repeated polls
            // do not restart playback.
            if (!LiveManager.getInstance().isStarted()) {
                loadingBar.setVisibility(View.VISIBLE);
                startPlayback();
                loadingBar.setVisibility(View.GONE);
            }

        } else if ("3".equals(state)) { // finished
            loadingBar.setVisibility(View.GONE);

            toastLayout.setMessageRes(R.string.ys_live_finish).setActionRes(R.string.comment_closed);
            toastLayout.setVisibility(View.VISIBLE);

            videoContainer.setShadeVisible(true);

            stopPlayback();
        }

        // Every state except the finished "3" schedules the next request ten seconds later; after
        // "3" polling ends until a resume calls fetchLiveStatus again.
        if (!"3".equals(state)) { // poll status
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler.postDelayed(pollRunnable, 10 * 1000);
        }
    }

    private String parseLiveState(String statusResp) {
        // Stays "-1" when the response is null, is not valid JSON, or its "data" field does not
        // map to a status with a state.
        String state = "-1";
        try {
            JSONObject obj = new JSONObject(statusResp);
            // The "data" field is read as a string and parsed a second time with Gson into
            // Rk46LiveStatus.
            String dataRoot = obj.optString("data");
            Gson gson = GsonProvider.getGson();
            Rk46LiveStatus rk46LiveStatus = NBSGsonInstrumentation.fromJson(gson, dataRoot, Rk46LiveStatus.class);
            state = rk46LiveStatus.getState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return state;
    }

    private void pausePlayback() {
        // The player is touched only if it exists and a stream was started; the bar and polling
        // are updated in every case.
        if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isStarted()) {
            LiveManager.getInstance().getPlayer().pause();
            LiveManager.getInstance().setPaused(true);
        }

        operationLayout.setPlaying(false);

        clearPolling();
    }

    private void resumePlayback() {
        if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isStarted()) {
            LiveManager.getInstance().getPlayer().start();
            LiveManager.getInstance().setPaused(false);
        }

        // The bar is set to playing even when no stream has started yet; the status reply decides
        // whether one starts.
        operationLayout.setPlaying(true);

        fetchLiveStatus();
    }

    private void startPlayback() {
        String rtmpUri = liveParams.getPull_rtmp();
        // A blank RTMP address leaves the stream unstarted, so the next "1" poll tries again.
        if (StringUtils3.isBlank(rtmpUri))
            return;

        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().setDataSource(liveParams.getPull_rtmp());
            // Preparation is asynchronous; the stream starts later in onPrepared, which also
            // applies playAllowed. The started flag is set at once so that repeated polls do not
            // prepare twice.
            LiveManager.getInstance().getPlayer().prepareAsync();

            LiveManager.getInstance().setStarted(true);
        }
    }

    private void stopPlayback() {
        // Stopping an unstarted stream is a no-op; the player is stopped but kept, so
        // startPlayback can set a new source on it later.
        if (!LiveManager.getInstance().isStarted())
            return;

        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().getPlayer().stop();// 不要release
        }

        LiveManager.getInstance().setStarted(false);
    }

    private void clearPolling() {
        pollHandler.removeCallbacksAndMessages(null);
    }

    private void exitPage() {
        stopPlayback();
        finish();
    }

    private void destroyChatWebView() {
        if (chatWebView != null) {
            // The page is replaced by blank content and detached from its parent before destroy,
            // so the WebView is no longer shown or loading when destroyed.
            chatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            chatWebView.clearHistory();

            ViewParent parent = chatWebView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(chatWebView);

            chatWebView.destroy();
            chatWebView = null;
        }
    }

    private void destroyVideoWebView() {
        if (videoWebView != null) {
            videoWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            videoWebView.clearHistory();

            ViewParent parent = videoWebView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(videoWebView);

            videoWebView.destroy();
            videoWebView = null;
        }
    }

    private void resetPlayer() {
        try {
            if (LiveManager.getInstance().hasPlayer()) {
                // Recovery from a player error: after a soft reset the player is prepared again on
                // its own current source, and the existing surface is attached again.
                // setDataSource can throw IOException, which is only logged.
                LiveManager.getInstance().getPlayer().softReset();
                LiveManager.getInstance().getPlayer().setDataSource(LiveManager.getInstance().getPlayer().getDataSource());
                LiveManager.getInstance().getPlayer().prepareAsync();
                if (surface != null)
                    LiveManager.getInstance().getPlayer().setSurface(surface);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void reloadPlayer() {
        if (LiveManager.getInstance().hasPlayer()) {
            // Reloads the current source in accurate mode without a full reset; used when Wi-Fi
            // returns and from the toast's reload action.
            LiveManager.getInstance().getPlayer().reload(LiveManager.getInstance().getPlayer().getDataSource(), false,
                    KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    private void switchVideoDoc() {
        boolean videoIsBg;
        // A WebView in docContainer means the web page fills the main area and the TextureView
        // sits in the small window.
        if (docContainer.getChildAt(0) instanceof WebView) {
            videoIsBg = true;
        } else {
            videoIsBg = false;
        }

        if (videoIsBg) {
            // Index 0 is removed from both containers before the views are added back, since a
            // view must leave its parent before it can join another; each container holds one
            // child here.
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);

            docContainer.addView(videoView);
            videoContainer.getBgContainer().addView(videoWebView);

            // Either way the small window is shown and the chat page is told the view is visible.
            onShowView(true);

            operationLayout.setVideoVisible(true);

        } else {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);

            docContainer.addView(videoWebView);
            videoContainer.getBgContainer().addView(videoView);

            onShowView(true);

            operationLayout.setVideoVisible(true);
        }
    }

    // ********************************************************************************************
    // PlayerListener
    // ********************************************************************************************
    public class PlayerCallback implements PlayerListener {

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
            // Only a positive size that differs from the stored one is processed; the stored size
            // is then read back from the player rather than taken from the arguments.
            if (width > 0 && height > 0 && (width != LiveManager.getInstance().getVideoWidth() || height != LiveManager.getInstance().getVideoHeight())) {
                LiveManager.getInstance().setVideoWidth(iMediaPlayer.getVideoWidth());
                LiveManager.getInstance().setVideoHeight(iMediaPlayer.getVideoHeight());

                if (LiveManager.getInstance().hasPlayer()) {
                    LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }
        }

        @Override
        public void onPrepared() {
            // Runs after prepareAsync completes; the stored video size is refreshed and the
            // scaling mode set before the stream starts.
            loadingBar.setVisibility(View.GONE);

            if (LiveManager.getInstance().hasPlayer()) {

                LiveManager.getInstance().setVideoWidth(LiveManager.getInstance().getPlayer().getVideoWidth());
                LiveManager.getInstance().setVideoHeight(LiveManager.getInstance().getPlayer().getVideoHeight());
                Logger2.getLogger().d("rk", "Video Width : " + LiveManager.getInstance().getVideoWidth() + " Height : " + LiveManager.getInstance().getVideoHeight());

                LiveManager.getInstance().getPlayer().setVideoScalingMode(2);

                // If the network changed while preparing, the prepared stream is paused instead of
                // started, as long as a stream was requested.
                if (playAllowed) {
                    LiveManager.getInstance().getPlayer().start();
                } else if (LiveManager.getInstance().isStarted()) {
                    LiveManager.getInstance().getPlayer().pause();
                }
            }
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onRenderingStart() {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onBufferingStart() {
            // The loading bar follows buffering only while a stream is marked started, so a
            // stopped stream does not show it.
            if (LiveManager.getInstance().isStarted())
                loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingEnd() {
            if (LiveManager.getInstance().isStarted())
                loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingStart() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(int what, int extra) {
            switch (what) {
                // These two codes show a connection-error toast with the code number appended and
                // leave recovery to the reload button; every other error resets the player at
                // once.
                case -10002:
                case -10004:
                    toastLayout.setMessage(getResources().getString(R.string.cc_connect_error) + what)
                            .setActionRes(R.string.cc_reload);
                    toastLayout.setVisibility(View.VISIBLE);
                    break;

                default:
                    resetPlayer();
                    break;
            }
        }
    }

    // ********************************************************************************************
    // PlayOperationListener
    // ********************************************************************************************
    @Override
    public void onScreenLandscape() {
        super.onScreenLandscape();
        // Rotation to landscape or reverse landscape enters the large style only once; repeated
        // events in the same style are ignored.
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        enterLargeStyle();
    }

    @Override
    public void onScreenPortrait() {
        super.onScreenPortrait();
        if (windowStyle == RkWindowStyle.NORMAL) {
            return;
        }
        enterNormalStyle();
    }

    @Override
    public void onScreenReverseLandscape() {
        super.onScreenReverseLandscape();
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        enterLargeStyle();
    }

    public void onClose() {
        exitPage();
    }

    @Override
    public void onBack() {
        // In the normal style back leaves the screen; in the large style it rotates back through
        // the inherited forwardButton, taking the reverse path when the screen is in reverse
        // landscape.
        if (windowStyle == RkWindowStyle.NORMAL) {
            stopPlayback();
            finish();
        } else {
            if (forwardButton.isReverse()) {
                forwardButton.backFromReverse();
            } else {
                forwardButton.backToPortrait();
            }
        }
    }

    @Override
    public void onZoom() {
        forwardButton.toggleOrientation();
    }

    @Override
    public void onSendMessage(String text) {

    }

    @Override
    public void onPlayToggled(boolean playing) {
        if (playing) {
            // Toggling play calls the player directly and does not update the manager's started or
            // paused flags.
            if (LiveManager.getInstance().getPlayer() != null)
                LiveManager.getInstance().getPlayer().start();
        } else {
            if (LiveManager.getInstance().getPlayer() != null)
                LiveManager.getInstance().getPlayer().pause();
        }
    }

    @Override
    public void onVideoVisibleToggled(boolean visible) {
        boolean videoIsBg;
        if (docContainer.getChildAt(0) instanceof WebView) {
            videoIsBg = true;
        } else {
            videoIsBg = false;
        }

        // If the TextureView is already in the small window only its visibility changes; otherwise
        // the views are swapped first so the native video is the one shown or hidden.
        if (videoIsBg) {
            onShowView(true);

            videoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        } else {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);

            docContainer.addView(videoWebView);
            videoContainer.getBgContainer().addView(videoView);

            // When called on the main thread onShowView runs at once, so the setVisibility call
            // that follows decides the final state of the window.
            onShowView(true);

            videoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDanmakuToggled(boolean visible) {

    }

    @Override
    public void onShowView(boolean visible) {
        // Whatever thread calls it, the body runs on the main thread. The chat page's
        // viewShowStatusChange is called with "1" or "0", and the small window is shown or hidden
        // to match.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if (chatWebView != null) {
                        chatWebView.loadUrl("javascript:viewShowStatusChange('" + "1" + "')");
                    }
                    videoContainer.setVisibility(View.VISIBLE);

                } else {
                    if (chatWebView != null) {
                        chatWebView.loadUrl("javascript:viewShowStatusChange('" + "0" + "')");
                    }
                    videoContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onBottomBarChanged(boolean showing) {

    }

    @Override
    public void onSwitchVideoDoc() {
        boolean videoFg;
        // Same test as switchVideoDoc, but when the native video moves back to the main area the
        // small window is hidden and the chat page is told "0".
        if (docContainer.getChildAt(0) instanceof WebView) {
            videoFg = true;
        } else {
            videoFg = false;
        }

        if (videoFg) {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);

            docContainer.addView(videoView);
            videoContainer.getBgContainer().addView(videoWebView);

            onShowView(false);

            operationLayout.setVideoVisible(true);

        } else {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);

            docContainer.addView(videoWebView);
            videoContainer.getBgContainer().addView(videoView);

            onShowView(true);

            operationLayout.setVideoVisible(true);
        }
    }

    @Override
    public void onPushStatus(boolean start) {
        // do nothing
    }

    @Override
    public void onShare() {
        // Opens the share sheet with the share parameters from the intent's rk_params.
        new ShareHelper(this, rkParams.getShareParams()).show();
    }

    @Override
    public boolean isChatRepeated(String text) {
        // Reports no chat text as a repeat.
        return false;
    }

    // ********************************************************************************************
    // WebMeetingCallback
    // ********************************************************************************************

    @Override
    public void onAgreeMeeting(String callId) {

    }

    @Override
    public void onMeetingEvent(int event) {

    }

    @Override
    public void onApplyTimeout() {

    }

    @Override
    public void onNativeMsg(String msg) {

    }

    @Override
    public void onPostMsg(String msg) {
        // The message is passed to the video page's onMsgRecive function, and the WebView is used
        // on the main thread only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoWebView != null) {
                    // quoted as a JS string literal so the message cannot break out of the call
                    videoWebView.loadUrl("javascript:onMsgRecive(" + JSONObject.quote(msg) + ")");
                }
            }
        });
    }

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    // ********************************************************************************************
    // ToastListener
    // ********************************************************************************************
    @Override
    public void onToastAction(int action) {
        // Any action lets playback continue: action 2 resumes and polls, action 1 reloads the
        // current source, and action 3 leaves the screen. The toast is hidden and the bar restored
        // in every case.
        if (2 == action) {
            playAllowed = true;
            resumePlayback();

        } else if (1 == action) {
            playAllowed = true;
            reloadPlayer();

        } else if (3 == action) {
            exitPage();
        }

        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    private String buildViewerUrl() {
        String dataRoot = liveParams.getViewer_url();

        // An empty viewer address yields an empty URL, which leaves the chat WebView loading an
        // empty address and the share URL empty as well.
        if (StringUtils3.isEmpty(dataRoot))
            return "";

        try {
            URL viewerRoot = new URL(dataRoot);
            String query = viewerRoot.getQuery();
            if (StringUtils3.isEmpty(query)) {
                // With no query the info value becomes the only parameter: "…/path" becomes
                // "…/path?info=<encoded>".
                return dataRoot + "?info=" + buildInfoParam();
            } else {
                StringBuilder paramsBuilder = new StringBuilder();
                String[] paramPairs = query.split("&");

                boolean hasInfo = false;
                for (String s : paramPairs) {
                    // An existing info parameter is replaced in place and the others are kept in
                    // order: "…/path?a=1&info=old" becomes "…/path?a=1&info=<new>" once the
                    // trailing ampersand is cut off.
                    if (s.indexOf("info=") == 0) {
                        hasInfo = true;
                        paramsBuilder.append("info=").append(buildInfoParam()).append("&");
                    } else {
                        paramsBuilder.append(s).append("&");
                    }
                }

                if (hasInfo) {
                    String original = dataRoot.split("\\?")[0];
                    return original + "?" + paramsBuilder.substring(0, paramsBuilder.length() - 1);

                } else {
                    // A query without info gets the parameter appended after the existing ones.
                    return dataRoot + "&info=" + buildInfoParam();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the address cannot be parsed as a URL.
        return "";
    }

    /**
     * 构造发送到web页面的参数
     */
    private String buildInfoParam() {
        String infoParam = "";
        try {
            JSONObject object = new JSONObject();
            object.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
            object.put("name", AccountManager.getInstance().getCurrentAccount().getName());
            object.put("avatar", AccountManager.getInstance().getCurrentAccount().getPic());
            // The account's uid, name and avatar are serialized as JSON, Base64-encoded as UTF-8
            // without line breaks, and then URL-encoded because Base64 output can contain "+", "/"
            // and "=". Any failure yields an empty value.
            infoParam = URLEncoder.encode(Base64.encodeToString(NBSJSONObjectInstrumentation.toString(object).getBytes("utf-8"), Base64.NO_WRAP), "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return infoParam;
    }

    private void setupVideoWebView() {
        videoWebView = new WebView(getApplicationContext());

        videoWebView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Safe Browsing checks are turned off for this WebView on API 26 and above.
            videoWebView.getSettings().setSafeBrowsingEnabled(false);
        }

        videoWebView.getSettings().setAllowFileAccessFromFileURLs(false);

        videoWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        videoWebView.getSettings().setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        NBSWebLoadInstrument.setWebViewClient(videoWebView, new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }
        });

        videoWebView.addJavascriptInterface(meetingBridge, "bridge");
        // The video page is loaded from the share page on the viewer URL's host, not from the
        // viewer URL itself.
        videoWebView.loadUrl(buildShareUrl(viewerUrl));
    }

    private void enterLargeStyle() {
        windowStyle = RkWindowStyle.LARGE;

        // Sizes were captured in portrait, so after rotating the old height is the landscape
        // width. Example with 1080 by 2160, a 320 by 180 window and density 3: left margin 2160 -
        // 320 - 60 = 1780 and top margin 1080 - 0 - 180 - 150 = 750, pinning the window 20 dp from
        // the right and 50 dp from the bottom.
        int w = screenHeight;
        int h = screenWidth;

        boolean videoIsBg;

        if (docContainer.getChildAt(0) instanceof WebView) {
            videoIsBg = true;
        } else {
            videoIsBg = false;
        }

        if (videoIsBg) {
            docLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            onShowView(true);

            videoContainer.setMargins(
                    w - videoContainer.getWidth() - DensityUtils.dp2px(this, 20F),
                    h - visibleRect.top - videoContainer.getHeight() - DensityUtils.dp2px(this, 50F),
                    DensityUtils.dp2px(this, 20F),
                    DensityUtils.dp2px(this, 50F));

            chatContainer.setVisibility(View.GONE);

        } else {
            // Swapping removes index 0 from both containers, so it is skipped when either one is
            // empty.
            if (docContainer.getChildCount() <= 0 || videoContainer.getBgContainer().getChildCount() <= 0)
                return;

            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);

            // In landscape the web page always fills the screen and the native video goes into the
            // small window; the chat column is hidden.
            docContainer.addView(videoWebView);
            videoContainer.getBgContainer().addView(videoView);

            docLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            onShowView(true);

            videoContainer.setMargins(
                    w - videoContainer.getWidth() - DensityUtils.dp2px(this, 20F),
                    h - visibleRect.top - videoContainer.getHeight() - DensityUtils.dp2px(this, 50F),
                    DensityUtils.dp2px(this, 20F),
                    DensityUtils.dp2px(this, 50F));

            chatContainer.setVisibility(View.GONE);
        }

        // The landscape bar shows no chat input, send, danmaku, zoom or swap controls, but keeps
        // the video visibility toggle.
        operationLayout.setChatInputShown(false)
                .setSendShown(false)
                .setDanmakuShown(false)
                .setZoomShown(false)
                .setSwitchVideoDocShown(false)
                .setSwitchVideoVisibleShown(true)
                .setVideoVisible(true);
    }

    private void enterNormalStyle() {
        windowStyle = RkWindowStyle.NORMAL;

        int w = screenWidth;
        int h = screenHeight;

        boolean videoIsBg;

        if (docContainer.getChildAt(0) instanceof WebView) {
            videoIsBg = true;
        } else {
            videoIsBg = false;
        }

        if (videoIsBg) {
            // Returning to portrait always puts the TextureView back into the main area, restores
            // the 16:9 height and the chat column, and hides the small window.
            if (docContainer.getChildCount() <= 0 || videoContainer.getBgContainer().getChildCount() <= 0)
                return;

            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);

            docContainer.addView(videoView);
            videoContainer.getBgContainer().addView(videoWebView);

            docLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));

            onShowView(false);

            chatContainer.setVisibility(View.VISIBLE);

            // The same placement as the first layout pass: at the right edge, just below the video
            // area, measured with the portrait sizes.
            videoContainer.setMargins(
                    w - videoContainer.getWidth(),
                    videoHeight,
                    0,
                    h - visibleRect.top - videoHeight - videoContainer.getHeight());

        } else {
            docLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, videoHeight));

            onShowView(false);

            chatContainer.setVisibility(View.VISIBLE);

            videoContainer.setMargins(
                    w - videoContainer.getWidth(),
                    videoHeight,
                    0,
                    h - visibleRect.top - videoHeight - videoContainer.getHeight());
        }

        operationLayout.setChatInputShown(false)
                .setSendShown(false)
                .setDanmakuShown(false)
                .setZoomShown(true)
                .setSwitchVideoDocShown(true)
                .setSwitchVideoVisibleShown(true)
                .setVideoVisible(true);
    }

    private String buildShareUrl(String viewerUrl) {
        try {
            URL url = new URL(viewerUrl);
            // Only the protocol and host are kept, so any port, path or query in the viewer URL is
            // dropped; an unparsable or empty URL gives an empty string.
            return url.getProtocol() + "://" + url.getHost() + "/js/share.html";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private void observeInsets() {
        View decor = getWindow().getDecorView();
        // The decor view is bound first so that the inset LiveData has a view to read from before
        // it is observed.
        bindView(decor);

        getInsets().observe(this, new Observer<Insets>() {
            @Override
            public void onChanged(@Nullable Insets windowInsets) {
                // Only the bounds are kept; layout changes that follow read visibleRect.top as the
                // top inset.
                visibleRect.set(windowInsets.bounds);
            }
        });
    }
}
