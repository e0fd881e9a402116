/*
 * Runs the viewer screen for an interactive live lesson. A live video stream plays through the
 * shared player held by LiveManager into a TextureView, while two WebViews load the chat page (the
 * viewer URL with the user's encoded info) and a document share page on the same host. The
 * document area and a draggable floating window each hold one of those two views, and several
 * handlers swap them, including on rotation between a portrait layout and a large landscape
 * layout. Three Handlers drive repeating work: a 10-second live-status poll that starts, stops or
 * ends playback, a 30-second heartbeat that reports presence, and a delayed first layout. Bridge
 * callbacks from the pages drive a mic-request flow through the CallState2 values, which joins an
 * audio meeting through the ZalveTo SDK and mutes the live stream while the call lasts.
 */
package com.elnoren.mobile.rklive;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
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
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import com.google.gson.JsonParseException;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.calvodor.multiVoice.ZalveToMeeting;
import com.calvodor.multiVoice.ZalveToMeetingRole;
import com.calvodor.multiVoice.ZalveToMeetingType;
import com.calvodor.multiVoice.ZalveToVMRslType;
import com.calvodor.multiVoice.interfaces.ZalveToMeetingStateCallBack;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.interfaces.InitCallBack;

import app.core.base.util.DisplayUtils;
import app.net.ApiClient;
import app.util2.ToastUtils2;
import app.course.WebMeetingCallback;
import app.course.WebMeetingBridge;
import app.imaging.GsonProvider;
import app.live.push.LiveManager;
import app.image3.TimeFormatter2;
import app.live.push.PlayerListener;
import d.g.w.e1.liveapi.LiveApi;
import app.cache.store.Logger2;
import app.lib.weblink.route.WebLinkRouter;
import app.startup.api.AttachmentConverter;
import d.g.w.useragent.UserAgentHelper;
import app.voicerecord.AudioRecordManager;
import app.webview.chrome.BaseWebViewClient;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融科互动直播观看页
 *
 * videoHeight为宽高比9:16
 */
@NBSInstrumented
public class RkLivePlayActivity extends RkBaseLiveActivity implements WebMeetingCallback, RkPlayOperationLayout.PlayOperationListener, RkToastLayout.OnRkToastListener {
    /**
     * Sentinel used when the status reply has no livestatus or the request fails. handleLiveStatus
     * makes no playback change for it but keeps polling, and heartbeat treats it like 0 and sends
     * nothing.
     */
    public static final int NO_STATUS = 3856;
    /**
     * Carries only the delayed first placement of the floating video window. It is cleared when
     * the live is found deleted and on destroy, so the placement cannot run after either.
     */
    private final Handler layoutHandler = new Handler(); // 处理共用布局控制的事件
    /**
     * Despite its name, this carries the repeating live-status query (the status Runnable), which
     * handleLiveStatus reposts every 10 seconds. stopMicCheck clears it.
     */
    private final Handler micHandler = new Handler(); // 直播状态轮询
    /**
     * Carries the repeating heartbeat, which heartbeat reposts 30 seconds after each run.
     * stopRetry clears it.
     */
    private final Handler retryHandler = new Handler(); // 心跳

    private RelativeLayout chatContainer; // 聊天直播的界面
    /**
     * docRoot is the outer box, videoHeight tall in portrait and full screen in landscape.
     * docContainer inside it holds whichever of the document WebView or the video surface is the
     * main view, and its child 0 is read everywhere to tell which one that is.
     */
    private RelativeLayout docRoot; // 文档直播的界面
    private RelativeLayout docContainer;

    /**
     * Rebuilt on every reload and null after release, so every javascript: call on it is guarded
     * by a null check.
     */
    private WebView chatWebView; //聊天的webview
    private WebView docWebView; //文档的分享页

    private LiveParams liveParams;
    private ProgressBar loadingBar;
    private int statusBarHeight; //statusbar高度

    private String liveUrl;

    /**
     * The draggable floating window; its background container holds whichever of the two views is
     * not in docContainer.
     */
    private RkDragContainer videoContainer;
    /**
     * Created once and then moved between docContainer and the floating window. Its surface
     * listener stays attached across moves.
     */
    private TextureView videoTextureView;
    private RkReloadLayout docReloadLayout;
    private RkReloadLayout chatReloadLayout;
    private RkPlayOperationLayout operationLayout;
    private RkToastLayout toastLayout;

    /**
     * Measured once in readIntentExtras and never remeasured, so the landscape code swaps width
     * and height itself.
     */
    private int screenWidth;
    private int screenHeight;

    private String title;

    /**
     * One bridge object is exposed to both pages under the name bridge. Messages from either page
     * reach this activity through the WebMeetingCallback methods.
     */
    private final WebMeetingBridge jsBridge = new WebMeetingBridge();

    private com.tbruyelle.rxpermissions2.RxPermissions permissionHelper;
    /**
     * Created in registerHeadsetReceiver; onDestroy unregisters it only when it is non-null.
     */
    private HeadsetReceiver headsetReceiver;

    /**
     * 连麦状态
     */
    public static final class CallState2 {
        public static final int STATE_IDLE = 0; // 未连麦的状态
        public static final int STATE_TALKING = 1;  // 已申请连麦，等待接通
        public static final int STATE_CONNECTING = 2; // 通话中，计时
        public static final int STATE_ENDED = 3; // 结束
    }

    /**
     * 时长计算
     */
    private class CallTimerTask implements Runnable {
        /**
         * Runs once a second while a call is connected: it adds one to the count, shows it as a
         * duration in milliseconds (65 seconds is passed as 65000) and posts the next tick. The
         * chain continues until resetCallTimer removes it.
         */
        @Override
        public void run() {
            callSeconds++;
            micButton.setText(TimeFormatter2.formatDuration(callSeconds * 1000));
            scheduleTimerTick();
        }
    }

    /**
     * Its tag holds the current CallState2 value as an Integer. The click handler, onDestroy and
     * the headset receiver all read that tag to decide what to do.
     */
    private TextView micButton;
    private final Handler callTimerHandler = new Handler();
    /**
     * Seconds of the current call; it goes back to 0 whenever the state leaves connecting.
     */
    private long callSeconds = 0;
    private final CallTimerTask timerRunnable = new CallTimerTask();

    /**
     * 重新创建两个webview
     */
    private void reloadWebViews() {
        // 清除已有的webview
        releaseChatWebView();
        // Both views are released before either is rebuilt, so attachDocWebView can tell where the
        // document page was. If it was the main view, docContainer is now empty and the page goes
        // back there; if the video surface was main, the page goes back into the floating window.
        // This way a user's swap survives a reload.
        releaseDocWebView();

        attachChatWebView();
        attachDocWebView();
    }

    /**
     * Height of the main document or video area. The starting value of 600 is replaced in
     * computeScreenSize by width × 9 / 16 before any view is built.
     */
    private int videoHeight = 600; // 视频部分的高度

    /**
     * webview作为文档、聊天直播界面
     */
    private void attachChatWebView() {
        // Builds a fresh chat WebView, which starts loading liveUrl, then makes it fill
        // chatContainer, replacing any earlier child.
        initChatWebView();

        // 作为直播观看主界面
        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        chatWebView.setLayoutParams(webLayoutParams);
        chatContainer.removeAllViews();
        chatContainer.addView(chatWebView);
    }

    private void attachDocWebView() {
        initDocWebView();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // An empty container means nothing is the main view yet (first build, or the document page
        // was main before a reload). In that case the document page takes the main area and
        // docRoot is sized to videoHeight. Otherwise the video surface is main and the document
        // page goes into the floating window.
        if (docContainer.getChildCount() == 0) { // textureview为空
            docContainer.removeAllViews();
            docContainer.addView(docWebView, lp);

            RelativeLayout.LayoutParams rootLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
            docRoot.setLayoutParams(rootLP);
        } else {
            videoContainer.getBgContainer().addView(docWebView, lp);
        }
    }

