/*
 * Plays a recorded lesson through the shared LivePlayer singleton into a TextureView, next to a
 * chat/replay WebView and a document WebView that share one JavaScript bridge. onCreate runs
 * initAll, which reads the intent extras, builds the views, wires the listeners, registers the
 * player listener and then requests permissions. Playback starts only after the permissions are
 * granted. The video and the document trade places between the main container and a draggable
 * floating container, and orientation callbacks switch the layout between NORMAL and LARGE. The
 * playback position is polled once a second, shown in the controls and sent to the chat page. On
 * exit it is saved in SharedPreferences per user, course and chapter, and it is read back and
 * sought to when the player reports it is prepared.
 */
package com.elnoren.mobile.rklive;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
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
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import common.study.mobile.meeting.ShareHelper;
import app.course.TimeFormatUtil;
import app.course.WebMeetingBridge;
import app.course.WebMeetingCallback;
import app.live.push.LivePlayer;
import app.live.push.PlayerListener;
import app.live.push.LiveManager;
import d.g.w.useragent.UserAgentHelper;
import app.util.UserSessionHolder;
import app.insets.WindowInsetsHelper;
import app.insets.WindowInsetsOwner;
import app.util2.Logger2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.webview.chrome.BaseWebViewClient;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides the activity lifecycle, it receives callbacks from the on-screen controls, the toast
 * layout, the JavaScript bridge and window insets, and it routes them all through the shared view
 * and player state below.
 */
@NBSInstrumented
public class Rk46LiveReplayActivity extends RkBaseLiveActivity implements WindowInsetsOwner, WebMeetingCallback, RkReplayOperationLayout.OnRkReplayOperationListener, RkToastLayout.OnRkToastListener {
    /**
     * getPrefs and buildSpKey use these two literals directly rather than the constants, so
     * changing a value here needs the same change in those methods.
     */
    public static final String PREFS_NAME = "rk_46_replay";
    public static final String SP_KEY_PREFIX = "rk_sp_key_";
    /**
     * readIntentParams reads the extras by the same literal strings, not through these constants.
     */
    public static final String IS_LOCAL_KEY = "is_local";
    public static final String LOCAL_PARAMS_KEY = "local_params";

    public Rk46LocalParams localParams;
    public RelativeLayout docLayout;
    public RelativeLayout docContainer;
    public TextureView videoView;
    public RelativeLayout chatContainer;
    public ProgressBar loadingBar;
    public RkReplayOperationLayout operationLayout;
    public RkToastLayout toastLayout;
    /**
     * Replaced by the 16:9 value from computeScreenSize before initVideoView reads it, because
     * readIntentParams runs before findViews.
     */
    public int videoHeight = 600;
    public final PlayerListener playerListener = new ReplayPlayerListener();
    public RkDragContainer dragContainer;
    public WebView chatWebView;
    public WebView docWebView;
    public final WebMeetingBridge jsBridge = new WebMeetingBridge();
    public String courseId;
    public String chapterId;
    public String courseName;
    public RkParams rkParams;
    public Rk46LiveParams liveParams;
    public boolean isLocal;
    /**
     * The page loaded in the chat WebView: a file URL to index.html for local replays, or the
     * playback URL carrying the info parameter for remote ones.
     */
    public String replayUrl;
    /**
     * Created once from the TextureView's texture and released when the texture is destroyed;
     * resetPlayer attaches it again after a re-prepare.
     */
    public Surface surface;
    public int screenWidth;
    public int screenHeight;
    public RxPermissions permissionHelper;
    public final Handler progressHandler = new Handler();
    public final Handler layoutHandler = new Handler();
    public SharedPreferences prefs;
    /**
     * Guards the orientation callbacks so a layout switch runs only when the style actually
     * changes.
     */
    public RkWindowStyle windowStyle = RkWindowStyle.NORMAL;
    /**
     * Position in milliseconds used by resume, seek and scroll; this is the value written to
     * preferences on exit.
     */
    public long currentPosition;
    /**
     * Loaded from preferences at start and sought to in onPrepared; the polling loop and
     * pausePlayback keep it in step with currentPosition.
     */
    public long savedPosition;
    /**
     * Filled from the window insets observer; its top is subtracted when the floating container's
     * bottom margin is computed.
     */
    public Rect containerRect = new Rect();
    public final ProgressTask progressTask = new ProgressTask();
    /**
     * Read in onPrepared to decide between start and pause; it is cleared while a network toast is
     * showing.
     */
    public boolean shouldPlay = true;
    public NBSTraceUnit traceUnit;

    /**
     * Keeps only the protocol and host, then appends the fixed path /js/share.html, so any port,
     * path and query are dropped. A URL that fails to parse, including an empty one, yields an
     * empty string.
     */
    private String buildShareUrl(String url) {
        try {
            URL parsed = new URL(url);
            String host = parsed.getHost();
            return parsed.getProtocol() + "://" + host + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each container is expected to hold exactly one child at index 0. Removing index 0 from both
     * and adding the other view exchanges them. Both branches show the floating container.
     */
    private void swapViews() {
        if (this.docContainer.getChildAt(0) instanceof WebView) {
            this.docContainer.removeViewAt(0);
            this.dragContainer.getBgContainer().removeViewAt(0);
            this.docContainer.addView(this.videoView);
            this.dragContainer.getBgContainer().addView(this.docWebView);
            this.onShowView(true);
            this.operationLayout.setVideoVisible(true);
        } else {
            this.docContainer.removeViewAt(0);
            this.dragContainer.getBgContainer().removeViewAt(0);
            this.docContainer.addView(this.docWebView);
            this.dragContainer.getBgContainer().addView(this.videoView);
            this.onShowView(true);
            this.operationLayout.setVideoVisible(true);
        }

    }

    /**
     * The substring keeps the leading slash. For "/a/b/lesson" this returns "/lesson.mp4", and the
     * caller appends it to the full path, giving "/a/b/lesson/lesson.mp4". A path without a slash,
     * or an empty or null path, gives an empty string.
     */
    private String buildLocalFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        } else {
            int lastSlash = path.lastIndexOf("/");
            return lastSlash < 0 ? "" : path.substring(lastSlash) + ".mp4";
        }
    }

