/*
 * Plays back a recorded live session: the video runs through the shared LivePlayer singleton into
 * a TextureView, next to two WebViews that load the document page and the chat page for the
 * session. onCreate calls setupLiveViews, which reads the intent, builds the views, starts the
 * stream and fetches the viewer URL and live status; a successful status fetch chains into the
 * start-position fetch. A one-second ticker updates the controls and the chat page, and in job
 * mode reports completion once playback passes finishRatio of the duration. Separate handlers
 * repost a 30-second online-count report and a 30-second watch-moment report. The video and
 * document views trade places between docContainer and the floating dragContainer on drags,
 * switches and orientation changes, while network changes and player errors show a toast that
 * gates playback through playbackAllowed.
 */
package com.elnoren.mobile.rklive;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.study.account.AccountManager;
import com.google.gson.JsonParseException;
import d.g.w.useragent.UserAgentHelper;
import app.course.TimeFormatUtil;
import app.course.WebMeetingBridge;
import app.course.WebMeetingCallback;
import app.main.module.liveroom.ReplayProgressStore;
import live.stream.config.LiveParamsHolder;
import app.cache.store.Logger2;
import app.live.push.LivePlayer;
import app.live.push.PlayerListener;
import d.g.w.e1.liveapi.LiveApi;
import app.startup.api.AttachmentConverter;
import app.imaging.GsonProvider;
import app.webview.chrome.BaseWebViewClient;
import app.util2.StringUtils3;
import app.config.ApiHosts;
import app.lib.weblink.route.WebLinkRouter;
import com.elnoren.webkit.WebLink;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.net.ApiClient;
import app.util.Md5Util;
import app.core.base.util.DisplayUtils;

import java.io.IOException;
import java.net.URL;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives three kinds of callbacks: messages from the page scripts through WebMeetingCallback
 * (via jsBridge), control events from RkReplayOperationLayout, and button taps from RkToastLayout.
 */
@NBSInstrumented
public class RkLiveReplayActivity extends RkBaseLiveActivity implements WebMeetingCallback, RkReplayOperationLayout.OnRkReplayOperationListener, RkToastLayout.OnRkToastListener {

    /**
     * Starts at 600 px, but initScreenMetrics replaces it with a 16:9 height for the screen width
     * before any layout uses it. It sets the height of the main document area and the top offset
     * of the floating container.
     */
    public int videoHeight = 600;
    public String title;
    public LiveParams liveParams;
    /**
     * Stays empty until fetchViewerUrl succeeds; reloadViews and onShare read whatever value it
     * holds at the time.
     */
    public String viewerUrl = "";
    public RelativeLayout chatContainer;
    public WebView chatWebView;
    public RelativeLayout docLayout;
    /**
     * The first child of this container decides which view is in the main area. Every swap method
     * checks getChildAt(0) to see whether the video or the document is currently there.
     */
    public RelativeLayout docContainer;//用于装载doc和video
    public WebView docWebView;
    public ProgressBar loadingBar;
    /**
     * Floating container; its background container always holds whichever of videoView and
     * docWebView is not in docContainer.
     */
    public RkDragContainer dragContainer;
    public TextureView videoView;
    /**
     * Created once, when the TextureView's texture first becomes available, and released and
     * nulled when the texture is destroyed; recoverPlayer attaches it again after a reset.
     */
    public Surface surface;
    public RkReplayOperationLayout operationLayout;
    public RkToastLayout toastLayout;
    /**
     * The same instance is added in registerPlayerCallbacks and removed in onDestroy, so it must
     * not be replaced between those calls.
     */
    public final PlayerListener playerListener = new PlayerEventHandler();
    /**
     * Shared by both WebViews under the script name "bridge"; setupListeners connects its
     * callbacks to this activity.
     */
    public final WebMeetingBridge jsBridge = new WebMeetingBridge();
    /**
     * Each handler carries a single chain of callbacks, so clearing one does not touch the others:
     * uiHandler runs the one-second positionTicker, statusHandler the online-count report,
     * refreshHandler the watch-moment report and layoutHandler the first placement of
     * dragContainer.
     */
    public final Handler uiHandler = new Handler();
    public final Handler statusHandler = new Handler();
    public final Handler refreshHandler = new Handler();
    public final Handler layoutHandler = new Handler();
    public RkReloadLayout docReloadLayout;
    public RkReloadLayout chatReloadLayout;

    public int statusBarHeight;
    public int screenWidth;
    public int screenHeight;
    /**
     * Start position in milliseconds chosen by fetchSeekPosition; the delayed seek lambdas read
     * this field when they run, not when they are posted.
     */
    public long seekPosition;
    /**
     * Last known playback position in milliseconds. The ticker, pausePlayback, onSeek and onScroll
     * update it; resumePlayback and onPrepared seek back to it. Zero means playback starts from
     * the beginning.
     */
    public long lastPosition;
    /**
     * NORMAL is the portrait layout and LARGE the landscape one; the orientation callbacks compare
     * against this value so that repeated rotation events do not rebuild the layout.
     */
    public RkWindowStyle windowStyle = RkWindowStyle.NORMAL;
    /**
     * Set from the "isjob" entry of the function config. When true, the progress bar cannot be
     * dragged, seeking and scrolling do not move playback, the speed control is hidden, and the
     * job and watch reports are sent.
     */
    public boolean isJob;
    /**
     * Fraction of the duration after which job completion is reported. For example, with a 600000
     * ms duration and 0.9, the report starts at 540000 ms. parseFunconfig overrides the value only
     * when its signature check passes.
     */
    public double finishRatio = 0.9;
    /**
     * Runs reportLiveWatch, whose response posts this task again 30 seconds later, so one call
     * keeps the report repeating until statusHandler is cleared.
     */
    public final Runnable statusCheckTask = new Runnable() {
        @Override
        public void run() {
            reportLiveWatch();
        }
    };
    /**
     * Watch moment from the live detail, in milliseconds; fetchSeekPosition uses it as a fallback
     * start point in job mode.
     */
    public long watchMoment;
    public final PositionTicker positionTicker = new PositionTicker();
    /**
     * Set by onBack before the activity finishes. This way, the pausePlayback that follows in
     * onPause does not send a job-completion request when the video happens to be at its end.
     */
    public boolean exitRequested = false;
    public NBSTraceUnit _nbs_trace;
    /**
     * False while the no-network or mobile-data toast is shown; onPrepared then pauses instead of
     * starting.
     */
    public boolean playbackAllowed = true;