    /**
     * Puts a new TextureView into the floating window's background and hides the window until it
     * is placed. Placement waits 300 ms because getWidth and getHeight return 0 before the first
     * layout pass.
     */
    private void initVideoView() {
        videoContainer = (RkDragContainer) findViewById(R.id.video_container);
        videoTextureView = new TextureView(this);
        videoContainer.getBgContainer().removeAllViews();
        videoContainer.getBgContainer().addView(videoTextureView);

        videoContainer.setVisibility(View.INVISIBLE);

        // Pins the window to the right edge just below the main area. Example: width 1080, height
        // 2340, status bar 80, videoHeight 607 and a 300×400 window give margins left 780, top
        // 607, right 0, bottom 2340 − 80 − 607 − 400 = 1253.
        layoutHandler.postDelayed(() -> {
            videoContainer.setMargins(screenWidth - videoContainer.getWidth(),
                    videoHeight,
                    0,
                    screenHeight - statusBarHeight - videoHeight - videoContainer.getHeight());
            videoContainer.setVisibility(View.VISIBLE);
        }, 300L);
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracing(RkLivePlayActivity.class.getName());
        super.onCreate(bundle);
        // Keeps the screen on while watching; the flag is cleared as the last step of onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_play);
        setupPage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The order matters. Intent data and screen size come first because findViews builds WebViews
     * that load liveUrl and sizes docRoot from videoHeight. findViews must come before
     * bindListeners, which uses the views and the TextureView that findViews creates.
     */
    private void setupPage() {
        readIntentExtras();
        findViews();
        bindListeners();
        registerPlayerListener();
        registerHeadsetReceiver();
        requestRecordPermission();
        checkLiveDeleted();
        reportJobStatus();
    }

    /**
     * liveParams may be null. In that case buildViewerUrl returns an empty string and every method
     * that checks hasNoParams does nothing.
     */
    private void readIntentExtras() {
        liveParams = getIntent().getParcelableExtra("live_params");

        liveUrl = buildViewerUrl();
        title = getIntent().getStringExtra("title");
        // Created here so that requestRecordPermission, which runs later in setupPage, has a
        // helper bound to this activity.
        permissionHelper = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        computeScreenSize();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initChatWebView() {
        // Both pages run scripts and are driven by javascript: loads, so JavaScript and DOM
        // storage are enabled, file URLs get no file access, and mixed content uses compatibility
        // mode. A suffix is appended to the user agent, which is then passed through
        // UserAgentHelper.filterAscii.
        chatWebView = new WebView(getApplicationContext());
        chatWebView.getSettings().setJavaScriptEnabled(true);
        chatWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        chatWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        String userAgent = chatWebView.getSettings().getUserAgentString();
        chatWebView.getSettings().setUserAgentString(UserAgentHelper.filterAscii(userAgent + "CampusReader"));
        chatWebView.getSettings().setUseWideViewPort(true);
        chatWebView.getSettings().setLoadWithOverviewMode(true);
        chatWebView.getSettings().setDomStorageEnabled(true);
        chatWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        WebView chatView = chatWebView;
        BaseWebViewClient chatClient = new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // When the chat page finishes loading, the document page is asked to run
                // shareWhiteboard. The null check covers the time while the document view is
                // released and not yet rebuilt.
                Logger2.getInstance().getWriter().e("rk", "直播观看聊天页面加载结束，url: " + url);

				// 共享白板
                if (docWebView != null) {
                    docWebView.loadUrl("javascript:shareWhiteboard()");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger2.getInstance().getWriter().e("rk", "直播观看聊天页面加载开始，url: " + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors are always logged. The banner and the log details both need getErrorCode,
                // which exists only from API 23, so below that level the banner is not shown and
                // only the SDK line is logged.
                super.onReceivedError(view, request, error);
                String cmdText = "sdk version: " + Build.VERSION.SDK_INT + "\n";
                String baseText = "直播观看：\n当前页面：聊天页面" + cmdText + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "errorCode: " + error.getErrorCode() + "\ndescription: " + error.getDescription() : "");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showChatError("聊天页面出错，errorCode: " + error.getErrorCode());
                }
                Logger2.getInstance().getWriter().e("rk", baseText);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any TLS certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // A dead renderer shows the error banner, so the user can reload both pages. The
                // return value comes from the base client.
                showChatError("聊天页面崩溃");
                Logger2.getInstance().getWriter().e("直播观看聊天页面onRenderProcessGone，puid: " + AccountManager.getInstance().getCurrentAccount().getPuid());
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView and reported as handled, so
                // links stay inside the page area.
                view.loadUrl(url);
                return true;
            }
        };
        if (!(chatView instanceof WebView)) {
            chatView.setWebViewClient(chatClient);
        } else {
            NBSWebLoadInstrument.setWebViewClient(chatView, chatClient);
        }

        chatWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Logs only at multiples of 10 percent (0, 10, …, 100) to limit log volume.
                if (newProgress % 10 == 0) {
                    Logger2.getInstance().getWriter().e("rk", "直播观看聊天页面加载进度：" + newProgress);
                }
            }
        });

        // The same bridge instance as the document page, so either page can call the activity.
        chatWebView.addJavascriptInterface(jsBridge, "bridge");

        chatWebView.loadUrl(liveUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initDocWebView() {
        // Set up like the chat view, but it loads the share page derived from liveUrl instead of
        // liveUrl itself.
        docWebView = new WebView(getApplicationContext());
        docWebView.getSettings().setJavaScriptEnabled(true);
        docWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        docWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        String userAgent = docWebView.getSettings().getUserAgentString();
        docWebView.getSettings().setUserAgentString(UserAgentHelper.filterAscii(userAgent + "CampusReader"));
        docWebView.getSettings().setUseWideViewPort(true);
        docWebView.getSettings().setLoadWithOverviewMode(true);
        docWebView.getSettings().setDomStorageEnabled(true);
        docWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        WebView docView = docWebView;
        BaseWebViewClient docClient = new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger2.getInstance().getWriter().e("rk", "直播观看文档页面加载结束，url: " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger2.getInstance().getWriter().e("rk", "直播观看文档页面加载开始，url: " + url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String cmdText = "sdk version: " + Build.VERSION.SDK_INT + "\n";
                String baseText = "直播观看：\n当前页面：文档页面\n" + cmdText + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "errorCode: " + error.getErrorCode() + "\ndescription: " + error.getDescription() : "");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showDocError("文档页面出错，errorCode: " + error.getErrorCode());
                }
                Logger2.getInstance().getWriter().e("rk", baseText);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                showDocError("文档页面崩溃");
                Logger2.getInstance().getWriter().e("直播观看文档页面onRenderProcessGone，puid: " + AccountManager.getInstance().getCurrentAccount().getPuid());
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };
        if (!(docView instanceof WebView)) {
            docView.setWebViewClient(docClient);
        } else {
            NBSWebLoadInstrument.setWebViewClient(docView, docClient);
        }

        docWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress % 10 == 0) {
                    Logger2.getInstance().getWriter().e("rk", "直播观看聊天页面加载进度：" + newProgress);
                }
            }
        });

        docWebView.addJavascriptInterface(jsBridge, "bridge");

        // Empty when liveUrl is empty or cannot be parsed.
        String shareWhiteboard = buildShareUrl(liveUrl);
        docWebView.loadUrl(shareWhiteboard);
    }

    /**
     * Appends the new message on its own line to what the banner already shows, so errors add up
     * until a reload hides the banner. The banner covers the chat area below the video,
     * screenHeight − videoHeight tall and aligned to the bottom, for example 2340 − 607 = 1733.
     */
    private void showChatError(String error) {
        String errorInfo = chatReloadLayout.getErrorInfo() + "\n" + error;
        chatReloadLayout.setErrorInfo(errorInfo);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - videoHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chatReloadLayout.setLayoutParams(lp);
        chatReloadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds up errors the same way, but covers the top area of height videoHeight, where the
     * document page sits.
     */
    private void showDocError(String error) {
        String errorInfo = docReloadLayout.getErrorInfo() + "\n" + error;
        docReloadLayout.setErrorInfo(errorInfo);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        docReloadLayout.setLayoutParams(lp);
        docReloadLayout.setVisibility(View.VISIBLE);
    }

    private String buildShareUrl(String liveUrl) {
        try {
            URL url = new URL(liveUrl);
            return url.getProtocol() + "://" + url.getHost() + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the viewer URL with its info parameter set to the current user's encoded details.
     * The result is empty when params or the URL are missing or the URL cannot be parsed.
     */
    private String buildViewerUrl() {
        if (hasNoParams()) {
            return "";
        }
        String viewerUrl = liveParams.getViewerUrl();

        if (StringUtils3.isEmpty(viewerUrl)) {
            return "";
        }
        try {
            URL u = new URL(viewerUrl);

            String query = u.getQuery();
            // With no query, the parameter is added after a question mark.
            if (StringUtils3.isEmpty(query)) {
                return viewerUrl + "?info=" + encodeUserInfo();
            } else {
                // Every piece that starts with info= gets the new value, so duplicates are all
                // replaced. Other pieces keep their order, and each piece is followed by an
                // ampersand that is trimmed at the end.
                String[] queryPieces = query.split("&");

                boolean hasFound = false;
                StringBuilder sb = new StringBuilder();
                for (String piece : queryPieces) {
                    if (piece.indexOf("info=") == 0) {
                        hasFound = true;
                        sb.append("info=");
                        sb.append(encodeUserInfo());
                        sb.append("&");
                    } else {
                        sb.append(piece);
                        sb.append("&");
                    }
                }

                if (hasFound) {
                    String url = viewerUrl.split("\\?")[0];
                    return url + "?" + (sb.substring(0, sb.length() - 1));
                } else {
                    return viewerUrl + "&info=" + encodeUserInfo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a JSON object with uid, name and avatar from the current account and Base64-encodes
     * its UTF-8 bytes without line breaks. The result is then URL-encoded because Base64 can
     * contain +, / and =, which would be misread in a query. Any failure gives an empty string, so
     * the URL still forms but carries an empty info value.
     */
    private String encodeUserInfo() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
            jo.put("name", AccountManager.getInstance().getCurrentAccount().getName());
            jo.put("avatar", AccountManager.getInstance().getCurrentAccount().getPic());
            return URLEncoder.encode(Base64.encodeToString(jo.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void bindListeners() {
        jsBridge.setCallback(this, getWeakHandler());

        operationLayout.setOnRkPlayOperationListener(this);

        toastLayout.setOnRkToastListener(this);

        videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // A surface is made only when none exists, and the destroyed callback releases it
                // and sets it to null, so each new texture gets one surface. If there is no player
                // yet, the surface is kept, and restartPlayer sets it on the player when it runs.
                surfaceTexture = texture;
                if (surface == null) {
                    surface = new Surface(surfaceTexture);
                    if (LiveManager.getInstance().hasPlayer()) {
                        LiveManager.getInstance().getPlayer().setSurface(surface);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                // Reapplies the scaling mode used in onPrepared after a size change, but only
                // while playing.
                if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().getPlayer().isPlaying()) {
                    // 是否全屏裁剪，防止视频变形
                    LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // The player is detached before the surface is released, so it no longer holds a
                // released surface. Returning true lets TextureView release the SurfaceTexture
                // itself.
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
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {

            }
        });

        // Tapping the floating window swaps it with the main view.
        videoContainer.setOnDragClickListener(this::swapVideoAndDoc);
        micButton.setOnClickListener(v -> {
            // The tag is the CallState2 value set by setMicState. The button becomes visible only
            // through setMicState, so a tapped button has a tag.
            int status = (int) v.getTag();
            // Idle: asks the chat page to request the mic, then moves to applying, which starts
            // the 60-second apply timer. The tap is refused with a toast while AudioRecordManager
            // reports state 1.
            if (status == 0) {
                if (AudioRecordManager.getInstance() != null
                        && AudioRecordManager.getInstance().getState() == 1) {
                    ToastUtils2.show(RkLivePlayActivity.this, R.string.vl_is_recording);
                    return;
                }

                if (chatWebView != null) {
                    chatWebView.loadUrl("javascript:RKLBAttendee.applyConnect('1')");
                }
                setMicState(1);
            } else if (status == 1) {
                if (chatWebView != null) {
                    chatWebView.loadUrl("javascript:RKLBAttendee.applyConnect('0')");
                }
                setMicState(0);
            } else if (status == 2) {
                CustomerDialog dialog = new CustomerDialog(RkLivePlayActivity.this);
                dialog.setMessage(R.string.ys_end_micro_phone);
                dialog.setCancelable(false);
                dialog.setCancelButton(R.string.cancel, (d, i) -> d.dismiss());
                dialog.setOkButton(R.string.ys_end, (d, i) -> {
                    d.dismiss();
                    setMicState(0);

                    if (ZalveTo.isSDKInitSuccess()) {
                        ZalveToMeeting.zalveToMeetingManager.hangup();
                    }
                });
                dialog.show();
            }
        });

        // Either banner's reload rebuilds both WebViews and hides both banners, because both pages
        // are built from the same liveUrl.
        docReloadLayout.setOnReloadListener(() -> {
            reloadWebViews();
            docReloadLayout.setVisibility(View.GONE);
            chatReloadLayout.setVisibility(View.GONE);
        });

        chatReloadLayout.setOnReloadListener(() -> {
            reloadWebViews();
            docReloadLayout.setVisibility(View.GONE);
            chatReloadLayout.setVisibility(View.GONE);
        });
    }

    /**
     * Reads which view is main before detaching, because a view must be removed from its parent
     * before addView accepts it elsewhere. Each view then takes the other's place. If child 0 is
     * the video surface or missing, the document page becomes main.
     */
    private void swapVideoAndDoc() {
        View textureView = docContainer.getChildAt(0);

        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoTextureView.getParent() != null) {
            ((ViewGroup) videoTextureView.getParent()).removeView(videoTextureView);
        }

        if (textureView instanceof WebView) {
            docContainer.addView(videoTextureView);
            videoContainer.getBgContainer().addView(docWebView);
        } else {
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTextureView);
        }

        // In both cases the floating window is shown afterwards and the chat page is told that
        // state 1 is showing.
        onShowView(true);
        operationLayout.setVideoVisible(true);
    }

    /**
     * Fixes the main area at 16:9 from the portrait width. Example: width 1080 gives 1080 × 9 / 16
     * = 607.5, which is cast to 607.
     */
    private void computeScreenSize() {
        statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);
        videoHeight = (int) (screenWidth * 9.0f / 16); // 宽高比，9:16
    }

    private void registerPlayerListener() {
        // onDestroy removes this same listener and releases the player only when LiveManager
        // reports needRelease.
        LiveManager.getInstance().attach(this);
        LiveManager.getInstance().addPlayerListener(playerListener);
    }

    /**
     * attachDocWebView runs before initVideoView creates videoContainer, so this relies on
     * docContainer starting empty and taking the first branch. attachChatWebView runs after the
     * toast and operation layouts are found.
     */
    private void findViews() {
        chatContainer = (RelativeLayout) findViewById(R.id.chat_container);

        docRoot = (RelativeLayout) findViewById(R.id.rlo_doc);
        docContainer = (RelativeLayout) findViewById(R.id.doc_container);
        attachDocWebView();
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

        operationLayout = (RkPlayOperationLayout) findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        // The two switch buttons start hidden, and both enterNormalWindow and enterLargeWindow
        // keep them hidden.
        operationLayout.setCourseName(title)
                .setSwitchVideoDocShown(false)
                .setSwitchVideoVisibleShown(false);

        toastLayout = (RkToastLayout) findViewById(R.id.toast_layout);
        toastLayout.setVisibility(View.GONE);

        attachChatWebView();

        initVideoView();

        micButton = (TextView) findViewById(R.id.microphone);
        micButton.setBackground(getResources().getDrawable(R.drawable.cc_conn_micro_phone));
        micButton.setText(R.string.ys_conn_micro_phone);
        // The button starts hidden with no tag until setMicState runs.
        micButton.setVisibility(View.GONE);

        docReloadLayout = (RkReloadLayout) findViewById(R.id.doc_reload_layout);
        docReloadLayout.setErrorTextColor(R.color.white);
        docReloadLayout.setVisibility(View.GONE);

        chatReloadLayout = (RkReloadLayout) findViewById(R.id.chat_reload_layout);
        chatReloadLayout.setErrorTextColor(R.color.color_474c59);
        chatReloadLayout.setVisibility(View.GONE);
    }

    private boolean hasNoParams() {
        return liveParams == null;
    }

    /**
     * The reply is nested. response.data is a JSON object whose data field is a JSON string, and
     * that string's description field is another JSON string parsed as LiveParams. A non-zero
     * deleteInfo shows the deleted dialog. Network failures, blank data, a missing field and parse
     * errors all return silently and leave playback as it is.
     */
    private void checkLiveDeleted() {
        if (hasNoParams()) {
            return;
        }
        String url = "https://broadcast.example/";

        LiveApi api = ApiClient.build(url).create(LiveApi.class);
        api.getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid()).observe(this, response -> {
            if (response == null) {
                return;
            }
            if (!response.isSuccessful()) {
                return;
            }
            if (StringUtils3.isBlank(response.data)) {
                return;
            }
            try {
                JSONObject jo = new JSONObject(response.data);
                String data = jo.getString("data");
                JSONObject realData = new JSONObject(data);
                String description = realData.optString("description");

                LiveParams lp = GsonProvider.get().fromJson(description, LiveParams.class);
                if (lp == null) {
                    return;
                }
                int status = lp.getDeleteInfo();

                if (status != 0) {
                    showLiveDeletedDialog();
                }
            } catch (JSONException | JsonParseException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Stops everything that could restart playback or fire later (player, delayed layout, status
     * poll and heartbeat) before showing the dialog. The dialog cannot be cancelled, so its button
     * finishing the activity is the only way out.
     */
    private void showLiveDeletedDialog() {
        stopPlayback();
        layoutHandler.removeCallbacksAndMessages(null);
        stopMicCheck();
        stopRetry();
        CustomerDialog dialog = new CustomerDialog(RkLivePlayActivity.this);
        dialog.setTitleResource(R.string.live_tip);
        dialog.setMessage(R.string.live_deleted);
        dialog.setCancelable(false);
        dialog.setOkButton(R.string.sure, (d, i) -> {
            d.dismiss();
            finish();
        });
        dialog.show();
    }

    /**
     * A field, so the same Runnable is reposted on micHandler each time.
     */
    private final Runnable status = this::queryLiveStatus;

    /**
     * A numeric livestatus is passed to handleLiveStatus, and a missing one or an error response
     * becomes NO_STATUS. The next poll is scheduled only from handleLiveStatus, so a JSON error or
     * a reply that is neither successful nor error ends polling until something calls this method
     * again.
     */
    private void queryLiveStatus() {
        if (hasNoParams()) {
            return;
        }
        String url = "https://broadcast.example/";

        LiveApi api = ApiClient.build(url).create(LiveApi.class);
        api.getLiveStatusByStream(liveParams.getStreamName(), liveParams.getVdoid()).observe(this, response -> {
            if (response == null) {
                return;
            }
            if (response.isSuccessful() && !StringUtils3.isBlank(response.data)) {
                try {
                    JSONObject jo = new JSONObject(response.data);
                    String status = jo.optString("livestatus");
                    if (!StringUtils3.isEmpty(status)) {
                        handleLiveStatus(liveParams.getStreamName(), Integer.parseInt(status));
                    } else {
                        handleLiveStatus(liveParams.getStreamName(), NO_STATUS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (response.isError()) {
                handleLiveStatus(liveParams.getStreamName(), NO_STATUS);
            }
        });
    }

    /**
     * liveStatus is stored before any guard, so heartbeat sees the latest value even when the rest
     * of this method is skipped.
     */
    private void handleLiveStatus(String streamName, int status) {
        liveStatus = status;
        // finishing
        if (CommonUtils2.isActivityFinishing(this)) {
            return;
        }
        if (hasNoParams()) {
            return;
        }
        // Drops replies for a different stream; they do not reschedule the poll either.
        if (!StringUtils3.isEqual(streamName, liveParams.getStreamName())) {
            return;
        }
        if(status!=NO_STATUS){
            // 自己的直播
            if (isOwnLive(liveParams)) {
                return;
            }

            // Status 0 shows loading and stops playback. Status 1 prepares the stream once, only
            // if not yet started. Status 3 shows a toast with a reload action. Status 4 shows the
            // end toast, shades the video and stops the heartbeat and playback. Any other value
            // changes nothing but keeps polling.
            if (status == 0) {
                loadingBar.setVisibility(View.VISIBLE);
                stopPlayback();
            } else if (status == 1) {//直播中
                if (!LiveManager.getInstance().isStarted()) {
                    loadingBar.setVisibility(View.VISIBLE);
                    preparePlayback();
                    loadingBar.setVisibility(View.GONE);
                }
            } else if (status == 3) {
                loadingBar.setVisibility(View.GONE);
                toastLayout.setMessageRes(R.string.ys_lining).setActionRes(R.string.cc_reload);
                toastLayout.setVisibility(View.VISIBLE);
                stopPlayback();
            } else if (status == 4) {//直播结束
                loadingBar.setVisibility(View.GONE);
                toastLayout.setMessageRes(R.string.ys_live_finish).setActionRes(R.string.comment_closed);
                toastLayout.setVisibility(View.VISIBLE);
                videoContainer.setShadeVisible(true);

                stopRetry();
                stopPlayback();
            }
        }
        // Polls again in 10 seconds for every status except 1 and 4. After status 1, polling
        // resumes only when onCompletion, a player error or resumePlayback queries again.
        if(status != 1 && status != 4){//直播中或已结束时不再轮询
            micHandler.removeCallbacksAndMessages(null);
            micHandler.postDelayed(this.status, 10 * 1000L);
        }
    }

    /**
     * Turns the numeric puid into a string so it can be compared with the account's puid; null
     * params give null.
     */
    private String getPuidText(LiveParams liveParams) {
        return liveParams == null ? null : (liveParams.getPuid() + "");
    }

    /**
     * True only when the live's puid equals the current account's puid.
     */
    private boolean isOwnLive(LiveParams liveParams) {
        return liveParams != null && StringUtils3.isEqual(getPuidText(liveParams), AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    /**
     * False while offline or on mobile data, until the user picks a toast action. onPrepared reads
     * it to choose between start and pause.
     */
    private boolean isNetworkOk = true;

    /**
     * Offline hides the controls, shows the no-network toast with a reload action and pauses.
     * Mobile data shows a warning toast with a continue action and pauses. Any other network
     * restores the controls, resumes (which restarts the poll and heartbeat) and reloads the
     * player.
     */
    @Override
    public void onNetworkChanged(boolean hasNetwork, boolean isMobile) {
        super.onNetworkChanged(hasNetwork, isMobile);
        if (!hasNetwork) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setMessageRes(R.string.cc_no_network).setActionRes(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
            isNetworkOk = false;

            pausePlayback();
        } else {
            if (isMobile) {
                operationLayout.setVisibility(View.GONE);
                toastLayout.setMessageRes(R.string.cc_is_wifi).setActionRes(R.string.cc_go_on);
                toastLayout.setVisibility(View.VISIBLE);
                isNetworkOk = false;

                pausePlayback();
            } else {
                operationLayout.setVisibility(View.VISIBLE);
                toastLayout.setVisibility(View.GONE);
                isNetworkOk = true;

                resumePlayback();
                reloadPlayer();
            }
        }
    }

    /**
     * Action 2 resumes, 1 reloads the stream and 3 exits. Actions 1 and 2 also mark the network as
     * acceptable, so a later onPrepared starts playback. The toast always hides and the controls
     * come back.
     */
    @Override
    public void onToastAction(int action) {
        if (2 == action) {
            isNetworkOk = true;
            resumePlayback();
        } else if (1 == action) {
            isNetworkOk = true;
            reloadPlayer();
        } else if (3 == action) {
            exitLive();
        }
        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Teardown order: a pending mic request is withdrawn through the chat page before that WebView
     * is released. Then the apply timer is cancelled and the ended state is set, which also stops
     * the call timer. The SDK is hung up and uninitialised, polling and heartbeat stop, the player
     * is detached and released only if LiveManager needs it, and the headset receiver and
     * keep-screen-on flag are dropped last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (micButton.getTag() != null && (int) micButton.getTag() == 1 && chatWebView != null) {
            chatWebView.loadUrl("javascript:RKLBAttendee.applyConnect('0')");
        }

        releaseChatWebView();
        releaseDocWebView();

        layoutHandler.removeCallbacksAndMessages(null);

        applyTimer.cancel();
        setMicState(3);
        if (ZalveTo.isSDKInitSuccess()) {
            ZalveToMeeting.zalveToMeetingManager.hangup();
        }
        ZalveTo.unInit();

        stopMicCheck();
        stopRetry();

        LiveManager.getInstance().removePlayerListener(playerListener);
        LiveManager.getInstance().setDestroyed(true);
        if (LiveManager.getInstance().needRelease()) {
            LiveManager.getInstance().release();
        }

        unregisterHeadsetReceiver();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Loads an empty page to unload the current one, detaches the view from its parent and then
     * destroys it. The field is set to null so later JS pushes skip it, and a second call does
     * nothing.
     */
    private void releaseDocWebView() {
        if (docWebView != null) {
            docWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ViewParent vp = docWebView.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(docWebView);
            }
            docWebView.destroy();
            docWebView = null;
        }
    }

    private void releaseChatWebView() {
        if (chatWebView != null) {
            chatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ViewParent vp = chatWebView.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(chatWebView);
            }
            chatWebView.destroy();
            chatWebView = null;
        }
    }

    /**
     * Pausing also stops the status poll and heartbeat; onResume starts both again through
     * resumePlayback.
     */
    @Override
    public void onPause() {
        super.onPause();

        pausePlayback();
    }

    /**
     * Does nothing unless started, and clears the started flag even when there is no player.
     */
    private void stopPlayback() {
        if (!LiveManager.getInstance().isStarted()) {
            return;
        }
        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().getPlayer().stop();
        }
        LiveManager.getInstance().setStarted(false);
    }

    /**
     * Needs params, a non-blank RTMP pull URL and an existing player. started is set right after
     * prepareAsync, before onPrepared arrives, so status 1 will not prepare again and buffering
     * callbacks already show the loading bar.
     */
    private void preparePlayback() {
        if (!hasNoParams() && !StringUtils3.isBlank(liveParams.getPullUrl().getRtmpPullUrl()) && LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().setDataSource(liveParams.getPullUrl().getRtmpPullUrl());
            LiveManager.getInstance().getPlayer().prepareAsync();
            LiveManager.getInstance().setStarted(true);
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RkLivePlayActivity.class.getName());
        super.onResume();

        resumePlayback();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Starts the player only if it had been started, but always marks the controls as playing. It
     * then queries status and sends a heartbeat at once, and each of these schedules its own
     * repeat.
     */
    private void resumePlayback() {
        if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isStarted()) {
            LiveManager.getInstance().getPlayer().start();
            LiveManager.getInstance().setPaused(false);
        }
        operationLayout.setPlaying(true);

        queryLiveStatus();
        heartbeat();
    }

    /**
     * Pauses only a started player, then cancels both repeating tasks so nothing is polled while
     * paused.
     */
    private void pausePlayback() {
        if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isStarted()) {
            LiveManager.getInstance().getPlayer().pause();
            LiveManager.getInstance().setPaused(true);
        }
        operationLayout.setPlaying(false);

        stopMicCheck();
        stopRetry();
    }

    /**
     * Lighter recovery: reloads the player's current data source in accurate mode without a reset.
     */
    private void reloadPlayer() {
        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance().getPlayer().reload(LiveManager.getInstance().getPlayer().getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    /**
     * Heavier recovery used for most player errors: a soft reset, the same data source, an async
     * prepare, and the current surface is set again if one exists. The IOException from
     * setDataSource is caught.
     */
    private void restartPlayer() {
        try {
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().getPlayer().softReset();
                LiveManager.getInstance().getPlayer().setDataSource(LiveManager.getInstance().getPlayer().getDataSource());
                LiveManager.getInstance().getPlayer().prepareAsync();
                if (surface != null) {
                    LiveManager.getInstance().getPlayer().setSurface(surface);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A field, so retryHandler reposts the same Runnable.
     */
    private final Runnable heartbeat = this::heartbeat;
    /**
     * The last status from handleLiveStatus. It starts at 0, so no report is sent until a status
     * other than 0 or NO_STATUS arrives.
     */
    private int liveStatus = 0;

    /**
     * Guests and missing params end the chain completely. Otherwise a report goes out only for a
     * real non-zero status, and the next run is posted 30 seconds later. The first successful
     * report clears LiveManager's first-heartbeat flag, so that argument is "0" until then and "1"
     * after.
     */
    private void heartbeat() {
        if (hasNoParams()) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (liveStatus != 0 && liveStatus != NO_STATUS) {
            LiveApi api = ApiClient.build("https://broadcast.example/").create(LiveApi.class);
            api.updateOnlineCount(liveParams.getStreamName(),
                    liveParams.getVdoid(),
                    //参数，puid，头像，用户名
                    AccountManager.getInstance().getCurrentAccount().getPuid(),
                    (StringUtils3.isBlank(AccountManager.getInstance().getCurrentAccount().getPic())) ? "" : AccountManager.getInstance().getCurrentAccount().getPic(),
                    (StringUtils3.isBlank(AccountManager.getInstance().getCurrentAccount().getName())) ? "" : AccountManager.getInstance().getCurrentAccount().getName(),
                    LiveManager.getInstance().isFirstHeartbeat() ? "0" : "1",
                            StringUtils3.isBlank(liveParams.getCourseId())?"":liveParams.getCourseId(),
                            !StringUtils3.isBlank(liveParams.getFunconfig())?liveParams.getFunconfig():"").observe(this, response -> {
                // A null, successful or error reply reposts the heartbeat. A reply that is none of
                // these posts nothing, and the chain waits until resumePlayback calls heartbeat
                // again.
                if (response == null) {
                    retryHandler.removeCallbacksAndMessages(null);
                    retryHandler.postDelayed(heartbeat, 30 * 1000L);
                    return;
                }
                if (response.isSuccessful()) {
                    LiveManager.getInstance().setFirstHeartbeat(false);
                    retryHandler.removeCallbacksAndMessages(null);
                    retryHandler.postDelayed(heartbeat, 30 * 1000L);
                } else if (response.isError()) {
                    retryHandler.removeCallbacksAndMessages(null);
                    retryHandler.postDelayed(heartbeat, 30 * 1000L);
                }
            });
        } else {
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler.postDelayed(heartbeat, 30 * 1000L);
        }
    }

    /**
     * Reports attendance once at start when funconfig is JSON with isjob true.
     * Boolean.parseBoolean ignores case, and a missing value defaults to false. courseId, userId
     * and classId must be numeric: a missing one is an empty string, Long.parseLong throws, and
     * the catch skips the report. The result is ignored.
     */
    private void reportJobStatus() {
        final LiveParams liveParams = this.liveParams;
        if (liveParams == null) {
            return;
        }
        String maps = liveParams.getFunconfig();
        if (StringUtils3.isEmpty(maps)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(maps);
            String userId = jo.optString("userId");
            String courseId = jo.optString("courseId");
            String knowledgeId = jo.optString("knowledgeId");
            String jobId = jo.optString("jobId");
            String classId = jo.optString("classId");
            String isJob_ = jo.optString("isjob", "false");
            boolean isJob = Boolean.parseBoolean(isJob_);
            if (!isJob) {
                return;
            }

            String url = "https://lessons.example/";

            LiveApi api = ApiClient.build(url).create(LiveApi.class);
            api.saveKnowledgeLiveJobStudent(Long.parseLong(courseId),
                    knowledgeId, jobId, liveParams.getLiveId(), Long.parseLong(userId), Long.parseLong(classId))
                    .observe(this, result -> {

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RkLivePlayActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RkLivePlayActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RkLivePlayActivity.class.getName());
        super.onStop();
    }

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    /**
     * Expects JSON with non-empty option and data fields. Malformed JSON or an empty field is
     * dropped silently, and data is itself JSON that handleWebAction parses again.
     */
    @Override
    public void onNativeMsg(String msg) {
        JSONObject json = null;
        try {
            json = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return;
        }

        String option = json.optString("option");
        if (StringUtils3.isEmpty(option)) {
            return;
        }
        String dataInfo = json.optString("data");
        if (StringUtils3.isEmpty(dataInfo)) {
            return;
        }

        handleWebAction(option, dataInfo);
    }

    /**
     * Only CLIENT_OPEN_URL is acted on. It opens webUrl through the web link router with the given
     * title and toolbarType (2 when absent), and the navigation is posted with runOnUiThread.
     * Other options are parsed and then ignored.
     */
    private void handleWebAction(String option, String dataInfo) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(dataInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return;
        }

        if ("CLIENT_OPEN_URL".equals(option)) {
            String webUrl = jsonObject.optString("webUrl");
            int toolbarType = jsonObject.optInt("toolbarType", 2);
            String title = jsonObject.optString("title");
            runOnUiThread(() -> {
                WebLinkRouter.getInstance()
                        .getNavigator()
                        .open(RkLivePlayActivity.this, new WebLink()
                                .setUrl(webUrl)
                                .setToolbarType(toolbarType)
                                .setTitle(title));
            });
        }
    }

    /**
     * Sets the SDK host and initialises it with the meeting user. On failure only a toast appears,
     * and the mic button keeps its state. On success the meeting module is initialised and the
     * live player is muted on the main thread, so the stream does not play over the call; then the
     * room is dialled.
     */
    private void initRtcMeeting(String roomId, String userId, String userName) {
        ZalveTo.setRootHost("voice-room.example", 443);
        ZalveTo.init(getApplicationContext(), userId, userName, new InitCallBack() {
            @Override
            public void onFail(final int errorCode) {
                getWeakHandler().post(() -> {
                    ToastUtils2.showText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.ys_init_error));
                });
            }

            @Override
            public void onSuccess() {
                // 进行SDK初始化，注册会议事件
                ZalveToMeeting.init();

                getWeakHandler().post(() -> {
					if (LiveManager.getInstance().hasPlayer()) {
						LiveManager.getInstance().getPlayer().setPlayerMute(1);
					}
                });

                dialMeeting(roomId);
            }
        });
    }

    /**
     * Joins the room as a guest in audio-only mode. Only call states 3 and 4 are handled.
     * Connected routes audio according to whether a headset is present and starts the call timer.
     * Hung up returns the button to idle, unmutes the stream and uninitialises the meeting and the
     * SDK, so the next request starts again from init.
     */
    private void dialMeeting(String roomId) {
        ZalveToMeeting.zalveToMeetingManager.dial(roomId, ZalveToMeetingRole.RKMEETING_ROLE_GUEST, ZalveToMeetingType.MEETING_TYPE_AUDIO,
                ZalveToVMRslType.VIDEO_MEETING_RSL_NULL, new ZalveToMeetingStateCallBack() {
                    @Override
                    public void onConfStateChangeCallBack(int confState) {
                    }

                    @Override
                    public void onConfStateSYNCallBack() {
                    }

                    @Override
                    public void onCallStateCallback(int callState, int reason) {
                        switch (callState) {
                            case 3: // 已接通
                                checkAudioDevice();
                                setMicState(CallState2.STATE_CONNECTING);
                                break;
                            case 4: // 已挂断
                                setMicState(CallState2.STATE_IDLE);

                                if (LiveManager.getInstance().hasPlayer()) {
                                    LiveManager.getInstance().getPlayer().setPlayerMute(0);
                                }

                                ZalveToMeeting.unInit();
                                ZalveTo.unInit();
                                break;

                            default:
                        }

                    }

                    @Override
                    public void onConfControlResultCallBack(int action, int result) {
                    }

                    @Override
                    public void onConfMemberStateChangeCallBack(String number, int type) {
                    }

                });
    }

    /**
     * The chat page sends roomid and uid, and uid is also used as the display name. A JSON error
     * means no meeting starts.
     */
    @Override
    public void onAgreeMeeting(String paramsText) {
        try {
            JSONObject jo = new JSONObject(paramsText);
            String roomId = jo.optString("roomid");
            String userId = jo.optString("uid");
            String userName = userId;

            initRtcMeeting(roomId, userId, userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives player events from LiveManager; it is registered in registerPlayerListener and
     * removed in onDestroy.
     */
    private class PlayerEventHandler implements PlayerListener {
        @Override
        public void onError(int what, int extra) {
            // Codes −10002 and −10004 show a connection-error toast with the code appended and a
            // reload action. Any other error queries the status again and restarts the player.
            if (what == -10002 || what == -10004) {
                toastLayout.setMessage(getResources().getString(R.string.cc_connect_error) + what).setActionRes(R.string.cc_reload);
                toastLayout.setVisibility(View.VISIBLE);
            } else {
                queryLiveStatus();

                restartPlayer();
            }
        }

        @Override
        public void onCompletion() {
            // The end of the stream queries status again, which also restarts the polling that
            // status 1 had stopped.
            queryLiveStatus();
        }

        @Override
        public void onFirstFrame() {
            // The first frame hides the loading bar shown by preparePlayback, buffering or
            // reconnecting.
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onBufferingStart() {
            // Shown only while started, so buffering events after a stop leave the bar hidden.
            if (LiveManager.getInstance().isStarted()) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBufferingEnd() {
            if (LiveManager.getInstance().isStarted()) {
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReconnecting() {
            // Stays visible until prepare or the first frame hides it.
            loadingBar.setVisibility(View.VISIBLE);
        }

        /**
         * Stores the video size in LiveManager and sets the scaling mode. Playback then starts
         * only when isNetworkOk; otherwise a started player is paused and waits for the user's
         * toast choice.
         */
        @Override
        public void onPrepared() {
            loadingBar.setVisibility(View.GONE);
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().setVideoWidth(LiveManager.getInstance().getPlayer().getVideoWidth());
                LiveManager.getInstance().setVideoHeight(LiveManager.getInstance().getPlayer().getVideoHeight());
                String info = "Video Width : " + LiveManager.getInstance().getVideoWidth() + " Height : " + LiveManager.getInstance().getVideoHeight();

                LiveManager.getInstance().getPlayer().setVideoScalingMode(2);

                if (isNetworkOk) {
                    LiveManager.getInstance().getPlayer().start();
                } else if (LiveManager.getInstance().isStarted()) {
                    LiveManager.getInstance().getPlayer().pause();
                }
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            // Acts only on positive sizes that differ from the stored ones. The new size is read
            // from mp's getters rather than from the callback arguments.
            if (width > 0 && height > 0 && (width != LiveManager.getInstance().getVideoWidth() || height != LiveManager.getInstance().getVideoHeight())) {
                LiveManager.getInstance().setVideoWidth(mp.getVideoWidth());
                LiveManager.getInstance().setVideoHeight(mp.getVideoHeight());

                if (LiveManager.getInstance().hasPlayer()) {
                    LiveManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }
        }
    }

    /**
     * One instance, so removePlayerListener in onDestroy removes exactly what was added.
     */
    private final PlayerListener playerListener = new PlayerEventHandler();


    /**
     * Acts only during a call (tag 2). The headset-plug broadcast's state extra 0 (unplugged)
     * turns the speaker on and 1 (plugged) turns it off. A missing extra or any other action does
     * nothing.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)
                    && micButton.getTag() != null
                    && (int) micButton.getTag() == 2) {
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    if (state == 0) {
                        setSpeakerOn(true);
                    } else if (state == 1) {
                        setSpeakerOn(false);
                    }
                }
            }
        }
    }

    /**
     * A 60-second limit on a pending mic request. Its 1-second ticks are ignored, and when it
     * finishes the button returns to idle.
     */
    private final CountDownTimer applyTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            setMicState(0);
        }
    };

    /**
     * Clears only micHandler, which carries the live-status poll.
     */
    private void stopMicCheck() {
        micHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The state is stored as the button tag first, so the click handler and the receiver see it.
     * Connecting cancels the apply timeout, starts the 1-second tick and shows 00:00. Idle and
     * applying reset the call time, and applying also starts the 60-second timeout. Ended hides
     * the button. Values outside 0–3 change only the tag.
     */
    private void setMicState(int status) {
        micButton.setTag(status);
        switch (status) {
            case CallState2.STATE_CONNECTING:
                applyTimer.cancel();
                scheduleTimerTick();
                micButton.setBackground(getResources().getDrawable(R.drawable.cc_connecting));
                micButton.setText("00:00");
                micButton.setVisibility(View.VISIBLE);
                break;
            case CallState2.STATE_IDLE:
                applyTimer.cancel();
                resetCallTimer();
                micButton.setBackground(getResources().getDrawable(R.drawable.cc_conn_micro_phone));
                micButton.setText(R.string.ys_conn_micro_phone);
                micButton.setVisibility(View.VISIBLE);
                break;
            case CallState2.STATE_TALKING:
                applyTimer.start();
                resetCallTimer();
                micButton.setBackground(getResources().getDrawable(R.drawable.cc_disconn_micro_phone));
                micButton.setText(R.string.ys_disconn_micro_phone);
                micButton.setVisibility(View.VISIBLE);
                break;
            case CallState2.STATE_ENDED:
                applyTimer.cancel();
                resetCallTimer();
                micButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Clears any pending tick before posting, so a repeated call never runs two tick chains.
     */
    private void scheduleTimerTick() {
        callTimerHandler.removeCallbacksAndMessages(null);
        callTimerHandler.postDelayed(timerRunnable, 1000L);
    }

    /**
     * Removing the callbacks stops the tick chain, and the count starts again from 0.
     */
    private void resetCallTimer() {
        callTimerHandler.removeCallbacksAndMessages(null);
        callSeconds = 0;
    }

    private void stopRetry() {
        retryHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Type 1 from the page returns to idle. Any other type hangs up if the SDK is initialised,
     * hides the button and unmutes the stream.
     */
    @Override
    public void onMeetingEvent(int type) {
        if (type == 1) {
            setMicState(CallState2.STATE_IDLE);
        } else {
            if (ZalveTo.isSDKInitSuccess()) {
                ZalveToMeeting.zalveToMeetingManager.hangup();
            }
            setMicState(CallState2.STATE_ENDED);
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().getPlayer().setPlayerMute(0);
            }
        }
    }

    /**
     * The page reports that the request timed out; the button returns to idle.
     */
    @Override
    public void onApplyTimeout() {
        setMicState(CallState2.STATE_IDLE);
    }

    /**
     * A denial only shows a toast; the mic button stays usable.
     */
    @SuppressLint("CheckResult")
    private void requestRecordPermission() {
        permissionHelper.requestEach(Manifest.permission.RECORD_AUDIO)
                .subscribe((Consumer<Permission>) result -> {
                    if (!result.granted) {
                        ToastUtils2.show(RkLivePlayActivity.this, R.string.public_permission_record_audio);
                    }
                });
    }

    /**
     * From API 24, without notification policy access, this opens that settings screen and returns
     * without changing audio routing. Speaker on acts only if it is off: it sets normal mode and
     * reapplies the current system volume. Speaker off acts only if it is on: it sets
     * communication mode and raises voice-call volume to its maximum.
     */
    private void setSpeakerOn(boolean isOn) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && nm != null && !nm.isNotificationPolicyAccessGranted()) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
            return;
        }
        if (isOn) {
            if (!am.isSpeakerphoneOn()) {
                am.setSpeakerphoneOn(true);
                am.setMode(AudioManager.MODE_NORMAL);
                am.setStreamVolume(AudioManager.STREAM_SYSTEM,
                        am.getStreamVolume(AudioManager.STREAM_SYSTEM),
                        0);
            }
        } else {
            if (am.isSpeakerphoneOn()) {
                am.setSpeakerphoneOn(false);
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        }
    }

    /**
     * 6.0以上检查音频设备
     */
    private void checkAudioDevice() {
        // From API 23, a wired headphone or wired headset in the device list turns the speaker
        // off, otherwise on. Without an audio output feature or AudioManager nothing changes.
        // Below API 23 the speaker is turned on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager pm = getPackageManager();
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (!pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT) || am == null) {
                return;
            }
            AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_ALL);
            AudioDeviceInfo device;
            boolean exist = false;
            for (int i = 0, devicesLength = devices.length; i < devicesLength; i++) {
                device = devices[i];
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    exist = true;
                    break;
                }
            }
            setSpeakerOn(!exist);
        } else {
            setSpeakerOn(true);
        }
    }

    /**
     * Unregisters only when a receiver was created.
     */
    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
    }

    /**
     * Registered during setupPage and unregistered near the end of onDestroy.
     */
    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        // 监听有线耳机变化
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // 监听蓝牙设备变化
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetReceiver, filter);
    }

    /**
     * NORMAL is the portrait layout with chat below; LARGE is the full-screen landscape layout.
     * The orientation callbacks check it so each change of layout runs only once.
     */
    private RkWindowStyle windowStyle = RkWindowStyle.NORMAL;

    /**
     * Both landscape directions enter the large layout once.
     */
    @Override
    public void onScreenLandscape() {
        super.onScreenLandscape();
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        enterLargeWindow();
    }

    /**
     * Uses the portrait-measured sizes swapped: landscape width is screenHeight and height is
     * screenWidth minus the status bar. The main view stays 16:9, capped by the width. Example:
     * 1080×2340 with a status bar of 80 gives height 1000 and width min(1777, 2340) = 1777. Both
     * views are detached and re-added in their current places.
     */
    private void enterLargeWindow() {
        windowStyle = RkWindowStyle.LARGE;

        int tempWidth = screenHeight;
        int tempHeight = screenWidth - statusBarHeight;

        int videoWidth = Math.min((int) (tempHeight * 16.0f / 9), tempWidth);

        View textureView = docContainer.getChildAt(0);

        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoTextureView.getParent() != null) {
            ((ViewGroup) videoTextureView.getParent()).removeView(videoTextureView);
        }

        if (textureView instanceof WebView) { // 用户之前已经点击过切换视频文档
            docContainer.addView(videoTextureView);
            videoContainer.getBgContainer().addView(docWebView);

            startFullScreen(videoWidth, tempHeight);
        } else {
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTextureView);

            startFullScreen(videoWidth, tempHeight);
        }

        // In landscape every control button is hidden, including zoom.
        operationLayout.setChatInputShown(false)
                .setSendShown(false)
                .setDanmakuShown(false)
                .setZoomShown(false)
                .setSwitchVideoDocShown(false)
                .setSwitchVideoVisibleShown(false)
                .setVideoVisible(true);
    }

    /**
     * Sizes docContainer to the computed box, lets docRoot fill the screen and hides the chat. The
     * floating window moves to the bottom-right corner with a 20 dp right margin and a 50 dp
     * bottom margin; its left and top margins come from the landscape size.
     */
    private void startFullScreen(int docWidth, int docHeight) {
        RelativeLayout.LayoutParams docParams = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
        docParams.width = docWidth;
        docParams.height = docHeight;
        docContainer.setLayoutParams(docParams);

        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        docRoot.setLayoutParams(rootParams);

        onShowView(true);

        chatContainer.setVisibility(View.GONE);

        videoContainer.setMargins(screenHeight -
                        videoContainer.getWidth() - DisplayUtils.dp2px(this, 20.0F),
                screenWidth - statusBarHeight - videoContainer.getHeight() - DisplayUtils.dp2px(this, 50.0F),
                DisplayUtils.dp2px(this, 20.0F),
                DisplayUtils.dp2px(this, 50.0F));
    }

    /**
     * Returns to the normal layout only when coming from the large one.
     */
    @Override
    public void onScreenPortrait() {
        super.onScreenPortrait();
        if (windowStyle == RkWindowStyle.NORMAL) {
            return;
        }
        enterNormalWindow();
    }

    /**
     * Recomputes the portrait 16:9 height in a local that hides the field but has the same value
     * as computeScreenSize. Zoom is shown again.
     */
    private void enterNormalWindow() {
        windowStyle = RkWindowStyle.NORMAL;

        int tempWidth = screenWidth;
        int tempHeight = screenHeight;
        int videoWidth = tempWidth;
        int videoHeight = (int) (tempWidth * 9.0f / 16);

        View textureView = docContainer.getChildAt(0);

        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoTextureView.getParent() != null) {
            ((ViewGroup) videoTextureView.getParent()).removeView(videoTextureView);
        }

        if (textureView instanceof TextureView) {
            docContainer.addView(videoTextureView);
            videoContainer.getBgContainer().addView(docWebView);

            rollbackSmallDoc(videoWidth, videoHeight, tempWidth, tempHeight);
        } else {
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTextureView);

            rollbackSmallDoc(videoWidth, videoHeight, tempWidth, tempHeight);
        }

        operationLayout.setChatInputShown(false)
                .setSendShown(false)
                .setDanmakuShown(false)
                .setZoomShown(true)
                .setSwitchVideoDocShown(false)
                .setSwitchVideoVisibleShown(false)
                .setVideoVisible(true);
    }

    /**
     * Makes docContainer fill docRoot again and sets docRoot back to videoHeight, then shows the
     * chat. The floating window goes back under the main area on the right edge, with the same
     * margins as initVideoView.
     */
    private void rollbackSmallDoc(int videoWidth, int videoHeight, int tempWidth, int tempHeight) {
        RelativeLayout.LayoutParams docParams = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
        docParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        docParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        docContainer.setLayoutParams(docParams);

        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        docRoot.setLayoutParams(rootParams);

        onShowView(true);

        chatContainer.setVisibility(View.VISIBLE);

        videoContainer.setMargins(tempWidth - videoContainer.getWidth(),
                videoHeight,
                0,
                tempHeight - statusBarHeight - videoHeight - videoContainer.getHeight());
    }

    @Override
    public void onScreenReverseLandscape() {
        super.onScreenReverseLandscape();
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        enterLargeWindow();
    }

    /**
     * Tells the chat page which state is shown ('1' or '0') and shows or hides the floating window
     * to match. Runs through runOnUiThread, so the WebView and view changes happen on the main
     * thread whoever calls it.
     */
    @Override
    public void onShowView(boolean isDoc) {
        runOnUiThread(() -> {
            if (isDoc) {
                if (chatWebView != null) {
                    chatWebView.loadUrl("javascript:viewShowStatusChange('" + 1 + "')");
                }
                videoContainer.setVisibility(View.VISIBLE);
            } else {
                if (chatWebView != null) {
                    chatWebView.loadUrl("javascript:viewShowStatusChange('" + 0 + "')");
                }
                videoContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Moves the views as swapVideoAndDoc does, then sets the floating window's visibility from
     * isVideo.
     */
    @Override
    public void onVideoVisibleToggled(boolean isVideo) {
        View textureView = docContainer.getChildAt(0);

        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoTextureView.getParent() != null) {
            ((ViewGroup) videoTextureView.getParent()).removeView(videoTextureView);
        }

        if (textureView instanceof WebView) { // 用户之前已经点击过切换视频文档
            docContainer.addView(videoTextureView);
            videoContainer.getBgContainer().addView(docWebView);

            onShowView(true);
        } else {
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTextureView);

            onShowView(true);
        }

        videoContainer.setVisibility(isVideo ? View.VISIBLE : View.GONE);
    }

    /**
     * When the document page was main, the video takes over and the floating window, now holding
     * the document, is hidden through onShowView(false). Otherwise the document becomes main and
     * the floating video is shown.
     */
    @Override
    public void onSwitchVideoDoc() {
        View textureView = docContainer.getChildAt(0);

        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoTextureView.getParent() != null) {
            ((ViewGroup) videoTextureView.getParent()).removeView(videoTextureView);
        }

        if (textureView instanceof WebView) { // 用户之前已经点击过切换视频文档
            docContainer.addView(videoTextureView);
            videoContainer.getBgContainer().addView(docWebView);

            onShowView(false);

            operationLayout.setVideoVisible(true);
        } else {
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTextureView);

            onShowView(true);

            operationLayout.setVideoVisible(true);
        }
    }

    @Override
    public void onSendMessage(String text) {

    }

    /**
     * Guests and missing params cannot share. Otherwise the live is turned into an attachment and
     * forwarded with source type 9.
     */
    @Override
    public void onShare() {
        if (AccountManager.getInstance().isGuest() || hasNoParams()) {
            return;
        }

        Attachment attachment = AttachmentConverter.fromLiveParams(liveParams, title);
        SourceData model = new SourceData();
        model.setSourceType(9);
        model.setChatAttachment(attachment);
        AttachmentConverter.forward(this, model);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * In the normal layout, back stops playback and closes the screen. In the large layout it
     * calls forwardButton.backFromReverse when isReverse is true, and backToPortrait otherwise.
     */
    @Override
    public void onBack() {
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

    public void onExit() {
        exitLive();
    }

    private void exitLive() {
        stopPlayback();
        finish();
    }

    @Override
    public void onPushStatus(boolean status) {

    }

    /**
     * Passes a bridge message to the document page's onMsgRecive function as a quoted JS string
     * literal, so quotes, backslashes and line breaks in data cannot end the string early.
     */
    @Override
    public void onPostMsg(String data) {
        runOnUiThread(() -> {
            if (docWebView != null) {
                docWebView.evaluateJavascript("onMsgRecive(" + toJsStringLiteral(data) + ")", null);
            }
        });
    }

    /**
     * JSONObject.quote adds the surrounding quotes and escapes what JSON requires, for example a"b
     * becomes "a\"b". U+2028 and U+2029 are legal inside JSON strings but end a line in older
     * JavaScript engines, so they are escaped as well.
     */
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Always false, so no chat message is treated as a duplicate.
     */
    @Override
    public boolean isChatRepeated(String msg) {
        return false;
    }

    @Override
    public void onDanmakuToggled(boolean isToggled) {

    }

    /**
     * Zoom asks forwardButton to toggle the screen orientation.
     */
    @Override
    public void onZoom() {
        forwardButton.toggleOrientation();
    }

    @Override
    public void onBottomBarChanged(boolean isShown) {

    }

    /**
     * Starts or pauses the player directly, without changing LiveManager's started or paused
     * flags.
     */
    @Override
    public void onPlayToggled(boolean isPlaying) {
        if (isPlaying) {
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().getPlayer().start();
            }
        } else {
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().getPlayer().pause();
            }
        }
    }

    /**
     * Set by the TextureView listener. surface is null whenever no texture is available, and
     * restartPlayer sets it on the player only when it is non-null.
     */
    private SurfaceTexture surfaceTexture;

    private Surface surface;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