    /**
     * The JSON is turned into UTF-8 bytes, then into unwrapped Base64, then URL-encoded, because
     * Base64 output can contain '+', '/' and '=' that a query string cannot carry raw. Any
     * failure, such as no current account, yields an empty string.
     */
    private String buildUserInfoParam() {
        String info;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
            object.put("name", AccountManager.getInstance().getCurrentAccount().getName());
            object.put("avatar", AccountManager.getInstance().getCurrentAccount().getPic());
            info = URLEncoder.encode(Base64.encodeToString(NBSJSONObjectInstrumentation.toString(object).getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            info = "";
        }
        return info;
    }

    /**
     * Does nothing when the URL is empty or the player is not initialized. A local file goes
     * through the Context and Uri overload, and a remote URL goes through LivePlayer.
     */
    private void startPlayback(String url) {
        try {
            if (!TextUtils.isEmpty(url) && LivePlayer.getInstance().isInitialized()) {
                if (this.isLocal) {
                    LivePlayer.getInstance().getMediaPlayer().setDataSource(this, Uri.parse(url));
                } else {
                    LivePlayer.getInstance().setDataSource(url);
                }
                LivePlayer.getInstance().getMediaPlayer().prepareAsync();
                // The prepared flag is set as soon as preparation is requested, not when
                // onPrepared fires, so pause and start calls in between are passed to the player.
                LivePlayer.getInstance().setPrepared(true);
            }
        } catch (Exception e) {
            // Failures here are only logged, so the loading bar stays visible and no toast is
            // shown.
            Logger2.error("live_tag", Log.getStackTraceString(e));
        }
    }

    /**
     * Lazily opens the private preference file once and reuses it.
     */
    private SharedPreferences getPrefs() {
        if (this.prefs == null) {
            this.prefs = this.getSharedPreferences("rk_46_replay", MODE_PRIVATE);
        }

        return this.prefs;
    }

    /**
     * Keys the saved position by account puid, course and chapter. For example, puid 7, course 12
     * and chapter 3 give "rk_sp_key_7_12_3".
     */
    private String buildSpKey() {
        return "rk_sp_key_" + AccountManager.getInstance().getCurrentAccount().getPuid() + "_" + this.courseId + "_" + this.chapterId;
    }

    // Puts the current user's info into the "info" query parameter of the playback URL
    private String buildPlaybackUrl() {
        String playbackUrl = this.liveParams.getPlayback_url();
        if (StringUtils3.isEmpty(playbackUrl)) {
            return "";
        } else {
            try {
                URL parsed = new URL(playbackUrl);
                String query = parsed.getQuery();
                // No query at all, so info becomes the only parameter.
                if (StringUtils3.isEmpty(query)) {
                    return playbackUrl + "?info=" + this.buildUserInfoParam();
                } else {
                    StringBuilder builder = new StringBuilder();
                    // Every pair that starts with "info=" is rewritten, duplicates included, and
                    // all other pairs are copied unchanged. Each pair is followed by '&'. For
                    // "a=1&info=x" the builder holds "a=1&info=NEW&".
                    String[] pairs = query.split("&");
                    String[] pairArray = pairs;
                    int count = pairs.length;
                    boolean replaced = false;

                    String pair;
                    for(int index = 0; index < count; ++index) {
                        pair = pairArray[index];
                        if (pair.indexOf("info=") == 0) {
                            builder.append("info=");
                            builder.append(this.buildUserInfoParam());
                            builder.append("&");
                            replaced = true;
                        } else {
                            builder.append(pair);
                            builder.append("&");
                        }
                    }

                    // The trailing '&' is trimmed and the rebuilt query is attached to the part
                    // before the first '?'.
                    if (replaced) {
                        pair = builder.substring(0, builder.length() - 1);
                        String base = playbackUrl.split("\\?")[0];
                        return base + "?" + pair;
                    } else {
                        // An existing query with no info pair is left as it is, and info is
                        // appended with '&'.
                        return playbackUrl + "&info=" + this.buildUserInfoParam();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Uses the application context so the WebView does not hold the activity. It enables
     * JavaScript and DOM storage, and filters the user agent to ASCII after a suffix is appended.
     */
    private void initChatWebView() {
        this.chatContainer = (RelativeLayout)this.findViewById(R.id.chat_container);
        this.chatWebView = new WebView(this.getApplicationContext());
        WebSettings settings = this.chatWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(UserAgentHelper.filterAscii(userAgent + "ElnoRenStudy"));
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setSavePassword(false);
        WebView webView = this.chatWebView;
        // After every finished page load, the client calls the page's shareWhiteboard function. On
        // an SSL error the load is cancelled instead of continued.
        BaseWebViewClient client = new BaseWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (Rk46LiveReplayActivity.this.chatWebView != null) {
                    Rk46LiveReplayActivity.this.chatWebView.loadUrl("javascript:shareWhiteboard()");
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        };
        if (!(webView instanceof WebView)) {
            webView.setWebViewClient(client);
        } else {
            NBSWebLoadInstrument.setWebViewClient(webView, client);
        }

        // The same jsBridge object is exposed as "bridge" to both WebViews, so both pages report
        // to this activity through the same callback.
        this.chatWebView.addJavascriptInterface(this.jsBridge, "bridge");
        if (this.chatWebView != null) {
            // The load starts before the WebView is attached to chatContainer.
            this.chatWebView.loadUrl(this.replayUrl);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.chatWebView.setLayoutParams(params);
        this.chatContainer.addView(this.chatWebView);
    }

    /**
     * Puts the video into the main container first. This sets up the starting layout: video in the
     * main area and document in the floating container. The main area is sized to the 16:9 video
     * height.
     */
    private void initVideoView() {
        this.videoView = new TextureView(this);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.docContainer.addView(this.videoView, videoParams);
        RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.videoHeight);
        this.docLayout.setLayoutParams(docParams);
    }

    /**
     * The document WebView becomes the floating container's only child. The container stays
     * invisible until onShowView(true) is called.
     */
    private void initDragContainer() {
        this.dragContainer = (RkDragContainer)this.findViewById(R.id.video_container);
        this.initDocWebView();
        this.dragContainer.getBgContainer().addView(this.docWebView);
        this.dragContainer.setVisibility(View.INVISIBLE);
        // getWidth and getHeight return 0 before layout, so the margins are set 300 ms later. left
        // = screenWidth - width puts the container at the right edge, and top = videoHeight places
        // it just below the video. The runnable is removed in onDestroy.
        this.layoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rk46LiveReplayActivity.this.dragContainer.setMargins(Rk46LiveReplayActivity.this.screenWidth - Rk46LiveReplayActivity.this.dragContainer.getWidth(), Rk46LiveReplayActivity.this.videoHeight, 0, Rk46LiveReplayActivity.this.screenHeight - Rk46LiveReplayActivity.this.containerRect.top - Rk46LiveReplayActivity.this.videoHeight - Rk46LiveReplayActivity.this.dragContainer.getHeight());
                Rk46LiveReplayActivity.this.dragContainer.setVisibility(View.INVISIBLE);
            }
        }, 300L);
    }

    /**
     * The order matters. Intent values such as courseName, replayUrl and videoHeight must exist
     * before findViews. Views must exist before setupListeners. The permission request comes last
     * because a grant starts playback.
     */
    private void initAll() {
        this.readIntentParams();
        this.findViews();
        this.setupListeners();
        this.registerPlayerListeners();
        this.checkMediaPermissions();
    }

    /**
     * The RxPermissions helper is created here because checkMediaPermissions, at the end of
     * initAll, uses it.
     */
    private void readIntentParams() {
        this.permissionHelper = new RxPermissions(this);
        this.isLocal = this.getIntent().getBooleanExtra("is_local", false);
        if (this.isLocal) {
            this.localParams = (Rk46LocalParams)this.getIntent().getParcelableExtra("local_params");
            // For a local replay, the chat page is the index.html in the lesson directory.
            this.replayUrl = "file://" + this.localParams.getFilePath() + "/index.html";
            this.courseName = this.localParams.getCourseName();
            this.courseId = this.localParams.getCourseId();
            this.chapterId = this.localParams.getChapterId();
        } else {
            this.rkParams = (RkParams)this.getIntent().getParcelableExtra("rk_params");
            this.liveParams = (Rk46LiveParams)this.getIntent().getParcelableExtra("live_params");
            this.courseId = this.rkParams.getCourseId();
            this.chapterId = this.rkParams.getChapterId();
            // buildPlaybackUrl reads liveParams, so liveParams has to be assigned before this
            // call.
            this.replayUrl = this.buildPlaybackUrl();
            this.courseName = this.liveParams.getTopic();
        }

        // Read only after courseId and chapterId are set, because they form part of the key. A
        // missing entry gives 0, which means start from the beginning.
        this.savedPosition = this.getPrefs().getLong(this.buildSpKey(), 0L);
        this.computeScreenSize();
    }

    /**
     * Set up like the chat WebView, but it lets scripts open windows and does nothing extra when a
     * page finishes loading. It loads the local share.html, or the share page derived from
     * replayUrl, so replayUrl must already be built.
     */
    private void initDocWebView() {
        this.docWebView = new WebView(this.getApplicationContext());
        WebSettings settings = this.docWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        WebView webView = this.docWebView;
        BaseWebViewClient client = new BaseWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        };
        if (!(webView instanceof WebView)) {
            webView.setWebViewClient(client);
        } else {
            NBSWebLoadInstrument.setWebViewClient(webView, client);
        }

        this.docWebView.addJavascriptInterface(this.jsBridge, "bridge");
        if (this.isLocal) {
            if (this.docWebView != null) {
                this.docWebView.loadUrl("file://" + this.localParams.getFilePath() + "/share.html");
            }
        } else if (this.docWebView != null) {
            this.docWebView.loadUrl(this.buildShareUrl(this.replayUrl));
        }

    }

    /**
     * Connects the bridge, the controls and the toast layout to this activity. It also ties the
     * TextureView's surface lifecycle to the shared player and lets a tap on the floating
     * container swap the views.
     */
    private void setupListeners() {
        this.jsBridge.setCallback(this, this.getWeakHandler());
        this.operationLayout.setOnRkReplayOperationListener(this);
        this.toastLayout.setOnRkToastListener(this);
        this.videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // A surface is made only once. If the player is not initialized yet, the surface
                // is kept in the field for resetPlayer to attach later.
                if (Rk46LiveReplayActivity.this.surface == null) {
                    Surface newSurface = new Surface(texture);
                    Rk46LiveReplayActivity.this.surface = newSurface;
                    if (LivePlayer.getInstance().isInitialized()) {
                        LivePlayer.getInstance().getMediaPlayer().setSurface(Rk46LiveReplayActivity.this.surface);
                        LivePlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
                    }
                }

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                if (LivePlayer.getInstance().isInitialized() && LivePlayer.getInstance().getMediaPlayer().isPlaying()) {
                    LivePlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
                }

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // The surface is detached from the player before it is released. Returning true
                // lets the TextureView release the SurfaceTexture itself.
                if (LivePlayer.getInstance().isInitialized()) {
                    LivePlayer.getInstance().getMediaPlayer().setSurface(null);
                }

                if (Rk46LiveReplayActivity.this.surface != null) {
                    Rk46LiveReplayActivity.this.surface.release();
                    Rk46LiveReplayActivity.this.surface = null;
                }

                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        this.dragContainer.setOnDragClickListener(new RkDragContainer.OnDragClickListener() {
            @Override
            public void onClick() {
                Rk46LiveReplayActivity.this.swapViews();
            }
        });
    }

    /**
     * The video height keeps a 16:9 ratio to the screen width. A width of 1080 gives 1080 * 9 / 16
     * = 607.5, which is truncated to 607.
     */
    private void computeScreenSize() {
        this.screenWidth = DensityUtils.getScreenWidth(this);
        this.screenHeight = DensityUtils.getScreenHeight(this);
        this.videoHeight = (int)((float)this.screenWidth * 9.0F / 16.0F);
    }

    /**
     * Both registrations last for the activity's lifetime, and onDestroy removes the player
     * listener.
     */
    private void registerPlayerListeners() {
        LiveManager.getInstance().attach(this);
        LivePlayer.getInstance().addListener(this.playerListener);
    }

    /**
     * initVideoView needs docLayout and docContainer to exist first. The chat and drag containers
     * are built last; the document WebView is created inside initDragContainer.
     */
    private void findViews() {
        this.docLayout = (RelativeLayout)this.findViewById(R.id.rlo_doc);
        this.docContainer = (RelativeLayout)this.findViewById(R.id.doc_container);
        this.initVideoView();
        this.loadingBar = (ProgressBar)this.findViewById(R.id.pb_loading);
        this.operationLayout = (RkReplayOperationLayout)this.findViewById(R.id.operation_layout);
        this.operationLayout.setVisibility(View.VISIBLE);
        this.operationLayout.setCourseName(this.courseName).setVideoSwitchVisible(true).setDocSwitchVisible(true);
        this.toastLayout = (RkToastLayout)this.findViewById(R.id.toast_layout);
        this.toastLayout.setVisibility(View.GONE);
        this.initChatWebView();
        this.initDragContainer();
    }

    /**
     * Pauses only when the player is prepared. The position is then recorded, the controls are
     * updated and polling stops.
     */
    private void pausePlayback() {
        if (LivePlayer.getInstance().isInitialized() && LivePlayer.getInstance().isPrepared()) {
            LivePlayer.getInstance().getMediaPlayer().pause();
        }

        this.operationLayout.setPlayState(false);
        // A stopped player within 500 ms of the end counts as finished. The bar is filled and the
        // position is reset to 0 so that the next resume restarts. For example, duration 60000 and
        // position 59700 leave 300 ms, so the position becomes 0.
        if (LivePlayer.getInstance().isInitialized() && !LivePlayer.getInstance().getMediaPlayer().isPlaying() && LivePlayer.getInstance().getMediaPlayer().getDuration() - LivePlayer.getInstance().getMediaPlayer().getCurrentPosition() < 500L) {
            this.operationLayout.setProgress(LivePlayer.getInstance().getMediaPlayer().getDuration());
            this.currentPosition = 0L;
        } else if (LivePlayer.getInstance().isInitialized()) {
            this.currentPosition = LivePlayer.getInstance().getMediaPlayer().getCurrentPosition();
        }

        // Keeps the position that onPrepared will seek to in step with the paused position.
        this.savedPosition = this.currentPosition;
        if (LivePlayer.getInstance().isInitialized()) {
            this.operationLayout.setDuration(LivePlayer.getInstance().getMediaPlayer().getDuration());
        }

        this.stopProgressUpdates();
    }

    /**
     * Loads a blank page, clears history and detaches the view before destroying it. The field is
     * then set to null, so later calls and JavaScript posts skip it.
     */
    private void destroyChatWebView() {
        if (this.chatWebView != null) {
            this.chatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.chatWebView.clearHistory();
            ViewParent parent = this.chatWebView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(this.chatWebView);
            }

            this.chatWebView.destroy();
            this.chatWebView = null;
        }

    }

    /**
     * The same teardown as destroyDocWebView's chat counterpart, applied to the document WebView.
     */
    private void destroyDocWebView() {
        if (this.docWebView != null) {
            this.docWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.docWebView.clearHistory();
            ViewParent parent = this.docWebView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(this.docWebView);
            }

            this.docWebView.destroy();
            this.docWebView = null;
        }

    }