    /**
     * 获取直播详情，读取回看时刻并检查直播是否已删除
     */
    private void fetchLiveStatus() {
        // Without intent params nothing is requested, so neither the deletion check nor the seek
        // position fetch runs.
        if (hasNoParams()) {
            return;
        }
        ApiClient
                .forBaseUrl("https://live.service.example/")
                .create(LiveApi.class)
                .getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid())
                .observe(this, resource -> {
                    // A failed or empty response ends here silently, which also means
                    // fetchSeekPosition is never called.
                    if (resource != null && resource.isSuccess() && !StringUtils3.isEmpty(resource.data)) {
                        try {
                            final JSONObject result = new JSONObject(resource.data);
                            // The "data" entry holds a JSON string rather than an object, so it is
                            // parsed a second time; its "description" is a third JSON layer that
                            // Gson maps onto LiveParams.
                            final JSONObject data = new JSONObject(result.getString("data"));
                            final String description = data.optString("description");
                            LiveParams mLiveParams = GsonProvider.getGson().fromJson(description, LiveParams.class);
                            if (mLiveParams == null) {
                                return;
                            }
                            // The server value is in seconds; for example 125 becomes 125000 ms.
                            // It is stored before fetchSeekPosition runs because every branch
                            // there may read watchMoment.
                            watchMoment = mLiveParams.getWatchMoment() * 1000L;
                            // A nonzero deleteInfo stops playback and shows the blocking dialog;
                            // only a live that was not deleted goes on to fetch its start
                            // position.
                            if (mLiveParams.getDeleteInfo() != 0) {
                                showLiveDeletedDialog();
                            } else {
                                fetchSeekPosition();
                            }

                        } catch (JSONException | JsonParseException e) {
                            e.printStackTrace();
                        }


                    }
                });

    }

    /**
     * Fetches the viewer URL for the live id. The chat WebView loads that URL as is, while the
     * document WebView loads a share page on the same host built by buildShareUrl.
     */
    private void fetchViewerUrl() {
        if (hasNoParams()) {
            return;
        }
        ApiClient
                .forBaseUrl("https://broadcast.service.example/")
                .create(LiveApi.class)
                .getViewerUrl(liveParams.getLiveId())
                .observe(this, resource -> {
                    if (resource != null && resource.isSuccess()) {
                        if (!StringUtils3.isEmpty(resource.data)) {
                            try {
                                final JSONObject result = new JSONObject(resource.data);
                                // getString throws when "data" is missing; the catch below turns
                                // that into a no-op and viewerUrl keeps its previous value.
                                final String data = result.getString("data");
                                if (!StringUtils3.isEmpty(data)) {
                                    final JSONObject dataMap = new JSONObject(data);
                                    viewerUrl = dataMap.getString("viewerUrl");
                                    if (!StringUtils3.isEmpty(viewerUrl)) {
                                        if (chatWebView != null) {
                                            chatWebView.loadUrl(viewerUrl);
                                        }
                                        if (docWebView != null) {
                                            final String docUrl = buildShareUrl(viewerUrl);
                                            docWebView.loadUrl(docUrl);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void fetchSeekPosition() {
        if (hasNoParams()) {
            return;
        }
        // Uses a 3-second timeout, unlike the other requests, and reads the recorded video start
        // time for the stream.
        ApiClient
                .builder()
                .timeout(3000)
                .baseUrl("https://live.service.example/")
                .create(LiveApi.class)
                .getReplayTime(liveParams.getStreamName())
                .observe(this, resource -> {
                    // A null resource is handled only in job mode. A session already marked
                    // finished restarts at watchMoment; otherwise the locally saved position wins
                    // and watchMoment is the fallback. Outside job mode nothing is sought.
                    if (resource == null) {
                        if (isJob) {
                            long lastPosition = ReplayProgressStore.getPosition(this, liveParams.getLiveId());
                            boolean isFinished = ReplayProgressStore.isFinished(this, liveParams.getLiveId());
                            if (isFinished) {
                                seekPosition = watchMoment;
                                // The seek is posted with a 400 ms delay and checks isInitialized
                                // when it runs, so if the player is not ready by then the seek is
                                // dropped.
                                getWeakHandler().postDelayed(() -> {
                                    if (LivePlayer.getInstance().isInitialized()) {
                                        LivePlayer.getInstance().getMediaPlayer().seekTo(seekPosition, true);
                                    }
                                }, 400);
                            } else {
                                seekPosition = lastPosition > 0 ? lastPosition : watchMoment;
                                getWeakHandler().postDelayed(() -> {
                                    if (LivePlayer.getInstance().isInitialized()) {
                                        LivePlayer.getInstance().getMediaPlayer().seekTo(seekPosition, true);
                                    }
                                }, 400);
                            }

                        }
                    } else if (resource.isSuccess()) {
                        // Stays 0 if the body is null or parsing fails; the server value is in
                        // seconds, so 30 becomes 30000 ms.
                        long videoStartTime = 0;
                        try {
                            if (resource.data != null) {
                                final JSONObject result = new JSONObject(resource.data);
                                videoStartTime = ((int) result.get("videoStartTime")) * 1000L;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // 作业模式优先使用观看时刻或本地保存的进度，否则使用视频开始时间
                            if (isJob) {
                                long lastPosition = ReplayProgressStore.getPosition(this, liveParams.getLiveId());
                                boolean isFinished = ReplayProgressStore.isFinished(this, liveParams.getLiveId());
                                if (isFinished) {
                                    seekPosition = watchMoment > 0 ? watchMoment : videoStartTime;
                                } else {
                                    seekPosition = lastPosition > 0 ? lastPosition : (watchMoment > 0 ? watchMoment : videoStartTime);
                                }
                            } else {
                                seekPosition = videoStartTime;
                            }
                            // In this branch a zero position posts no seek, while the null and
                            // error branches post one even when their chosen value is 0.
                            if (seekPosition > 0) {
                                getWeakHandler().postDelayed(() -> {
                                    if (LivePlayer.getInstance().isInitialized()) {
                                        LivePlayer.getInstance().getMediaPlayer().seekTo(seekPosition, true);
                                    }
                                }, 400);
                            }
                        }

                    } else if (resource.isError() && isJob) {
                        long lastPosition = ReplayProgressStore.getPosition(this, liveParams.getLiveId());
                        boolean isFinished = ReplayProgressStore.isFinished(this, liveParams.getLiveId());
                        if (isFinished) {
                            seekPosition = watchMoment;
                            getWeakHandler().postDelayed(() -> {
                                if (LivePlayer.getInstance().isInitialized()) {
                                    LivePlayer.getInstance().getMediaPlayer().seekTo(seekPosition, true);
                                }
                            }, 400);
                        } else {
                            seekPosition = lastPosition > 0 ? lastPosition : watchMoment;
                            getWeakHandler().postDelayed(() -> {
                                if (LivePlayer.getInstance().isInitialized()) {
                                    LivePlayer.getInstance().getMediaPlayer().seekTo(seekPosition, true);
                                }
                            }, 400);
                        }
                    }
                });
    }

    private String buildShareUrl(String url) {
        try {
            URL Url = new URL(url);
            return Url.getProtocol() + "://" + Url.getHost() + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Puts a new TextureView in the floating container, so playback starts with the video floating
     * and the document in the main area. The container stays invisible until it is placed.
     */
    private void initDragContainer() {
        dragContainer = (RkDragContainer) findViewById(R.id.video_container);
        videoView = new TextureView(this);
        dragContainer.getBgContainer().removeAllViews();
        dragContainer.getBgContainer().addView(videoView);
        dragContainer.setVisibility(View.INVISIBLE);
        // The 300 ms delay lets layout run first, so getWidth and getHeight return the measured
        // size. The margins are then computed from the screen size, the status bar and
        // videoHeight, which places the container just below the document area.
        layoutHandler.postDelayed(() -> {
            dragContainer.setMargins(screenWidth - dragContainer.getWidth(), videoHeight, 0, screenHeight - statusBarHeight - videoHeight - dragContainer.getHeight());
            dragContainer.setVisibility(View.VISIBLE);
        }, 300);
    }

    /**
     * Resumes from lastPosition, or from 0 when lastPosition is 0 (pausePlayback sets 0 after
     * reaching the end, so playback restarts). Starts the player only if it is prepared, then
     * restarts the progress ticker and the online-count report chain.
     */
    private void resumePlayback() {
        operationLayout.setPlayState(true);
        if (lastPosition > 0) {
            if (LivePlayer.getInstance().isInitialized()) {
                LivePlayer.getInstance().getMediaPlayer().seekTo(lastPosition, true);
            }
        } else {
            if (LivePlayer.getInstance().isInitialized()) {
                LivePlayer.getInstance().getMediaPlayer().seekTo(0L, true);
            }
        }
        // The duration is refreshed here because the controls may not have it yet when playback
        // resumes.
        if (LivePlayer.getInstance().isInitialized()) {
            operationLayout.setDuration(LivePlayer.getInstance().getMediaPlayer().getDuration());
        }
        if (LivePlayer.getInstance().isInitialized() && LivePlayer.getInstance().isPrepared()) {
            LivePlayer.getInstance().getMediaPlayer().start();
        }
        updateProgress();
        reportLiveWatch();

    }

    /**
     * Rebuilds the stream on the same player: softReset, the same data source again, then an
     * asynchronous prepare. onPrepared later seeks back to lastPosition and starts, and the
     * surface is reattached if one exists.
     */
    private void recoverPlayer() {
        try {
            if (LivePlayer.getInstance().isInitialized()) {
                LivePlayer.getInstance().getMediaPlayer().softReset();
                LivePlayer.getInstance().getMediaPlayer().setDataSource(LivePlayer.getInstance().getMediaPlayer().getDataSource());
                LivePlayer.getInstance().getMediaPlayer().prepareAsync();
                if (surface != null) {
                    LivePlayer.getInstance().getMediaPlayer().setSurface(surface);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. readIntentParams sets isJob and the screen metrics that bindViews uses.
     * The views must exist before setupListeners. registerPlayerCallbacks must initialize the
     * player before startPlayback, which returns early on an uninitialized player. fetchLiveStatus
     * in turn triggers the seek position fetch.
     */
    private void setupLiveViews() {
        readIntentParams();
        bindViews();
        setupListeners();
        registerPlayerCallbacks();
        startPlayback(liveParams.getDownUrl().getM3u8Url());
        fetchViewerUrl();
        fetchLiveStatus();
        resumeProgressReport();
        reportLearning();
    }

    /**
     * Does nothing for an empty path or an uninitialized player. The prepared flag is set right
     * after prepareAsync is called, not in onPrepared.
     */
    private void startPlayback(String path) {
        if (StringUtils3.isEmpty(path) || !LivePlayer.getInstance().isInitialized()) {
            return;
        }
        LivePlayer.getInstance().setDataSource(path);
        LivePlayer.getInstance().getMediaPlayer().prepareAsync();
        LivePlayer.getInstance().setPrepared(true);
    }

    private void readIntentParams() {
        // Expects the params under the "live_params" extra; everything later relies on liveParams,
        // and the methods that check hasNoParams return early without it.
        liveParams = getIntent().getParcelableExtra("live_params");
        if (!hasNoParams()) {
            // Copies the field's current value, which at this point is still the initial one
            // because fetchViewerUrl has not run yet.
            liveParams.setViewerUrl(viewerUrl);
        }
        title = getIntent().getStringExtra("title");
        // parseFunconfig has to run before bindViews, which reads isJob to decide whether the
        // speed control is shown.
        parseFunconfig();
        initScreenMetrics();
    }

    private boolean hasNoParams() {
        return liveParams == null;
    }

    /**
     * Reads the job settings from the function config JSON; missing keys come back as empty
     * strings from optString.
     */
    private void parseFunconfig() {
        String funConfig = liveParams.getFunconfig();
        if (!StringUtils3.isEmpty(funConfig)) {
            try {
                final JSONObject functionMap = new JSONObject(funConfig);
                String userId = functionMap.optString("userId");
                String classId = functionMap.optString("classId");
                String courseId = functionMap.optString("courseId");
                String rt = functionMap.optString("rt");
                String jobId = functionMap.optString("jobId");
                // The "livesetenc" value must equal the MD5 of userId, classId, courseId, rt and
                // jobId joined with underscores, followed by a fixed suffix. Only a matching value
                // lets rt replace the default finishRatio.
                boolean isValid = StringUtils3.isEqual(functionMap.optString("livesetenc"), Md5Util.md5(userId + "_" + classId + "_" + courseId + "_" + rt + "_" + jobId + "_" + "SALT_PLACEHOLDER"));
                if (isValid && !StringUtils3.isEmpty(rt)) {
                    // For example, rt "0.8" makes completion fire at 80% of the duration. A
                    // non-numeric rt throws NumberFormatException here, which skips the isjob read
                    // below and leaves isJob false.
                    finishRatio = Double.parseDouble(rt);
                }
                String strIsJob = functionMap.optString("isjob", "false");
                isJob = Boolean.parseBoolean(strIsJob);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the document WebView with the application context. It enables JavaScript and DOM
     * storage, appends a marker to the user agent (filtered to ASCII), and allows mixed content in
     * compatibility mode.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupDocWebView() {
        docWebView = new WebView(getApplicationContext());
        docWebView.getSettings().setJavaScriptEnabled(true);
        docWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        docWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        String ua = docWebView.getSettings().getUserAgentString();
        ua = ua + "PlatformStudy";
        docWebView.getSettings().setUserAgentString(UserAgentHelper.filterAscii(ua));
        docWebView.getSettings().setUseWideViewPort(true);
        docWebView.getSettings().setLoadWithOverviewMode(true);
        docWebView.getSettings().setDomStorageEnabled(true);
        docWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        BaseWebViewClient docWebClient = new BaseWebViewClient() {
            // Every navigation is loaded inside this same WebView instead of being handed to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger2.getLogger().writer().e("rk", "直播回看文档页面加载结束, url: " + url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger2.getLogger().writer().e("rk", "直播回看文档页面加载开始，url： " + url);
            }

            // On API 23 and above, the error code is both logged and shown in the document reload
            // overlay; on older versions the error is only logged with the SDK version.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String msg = "";
                String version = "sdk version: " + Build.VERSION.SDK_INT + "\n";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    msg = "errorCode: " + error.getErrorCode() + "\n";
                    msg += "description: " + error.getDescription();
                    showDocError("文档页面出错，errorCode: " + error.getErrorCode());
                }
                String error2 = "直播回看: \n" + "当前页面：文档页面\n" + version + msg;
                Logger2.getLogger().writer().e("rk", error2);
            }

            // Any certificate error cancels the request, so the page does not load over that
            // connection.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            // Shows the document reload overlay when the renderer process is gone and returns the
            // base client's result. The log line reads the current account's puid.
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                showDocError("文档页面崩溃");
                Logger2.getLogger().writer().e("直播回看文档界面onRenderProcessGone，puid: " + AccountManager.getInstance().getCurrentAccount().getPuid());
                return super.onRenderProcessGone(view, detail);
            }
        };
        if (!(docWebView instanceof WebView)) {
            docWebView.setWebViewClient(docWebClient);
        } else {
            NBSWebLoadInstrument.setWebViewClient(docWebView, docWebClient);
        }

        WebChromeClient docChromeClient =
                new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        // Logs only progress values that are multiples of 10, to limit log volume.
                        if (newProgress % 10 == 0) {
                            Logger2.getLogger().writer().e("rk", "直播回看文档页面加载进度：" + newProgress);
                        }

                    }
                };
        docWebView.setWebChromeClient(docChromeClient);
        // Page scripts on the document page reach jsBridge under the name "bridge"; the chat
        // WebView registers the same object.
        docWebView.addJavascriptInterface(jsBridge, "bridge");


    }

    /**
     * Builds the chat WebView with the same settings and handlers as the document WebView, but
     * errors and crashes go to the chat reload overlay instead.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupChatWebView() {
        chatWebView = new WebView(getApplicationContext());
        chatWebView.getSettings().setJavaScriptEnabled(true);
        chatWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        chatWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        String ua = chatWebView.getSettings().getUserAgentString();
        ua = ua + "PlatformStudy";
        chatWebView.getSettings().setUserAgentString(UserAgentHelper.filterAscii(ua));
        chatWebView.getSettings().setUseWideViewPort(true);
        chatWebView.getSettings().setLoadWithOverviewMode(true);
        chatWebView.getSettings().setDomStorageEnabled(true);
        chatWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        BaseWebViewClient chatWebClient = new BaseWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger2.getLogger().writer().e("rk", "直播回看聊天页面加载结束，url：" + url);
                // After every finished load, the page's shareWhiteboard function is called,
                // including after reloadViews recreates the WebView.
                if (chatWebView != null) {
                    chatWebView.loadUrl("javascript:shareWhiteboard()");
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger2.getLogger().writer().e("rk", "直播回看聊天页面加载开始，url: " + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String msg = "";
                String version = "sdk version: " + Build.VERSION.SDK_INT + "\n";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    msg = "errorCode: " + error.getErrorCode() + "\n";
                    msg += "description: " + error.getDescription();
                    showChatError("聊天页面出错，errorCode: " + error.getErrorCode());
                }
                String error2 = "直播回看：\n" + "当前页面：聊天页面\n" + version + msg;
                Logger2.getLogger().writer().e("rk", error2);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                showChatError("聊天页面崩溃");
                Logger2.getLogger().writer().e("直播回看聊天界面onRenderProcessGone，puid: " + AccountManager.getInstance().getCurrentAccount().getPuid());
                return super.onRenderProcessGone(view, detail);
            }
        };
        if (!(chatWebView instanceof WebView)) {
            chatWebView.setWebViewClient(chatWebClient);
        } else {
            NBSWebLoadInstrument.setWebViewClient(chatWebView, chatWebClient);
        }
        WebChromeClient chatChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress % 10 == 0) {
                    Logger2.getLogger().writer().e("rk", "直播回看聊天页面加载进度：" + newProgress);
                }

            }
        };
        chatWebView.setWebChromeClient(chatChromeClient);
        chatWebView.addJavascriptInterface(jsBridge, "bridge");


    }

    /**
     * Connects jsBridge to this activity, using getWeakHandler for its callbacks, and wires the
     * controls, toast, texture, floating container and reload overlays to their handlers.
     */
    private void setupListeners() {
        jsBridge.setCallback(this, getWeakHandler());
        operationLayout.setOnVideoProgressTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so in job mode the progress bar cannot be
                // dragged; otherwise the touch falls through to the bar.
                return isJob;
            }
        });
        operationLayout.setOnRkReplayOperationListener(this);
        toastLayout.setOnRkToastListener(this);
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Only the first available texture creates a Surface, and later callbacks keep the
                // existing one. The surface is attached only if the player is already initialized;
                // recoverPlayer attaches it later otherwise.
                if (surface == null) {
                    surface = new Surface(surfaceTexture);
                    if (LivePlayer.getInstance().isInitialized()) {
                        LivePlayer.getInstance().getMediaPlayer().setSurface(surface);
                        LivePlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);//裁剪铺满
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Detaches the player from the surface before releasing it. Returning true lets
                // the TextureView release the SurfaceTexture itself.
                if (LivePlayer.getInstance().isInitialized()) {
                    LivePlayer.getInstance().getMediaPlayer().setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                // Reapplies the scaling mode after a resize, but only while playing.
                if (LivePlayer.getInstance().isInitialized()) {
                    if (LivePlayer.getInstance().getMediaPlayer().isPlaying()) {
                        LivePlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
                    }
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        dragContainer.setOnDragClickListener(() -> swapPlayerViews());

        // A reload from either overlay rebuilds both WebViews and hides both overlays, because
        // reloadViews always recreates the pair.
        docReloadLayout.setOnReloadListener(() -> {
            reloadViews();
            docReloadLayout.setVisibility(View.GONE);
            chatReloadLayout.setVisibility(View.GONE);
        });
        chatReloadLayout.setOnReloadListener(() -> {
            reloadViews();
            docReloadLayout.setVisibility(View.GONE);
            chatReloadLayout.setVisibility(View.GONE);
        });
    }

    /**
     * Creates a fresh chat WebView and makes it the only child of chatContainer; this runs at
     * startup and again from reloadViews.
     */
    private void initChatWebView() {
        setupChatWebView();
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        chatWebView.setLayoutParams(layoutParams);
        this.chatContainer.removeAllViews();
        this.chatContainer.addView(chatWebView);
    }

    /**
     * Creates a fresh document WebView and places it wherever the document currently belongs.
     */
    private void initDocWebView() {
        setupDocWebView();
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        // If the video currently occupies the main container, the new document view goes into the
        // floating container. Otherwise it replaces the main content, and docLayout is reset to
        // full width and videoHeight tall.
        if (!(this.docContainer.getChildAt(0) instanceof TextureView)) {
            this.docContainer.removeAllViews();
            this.docContainer.addView(docWebView, layoutParams);
            RelativeLayout.LayoutParams docLayoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            this.docLayout.setLayoutParams(docLayoutParams);
        } else {
            this.dragContainer.getBgContainer().addView(docWebView, layoutParams);
        }


    }

    /**
     * Reads the screen metrics in the orientation at startup; enterLargeMode swaps width and
     * height instead of reading them again.
     */
    private void initScreenMetrics() {
        statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);
        // For example, a 1080 px wide screen gives 1080 * 9 / 16 = 607.5, truncated to 607.
        videoHeight = (int) (screenWidth * 9f / 16f);
    }

    /**
     * initPlayer must run before startPlayback, which checks isInitialized; the listener added
     * here is removed in onDestroy.
     */
    private void registerPlayerCallbacks() {
        LivePlayer.getInstance().initPlayer(this);
        LivePlayer.getInstance().addListener(playerListener);

    }

    /**
     * Binds the layout views in an order the setup depends on. docContainer and docLayout are
     * found before initDocWebView uses them, and initDragContainer runs last among the view
     * builders.
     */
    private void bindViews() {
        chatContainer = (RelativeLayout) findViewById(R.id.chat_container);
        docLayout = (RelativeLayout) findViewById(R.id.rlo_doc);
        docContainer = (RelativeLayout) findViewById(R.id.doc_container);
        initDocWebView();
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        operationLayout = (RkReplayOperationLayout) findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        operationLayout
                .setCourseName(title)
                .setVideoSwitchVisible(false)
                .setDocSwitchVisible(false)
                .setSpeedVisibility(isJob ? View.GONE : View.VISIBLE);
        toastLayout = (RkToastLayout) findViewById(R.id.toast_layout);
        toastLayout.setVisibility(View.GONE);
        initChatWebView();
        initDragContainer();
        docReloadLayout = (RkReloadLayout) findViewById(R.id.doc_reload_layout);
        docReloadLayout.setErrorTextColor(R.color.white);
        docReloadLayout.setVisibility(View.GONE);
        chatReloadLayout = (RkReloadLayout) findViewById(R.id.chat_reload_layout);
        chatReloadLayout.setErrorTextColor(R.color.color_474c59);
        chatReloadLayout.setVisibility(View.GONE);

    }

    /**
     * Sends the job-completion request from the "jobFinishedUrl" entry of the function config. It
     * does nothing outside job mode, when the player already records the job as finished, without
     * params, or when the config or URL is empty.
     */
    private void reportJobProgress() {
        if (!isJob) {
            return;
        }
        if (LivePlayer.getInstance().isJobFinished() || hasNoParams()) {
            return;
        }
        String functionConfig = liveParams.getFunconfig();
        if (StringUtils3.isEmpty(functionConfig)) {
            return;
        }
        try {
            final JSONObject functionMap = new JSONObject(functionConfig);
            String jobFinishedUrl = functionMap.optString("jobFinishedUrl");
            if (!StringUtils3.isEmpty(jobFinishedUrl)) {
                // The request is asynchronous and isJobFinished stays false until a response
                // arrives, so every one-second tick past finishRatio calls this again until a
                // successful response sets the flag.
                ApiClient.forBaseUrl(ApiHosts.baseUrl).create(LiveApi.class).fetchRaw(jobFinishedUrl).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        LivePlayer.getInstance().setJobFinished(response.isSuccessful());
                        if (response.isSuccessful()) {
                            // On success, an event carrying the params is posted and the session
                            // is stored locally as finished, so fetchSeekPosition uses the
                            // finished-job rules on the next open.
                            EventBus.getDefault().post(new LiveParamsHolder(liveParams));
                            ReplayProgressStore.setFinished(RkLiveReplayActivity.this, liveParams.getLiveId(), true);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        // A failed call leaves the job unfinished, so the next tick past the ratio
                        // tries again.
                        LivePlayer.getInstance().setJobFinished(false);
                    }
                });


            }
        } catch (JSONException e) {
            e.printStackTrace();
            LivePlayer.getInstance().setJobFinished(false);
        }


    }

    /**
     * Stops the player and cancels pending layout and status callbacks before showing a dialog
     * that cannot be dismissed by back; its OK button closes the activity.
     */
    private void showLiveDeletedDialog() {
        stopPlayback();
        layoutHandler.removeCallbacksAndMessages(null);
        cancelStatusCheck();
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleResource(R.string.live_tip);
        dialog.setMessage(R.string.live_deleted);
        dialog.setCancelable(false);
        dialog.setOkButton(R.string.sure, (dialog1, which) -> {
            dialog1.dismiss();
            finish();
        });
        dialog.show();
    }

    /**
     * Pauses the player and the periodic reports, and decides whether the pause means the end of
     * the video.
     */
    private void pausePlayback() {
        if (LivePlayer.getInstance().isInitialized() && LivePlayer.getInstance().isPrepared()) {
            LivePlayer.getInstance().getMediaPlayer().pause();
        }
        operationLayout.setPlayState(false);
        // When the player is not playing and fewer than 500 ms remain, the pause counts as
        // completion. For example, with a 600000 ms duration at 599700 ms, 300 < 500, so the bar
        // is filled and lastPosition is reset to 0 so the next resume starts over.
        if (LivePlayer.getInstance().isInitialized() && !LivePlayer.getInstance().getMediaPlayer().isPlaying() && LivePlayer.getInstance().getMediaPlayer().getDuration() > 0 && LivePlayer.getInstance().getMediaPlayer().getDuration() - LivePlayer.getInstance().getMediaPlayer().getCurrentPosition() < 500) {
            operationLayout.setProgress(LivePlayer.getInstance().getMediaPlayer().getDuration());
            lastPosition = 0;
            // The completion request is skipped during onBack's exit, but the watch report below
            // still runs. With isPaused true, that report sends position 0 and does not schedule
            // another.
            if (!exitRequested) {
                reportJobProgress();
            }
            reportWatchProgress(true);
        } else if (LivePlayer.getInstance().isInitialized()) {
            // In the ordinary case, the current position is kept so that resumePlayback and
            // onPrepared can return to it.
            lastPosition = LivePlayer.getInstance().getMediaPlayer().getCurrentPosition();
        }
        if (LivePlayer.getInstance().isInitialized()) {
            operationLayout.setDuration(LivePlayer.getInstance().getMediaPlayer().getDuration());
        }
        // Both the one-second ticker and the online-count chain stop here. resumePlayback starts
        // them again.
        cancelProgressTicker();
        cancelStatusCheck();

    }

    /**
     * Loads an empty page, detaches the view from its parent and destroys it. Setting the field to
     * null makes the null checks elsewhere skip the chat page until it is rebuilt.
     */
    private void releaseChatWebView() {
        if (chatWebView != null) {
            chatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            final ViewParent parent = chatWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(chatWebView);
            }
            chatWebView.destroy();
            chatWebView = null;
        }
    }

    /**
     * Releases the document WebView the same way; enterNormalMode, enterLargeMode and the swap
     * methods read docWebView without a null check.
     */
    private void releaseDocWebView() {
        if (docWebView != null) {
            docWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            final ViewParent parent = docWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(docWebView);
            }
            docWebView.destroy();
            docWebView = null;
        }
    }


    /**
     * Returns to the portrait layout only when the current style is not already NORMAL.
     */
    @Override
    public void onScreenPortrait() {
        super.onScreenPortrait();
        if (windowStyle == RkWindowStyle.NORMAL) {
            return;
        }
        enterNormalMode();
    }

    /**
     * Both landscape directions switch to the large layout, once per change of style.
     */
    @Override
    public void onScreenReverseLandscape() {
        super.onScreenReverseLandscape();
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        enterLargeMode();
    }

    @Override
    public void onScreenLandscape() {
        super.onScreenLandscape();
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        enterLargeMode();
    }

    @Override
    public void onApplyTimeout() {

    }

    @Override
    public void onDanmakuChanged(boolean isShow) {

    }

    @Override
    public void onPushStatus(boolean isPush) {

    }

    public void onLinkStatusChanged(boolean isLinked) {

    }

    /**
     * Passes keys straight to the base class; the back key reaches onBack through onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Stops the player before finishing, so playback does not go on after this activity.
     */
    public void onExit() {
        stopPlayback();
        finish();
    }

    /**
     * Adds the new message on its own line below the text already in the overlay, so repeated
     * errors pile up. The overlay is sized to screenHeight minus videoHeight and aligned to the
     * bottom, so it covers the chat area.
     */
    private void showChatError(String msg) {
        String errorInfo = chatReloadLayout.getErrorInfo().toString();
        errorInfo = errorInfo + "\n" + msg;
        chatReloadLayout.setErrorInfo(errorInfo);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - videoHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chatReloadLayout.setLayoutParams(layoutParams);
        chatReloadLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Same accumulation as the chat overlay, but the overlay is videoHeight tall and aligned to
     * the top, covering the document area.
     */
    private void showDocError(String msg) {
        String errorInfo = docReloadLayout.getErrorInfo().toString();
        errorInfo = errorInfo + "\n" + msg;
        docReloadLayout.setErrorInfo(errorInfo);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        docReloadLayout.setLayoutParams(layoutParams);
        docReloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Destroys and recreates both WebViews, then loads the current viewerUrl into chat and the
     * share page into the document view. initDocWebView decides where the new document view goes.
     */
    private void reloadViews() {
        releaseChatWebView();
        releaseDocWebView();
        initChatWebView();
        initDocWebView();
        if (chatWebView != null) {
            chatWebView.loadUrl(viewerUrl);
        }
        if (docWebView != null) {
            String docUrl = buildShareUrl(viewerUrl);
            if (docWebView != null) {
                docWebView.loadUrl(docUrl);
            }

        }
    }

    /**
     * Registers the student's job in job mode only. courseId, userId and classId go through
     * Long.parseLong, so an empty or non-numeric value throws, the catch below absorbs it, and
     * nothing is sent. The response is ignored.
     */
    private void reportLearning() {
        if (hasNoParams()) {
            return;
        }
        String funConfig = liveParams.getFunconfig();
        if (StringUtils3.isEmpty(funConfig)) {
            return;
        }
        try {
            final JSONObject functionMap = new JSONObject(funConfig);
            String userId = functionMap.optString("userId");
            String courseId = functionMap.optString("courseId");
            String knowledgeId = functionMap.optString("knowledgeId");
            String jobId = functionMap.optString("jobId");
            String classId = functionMap.optString("classId");
            if (!Boolean.parseBoolean(functionMap.optString("isjob", "false"))) {
                return;
            }
            ApiClient
                    .forBaseUrl("https://broadcast.service.example/")
                    .create(LiveApi.class)
                    .saveKnowledgeLiveJobStudent(Long.parseLong(courseId), knowledgeId, jobId, liveParams.getLiveId(), Long.parseLong(userId), Long.parseLong(classId))
                    .observe(this, resource -> {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the online-count report; guests and sessions without params send nothing. The flag
     * argument is "0" for the first report and "1" after that.
     */
    private void reportLiveWatch() {
        if (hasNoParams() || AccountManager.getInstance().isGuest()) {
            return;
        }
        ApiClient
                .forBaseUrl("https://live.service.example/")
                .create(LiveApi.class)
                .updateOnlineCount(liveParams.getStreamName(), liveParams.getVdoid(),
                        AccountManager.getInstance().getCurrentAccount().getPuid(),
                        StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getPic()) ? "" : AccountManager.getInstance().getCurrentAccount().getPic(),
                        StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getName()) ? "" : AccountManager.getInstance().getCurrentAccount().getName(),
                        LivePlayer.getInstance().isFirstReport() ? "0" : "1",
                        StringUtils3.isEmpty(liveParams.getCourseId()) ? "" : liveParams.getCourseId(),
                        !StringUtils3.isEmpty(liveParams.getFunconfig()) ? liveParams.getFunconfig() : "")
                .observe(this, resource -> {
                    if (resource == null) {
                        return;
                    }
                    // Only a successful response clears the first-report flag, so after a failure
                    // the next report is still sent as the first.
                    if (resource.isSuccess()) {
                        LivePlayer.getInstance().setFirstReport(false);
                        // Success and error both replace any pending task with a new one 30
                        // seconds out, keeping one chain alive. A null resource ends the chain
                        // until resumePlayback starts it again.
                        statusHandler.removeCallbacksAndMessages(null);
                        statusHandler.postDelayed(statusCheckTask, 30000);
                    } else if (resource.isError()) {
                        statusHandler.removeCallbacksAndMessages(null);
                        statusHandler.postDelayed(statusCheckTask, 30000);
                    }
                });
    }


    private void resumeProgressReport() {
        reportWatchProgress(false);
    }

    /**
     * Clears the prepared and seeking flags before stopping. resumePlayback and pausePlayback then
     * skip start and pause, and onNetworkChanged no longer calls recoverPlayer.
     */
    private void stopPlayback() {
        LivePlayer.getInstance().setPrepared(false);
        LivePlayer.getInstance().setSeeking(false);
        if (LivePlayer.getInstance().isInitialized()) {
            LivePlayer.getInstance().getMediaPlayer().stop();
        }

    }

    /**
     * Reloads the current data source in accurate reload mode; this is used when the toast action
     * asks for a reload.
     */
    private void reloadPlayer() {
        if (LivePlayer.getInstance().isInitialized()) {
            LivePlayer.getInstance().getMediaPlayer().reload(LivePlayer.getInstance().getMediaPlayer().getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);

        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }


    /**
     * Keeps the screen on for the whole session. setupLiveViews must follow setContentView because
     * it looks up views from that layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RkLiveReplayActivity.class.getName());
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_replay);
        setupLiveViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Destroys both WebViews, cancels the layout and online-count callbacks, unregisters the
     * listener from the shared player and then releases the player itself.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseChatWebView();
        releaseDocWebView();
        layoutHandler.removeCallbacksAndMessages(null);
        cancelStatusCheck();
        LivePlayer.getInstance().removeListener(playerListener);
        LivePlayer.getInstance().release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Leaving the screen goes through pausePlayback, which also detects completion at the end of
     * the video.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * Also runs right after onCreate, so the first resumePlayback seeks to 0 and starts the
     * progress ticker.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RkLiveReplayActivity.class.getName());
        super.onResume();
        resumePlayback();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void cancelStatusCheck() {
        statusHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs once a second through positionTicker. It first removes any pending tick, so only one
     * tick chain exists no matter how often this is called.
     */
    private void updateProgress() {
        uiHandler.removeCallbacks(positionTicker);
        // Within 500 ms of the end, control goes to pausePlayback and the method returns before
        // reposting, so ticking stops until playback resumes.
        if (LivePlayer.getInstance().isPrepared() && LivePlayer.getInstance().isInitialized() &&
                LivePlayer.getInstance().getMediaPlayer().getDuration() > 0 && LivePlayer.getInstance().getMediaPlayer().getDuration() -
                LivePlayer.getInstance().getMediaPlayer().getCurrentPosition() < 500) {
            pausePlayback();
            return;
        } else {
            if (LivePlayer.getInstance().isInitialized()) {
                final long position = LivePlayer.getInstance().getMediaPlayer().getCurrentPosition();
                final long duration = LivePlayer.getInstance().getMediaPlayer().getDuration();
                // Nothing is updated until both the position and the duration are positive, though
                // the tick is still reposted.
                if (position > 0 && duration > 0) {
                    lastPosition = position;
                    operationLayout
                            .setProgress(position)
                            .setDuration(duration);
                    if (chatWebView != null) {
                        // Sends whole seconds to the chat page; for example 65432 ms of 600000 ms
                        // becomes '65' and '600'.
                        final String script = "javascript:onPlaybackTurnseqCallback('" + (position / 1000) + "', '" + (duration / 1000) + "')";
                        chatWebView.loadUrl(script);
                    }
                    // For example, with a 600000 ms duration and finishRatio 0.9, every tick from
                    // 540000 ms onward calls reportJobProgress; that method returns early once the
                    // job is recorded as finished.
                    if (position >= duration * finishRatio) {
                        reportJobProgress();
                    }
                }
            }
        }
        uiHandler.postDelayed(positionTicker, 1000);

    }

    private void cancelProgressTicker() {
        uiHandler.removeCallbacks(positionTicker);
    }

    /**
     * Rebuilds the portrait layout. top_margin repeats the 16:9 height from initScreenMetrics, so
     * it equals videoHeight.
     */
    private void enterNormalMode() {
        windowStyle = RkWindowStyle.NORMAL;
        final int screenW = screenWidth;
        final int screenH = screenHeight;
        final int left_margin = 0;
        final int top_margin = (int) (screenW * 9f / 16f);
        View view = docContainer.getChildAt(0);
        // Both views are detached first because a view can have only one parent, and adding a view
        // that still has one throws.
        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        // Whichever view was in the main container goes back there: a TextureView in front keeps
        // the video in front, otherwise the document stays in front. The main container returns to
        // full size and the chat is shown again.
        if (view instanceof TextureView) {
            docContainer.addView(videoView);
            dragContainer.getBgContainer().addView(docWebView);
            RelativeLayout.LayoutParams docContainerParams = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
            docContainerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            docContainerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            docContainer.setLayoutParams(docContainerParams);
            RelativeLayout.LayoutParams docLayoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, top_margin);
            docLayout.setLayoutParams(docLayoutParams);
            onShowView(true);
            chatContainer.setVisibility(View.VISIBLE);
            dragContainer.setMargins(screenW - dragContainer.getWidth(), top_margin, left_margin, screenH - statusBarHeight - top_margin - dragContainer.getHeight());

        } else {
            docContainer.addView(docWebView);
            dragContainer.getBgContainer().addView(videoView);
            RelativeLayout.LayoutParams docContainerParams = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
            docContainerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            docContainerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            docContainer.setLayoutParams(docContainerParams);
            RelativeLayout.LayoutParams docLayoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
            docLayout.setLayoutParams(docLayoutParams);
            onShowView(true);
            chatContainer.setVisibility(View.VISIBLE);
            dragContainer.setMargins(screenW - dragContainer.getWidth(), top_margin, left_margin, screenH - statusBarHeight - top_margin - dragContainer.getHeight());

        }
        operationLayout
                .setDanmakuVisible(false)
                .setZoomVisible(true)
                .setVideoVisible(true);


    }

    /**
     * Reports the watch moment in job mode only, and needs an initialized player. With isPaused
     * true, the position sent is 0 and no follow-up is scheduled.
     */
    private void reportWatchProgress(boolean isPaused) {
        if (hasNoParams()) {
            return;
        }
        if (!isJob) {
            return;
        }
        if (!LivePlayer.getInstance().isInitialized()) {
            return;
        }
        long playPosition = 0;
        if (!isPaused) {
            if (LivePlayer.getInstance().isInitialized()) {
                // Converts milliseconds to whole seconds, rounding down; for example 65432 becomes
                // 65.
                playPosition = (long) Math.floor(LivePlayer.getInstance().getMediaPlayer().getCurrentPosition() / 1000d);
            }
        }
        ApiClient
                .forBaseUrl("https://broadcast.service.example/")
                .create(LiveApi.class)
                .putWatchMoment(liveParams.getLiveId(), liveParams.getStreamName(), liveParams.getVdoid(), playPosition, isJob ? 1 : 0)
                .observe(this, resource -> {
                    // Null, success and error all restart the chain 30 seconds later unless this
                    // call was for a pause; states that are neither success nor error are ignored.
                    if (resource == null || resource.isSuccess() || resource.isError()) {
                        refreshHandler.removeCallbacksAndMessages(null);
                        if (!isPaused) {
                            refreshHandler.postDelayed(() -> resumeProgressReport(), 30000);
                        }
                    }

                });
    }

    /**
     * Builds the landscape layout. The stored portrait metrics are swapped, so screenW is the long
     * side and screenH the short one.
     */
    private void enterLargeMode() {
        windowStyle = RkWindowStyle.LARGE;
        final int screenW = screenHeight;
        final int screenH = screenWidth;
        // For example, with portrait metrics of 1080 x 2340 and an 80 px status bar, the height is
        // 1000 and the width is 1000 * 16 / 9 = 1777, capped at 2340, so it stays 1777.
        final int videoWidth = (int) ((screenH - statusBarHeight) * 16f / 9f);
        final int videoWidth1 = Math.min(videoWidth, screenW);
        final int videoHeight1 = screenH - statusBarHeight;
        final int left_margin = DisplayUtils.dp2px(this, 20f);
        final int top_margin = DisplayUtils.dp2px(this, 50f);
        final int buttom_margin = DisplayUtils.dp2px(this, 50f);
        final int right_margin = DisplayUtils.dp2px(this, 20f);
        final View view = docContainer.getChildAt(0);
        if(docWebView.getParent() != null){
            ((ViewGroup)docWebView.getParent()).removeView(docWebView);
        }
        if(videoView.getParent() != null){
            ((ViewGroup)videoView.getParent()).removeView(videoView);
        }
        // Unlike enterNormalMode, this always trades the two views: if the document was in the
        // main container, the video moves there and the document floats, and the other way round.
        // The chat area is hidden in both cases.
        if (view instanceof WebView) {
            docContainer.addView(videoView);
            dragContainer.getBgContainer().addView(docWebView);
            RelativeLayout.LayoutParams docContainerParams = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
            docContainerParams.width = videoWidth1;
            docContainerParams.height = videoHeight1;
            docContainer.setLayoutParams(docContainerParams);
            RelativeLayout.LayoutParams docLayoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            docLayout.setLayoutParams(docLayoutParams);
            onShowView(true);
            dragContainer.setMargins(screenW - dragContainer.getWidth() - right_margin, screenH - statusBarHeight - dragContainer.getHeight() - buttom_margin, left_margin, top_margin);
            chatContainer.setVisibility(View.GONE);
        } else {
            docContainer.addView(docWebView);
            dragContainer.getBgContainer().addView(videoView);
            RelativeLayout.LayoutParams docContainerParams = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
            docContainerParams.width = videoWidth1;
            docContainerParams.height = videoHeight1;
            docContainer.setLayoutParams(docContainerParams);
            RelativeLayout.LayoutParams docLayoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            docLayout.setLayoutParams(docLayoutParams);
            onShowView(true);
            dragContainer.setMargins(screenW - dragContainer.getWidth() - right_margin, screenH - statusBarHeight - dragContainer.getHeight() - buttom_margin, left_margin, top_margin);
            chatContainer.setVisibility(View.GONE);
        }

        operationLayout
                .setDanmakuVisible(false)
                .setZoomVisible(false)
                .setVideoVisible(true);
    }

    /**
     * Handles taps on the floating container by trading the two views between the main and
     * floating containers, then makes sure the floating one is visible.
     */
    private void swapPlayerViews() {
        View view = docContainer.getChildAt(0);
        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        if (view instanceof WebView) {
            docContainer.addView(videoView);
            dragContainer.getBgContainer().addView(docWebView);
            onShowView(true);
            operationLayout.setVideoVisible(true);
        } else {
            docContainer.addView(docWebView);
            dragContainer.getBgContainer().addView(videoView);
            onShowView(true);
            operationLayout.setVideoVisible(true);
        }


    }

    /**
     * Expects a JSON message with a non-empty "option" command and a non-empty "data" string.
     * Anything that cannot be parsed, or has either part empty, is dropped.
     */
    @Override
    public void onNativeMsg(String jsonMsg) {
        JSONObject resultObj = null;
        try {
            resultObj = new JSONObject(jsonMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (resultObj == null) {
            return;
        }
        String cmd = resultObj.optString("option");
        if (StringUtils3.isEmpty(cmd)) {
            return;
        }
        String data = resultObj.optString("data");
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        openWebLink(cmd, data);
    }

    /**
     * The data string is parsed as JSON again; only the CLIENT_OPEN_URL command does anything. Its
     * webUrl, title and toolbarType (2 when missing) are passed to the web link opener on the UI
     * thread.
     */
    private void openWebLink(String cmd, String data) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj == null) {
            return;
        }
        if ("CLIENT_OPEN_URL".equals(cmd)) {
            final String clickUrl = obj.optString("webUrl");
            final int toolbarType = obj.optInt("toolbarType", 2);
            final String title = obj.optString("title");
            runOnUiThread(() -> {
                WebLinkRouter.getInstance()
                        .getOpener()
                        .open(
                                RkLiveReplayActivity.this,
                                new WebLink()
                                        .setUrl(clickUrl)
                                        .setToolbarType(toolbarType)
                                        .setTitle(title));
            });
        }


    }

    /**
     * Guests cannot share. The latest viewerUrl is copied into the params before they are
     * converted into a chat attachment and forwarded.
     */
    @Override
    public void onShare() {
        if (!AccountManager.getInstance().isGuest()) {
            if (hasNoParams()) {
                return;
            }
            liveParams.setViewerUrl(viewerUrl);
            Attachment attachment = AttachmentConverter.toAttachment(liveParams, title);
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            sourceData.setChatAttachment(attachment);
            AttachmentConverter.forward(RkLiveReplayActivity.this, sourceData);
        }
    }

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }


    /**
     * JSONObject.quote turns the message into a JavaScript string literal, escaping quotes and
     * control characters; for example, hi"x becomes "hi\"x". The result is passed to the document
     * page's onMsgRecive function.
     */
    @Override
    public void onPostMsg(String message) {
        runOnUiThread(() -> {
            if (docWebView != null) {
                final String script = "onMsgRecive(" + JSONObject.quote(message) + ")";
                docWebView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Tells the chat page whether the floating view is shown, as '1' or '0', and shows or hides
     * dragContainer to match.
     */
    @Override
    public void onShowView(boolean isShow) {
        runOnUiThread(() -> {
            if (isShow) {
                if (chatWebView != null) {
                    final String script = "javascript:viewShowStatusChange('" + "1" + "')";
                    chatWebView.loadUrl(script);
                }
                dragContainer.setVisibility(View.VISIBLE);
            } else {
                if (chatWebView != null) {
                    final String script = "javascript:viewShowStatusChange('" + "0" + "')";
                    chatWebView.loadUrl(script);
                }
                dragContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onMeetingEvent(int event) {

    }

    @Override
    public void onAgreeMeeting(String jsonMsg) {

    }

    /**
     * Always trades the two views, then lets isOpen decide whether the floating container stays
     * visible after onShowView.
     */
    @Override
    public void onVideoVisibleChanged(boolean isOpen) {
        RelativeLayout docContainer = this.docContainer;
        View view = docContainer.getChildAt(0);
        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        if (view instanceof WebView) {
            this.docContainer.addView(videoView);
            dragContainer.getBgContainer().addView(docWebView);
        } else {
            this.docContainer.addView(docWebView);
            dragContainer.getBgContainer().addView(videoView);
        }
        onShowView(true);
        dragContainer.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Trades the two views. When the document moves into the floating container, the container is
     * hidden; when the video moves there, it is shown.
     */
    @Override
    public void onDocSwitch() {
        View view = docContainer.getChildAt(0);
        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        if (view instanceof WebView) {
            docContainer.addView(videoView);
            dragContainer.getBgContainer().addView(docWebView);
            onShowView(false);
            operationLayout.setVideoVisible(true);
        } else {
            docContainer.addView(docWebView);
            dragContainer.getBgContainer().addView(videoView);
            onShowView(true);
            operationLayout.setVideoVisible(true);
        }
    }

    /**
     * In portrait, stores the current position locally (fetchSeekPosition reads it back as the
     * saved position in job mode), then stops and finishes. In landscape, the back key only
     * returns the orientation through forwardButton.
     */
    @Override
    public void onBack() {
        if (windowStyle == RkWindowStyle.NORMAL) {
            //对视频进度进行持久化存储
            exitRequested = true;
            if(LivePlayer.getInstance().isInitialized()){
                ReplayProgressStore.savePosition(this, liveParams.getLiveId(), LivePlayer.getInstance().getMediaPlayer().getCurrentPosition());
            }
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
    public void onControlsVisibilityChanged(boolean visible) {

    }

    @Override
    public void onZoom() {
        forwardButton.toggleOrientation();
    }

    /**
     * Ignored in job mode. Seeking within 500 ms of the end while paused stores 0, so the next
     * resume starts from the beginning instead of at the end.
     */
    @Override
    public void onSeek(long position) {
        if (isJob) {
            return;
        }
        if (LivePlayer.getInstance().isInitialized() && !LivePlayer.getInstance().getMediaPlayer().isPlaying() && LivePlayer.getInstance().getMediaPlayer().getDuration() > 0 && LivePlayer.getInstance().getMediaPlayer().getDuration() - position < 500) {
            lastPosition = 0;
        } else {
            lastPosition = position;
        }
        if (LivePlayer.getInstance().isInitialized()) {
            LivePlayer.getInstance().getMediaPlayer().seekTo(position, true);
            operationLayout
                    .setProgress(position)
                    .setDuration(LivePlayer.getInstance().getMediaPlayer().getDuration());
        }
    }

    @Override
    public void onSpeedChanged(float speed) {
        if (LivePlayer.getInstance().isInitialized()) {
            LivePlayer.getInstance().getMediaPlayer().setSpeed(speed);
            if (!LivePlayer.getInstance().isPrepared()) {
                LivePlayer.getInstance().getMediaPlayer().prepareAsync();
            }
        }
    }

    /**
     * In job mode, only the current and total time are shown and playback does not move. Otherwise
     * lastPosition is shifted by deltaMinutes * 60, clamped between 0 and the duration, sought to
     * and shown; for example, 10000 with deltaMinutes -200 gives -2000, which is clamped to 0.
     */
    @Override
    public void onScroll(float deltaMinutes) {
        if (isJob && LivePlayer.getInstance().isInitialized()) {
            final String currentText = TimeFormatUtil.format(LivePlayer.getInstance().getMediaPlayer().getCurrentPosition());
            final String durationText = TimeFormatUtil.format(LivePlayer.getInstance().getMediaPlayer().getDuration());
            operationLayout.setScrollTimeText(currentText + "/" + durationText);
        } else {
            lastPosition = (long) (lastPosition + deltaMinutes * 60);
            if (lastPosition < 0) {
                lastPosition = 0;
            }
            if (LivePlayer.getInstance().isInitialized()) {
                if (lastPosition > LivePlayer.getInstance().getMediaPlayer().getDuration()) {
                    lastPosition = LivePlayer.getInstance().getMediaPlayer().getDuration();
                }
                final String currentText = TimeFormatUtil.format(lastPosition);
                final String durationText = TimeFormatUtil.format(LivePlayer.getInstance().getMediaPlayer().getDuration());
                if (LivePlayer.getInstance().isInitialized()) {
                    LivePlayer.getInstance().getMediaPlayer().seekTo(lastPosition, true);
                }
                operationLayout
                        .setScrollTimeText(currentText + "/" + durationText)
                        .setProgress(lastPosition)
                        .setDuration(LivePlayer.getInstance().getMediaPlayer().getDuration());
            }
        }
    }

    /**
     * The play button goes through the same resume and pause paths as the lifecycle callbacks.
     */
    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        if (isPlaying) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RkLiveReplayActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RkLiveReplayActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RkLiveReplayActivity.class.getName());
        super.onStop();
    }

    /**
     * Status 2 resumes and status 1 reloads the stream; both allow playback again. Any other value
     * only hides the toast and shows the controls.
     */
    @Override
    public void onToastAction(int videoStatus) {
        if (2 == videoStatus) {
            playbackAllowed = true;
            resumePlayback();
        } else if (1 == videoStatus) {
            playbackAllowed = true;
            reloadPlayer();
        }
        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * With no network or on mobile data, the controls are replaced by a toast, playback is blocked
     * and the player paused; the toast's action decides how to continue. On any other network,
     * playback is allowed and resumed.
     */
    @Override
    public void onNetworkChanged(boolean hasNetwork, boolean isMobile) {
        super.onNetworkChanged(hasNetwork, isMobile);
        if (!hasNetwork) {
            operationLayout.setVisibility(View.GONE);
            toastLayout
                    .setMessage(R.string.cc_no_network);
            toastLayout.setActionText(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
            playbackAllowed = false;
            pausePlayback();

        } else {
            if (isMobile) {
                operationLayout.setVisibility(View.GONE);
                toastLayout
                        .setMessage(R.string.cc_is_wifi);
                toastLayout.setActionText(R.string.cc_go_on);
                toastLayout.setVisibility(View.VISIBLE);
                playbackAllowed = false;
                pausePlayback();

            } else {
                operationLayout.setVisibility(View.VISIBLE);
                toastLayout.setVisibility(View.GONE);
                playbackAllowed = true;
                resumePlayback();
                // The seeking flag is set in onPrepared and cleared in stopPlayback, so the stream
                // is rebuilt only when it had been prepared before the network came back.
                if (LivePlayer.getInstance().isSeeking()) {
                    recoverPlayer();
                }
            }
        }

    }

    /**
     * A single instance, so removeCallbacks in updateProgress and cancelProgressTicker can always
     * cancel the pending tick.
     */
    public class PositionTicker implements Runnable {

        @Override
        public void run() {
            updateProgress();
        }
    }

    /**
     * Handles player events from LivePlayer: it shows or hides the loading bar, starts or pauses
     * after prepare, and chooses between the retry toast and an automatic rebuild on errors.
     */
    public class PlayerEventHandler implements PlayerListener {
        @Override
        public void onPrepared() {
            // Marks the player as prepared at least once, which onNetworkChanged checks before
            // calling recoverPlayer.
            LivePlayer.getInstance().setSeeking(true);
            if (LivePlayer.getInstance().isInitialized()) {
                // The video width and height are stored through setBufferPercent and setPosition;
                // onVideoSizeChanged compares new sizes against these stored values.
                LivePlayer.getInstance().setBufferPercent(LivePlayer.getInstance().getMediaPlayer().getVideoWidth());
                LivePlayer.getInstance().setPosition(LivePlayer.getInstance().getMediaPlayer().getVideoHeight());
                LivePlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);//裁剪铺满
                // Returns to the remembered position after every prepare, including the one that
                // follows recoverPlayer.
                if (lastPosition > 0) {
                    LivePlayer.getInstance().getMediaPlayer().seekTo(lastPosition, true);
                }
                // While the network toast is up, the prepared player is paused instead of started,
                // so playback waits for the toast action or a Wi-Fi change.
                if (playbackAllowed) {
                    LivePlayer.getInstance().getMediaPlayer().start();
                } else {
                    if (LivePlayer.getInstance().isPrepared()) {
                        LivePlayer.getInstance().getMediaPlayer().pause();
                    }
                }
            }
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onFirstFrame() {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onBufferingStart() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingEnd() {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onError(int what, int extra) {
            // These two error codes show a toast with the code appended and a reload action; any
            // other code rebuilds the stream at once through recoverPlayer.
            if (what == -10002 ||
                    what == -10004) {
                toastLayout
                        .setMessage(getResources().getString(R.string.cc_connect_error) + "(" + what + ")");
                toastLayout.setActionText(R.string.cc_reload);
                toastLayout.setVisibility(View.VISIBLE);
            } else {
                recoverPlayer();
            }
        }

        /**
         * Shows the loading bar and reloads the current data source in accurate reload mode.
         */
        @Override
        public void onReload() {
            loadingBar.setVisibility(View.VISIBLE);
            if (LivePlayer.getInstance().isInitialized()) {
                LivePlayer.getInstance().getMediaPlayer()
                        .reload(LivePlayer.getInstance().getMediaPlayer().getDataSource(), false,
                                KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
            // Reapplies the scaling mode only for a positive size that differs from the stored
            // one, then stores the new size.
            if (width > 0 && height > 0) {
                if (width != LivePlayer.getInstance().getBufferPercent() || height != LivePlayer.getInstance().getPosition()) {
                    LivePlayer.getInstance().setBufferPercent(iMediaPlayer.getVideoWidth());
                    LivePlayer.getInstance().setPosition(iMediaPlayer.getVideoHeight());
                    if (LivePlayer.getInstance().isInitialized()) {
                        LivePlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
                    }
                }
            }
        }
    }

}