    /**
     * Reloads the player's current data source in accurate reload mode; this is used by the reload
     * action on the toast.
     */
    private void reloadPlayer() {
        if (LivePlayer.getInstance().isInitialized()) {
            LivePlayer.getInstance().getMediaPlayer().reload(LivePlayer.getInstance().getMediaPlayer().getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }

    }

    /**
     * Starts inset observation on the decor view. The observer is tied to this activity's
     * lifecycle and copies each inset bounds into containerRect for the margin calculations.
     */
    private void setupLiveObserver() {
        this.bindView(this.getWindow().getDecorView());
        this.getInsets().observe(this, new Observer<WindowInsetsOwner.Insets>() {
            @Override
            public void onChanged(@Nullable WindowInsetsOwner.Insets insets) {
                Rk46LiveReplayActivity.this.containerRect.set(insets.bounds);
            }
        });
    }

    /**
     * Re-prepares the same source after a soft reset and reattaches the surface. onPrepared then
     * seeks to savedPosition and decides whether to start. An IOException is only printed.
     */
    private void resetPlayer() {
        try {
            if (LivePlayer.getInstance().isInitialized()) {
                LivePlayer.getInstance().getMediaPlayer().softReset();
                LivePlayer.getInstance().getMediaPlayer().setDataSource(LivePlayer.getInstance().getMediaPlayer().getDataSource());
                LivePlayer.getInstance().getMediaPlayer().prepareAsync();
                if (this.surface != null) {
                    LivePlayer.getInstance().getMediaPlayer().setSurface(this.surface);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * requestEach emits one Permission per requested name. Local playback needs camera and
     * storage; remote playback needs only the camera.
     */
    private void checkMediaPermissions() {
        if (this.isLocal) {
            String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};
            // Grant flags are collected as they arrive. Index 0 is read as the camera and index 1
            // as storage, in the order of the request array.
            final List results = new ArrayList(3);
            this.permissionHelper.requestEach(permissions).subscribe((Consumer<Permission>) permission -> {
                results.add(Boolean.valueOf(permission.granted));
                // The result is handled once both answers are in, and the list is cleared
                // afterwards. Playback starts only if both were granted; the camera toast shows
                // only when the last answer was the camera one.
                if (results.size() == 2) {
                    boolean cameraGranted = (Boolean)results.get(0);
                    boolean storageGranted = (Boolean)results.get(1);
                    if (cameraGranted && storageGranted) {
                        if (this.isLocal) {
                            this.startPlayback(this.localParams.getFilePath() + this.buildLocalFileName(this.localParams.getFilePath()));
                        } else {
                            // The player plays the recorded stream URL, while the chat WebView
                            // shows replayUrl.
                            this.startPlayback(this.liveParams.getM3u8_record_url());
                        }
                    } else if ("android.permission.CAMERA".equals(permission.name)) {
                        ToastUtils2.show(this, R.string.public_permission_camera);
                    }

                    results.clear();
                }

            });
        } else {
            String[] permissions = new String[]{"android.permission.CAMERA"};
            // With a single permission, each emitted answer either starts playback or shows the
            // camera toast.
            this.permissionHelper.requestEach(permissions).subscribe((Consumer<Permission>) permission -> {
                if (permission.granted) {
                    if (this.isLocal) {
                        this.startPlayback(this.localParams.getFilePath() + this.buildLocalFileName(this.localParams.getFilePath()));
                    } else {
                        this.startPlayback(this.liveParams.getM3u8_record_url());
                    }
                } else {
                    ToastUtils2.show(this, R.string.public_permission_camera);
                }

            });
        }

    }

    // Pushes the playback position to the controls and the chat page once per second
    private void startProgressUpdates() {
        // Removing the pending task first keeps at most one ProgressTask queued, even when resume
        // is called repeatedly.
        this.progressHandler.removeCallbacks(this.progressTask);
        // A prepared stream with a known duration and less than 500 ms left is treated as
        // finished. pausePlayback then stops polling instead of posting again. For example, 120000
        // − 119600 = 400, which is less than 500, so playback pauses.
        if (LivePlayer.getInstance().isPrepared() && LivePlayer.getInstance().isInitialized() && LivePlayer.getInstance().getMediaPlayer().getDuration() > 0L && LivePlayer.getInstance().getMediaPlayer().getDuration() - LivePlayer.getInstance().getMediaPlayer().getCurrentPosition() < 500L) {
            this.pausePlayback();
        } else {
            long duration;
            if (LivePlayer.getInstance().isInitialized()) {
                long position = LivePlayer.getInstance().getMediaPlayer().getCurrentPosition();
                duration = LivePlayer.getInstance().getMediaPlayer().getDuration();
                // A position or duration of 0, for example before preparation, skips the update
                // but still posts the next tick.
                if (position > 0L && duration > 0L) {
                    this.currentPosition = position;
                    this.savedPosition = position;
                    this.operationLayout.setProgress(position).setDuration(duration);
                    if (this.chatWebView != null) {
                        // The page gets whole seconds as quoted strings: 65432 ms and 600000 ms
                        // become '65' and '600'.
                        this.chatWebView.loadUrl("javascript:onPlaybackTurnseqCallback('" + position / 1000L + "', '" + duration / 1000L + "')");
                    }
                }
            }

            Handler handler = this.progressHandler;
            // ProgressTask.run calls this method again, so the loop repeats every second until
            // stopProgressUpdates or the end check stops it.
            handler.postDelayed(this.progressTask, 1000L);
        }
    }

    /**
     * Start is skipped while the player is unprepared, but the seek and the polling still happen.
     * A position of 0, for example after reaching the end, seeks back to the beginning.
     */
    private void resumePlayback() {
        if (LivePlayer.getInstance().isInitialized() && LivePlayer.getInstance().isPrepared()) {
            LivePlayer.getInstance().getMediaPlayer().start();
        }

        if (this.currentPosition > 0L) {
            if (LivePlayer.getInstance().isInitialized()) {
                LivePlayer.getInstance().getMediaPlayer().seekTo(this.currentPosition);
            }
        } else if (LivePlayer.getInstance().isInitialized()) {
            LivePlayer.getInstance().getMediaPlayer().seekTo(0L);
        }

        this.operationLayout.setPlayState(true);
        if (LivePlayer.getInstance().isInitialized()) {
            this.operationLayout.setDuration(LivePlayer.getInstance().getMediaPlayer().getDuration());
        }

        this.startProgressUpdates();
    }

    /**
     * Cancels only the queued polling task; the player state is left unchanged.
     */
    private void stopProgressUpdates() {
        this.progressHandler.removeCallbacks(this.progressTask);
    }

    /**
     * The prepared and seeking flags are cleared even when the player is not initialized, so later
     * pause, start and reconnect checks treat the player as idle.
     */
    private void stopPlayer() {
        LivePlayer.getInstance().setPrepared(false);
        LivePlayer.getInstance().setSeeking(false);
        if (LivePlayer.getInstance().isInitialized()) {
            LivePlayer.getInstance().getMediaPlayer().stop();
        }

    }

    /**
     * The stored height is used as the width and the stored width as the height for the landscape
     * layout. The document goes into the full-size main area and the video into the floating
     * container, which sits 20 dp from the right and 50 dp from the bottom.
     */
    private void switchToLarge() {
        this.windowStyle = RkWindowStyle.LARGE;
        int largeWidth = this.screenHeight;
        int largeHeight = this.screenWidth;
        if (this.docContainer.getChildAt(0) instanceof WebView) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.docLayout.setLayoutParams(params);
            this.onShowView(true);
            // left = largeWidth − container width − 20 dp, and top = largeHeight − inset top −
            // container height − 50 dp. The right and bottom margins are the same 20 dp and 50 dp.
            this.dragContainer.setMargins(largeWidth - this.dragContainer.getWidth() - DensityUtils.dp2px(this, 20.0F), largeHeight - this.containerRect.top - this.dragContainer.getHeight() - DensityUtils.dp2px(this, 50.0F), DensityUtils.dp2px(this, 20.0F), DensityUtils.dp2px(this, 50.0F));
            this.chatContainer.setVisibility(View.GONE);
        } else {
            // If either container is empty, the swap cannot happen, so the method returns before
            // changing the layout.
            if (this.docContainer.getChildCount() <= 0 || this.dragContainer.getBgContainer().getChildCount() <= 0) {
                return;
            }

            this.docContainer.removeViewAt(0);
            this.dragContainer.getBgContainer().removeViewAt(0);
            this.docContainer.addView(this.docWebView);
            this.dragContainer.getBgContainer().addView(this.videoView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.docLayout.setLayoutParams(params);
            this.onShowView(true);
            this.dragContainer.setMargins(largeWidth - this.dragContainer.getWidth() - DensityUtils.dp2px(this, 20.0F), largeHeight - this.containerRect.top - this.dragContainer.getHeight() - DensityUtils.dp2px(this, 50.0F), DensityUtils.dp2px(this, 20.0F), DensityUtils.dp2px(this, 50.0F));
            this.chatContainer.setVisibility(View.GONE);
        }

        // In the large layout, danmaku, zoom and document switch are hidden, while the video
        // switch stays available.
        this.operationLayout.setDanmakuVisible(false).setZoomVisible(false).setDocSwitchVisible(false).setVideoSwitchVisible(true).setVideoVisible(true);
    }

    /**
     * Undoes switchToLarge. The video goes back to the main area at the 16:9 height, the floating
     * container is hidden through onShowView(false), the chat reappears, and the portrait margins
     * from initDragContainer are reapplied.
     */
    private void switchToNormal() {
        this.windowStyle = RkWindowStyle.NORMAL;
        int normalWidth = this.screenWidth;
        int normalHeight = this.screenHeight;
        RelativeLayout.LayoutParams params;
        if (this.docContainer.getChildAt(0) instanceof WebView) {
            if (this.docContainer.getChildCount() <= 0 || this.dragContainer.getBgContainer().getChildCount() <= 0) {
                return;
            }

            this.docContainer.removeViewAt(0);
            this.dragContainer.getBgContainer().removeViewAt(0);
            this.docContainer.addView(this.videoView);
            this.dragContainer.getBgContainer().addView(this.docWebView);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.videoHeight);
            this.docLayout.setLayoutParams(params);
            this.onShowView(false);
            this.chatContainer.setVisibility(View.VISIBLE);
            this.dragContainer.setMargins(normalWidth - this.dragContainer.getWidth(), this.videoHeight, 0, normalHeight - this.containerRect.top - this.videoHeight - this.dragContainer.getHeight());
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.videoHeight);
            this.docLayout.setLayoutParams(params);
            this.onShowView(false);
            this.chatContainer.setVisibility(View.VISIBLE);
            this.dragContainer.setMargins(normalWidth - this.dragContainer.getWidth(), this.videoHeight, 0, normalHeight - this.containerRect.top - this.videoHeight - this.dragContainer.getHeight());
        }

        this.operationLayout.setDanmakuVisible(false).setZoomVisible(true).setDocSwitchVisible(true).setVideoSwitchVisible(true).setVideoVisible(true);
    }

    public void saveAndExit() {
        long position = this.currentPosition;
        // commit writes the value synchronously, so the position is on disk before the player
        // stops and the activity finishes.
        this.getPrefs().edit().putLong(this.buildSpKey(), position).commit();
        this.stopPlayer();
        this.finish();
    }

    @Override
    public void onDocSwitch() {
        // Unlike swapViews, visibility follows the result. Moving the video to the main area hides
        // the floating container, and moving the document there shows it.
        if (this.docContainer.getChildAt(0) instanceof WebView) {
            this.docContainer.removeViewAt(0);
            this.dragContainer.getBgContainer().removeViewAt(0);
            this.docContainer.addView(this.videoView);
            this.dragContainer.getBgContainer().addView(this.docWebView);
            this.onShowView(false);
            this.operationLayout.setVideoVisible(true);
        } else {
            this.docContainer.removeViewAt(0);
            this.dragContainer.getBgContainer().removeViewAt(0);
            this.docContainer.addView(this.docWebView);
            this.dragContainer.getBgContainer().addView(this.videoView);
            this.onShowView(true);
            this.operationLayout.setVideoVisible(true);
        }

    }

    @Override
    public void onShare() {
        // rkParams is set only for remote replays, so sharing does nothing in local mode.
        if (this.rkParams != null) {
            (new ShareHelper(this, this.rkParams.getShareParams())).show();
        }

    }

    @Override
    public int getBaseStatusBarColor() {
        return this.getResources().getColor(R.color.black);
    }

    @Override
    public void onBackPressed() {
        this.onBack();
    }

    /**
     * The layout must be inflated before initAll looks up views, and the inset observer is
     * attached once the views exist. The screen is kept on during playback until onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(Rk46LiveReplayActivity.class.getName());
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_rk_replay);
        this.initAll();
        this.setupLiveObserver();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Both WebViews are torn down and the delayed margin runnable is cancelled. The shared
        // player loses this listener and is released.
        super.onDestroy();
        this.destroyChatWebView();
        this.destroyDocWebView();
        this.layoutHandler.removeCallbacksAndMessages(null);
        LivePlayer.getInstance().removeListener(this.playerListener);
        LivePlayer.getInstance().release();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        // Pausing records the position in memory only. Only onBack and saveAndExit persist it.
        super.onPause();
        this.pausePlayback();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(Rk46LiveReplayActivity.class.getName());
        super.onResume();
        // This also runs on the first resume, before preparation, so it starts the polling loop
        // early and onPrepared does the actual start.
        this.resumePlayback();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPostMsg(final String message) {
        // Bridge callbacks may arrive off the main thread, so the JavaScript call is posted to the
        // UI thread. JSONObject.quote turns the message into an escaped JavaScript string literal.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Rk46LiveReplayActivity.this.docWebView != null) {
                    Rk46LiveReplayActivity.this.docWebView.loadUrl("javascript:onMsgRecive(" + JSONObject.quote(message) + ")");
                }

            }
        });
    }

    @Override
    public void onScreenLandscape() {
        super.onScreenLandscape();
        // Both landscape callbacks share the same guard, so flipping between landscape and reverse
        // landscape does not rebuild the large layout.
        if (this.windowStyle != RkWindowStyle.LARGE) {
            this.switchToLarge();
        }
    }

    @Override
    public void onScreenPortrait() {
        super.onScreenPortrait();
        if (this.windowStyle != RkWindowStyle.NORMAL) {
            this.switchToNormal();
        }
    }

    @Override
    public void onZoom() {
        // Only requests the orientation change; the orientation callbacks that follow do the
        // re-layout.
        this.forwardButton.toggleOrientation();
    }

    @Override
    public void onScreenReverseLandscape() {
        super.onScreenReverseLandscape();
        if (this.windowStyle != RkWindowStyle.LARGE) {
            this.switchToLarge();
        }
    }

    @Override
    public void onBack() {
        // Exits only from the portrait layout, saving the position the same way saveAndExit does.
        // In the large layout, back returns to portrait instead.
        if (this.windowStyle == RkWindowStyle.NORMAL) {
            long position = this.currentPosition;
            this.getPrefs().edit().putLong(this.buildSpKey(), position).commit();
            this.stopPlayer();
            this.finish();
        } else if (this.forwardButton.isReverse()) {
            this.forwardButton.backFromReverse();
        } else {
            this.forwardButton.backToPortrait();
        }

    }

    @Override
    public void onVideoVisibleChanged(boolean visible) {
        // Ensures the document is in the main area and the video is floating, then shows or hides
        // the floating video according to the flag.
        if (this.docContainer.getChildAt(0) instanceof WebView) {
            this.onShowView(true);
            this.dragContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            this.docContainer.removeViewAt(0);
            this.dragContainer.getBgContainer().removeViewAt(0);
            this.docContainer.addView(this.docWebView);
            this.dragContainer.getBgContainer().addView(this.videoView);
            this.onShowView(true);
            this.dragContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onShowView(final boolean show) {
        // Tells the chat page whether the floating view is shown, passing '1' or '0', and sets the
        // container's visibility. It runs on the UI thread so bridge callbacks can call it too.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (Rk46LiveReplayActivity.this.chatWebView != null) {
                        Rk46LiveReplayActivity.this.chatWebView.loadUrl("javascript:viewShowStatusChange('" + "1" + "')");
                    }
                    Rk46LiveReplayActivity.this.dragContainer.setVisibility(View.VISIBLE);
                } else {
                    if (Rk46LiveReplayActivity.this.chatWebView != null) {
                        Rk46LiveReplayActivity.this.chatWebView.loadUrl("javascript:viewShowStatusChange('" + "0" + "')");
                    }
                    Rk46LiveReplayActivity.this.dragContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playing) {
            this.resumePlayback();
        } else {
            this.pausePlayback();
        }

    }

    @Override
    public void onSpeedChanged(float speed) {
        // Changing speed before the player is prepared also starts preparation.
        if (LivePlayer.getInstance().isInitialized()) {
            LivePlayer.getInstance().getMediaPlayer().setSpeed(speed);
            if (!LivePlayer.getInstance().isPrepared()) {
                LivePlayer.getInstance().getMediaPlayer().prepareAsync();
            }
        }

    }

    @Override
    public void onSeek(long position) {
        // Seeking within 500 ms of the end while stopped stores 0, so the next resume restarts.
        // The player is still sent to the requested position.
        if (LivePlayer.getInstance().isInitialized() && !LivePlayer.getInstance().getMediaPlayer().isPlaying() && LivePlayer.getInstance().getMediaPlayer().getDuration() - position < 500L) {
            this.currentPosition = 0L;
        } else {
            this.currentPosition = position;
        }

        if (LivePlayer.getInstance().isInitialized()) {
            LivePlayer.getInstance().getMediaPlayer().seekTo(position);
            this.operationLayout.setProgress(position).setDuration(LivePlayer.getInstance().getMediaPlayer().getDuration());
        }

    }

    @Override
    public void onScroll(float delta) {
        // Each unit of scroll delta moves 60 ms; for example, a delta of 10 adds 600 ms. The
        // result is clamped at 0, and at the duration when the player is initialized.
        this.currentPosition = (long)((float)this.currentPosition + delta * 60.0F);
        if (this.currentPosition < 0L) {
            this.currentPosition = 0L;
        }

        if (LivePlayer.getInstance().isInitialized()) {
            if (this.currentPosition > LivePlayer.getInstance().getMediaPlayer().getDuration()) {
                this.currentPosition = LivePlayer.getInstance().getMediaPlayer().getDuration();
            }

            String positionText = TimeFormatUtil.format(this.currentPosition);
            String durationText = TimeFormatUtil.format(LivePlayer.getInstance().getMediaPlayer().getDuration());
            LivePlayer.getInstance().getMediaPlayer().seekTo(this.currentPosition);
            this.operationLayout.setScrollTimeText(positionText + "/" + durationText).setProgress(this.currentPosition).setDuration(LivePlayer.getInstance().getMediaPlayer().getDuration());
        }

    }

    @Override
    public void onToastAction(int action) {
        // Action 2 resumes where playback stopped, and action 1 reloads the source. Both allow
        // playback again, and any action hides the toast and restores the controls.
        if (2 == action) {
            this.shouldPlay = true;
            this.resumePlayback();
        } else if (1 == action) {
            this.shouldPlay = true;
            this.reloadPlayer();
        }

        this.toastLayout.setVisibility(View.GONE);
        this.operationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkChanged(boolean connected, boolean mobile) {
        super.onNetworkChanged(connected, mobile);
        // Local files do not depend on the network, so only remote replays react to network
        // changes.
        if (!this.isLocal) {
            // Offline and mobile-data states both pause behind a toast and clear shouldPlay, so an
            // onPrepared that arrives later pauses instead of starting.
            if (!connected) {
                this.operationLayout.setVisibility(View.GONE);
                this.toastLayout.setMessage(R.string.cc_no_network).setActionText(R.string.cc_reload);
                this.toastLayout.setVisibility(View.VISIBLE);
                this.shouldPlay = false;
                this.pausePlayback();
            } else if (mobile) {
                this.operationLayout.setVisibility(View.GONE);
                this.toastLayout.setMessage(R.string.cc_is_wifi).setActionText(R.string.cc_go_on);
                this.toastLayout.setVisibility(View.VISIBLE);
                this.shouldPlay = false;
                this.pausePlayback();
            } else {
                this.operationLayout.setVisibility(View.VISIBLE);
                this.toastLayout.setVisibility(View.GONE);
                this.shouldPlay = true;
                this.resumePlayback();
                // The seeking flag is set in every onPrepared, so after any completed preparation
                // a reconnect also re-prepares the stream from its source.
                if (LivePlayer.getInstance().isSeeking()) {
                    this.resetPlayer();
                }
            }
        }

    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
    }

    @Override
    public void onNativeMsg(String message) {
    }

    @Override
    public void onPushStatus(boolean pushing) {
    }

    /**
     * Inset observation and its LiveData are both kept by WindowInsetsHelper for this owner.
     */
    @Override
    public void bindView(@NonNull View view) {
        WindowInsetsHelper.observeInsets(this, view);
    }

    @Override
    @Nullable
    public LiveData<WindowInsetsOwner.Insets> getInsets() {
        return WindowInsetsHelper.getInsetsLiveData(this);
    }

    @Override
    public void onApplyTimeout() {
    }

    @Override
    public void onMeetingEvent(int event) {
    }

    @Override
    public void onDanmakuChanged(boolean enabled) {
    }

    @Override
    public void onAgreeMeeting(String message) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(Rk46LiveReplayActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(Rk46LiveReplayActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(Rk46LiveReplayActivity.class.getName());
        super.onStop();
    }

    /**
     * A single instance is posted each time, so removeCallbacks on progressHandler can always
     * cancel the pending tick.
     */
    public class ProgressTask implements Runnable {
        public ProgressTask() {
        }

        @Override
        public void run() {
            Rk46LiveReplayActivity.this.startProgressUpdates();
        }
    }

    /**
     * Keeps the loading bar in step with the player and applies the saved position and the
     * shouldPlay decision when preparation completes.
     */
    public class ReplayPlayerListener implements PlayerListener {
        public ReplayPlayerListener() {
        }

        public void onIdle() {
        }

        @Override
        public void onPrepared() {
            // This flag is what onNetworkChanged checks before calling resetPlayer.
            LivePlayer.getInstance().setSeeking(true);
            if (LivePlayer.getInstance().isInitialized()) {
                // The video width and height are stored through setBufferPercent and setPosition,
                // and onVideoSizeChanged compares new sizes against these two values.
                LivePlayer.getInstance().setBufferPercent(LivePlayer.getInstance().getMediaPlayer().getVideoWidth());
                LivePlayer.getInstance().setPosition(LivePlayer.getInstance().getMediaPlayer().getVideoHeight());
                LivePlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
                // A position saved earlier, whether from preferences or a pause, is restored
                // before playback starts.
                if (Rk46LiveReplayActivity.this.savedPosition > 0L) {
                    LivePlayer.getInstance().getMediaPlayer().seekTo(Rk46LiveReplayActivity.this.savedPosition);
                }

                if (Rk46LiveReplayActivity.this.shouldPlay) {
                    LivePlayer.getInstance().getMediaPlayer().start();
                } else if (LivePlayer.getInstance().isPrepared()) {
                    LivePlayer.getInstance().getMediaPlayer().pause();
                }
            }

            Rk46LiveReplayActivity.this.loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onReloaded() {
            Rk46LiveReplayActivity.this.loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadEnd() {
            Rk46LiveReplayActivity.this.loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onBufferingStart() {
            Rk46LiveReplayActivity.this.loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReload() {
            // Shows loading and reloads the same source; onReloaded hides the indicator again.
            Rk46LiveReplayActivity.this.loadingBar.setVisibility(View.VISIBLE);
            if (LivePlayer.getInstance().isInitialized()) {
                LivePlayer.getInstance().getMediaPlayer().reload(LivePlayer.getInstance().getMediaPlayer().getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }

        }

        @Override
        public void onError(int what, int extra) {
            // The two listed codes show a reload toast with the code appended, and any other code
            // silently re-prepares through resetPlayer.
            if (what != -10002 && what != -10004) {
                Rk46LiveReplayActivity.this.resetPlayer();
            } else {
                Rk46LiveReplayActivity.this.toastLayout.setMessage(Rk46LiveReplayActivity.this.getResources().getString(R.string.cc_connect_error) + "(" + what + ")").setActionText(R.string.cc_reload);
                Rk46LiveReplayActivity.this.toastLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer player, int width, int height, int sarNum, int sarDen) {
            // Reacts only to a positive size that differs from the stored pair. It stores the new
            // size and applies the scaling mode again.
            if (width > 0 && height > 0 && (width != LivePlayer.getInstance().getBufferPercent() || height != LivePlayer.getInstance().getPosition())) {
                LivePlayer.getInstance().setBufferPercent(player.getVideoWidth());
                LivePlayer.getInstance().setPosition(player.getVideoHeight());
                if (LivePlayer.getInstance().isInitialized()) {
                    LivePlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
                }
            }

        }
    }
}
