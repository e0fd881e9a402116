/*
 * Shows a live stream inside a RelativeLayout. It draws the shared LiveManager player onto a
 * TextureView and sizes the video either as a 16:9 strip or as a full-screen large mode, with
 * overlays for controls, chat, danmaku, brightness and volume. A host sets a LiveWindowListener
 * and calls play, which resets the overlays and sends the detail, join and job requests. In this
 * class playback starts only when a status query returns 1. After that, uiHandler re-queries
 * status every 5 seconds, reconnectHandler reports the online count every 30 seconds and
 * hideHandler hides the controls. EventBus subscribers drive chat, danmaku and praise updates, and
 * the host must call pause, resume and stop to match its lifecycle.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.dalvifen.DanmakuTagModel;
import com.elnoren.mobile.redpaper.RedPaperListActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ksyun.media.player.IMediaPlayer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.util2.AppConfig;
import app.common.file.PathUtils;
import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.cache.store.Logger2;
import app.list.KeyboardUtils;
import app.net.ApiClient;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.book.util.ClickUtils;
import app.core.base.util.DisplayUtils;
import app.main.common.utils.PermissionHelper;
import app.api.ApiUrls;
import app.startup.api.AttachmentConverter;
import app.live.push.DanmakuTextUtils;
import app.live.push.LiveLauncher;
import app.live.push.LiveManager;
import app.live.push.LivePopupWindow;
import app.live.push.LiveWindowConfig;
import app.live.push.LiveWindowListener;
import app.live.push.NoOpPlaybackListener;
import app.live.push.NoOpStreamCallback;
import app.live.push.PlayerListener;
import app.image3.TimeFormatter2;
import d.g.w.e1.liveapi.LiveApi;
import app.main.mobile.live.event.AddDanmakuEvent;
import app.main.mobile.live.event.ChatForbiddenEvent;
import app.main.mobile.live.event.CloseLiveEvent;
import app.main.mobile.live.event.HideKeyboardEvent;
import app.main.mobile.live.event.InitChatForbiddenEvent;
import app.main.mobile.live.event.PraiseClickEvent;
import d.g.w.e1.model.TextHolder;
import d.g.w.e1.model.ValueHolder;
import app.main.mobile.live.event.VerifiableStatusEvent;
import app.note.launch.NoteLauncher;
import app.datalist.ListRequestCodes;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import app.live.ForwardPictureRegistry;

import master.flame.danmaku.controller.IDanmakuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NoteLaunchCallback so onComplete runs after a note flow finishes. setupListeners
 * registers this view as the NoteLauncher callback and stop clears it again.
 */
@NBSInstrumented
public class LivePlayer extends RelativeLayout implements NoteLauncher.NoteLaunchCallback {
    /**
     * Value stored in liveStatus when a status response has no livestatus field or the request
     * fails. It changes no overlay, but it keeps the 5-second re-query running and makes
     * pollLiveState wait 30 seconds instead of reporting.
     */
    public static final int NO_STATUS = 3856; //无状态

    /**
     * Subtracted from the display height in layoutLarge so the large player is sized below the
     * status bar.
     */
    public int statusBarHeight;
    /**
     * Used only by the swipe handlers, which read and set the STREAM_MUSIC volume.
     */
    public AudioManager audioManager;
    /**
     * Set from outside through setLiveController; onBufferEnd calls its toggle method.
     */
    public LiveController liveController;
    /**
     * Filled from the detail response in getLiveDetail. hasReward decides whether the large-screen
     * chat header shows the reward entry, and canForward decides whether the forward button shows.
     */
    public boolean hasReward, canForward, showUserCount;
    /**
     * Created anew by each showDialogPanel call. rotateLarge, resetLayout and the panel's own
     * close and ready callbacks dismiss it.
     */
    public LivePopupWindow playerDialog;
    public View contentView;
    /**
     * The TextureView's SurfaceTexture is wrapped once in a Surface and handed to the shared
     * player; surfaceListener keeps these three fields in step.
     */
    public TextureView svPlayer;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public LiveStatusView statusView;
    public KeyboardLayout keyboardLayout;
    public LivePlayerOperationLayout operationLayout;
    public LiveReportView reportView;
    public LiveBrightnessView brightnessView;
    public LiveVolumeView volumeView;
    public LiveCover coverView;
    /**
     * Set by play. refreshLiveStatus, pollLiveState, getLiveDetail, checkJobConfig and both watch
     * reports return early while it is null.
     */
    public volatile LiveParams liveParams;
    /**
     * Passed through to the chat-share attachment and to the host's openWithTitle call.
     */
    public String sourceTag;
    /**
     * computeScreenSize fills screenWidth from the display metrics; layoutNormal uses it to cap
     * the normal-mode video width.
     */
    public int screenWidth, screenHeight;
    /**
     * Sends the forward note in forwardLive when no ForwardPictureRegistry listener is registered.
     */
    public NoteLauncher shareManager;
    /**
     * Host callback that opens or resizes windows and sets control flags. Every call site checks
     * it for null first, so without a host the layout changes stay local.
     */
    public LiveWindowListener pullListener;
    /**
     * 窗口大小状态
     */
    public WindowStyle windowStyle = WindowStyle.NORMAL;
    /**
     * pause stops the player only while this is true. resumeIfPlaying and handleVideoTap set it to
     * true when overlay permission is missing, so with permission granted a pause leaves the
     * stream running.
     */
    public boolean showMobileTip = true;
    /**
     * Replaced in computeScreenSize by the 16:9 height for the screen width; the 640 only holds
     * until the constructor reaches that call.
     */
    public int defaultHeight = 640;
    /**
     * 控制组件的显示和隐藏
     */
    public boolean controlsVisible = true;
    /**
     * 播放状态监听回调
     */
    public final PlayerListener playerListener = new PlayerCallback();
    /**
     * Carries the 5-second status re-query; pause, stop and showDeletedDialog clear it.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Carries the 30-second online-count loop run by pollLiveState.
     */
    public final Handler reconnectHandler = new Handler();
    /**
     * Carries the 10-second auto-hide and the 200 ms delayed large layout. stop and
     * showDeletedDialog clear both, while setControlsVisible removes only the auto-hide.
     */
    public final Handler hideHandler = new Handler();
    /**
     * Whether the danmaku report popup stays hidden. A danmaku click sets it to false, the report
     * action and layoutNormal set it back to true, and layoutLarge restores the popup from it.
     */
    public boolean reportHidden = true;
    /**
     * True while the emoji panel is open in the large chat header. The keyboard listener then
     * leaves the header alone and keeps the screenshot and note buttons hidden.
     */
    public boolean chatHidden = false;
    /**
     * getLiveDetail fills these with the cover image URL and the scheduled date; they are shown on
     * the cover while the status is 0.
     */
    public String coverTitle = "", coverSubtitle = "";
    /**
     * Last status passed to onLiveStatusChanged. In setControlsVisible, 0 shows the cover and
     * suppresses the reward entry in the large header.
     */
    public int liveStatus = 0;
    /**
     * Posted on uiHandler by onLiveStatusChanged so the status is queried again.
     */
    public final Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLiveStatus();
        }
    };
    /**
     * Posted on reconnectHandler by pollLiveState to schedule its next run.
     */
    public final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            pollLiveState();
        }
    };
    /**
     * Attached to svPlayer in setupListeners. It gives the shared player a Surface when the
     * texture appears and takes it away when the texture goes.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            surfaceTexture = texture;
            // A Surface is made only while none exists. A texture that arrives while one is still
            // held is stored but not wrapped again.
            if (surface == null) {
                surface = new Surface(surfaceTexture);
                // With no player yet, the surface is only kept here; nothing in this listener
                // hands it over later.
                if (LiveManager.getInstance().hasPlayer()) {
                    LiveManager.getInstance().getPlayer().setSurface(surface);
                }
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // The player's surface is cleared before the Surface is released, so the player never
            // holds a released surface.
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().getPlayer().setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            surfaceTexture = null;
            // Returning true lets the TextureView release the SurfaceTexture itself once this
            // callback ends.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            // Scaling mode 1 is reapplied for the new size, but only while the player is actually
            // playing.
            if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().getPlayer().isPlaying()) {
                LiveManager.getInstance().getPlayer().setVideoScalingMode(1);
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };
    public boolean released = false;
    /**
     * Posted 10 seconds after the controls are shown. It passes showPraise true, so in large mode
     * the bars hide while praise and chat stay visible.
     */
    public final Runnable hideControlsRunnable = new Runnable() {

        @Override
        public void run() {
            setControlsVisible(false, true);
        }
    };
    public final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (LiveManager.getInstance().isStarted() && !LiveManager.getInstance().isPaused()) {
                try {
                    if (LiveManager.getInstance().hasPlayer()) {
                        LiveManager.getInstance().getPlayer().softReset();
                        LiveManager.getInstance().setDataSource(LiveManager.getInstance().getPlayer().getDataSource());
                        LiveManager.getInstance().getPlayer().prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                statusView.setVisibility(GONE);
            }
        }
    };
    /**
     * Last value received in ChatForbiddenEvent; applyChatForbidden turns it into a chat header
     * state.
     */
    public boolean chatForbidden = false;
    /**
     * Set by onSend in large mode so that the next AddDanmakuEvent is drawn even when isShown is
     * false. onAddDanmakuEvent clears it after one event.
     */
    public boolean pendingDanmaku = false;

    /**
     * All three constructors run initialize, so every inflation path registers with EventBus and
     * adds the player listener.
     */
    public LivePlayer(Context context) {
        super(context);
        initialize();
    }

    public LivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LivePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Pauses the player only when showMobileTip is true and playback has started, and marks
     * LiveManager as paused. It then cancels both polls and pauses the danmaku view; resume
     * restarts all three.
     */
    public void pause() {
        if (showMobileTip && LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isStarted()) {
            LiveManager.getInstance().getPlayer().pause();
            LiveManager.getInstance().setPaused(true);
        }
        // Stops the 30-second online loop and the 5-second status query. hideHandler is left
        // alone, so a pending auto-hide still runs.
        reconnectHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        operationLayout.getDanmakuProxy().pause();
    }

    /**
     * Restarts the player if playback had started, then queries the status at once and restarts
     * the online-count loop. Both queries do nothing while liveParams is null.
     */
    public void resume() {
        if (LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().isStarted()) {
            LiveManager.getInstance().getPlayer().start();
            LiveManager.getInstance().setPaused(false);
        }
        // An immediate status query; a result of 1 with nothing started reaches playRtmp through
        // onLiveStatusChanged.
        refreshLiveStatus();
        pollLiveState();
        operationLayout.getDanmakuProxy().resume();
    }

    /**
     * Cancels every handler first so no poll fires after release. It then reports the end of
     * watching, unhooks and releases the shared player, releases the danmaku view and clears the
     * note callback.
     */
    public void stop() {
        hideHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        reconnectHandler.removeCallbacksAndMessages(null);
        reportWatching();
        LiveManager.getInstance().removePlayerListener(playerListener);
        // The shared manager is released only when it reports itself initialized.
        if (LiveManager.getInstance().isInitialized()) {
            LiveManager.getInstance().release();
        }
        // The danmaku view is released even when LiveManager was not initialized.
        operationLayout.getDanmakuProxy().release();
        NoteLauncher.clearCallback();
    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    /**
     * Dismisses the panel and lays the player out full screen. It then asks the host to open a
     * window the size of contentView.
     */
    public void rotateLarge() {
        if (playerDialog != null) {
            playerDialog.dismiss();
        }
        layoutLarge();
        if (pullListener != null) {
            // contentView's width and height are read just after layoutLarge set new layout
            // params. No layout pass has run yet, so they can still be the previous size.
            pullListener.openWindow(liveParams, windowStyle, contentView.getWidth(), contentView.getHeight());
        }
    }

    /**
     * Dismisses the panel and returns to the normal 16:9 layout.
     */
    public void resetLayout() {
        if (playerDialog != null) {
            playerDialog.dismiss();
        }
        layoutNormal();
    }

    /**
     * Replaces the host callback; null silences every host call in this class.
     */
    public void setOnPullListener(LiveWindowListener onPullListener) {
        pullListener = onPullListener;
    }

    /**
     * Stores the params and tag, returns the layout to normal, clears the overlays and binds the
     * anchor header. It then sends the detail, join and job requests. Playback does not start
     * here: playRtmp runs only when a later status query returns 1. isEmbedded skips both the join
     * report and the job check.
     */
    public void play(LiveParams params, String tag, boolean isEmbedded) throws LiveException {
        if (params == null) {
            // Null params show a toast and return, leaving the previous liveParams and layout
            // untouched.
            ToastUtils2.show(getContext(), R.string.live_params_empty);
            return;
        }
        //初始化资源字段
        liveParams = params;
        sourceTag = tag;
        //重置布局
        if (pullListener != null) {
            pullListener.setControls(true, false, false, false);
        }
        // Forcing NORMAL here also re-shows the overlay and calls openWindow with defaultHeight
        // through layoutNormal.
        setWindowStyle(WindowStyle.NORMAL);
        resetOverlays();
        setCoverTitleAndFlag(puidOf(liveParams), liveParams.getIconUrl(), liveParams.getUserName());
        // With nothing playing yet, a transparent spinner covers the area. The TextureView stays
        // hidden until a layout method shows it again.
        if (!LiveManager.getInstance().isStarted()) {
            statusView.setBgColor(R.color.transparent)
                      .setProgressVisibility(View.VISIBLE)
                      .setMessageVisibility(View.GONE)
                      .setCloseVisibility(View.GONE)
                      .setVisibility(View.VISIBLE);
            hideVideoView();
        }
        // Fills the cover fields and reward and forward flags, and may open the deleted dialog.
        getLiveDetail();
        reportLiveJoin(isEmbedded);
        checkJobConfig(isEmbedded);
    }

    /**
     * 检测作业设置
     */
    private void checkJobConfig(boolean isEmbedded) {
        // Embedded playback never records a job, even when funconfig says there is one.
        if (isEmbedded) {
            return;
        }
        if (liveParams == null) {
            return;
        }
        // funconfig is a JSON string. A blank value returns early, and malformed JSON throws
        // inside the try and is only printed.
        String funconfig = liveParams.getFunconfig();
        if (StringUtils3.isEmpty(funconfig)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(funconfig);
            String userId = jsonObject.optString("userId");
            String courseId = jsonObject.optString("courseId");
            String knowledgeId = jsonObject.optString("knowledgeId");
            String jobId = jsonObject.optString("jobId");
            String classId = jsonObject.optString("classId");
            String isjob = jsonObject.optString("isjob", "false");
            //是否有作业
            boolean hasJob = Boolean.parseBoolean(isjob);
            if (!hasJob) {
                return;
            }
            // userId, courseId and classId go through Long.parseLong. A missing field comes back
            // from optString as "" and throws NumberFormatException, which the catch below prints,
            // so no request is sent. For example {"isjob":"true","courseId":"12"} sends nothing.
            ApiClient.withBaseUrl("https://zhibo.example/")
                     .create(LiveApi.class)
                     .saveKnowledgeLiveJobStudent(Long.parseLong(courseId), knowledgeId, jobId, liveParams.getLiveId(), Long.parseLong(userId), Long
                             .parseLong(classId))
                     .observe((LifecycleOwner) getContext(), resource -> {

                     });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerBus() {
        EventBus.getDefault()
                .register(this);
    }

    /**
     * Unregisters from EventBus before the view is detached; the only registration is the one in
     * initialize.
     */
    @Override
    public void onDetachedFromWindow() {
        unregisterBus();
        super.onDetachedFromWindow();
    }

    /**
     * Pairs with registerBus; it is called only from onDetachedFromWindow.
     */
    private void unregisterBus() {
        EventBus.getDefault()
                .unregister(this);
    }

    /**
     * The order matters. initServices provides audioManager, statusBarHeight and shareManager;
     * bindViews must run before setupListeners, which attaches to the bound views; and the player
     * listener is added last, once the views it updates exist.
     */
    private void initialize() {
        initServices();
        computeScreenSize();
        registerBus();
        bindViews();
        setupListeners();
        initPlayerManager();
    }

    /**
     * Initializes the shared LiveManager with this context and subscribes playerListener to its
     * events.
     */
    private void initPlayerManager() {
        LiveManager.getInstance().init(getContext());
        LiveManager.getInstance().addPlayerListener(playerListener);
    }

    /**
     * 计算当前屏幕的宽度及默认播放区域高度
     */
    private void computeScreenSize() {
        // Worked example: a 1080-pixel-wide display gives defaultHeight = (int)(1080 × 9 / 16) =
        // 607. If the WindowManager is null the metrics stay at zero, so screenWidth and
        // defaultHeight both become 0.
        defaultHeight = 640;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay()
              .getMetrics(dm);
        }
        // Only the width is read here; the height of the normal area always follows from it at
        // 16:9.
        screenWidth = dm.widthPixels;
        // 16 : 9
        defaultHeight = (int) (screenWidth * 9f / 16f);
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        // Inflates view_player_window into this view, so every findViewById below resolves inside
        // that layout.
        inflate(getContext(), R.layout.view_player_window, this);
        keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
        contentView = findViewById(R.id.player_content);
        svPlayer = (TextureView) findViewById(R.id.sv_player);
        statusView = (LiveStatusView) findViewById(R.id.view_status);
        // Each overlay starts hidden. Player callbacks, status results and the layout methods show
        // them later.
        statusView.setVisibility(GONE);
        operationLayout = (LivePlayerOperationLayout) findViewById(R.id.operation_layout);
        operationLayout.getChatView()
                       .setBackground(getResources().getDrawable(R.drawable.live_bg_bottom_bar));
        operationLayout.getChatView()
                       .getHeader()
                       .setEmojiIcon(R.drawable.live_chat_big_emoj)
                       .setKeyboardIcon(R.drawable.live_big_keyboard);
        operationLayout.getChatView()
                       .setLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, hasReward);
        operationLayout.getChatView()
                       .getHeader()
                       .getInputConfig()
                       .setInputDisabled(false)
                       .setEmojiDisabled(false)
                       .setInputBackground(R.drawable.bg_live_chat_input2);
        operationLayout.getChatView()
                       .setVisibility(GONE);
        // The danmaku view shows at most 5 lines.
        operationLayout.getDanmakuProxy()
                       .setMaxLines(5);
        reportView = (LiveReportView) findViewById(R.id.view_report);
        reportView.setVisibility(View.GONE);
        brightnessView = (LiveBrightnessView) findViewById(
                R.id.brightness);
        brightnessView.setVisibility(View.GONE);
        volumeView = (LiveVolumeView) findViewById(R.id.volume);
        volumeView.setVisibility(View.GONE);
        coverView = (LiveCover) findViewById(R.id.live_cover);
        coverView.setVisibility(View.GONE);
    }

    /**
     * statusBarHeight is read once here and is not refreshed after a configuration change.
     */
    private void initServices() {
        //音量管理器
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        shareManager = new NoteLauncher(getContext());
    }

    private void setupListeners() {
        //禁止穿透控制层触摸事件
        keyboardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The keyboard layout consumes taps so they do not reach the views under it. Each
                // tap also posts HideKeyboardEvent to close the input.
                EventBus.getDefault()
                        .post(new HideKeyboardEvent());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Maps each operation-layout callback to a player action. Read each body to see what it
        // does: for example, onSeekStart forwards with a screenshot and onResume shares to chat.
        operationLayout.setOnLiveOperationListener(new NoOpPlaybackListener() {
            //手势开始时的音量
            public float startVolume = 0.0F;
            // Swipe volume state. onStop loads startVolume, currentVolume and maxVolume from
            // STREAM_MUSIC, and onSpeedChanged moves currentVolume within 0..maxVolume.
            public float currentVolume = 0.0F;
            //最大音量
            public float maxVolume = 0.0F;

            @Override
            public void onSeekStart() {
                // When isFastClick(1000L) returns true the call is dropped before any work starts.
                if (ClickUtils.isFastClick(1000L)) {
                    return;
                }
                super.onSeekStart();
                // Forwards the live with a screenshot; onRewardPressed asks for overlay permission
                // first when it is needed.
                onRewardPressed();
            }

            @Override
            public void onSeekComplete() {
                super.onSeekComplete();
                // 动画消失
                Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
                // A 300 ms fade-out. Its end hides both the brightness and volume views, even if
                // only one of them was animating.
                anim.setDuration(300);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        brightnessView.setVisibility(View.GONE);
                        volumeView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Only the views that are visible start the shared animation.
                if (brightnessView.getVisibility() == View.VISIBLE) {
                    brightnessView.startAnimation(anim);
                }
                if (volumeView.getVisibility() == View.VISIBLE) {
                    volumeView.startAnimation(anim);
                }
            }

            // Delegates to liveController; setLiveController must have been called first.
            @Override
            public void onBufferEnd() {
                liveController.toggle();
            }

            @Override
            public void onStop() {
                super.onStop();
                // 取当前系统音量
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // currentVolume starts from the current system level, so each swipe adjusts from
                // where the volume already is.
                currentVolume = startVolume;
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }

            @Override
            public void onPause() {
                super.onPause();
                // With controlsVisible true this re-shows the controls and restarts the 10-second
                // hide timer. With it false the hide path runs; either way the flag flips inside
                // setControlsVisible.
                toggleOverlay(controlsVisible);
                EventBus.getDefault()
                        .post(new HideKeyboardEvent());
            }

            // Shares the live to chat; guests do nothing.
            @Override
            public void onResume() {
                super.onResume();
                // 分享
                onSharePressed();
            }

            @Override
            public void onRenderStart() {
                super.onRenderStart();
                // Opens the settings panel and hides the overlay.
                showDialogPanel();
            }

            @Override
            public void onReleased() {
                super.onReleased();
                // Opens the red-packet list using the reward count shown in the operation layout.
                openRedPaperList();
            }

            @Override
            public void onSpeedChanged(float distance) {
                super.onSpeedChanged(distance);
                // The swipe distance is scaled by 1.7 × maxVolume and clamped. For example, with
                // maxVolume 15 a distance of 0.2 adds 5.1, so 7 becomes 12.1: the stream is set to
                // 12 and the view shows (int)(12.1 / 15 × 100) = 80.
                currentVolume = currentVolume + distance * maxVolume * 1.7f;
                if (currentVolume > maxVolume) {
                    currentVolume = maxVolume;
                }
                if (currentVolume < 0) {
                    currentVolume = 0;
                }
                // The cast truncates toward zero, so small swipes can change currentVolume without
                // changing the system level until they add up to a whole step.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVolume, 0);
                volumeView.setVolume((int) (currentVolume / maxVolume * 100));
                // The mute icon shows only once currentVolume reaches 0.
                volumeView.setVolumeImage(currentVolume <= 0 ? R.drawable.video_volume_icon_mute : R.drawable.video_volume_icon);
                //设置是否显示
                if (volumeView.getVisibility() != View.VISIBLE) {
                    // Fades in only on the first change, while the view is still hidden.
                    volumeView.setVisibility(View.VISIBLE);
                    // 动画渐显
                    Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                    anim.setDuration(300);
                    volumeView.startAnimation(anim);
                }
            }

            // Swipe brightness applies to this window only. getContext() must be an Activity or
            // the cast throws.
            @Override
            public void onDurationChanged(float distance) {
                super.onDurationChanged(distance);
                // 获取页面亮度
                float brightness = ((Activity) getContext()).getWindow()
                                                            .getAttributes().screenBrightness;
                // 如果为负值，直接修改为0.5f亮度
                if (brightness <= 0.00f) {
                    // A window that follows the system setting reports a negative
                    // screenBrightness, so any value at or below 0 starts from 0.5.
                    brightness = 0.5f;
                } else if (brightness < 0.01f) {
                    brightness = 0.01f;
                }
                // Worked example: 0.5 + 0.3 gives 0.8 and the view shows 80; 0.5 − 0.7 gives −0.2,
                // which is raised to 0.01 and shown as 1.
                WindowManager.LayoutParams attrlp = ((Activity) getContext()).getWindow()
                                                                             .getAttributes();
                attrlp.screenBrightness = brightness + distance;

                // The value is kept within 0.01..1 so a swipe can never fully blank the screen.
                if (attrlp.screenBrightness > 1f) {
                    attrlp.screenBrightness = 1f;
                } else if (attrlp.screenBrightness < 0.01f) {
                    attrlp.screenBrightness = 0.01f;
                }
                // The view shows the clamped brightness as a percentage.
                brightnessView.setBrightness((int) (attrlp.screenBrightness * 100));
                if (brightnessView.getVisibility() != View.VISIBLE) {
                    brightnessView.setVisibility(View.VISIBLE);
                    // 动画渐显
                    Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                    anim.setDuration(300);
                    brightnessView.startAnimation(anim);
                }
                // 设置页面屏幕亮度
                ((Activity) getContext()).getWindow()
                                         .setAttributes(attrlp);
            }

            @Override
            public void onFailed() {
                // Same one-second fast-click guard as onSeekStart.
                if (ClickUtils.isFastClick(1000L)) {
                    return;
                }
                super.onFailed();
                // Forwards the live without a screenshot.
                onGiftPressed();
            }

            @Override
            public void onFullscreenEnter() {
                super.onFullscreenEnter();
                // Switches between NORMAL and LARGE.
                toggleWindowStyle();
            }

            @Override
            public void onFullscreenExit() {
                super.onFullscreenExit();
                // Shares handleVideoTap with onBackPressed, so this button and the back key behave
                // the same.
                handleVideoTap();
            }

        });
        statusView.setOnLiveStatusListener(new LiveStatusView.OnLiveStatusListener() {
            @Override
            public void onFinish() {

                // The status view's close button is shown only in the finished state, status 4.
                leaveLive();
            }
        });
        operationLayout.getChatView()
                       .setOnLiveChatHeaderListener(new LiveChatBaseHeader.OnLiveChatHeaderListener() {

                           // Any typed text switches the large header to its edit state.
                           @Override
                           public void onTextChanged(CharSequence text) {
                               super.onTextChanged(text);
                               operationLayout.getChatView()
                                              .setLargeScreenHeaderStatus(
                                                      LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_EDIT_HEADER_STATUS, hasReward);
                           }

                           @Override
                           public void onSend(CharSequence text) {
                               super.onSend(text);
                               // Only large mode sends anything. pendingDanmaku makes the next
                               // AddDanmakuEvent draw even if the view is not shown.
                               if (WindowStyle.LARGE.equals(windowStyle)) {
                                   pendingDanmaku = true;
                                   // A null text is treated as "". Only non-blank text clears the
                                   // input and restores the default header, big icons and
                                   // bottom-bar background.
                                   if (!DanmakuTextUtils.isBlank(text == null ? "" : text.toString())) {
                                       operationLayout.getChatView()
                                                      .getEditText()
                                                      .setText("");
                                       chatHidden = false;
                                       operationLayout.getChatView()
                                                      .hidePanels();
                                       operationLayout.getChatView()
                                                      .setLargeScreenHeaderStatus(
                                                              LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, hasReward);
                                       operationLayout.getChatView()
                                                      .setBackground(getResources().getDrawable(R.drawable
                                                              .live_bg_bottom_bar));
                                       operationLayout.getChatView()
                                                      .getHeader()
                                                      .setEmojiIcon(R.drawable.live_chat_big_emoj)
                                                      .setKeyboardIcon(R.drawable.live_big_keyboard);
                                   }
                                   // Posted for blank text too; whatever receives TextHolder is
                                   // not in this class.
                                   EventBus.getDefault()
                                           .post(new TextHolder(text));
                               }
                           }

                           @Override
                           public void onPraiseClick() {
                               super.onPraiseClick();
                               // Plays the header's praise effect, then posts PraiseClickEvent.
                               operationLayout.getChatView()
                                              .getHeader()
                                              .praise();
                               EventBus.getDefault()
                                       .post(new PraiseClickEvent());
                           }

                           @Override
                           public void onKeyboardClick() {
                               super.onKeyboardClick();
                               // Clearing chatHidden lets the keyboard listener restore the
                               // default header once the keyboard closes.
                               chatHidden = false;
                               operationLayout.getChatView()
                                              .setLargeScreenHeaderStatus(
                                                      LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_KEYBOARD_HEADER_STATUS, hasReward);
                               operationLayout.getChatView()
                                              .showKeyboard();
                               operationLayout.getChatView()
                                              .setBackgroundColor(getResources().getColor(R.color.bg_note_linker));
                               operationLayout.getChatView()
                                              .getHeader()
                                              .setEmojiIcon(R.drawable.live_chat_emoj)
                                              .setKeyboardIcon(R.drawable.live_keyboard);
                           }

                           @Override
                           public void onEmojiClick() {
                               super.onEmojiClick();
                               // chatHidden stays true while the emoji panel is open, so the
                               // keyboard listener does not reset the header when the keyboard
                               // goes away.
                               chatHidden = true;
                               operationLayout.getChatView()
                                              .setLargeScreenHeaderStatus(
                                                      LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS, hasReward);
                               operationLayout.getChatView()
                                              .showEmojiPanel();
                               operationLayout.getChatView()
                                              .setBackgroundColor(getResources().getColor(R.color.bg_note_linker));
                               operationLayout.getChatView()
                                              .getHeader()
                                              .setEmojiIcon(R.drawable.live_chat_emoj)
                                              .setKeyboardIcon(R.drawable.live_keyboard);
                           }

                           @Override
                           public void onRewardClick() {
                               super.onRewardClick();
                               // Guests and a null liveParams are ignored.
                               if (AccountManager.getInstance()
                                                 .isGuest()) {
                                   return;
                               }
                               if (liveParams == null) {
                                   return;
                               }
                               // With no liveId in hand, it is read from the top level of the
                               // detail response and prefixed, e.g. "123" becomes "live123". A
                               // failed request or malformed JSON opens nothing.
                               if (StringUtils3.isBlank(liveParams.getLiveId())) {
                                   ApiClient.withBaseUrl("https://live.example/")
                                            .create(LiveApi.class)
                                            .getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid())
                                            .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                                                @Override
                                                public void onChanged(@Nullable Resource2<String> listResource) {
                                                    if (listResource != null && listResource.isSuccess()) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(listResource.data);
                                                            String liveId = jsonObject.optString("liveId");
                                                            openRewardPage("live" + liveId);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                               } else {
                                   // The known liveId is prefixed the same way, e.g. "live456".
                                   openRewardPage("live" + liveParams.getLiveId());
                               }
                           }

                       });
        // getContext() must be an Activity. This listener keeps the chat header and the large-mode
        // buttons in step with the keyboard.
        KeyboardUtils.addKeyboardListener((Activity) getContext(), new KeyboardUtils.FullScreenListener() {
            @Override
            public boolean onKeyboardChanged(Activity activity, boolean keyboardShown, int keyboardHeight) {
                // The default header comes back only when the keyboard is closed and the emoji
                // panel is not open; otherwise the current header stays.
                if (!keyboardShown && !chatHidden) {
                    operationLayout.getChatView()
                                   .setBackground(getResources().getDrawable(R.drawable.live_bg_bottom_bar));
                    operationLayout.getChatView()
                                   .getHeader()
                                   .setEmojiIcon(R.drawable.live_chat_big_emoj)
                                   .setKeyboardIcon(R.drawable.live_big_keyboard);
                    operationLayout.getChatView()
                                   .setLargeScreenHeaderStatus(
                                           LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, hasReward);
                    operationLayout.getChatView()
                                   .hidePanels();
                }
                // In large mode the screenshot and note buttons hide while the keyboard or the
                // emoji panel is open, and show again when both are closed.
                if (windowStyle == WindowStyle.LARGE) {
                    operationLayout.setScreenShotVisibility((keyboardShown || chatHidden) ? GONE : VISIBLE)
                                   .setWriteNoteVisibility((keyboardShown || chatHidden) ? GONE : VISIBLE);
                }
                // Returning false leaves the event to any other keyboard handling.
                return false;
            }
        });
        // Must be set before the texture becomes available, or the player never receives a
        // Surface.
        svPlayer.setSurfaceTextureListener(surfaceListener);
        operationLayout.getDanmakuProxy()
                       .setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                           @Override
                           public boolean onDanmakuClick(master.flame.danmaku.danmaku.model.IDanmakus danmakuLine) {
                               // Only large mode opens the report popup; in normal mode a click is
                               // consumed without effect.
                               if (windowStyle == WindowStyle.LARGE) {
                                   // The last danmaku on the clicked line is the one that gets
                                   // reported.
                                   final master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakuLine.last();
                                   if (danmaku != null) {
                                       // Tag key 1 holds the DanmakuTagModel that
                                       // onAddDanmakuEvent attached; a danmaku without it gets no
                                       // popup.
                                       Object object = danmaku.getTag(1);

                                       if (object instanceof DanmakuTagModel) {
                                           DanmakuTagModel tagModel = (DanmakuTagModel) object;
                                           // A click on the user's own danmaku is consumed without
                                           // a popup. getUid is compared as a string against the
                                           // sender id.
                                           if (AccountManager.getInstance()
                                                             .getCurrentAccount()
                                                             .getUid()
                                                             .equals(String.valueOf(tagModel.getSendUid()))) {
                                               return true;
                                           }
                                           // The popup is centred horizontally and placed below
                                           // the danmaku's current top.
                                           reportView.setContent(danmaku.text.toString());
                                           RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                                   RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                   RelativeLayout.LayoutParams.WRAP_CONTENT);
                                           lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                           // Top margin is danmaku.getTop() plus 50dp.
                                           lp.setMargins(0, (int) danmaku.getTop() + DisplayUtils.dp2px(getContext(), 50), 0, 0);
                                           reportView.setLayoutParams(lp);
                                           reportView.setVisibility(View.VISIBLE);
                                           // Scales from 0 to 1 around the popup's centre over 500
                                           // ms.
                                           ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                                                   0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                           scaleAnimation.setDuration(500);
                                           reportView.setAnimation(scaleAnimation);
                                           reportView.startAnimation(scaleAnimation);
                                           // Cleared so that layoutLarge keeps the popup visible
                                           // if the layout is redone.
                                           reportHidden = false;
                                           // Each click installs a new listener, so reporting
                                           // always targets the danmaku clicked last.
                                           reportView.setOnReportListener(new LiveReportView.OnReportListener() {
                                               @Override
                                               public void onReport() {
                                                   //举报
                                                   reportHidden = true;
                                                   // Passing the BaseDanmaku selects the danmaku branch
                                                   // of sendGroupReport, type "danmaku".
                                                   sendGroupReport(false, danmaku);
                                                   reportView.setVisibility(GONE);
                                               }
                                           });
                                       }
                                   }
                               }
                               //弹幕点击事件， 消费弹幕, 避免浮层消失
                               return true;
                           }

                           @Override
                           public boolean onViewClick(IDanmakuView overlay) {
                               // A tap on empty overlay space closes the popup and the keyboard.
                               // Returning false leaves the tap to other handlers.
                               reportView.setVisibility(GONE);
                               EventBus.getDefault()
                                       .post(new HideKeyboardEvent());
                               return false;
                           }

                           @Override
                           public boolean onDanmakuLongClick(master.flame.danmaku.danmaku.model.IDanmakus danmakuLine) {
                               return false;
                           }
                       });
        // Cleared again in stop; onComplete only runs while this registration holds.
        NoteLauncher.setCallback(this);
    }

    /**
     * Wraps liveParams and sourceTag in a chat attachment and opens the chat share.
     */
    private void shareLiveToChat() {
        Attachment att = AttachmentConverter.fromLiveParams(liveParams, sourceTag);
        SourceData sourceData = new SourceData();
        // Source type 9 is passed as it stands.
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(att);
        AttachmentConverter.shareToChat(getContext(), sourceData);
    }

    /**
     * Anything other than NORMAL, including LARGE, goes back to NORMAL.
     */
    private void toggleWindowStyle() {
        if (WindowStyle.NORMAL.equals(windowStyle)) {
            setWindowStyle(WindowStyle.LARGE);
        } else {
            setWindowStyle(WindowStyle.NORMAL);
        }
    }

    /**
     * sid is the "live"-prefixed id, while the packet's own sid is the stream name. Any exception,
     * including a null liveParams, is printed and nothing opens.
     */
    private void openRewardPage(String sid) {
        try {
            RedPaperParam param = new RedPaperParam();
            // appid "1" and stype "8" are fixed values that go with category "12" below.
            param.setAppid("1");
            param.setName(liveParams.getViewerName());
            param.setDiscription(getContext().getString(R.string.live_reward));
            param.setStype("8");
            param.setSid(liveParams.getStreamName());
            param.setLiveInfo(liveParams);

            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setTitle(getContext().getString(R.string.common_reward));
            webViewerParams.setUrl(ApiUrls.selectMoneyUrlDefault());
            webViewerParams.setUseClientTool(2);
            // A LinkedHashMap keeps the post fields in insertion order: category, puid, sid, res.
            HashMap<String, String> params = new LinkedHashMap<>();
            params.put("category", "12");
            params.put("puid", puidOf(liveParams));
            params.put("sid", sid);
            Gson gson = GsonProvider.getGson();
            // res carries the whole RedPaperParam as JSON from the shared Gson.
            params.put("res", !(gson instanceof Gson) ? gson.toJson(param) : NBSGsonInstrumentation.toJson(gson, param));
            webViewerParams.setPostFields(params);
            intent.putExtra("webViewerParams", webViewerParams);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the red-packet list for stream liveParams.getStreamName(); the current user is byPuid
     * and byUid is null.
     */
    private void openRedPaperList() {
        Intent intent = new Intent(getContext(), RedPaperListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("byUid", null);
        bundle.putString("byPuid", AccountManager.getInstance()
                                                 .getCurrentAccount()
                                                 .getPuid());
        bundle.putInt("category", 12);
        bundle.putString("sid", liveParams.getStreamName());
        // Drops the last character of the displayed count before parsing, so "12x" gives 12.
        bundle.putInt("redPaperCount", Integer.parseInt(
                operationLayout.getRewardCount()
                               .subSequence(0, operationLayout.getRewardCount()
                                                              .length() - 1)
                               .toString()));
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * Returns null for null params; otherwise the puid as a string.
     */
    private String puidOf(LiveParams liveParams) {
        if (liveParams == null) {
            return null;
        }
        return "" + liveParams.getPuid();
    }

    /**
     * Any CloseLiveEvent hands a playing stream over to the host window.
     */
    @Subscribe
    public void closeLive(CloseLiveEvent event) {
        resumeIfPlaying();
    }

    /**
     * Acts only when playback has started, is not paused, the player is playing and a host exists.
     * It then records whether overlay permission is missing and asks the host to open with title
     * and tag.
     */
    private void resumeIfPlaying() {
        if (LiveManager.getInstance().isStarted() && !LiveManager.getInstance().isPaused()
                && LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().getPlayer().isPlaying()
                && pullListener != null) {
            showMobileTip = !PermissionHelper.hasOverlayPermission(getContext());
            pullListener.openWithTitle(liveParams, sourceTag);
        }
    }

    /**
     * 播放状态变化
     */
    public class PlayerCallback implements PlayerListener {

        /**
         * Error recovery: re-query the status, then reload the same RTMP URL with flag false.
         */
        @Override
        public void onError(int what, int extra) {
            refreshLiveStatus();
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance()
                           .getPlayer()
                           .reload(liveParams.getPullUrl()
                                             .getRtmpPullUrl(), false);
            }
        }

        /**
         * The end of playback only triggers a status query; a result of 4 shows the finished view.
         */
        @Override
        public void onPlayEnd() {
            refreshLiveStatus();
        }

        /**
         * Hides the spinner once loading ends.
         */
        @Override
        public void onLoadEnd() {
            statusView.setVisibility(GONE);
        }

        @Override
        public void onLoadStart() {
            // Shows the transparent spinner only when a player exists.
            if (LiveManager.getInstance().getPlayer() != null) {
                statusView.setBgColor(R.color.transparent)
                          .setProgressVisibility(View.VISIBLE)
                          .setMessageVisibility(View.GONE)
                          .setCloseVisibility(View.GONE)
                          .setVisibility(View.VISIBLE);
            }
        }

        /**
         * The first rendered frame hides any spinner or message.
         */
        @Override
        public void onRendering() {
            statusView.setVisibility(GONE);
        }

        @Override
        public void onLoading() {
            statusView.setBgColor(R.color.transparent)
                      .setProgressVisibility(View.VISIBLE)
                      .setMessageVisibility(View.GONE)
                      .setCloseVisibility(View.GONE)
                      .setVisibility(View.VISIBLE);
        }

        /**
         * Stores the real video size. When both sides are positive it re-applies the current
         * style, so the layout uses the real aspect ratio before starting.
         */
        @Override
        public void onPrepared() {
            statusView.setVisibility(GONE);
            if (LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance().setVideoWidth(LiveManager.getInstance().getPlayer().getVideoWidth());
                LiveManager.getInstance().setVideoHeight(LiveManager.getInstance().getPlayer().getVideoHeight());
                if (LiveManager.getInstance().getVideoWidth() > 0 && LiveManager.getInstance().getVideoHeight() > 0) {
                    setWindowStyle(windowStyle);
                }
                //显示视频的实际尺寸
                Logger2.getInstance()
                       .d("live_tag", "Video Width : " + LiveManager.getInstance().getVideoWidth()
                               + " Height : " + LiveManager.getInstance().getVideoHeight());
                // Scaling mode 1 is set before start so the first frame is already scaled.
                LiveManager.getInstance().getPlayer().setVideoScalingMode(1);
                LiveManager.getInstance().getPlayer().start();
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            // Ignores zero sizes and unchanged sizes. For example, a change from 1280×720 to
            // 720×1280 triggers a relayout, while a repeated 1280×720 does not.
            if (width > 0 && height > 0 && (width != LiveManager.getInstance().getVideoWidth()
                    || height != LiveManager.getInstance().getVideoHeight())) {
                // The stored size comes from the player's getters, not from the width and height
                // arguments.
                LiveManager.getInstance().setVideoWidth(iMediaPlayer.getVideoWidth());
                LiveManager.getInstance().setVideoHeight(iMediaPlayer.getVideoHeight());
                switch (windowStyle) {
                    case LARGE:
                        // Landscape video in large mode: redo the full-screen layout, tell the
                        // host the new size, then set the landscape control flags.
                        if (LiveManager.getInstance().getVideoWidth() > LiveManager.getInstance().getVideoHeight()) {
                            layoutLarge();
                            if (pullListener != null) {
                                pullListener.openWindow(liveParams, windowStyle, contentView.getWidth(), contentView.getHeight());
                            }
                            if (pullListener != null) {
                                pullListener.setControls(false, false, true, false);
                            }
                            break;
                        }
                        // Portrait video in large mode: close the keyboard first, then redo the
                        // layout and tell the host.
                        EventBus.getDefault()
                                .post(new HideKeyboardEvent());
                        layoutLarge();
                        if (pullListener != null) {
                            pullListener.openWindow(liveParams, windowStyle, contentView.getWidth(), contentView.getHeight());
                        }
                        break;
                    // Normal mode always redoes the 16:9 layout for the new aspect ratio.
                    case NORMAL:
                        layoutNormal();
                        break;
                    default:
                        break;
                }
                // Scaling mode 1 is reapplied after any layout change.
                if (LiveManager.getInstance().hasPlayer()) {
                    LiveManager.getInstance().getPlayer().setVideoScalingMode(1);
                }
            }
        }
    }

    /**
     * Builds and shows the settings panel for the current orientation and style, then hides the
     * controls.
     */
    private void showDialogPanel() {
        LiveWindowConfig body = new LiveWindowConfig();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay()
              .getMetrics(dm);
        }
        // Landscape means the display is wider than it is tall.
        boolean isLandscape = (dm.widthPixels > dm.heightPixels);
        body.setActive(isLandscape);
        body.setWindowStyle(windowStyle);
        body.setType(LiveType.PLAY);
        body.setDanmakuEnabled(LiveManager.getInstance()
                                          .isDanmakuOn());
        // Panel size as {width, height}. In landscape it is {defaultHeight, MATCH_PARENT}; in
        // portrait, NORMAL gives {MATCH_PARENT, 118dp} and LARGE gives {MATCH_PARENT,
        // defaultHeight}. For example, a 1080-wide portrait screen in LARGE gives {MATCH_PARENT,
        // 607}.
        body.setSizes(isLandscape ? new int[]{defaultHeight, ViewGroup.LayoutParams.MATCH_PARENT} : (WindowStyle.NORMAL == windowStyle ?
                new int[]{ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(getContext(), 118f)} :
                new int[]{ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight}));
        playerDialog = new LivePopupWindow(getContext(), body, new NoOpStreamCallback() {
            // The toggle is stored in LiveManager so that layoutLarge later shows or hides danmaku
            // to match it.
            @Override
            public void onMuteChanged(boolean enabled) {
                super.onMuteChanged(enabled);
                LiveManager.getInstance()
                           .setDanmakuOn(enabled);
                if (enabled) {
                    operationLayout.getDanmakuProxy()
                                   .show();
                } else {
                    operationLayout.getDanmakuProxy()
                                   .hide();
                }
            }

            // Close only dismisses; the controls stay hidden until the next toggle.
            @Override
            public void onClose() {
                super.onClose();
                if (playerDialog != null) {
                    playerDialog.dismiss();
                }
            }

            // The ready action dismisses the panel and sends a live report. Passing the String
            // liveId selects the String branch of sendGroupReport.
            @Override
            public void onReady() {
                super.onReady();
                if (playerDialog != null) {
                    playerDialog.dismiss();
                }
                sendGroupReport(true, liveParams.getLiveId());
            }
        });
        playerDialog.show();
        // Passing false runs the hide path and cancels the pending auto-hide.
        toggleOverlay(false);
    }

    /**
     * For a String message, that value becomes the source id with the live params attached. A BaseDanmaku
     * message needs a DanmakuTagModel tag, and its message id and text are attached. Any other
     * message opens the report screen with only uid, puid and type.
     */
    private <T> void sendGroupReport(boolean isLive, T message) {
        // Every report carries the current account's uid and puid.
        Context context = getContext();
        final Intent intent = new Intent(context, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance()
                                              .getCurrentAccount()
                                              .getUid());
        bundle.putString("puid", AccountManager.getInstance()
                                               .getCurrentAccount()
                                               .getPuid());
        // isLive picks "live" or "danmaku" as the report type.
        bundle.putString("type", isLive ? "live" : "danmaku");
        if (message instanceof String) {
            bundle.putString("sourceIdstr", String.valueOf(message));
            try {
                JSONObject jsonObject = new JSONObject();
                Gson gson = GsonProvider.getGson();
                // liveParams is serialised and then parsed back into a JSONObject, so
                // sourceContent nests it as an object, not as a quoted string.
                String liveParamJson = !(gson instanceof Gson) ? gson.toJson(liveParams, LiveParams.class) : NBSGsonInstrumentation.toJson(gson, liveParams, LiveParams.class);
                JSONObject liveParamJsonObject = new JSONObject(liveParamJson);
                jsonObject.putOpt("liveParams", liveParamJsonObject);
                bundle.putString("sourceContent", NBSJSONObjectInstrumentation.toString(jsonObject));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (message instanceof master.flame.danmaku.danmaku.model.BaseDanmaku) {
            // Tag key 1 is the DanmakuTagModel attached in onAddDanmakuEvent.
            Object tag = ((master.flame.danmaku.danmaku.model.BaseDanmaku) message).getTag(1);
            // Without that tag, only uid, puid and type are sent.
            if (tag instanceof DanmakuTagModel) {
                DanmakuTagModel tagModel = (DanmakuTagModel) tag;
                bundle.putString("sourceIdstr", tagModel.getMessageId());
                try {
                    JSONObject jsonObject = new JSONObject();
                    Gson gson = GsonProvider.getGson();
                    String liveParamJson = !(gson instanceof Gson) ? gson.toJson(liveParams, LiveParams.class) : NBSGsonInstrumentation.toJson(gson, liveParams, LiveParams.class);
                    JSONObject liveParamJsonObject = new JSONObject(liveParamJson);
                    jsonObject.putOpt("liveParams", liveParamJsonObject);
                    // Adds the sender id, the message id and the text after the name.
                    jsonObject.putOpt("message", buildDanmakuJson(tagModel));
                    bundle.putString("sourceContent", NBSJSONObjectInstrumentation.toString(jsonObject));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The whole bundle goes under "args" as a single extra.
        intent.putExtra("args", bundle);
        getContext().startActivity(intent);
    }

    /**
     * Builds the sender id, message id and message text; any exception is printed and the partly
     * filled object is returned.
     */
    private JSONObject buildDanmakuJson(DanmakuTagModel tagModel) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("sendUid", tagModel.getSendUid());
            jsonObject.put("messageId", tagModel.getMessageId());
            // The text is split on the full-width colon. "Alice：hi" gives message "hi"; "hi" or
            // "a：b：c" do not split into exactly two parts and add no message key.
            if (tagModel.getMessage() != null) {
                String message = tagModel.getMessage()
                                         .toString();
                String[] array = message.split("：");
                if (array.length == 2) {
                    jsonObject.put("message", array[1]);
                }
            } else {
                // A null message is stored as "".
                jsonObject.put("message", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Stops playback, clears the overlays and every handler, lets the screen sleep, then shows a
     * dialog that cannot be cancelled.
     */
    private void showDeletedDialog() {
        stopPlayback();
        resetOverlays();
        hideHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        reconnectHandler.removeCallbacksAndMessages(null);
        setKeepScreenOn(false);
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitleResource(R.string.live_tip);
        dialog.setMessage(R.string.live_deleted);
        dialog.setCancelable(false);
        dialog.setOkButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (pullListener != null) {
                    // The exiting flag is set before the host opens, so a later pollLiveState
                    // reports "0".
                    LiveManager.getInstance().setExiting(true);
                    pullListener.open(liveParams);
                }
            }
        });
        dialog.show();
    }

    /**
     * Queries the stream status; the result goes to onLiveStatusChanged, which also schedules the
     * next query.
     */
    private void refreshLiveStatus() {
        if (liveParams == null) {
            return;
        }
        ApiClient.withBaseUrl("https://live.example/")
                 .create(LiveApi.class)
                 .getLiveStatusByStream(liveParams.getStreamName(), liveParams.getVdoid())
                 .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                     @Override
                     public void onChanged(@Nullable Resource2<String> resourceString) {
                         if (resourceString == null) {
                             return;
                         }
                         if (resourceString.isSuccess()) {
                             try {
                                 JSONObject jsonObject = new JSONObject(resourceString.data);

                                 // An empty livestatus maps to NO_STATUS; a value such as "1" is
                                 // parsed to 1.
                                 String livestatus = jsonObject.optString("livestatus");
                                 if (!StringUtils3.isEmpty(livestatus)) {
                                     onLiveStatusChanged(liveParams.getStreamName(), Integer.parseInt(livestatus));
                                 } else {
                                     onLiveStatusChanged(liveParams.getStreamName(), NO_STATUS);
                                 }
                             } catch (JSONException | NumberFormatException e) {
                                 // A JSON or number parse failure skips onLiveStatusChanged, so no
                                 // 5-second re-query is scheduled.
                                 e.printStackTrace();
                             }

                         } else if (resourceString.isError()) {
                             // A failed request counts as NO_STATUS, which keeps the 5-second
                             // re-query alive.
                             onLiveStatusChanged(liveParams.getStreamName(), NO_STATUS);
                         }
                     }
                 });
    }

    /**
     * Applies a status to the overlays and decides whether to query again in 5 seconds.
     */
    private void onLiveStatusChanged(String sid, int status) {
        // Stored before the context check, so pollLiveState sees the latest status even after the
        // screen is gone.
        liveStatus = status;
        // Nothing else happens when the context is invalid, not even a re-query.
        if (CommonUtils2.isContextInvalid(getContext())) {
            return;
        }
        // A result for a stream other than the current one is ignored.
        if (liveParams != null && StringUtils3.isEqual(sid, liveParams.getStreamName())) {
            //如果直播有明确状态
            if (status != NO_STATUS) {
                // For the user's own live, a known status returns before the re-query, so polling
                // stops.
                if (isOwnLive(liveParams)) {
                    return;
                }
                // Status 0: the cover shows the image and the date, with margins of 10dp by 15dp
                // in normal mode and 9dp by 65dp in large mode, and playback stops.
                if (status == 0) {
                    //如果直播未开始提示未开始 没有视频状态
                    coverView.setCover(coverTitle)
                             .setDate((CharSequence) coverSubtitle)
                             .setDateVisibility(StringUtils3.isBlank(coverSubtitle) ? View.GONE : View.VISIBLE)
                             .setDateMargins(windowStyle == WindowStyle.NORMAL ? DisplayUtils.dp2px(getContext(), 10) : DisplayUtils.dp2px
                                             (getContext(), 9),
                                     windowStyle == WindowStyle.NORMAL ? DisplayUtils.dp2px(getContext(), 15) : DisplayUtils.dp2px
                                             (getContext(), 65))
                             .setVisibility(View.VISIBLE);
                    statusView.setVisibility(GONE);
                    stopPlayback();
                } else if (status == 1) {
                    //如果直播进行中 直播状态
                    coverView.setVisibility(GONE);
                    // Status 1 starts playback only when nothing has started. The spinner shown
                    // here is hidden right after playRtmp; the player's load callbacks show it
                    // again while loading.
                    if (!LiveManager.getInstance().isStarted()) {
                        statusView.setBgColor(R.color.transparent)
                                  .setProgressVisibility(View.VISIBLE)
                                  .setMessageVisibility(View.GONE)
                                  .setCloseVisibility(View.GONE)
                                  .setVisibility(View.VISIBLE);
                        playRtmp();
                        statusView.setVisibility(GONE);
                    }
                } else if (status == 3) {
                    //如果直播中断 没有视频状态
                    coverView.setVisibility(GONE);
                    // Status 3: a black background with a spinner and an interruption message, and
                    // playback stops.
                    statusView.setBgColor(R.color.black)
                              .setProgressVisibility(View.VISIBLE)
                              .setMessageVisibility(View.VISIBLE)
                              .setMessage(R.string.live_interrupting)
                              .setCloseVisibility(View.GONE)
                              .setVisibility(View.VISIBLE);
                    stopPlayback();
                } else if (status == 4) {
                    //如果直播已结束 没有视频状态
                    coverView.setVisibility(GONE);
                    // Status 4: a black background with a finished message and a close button;
                    // playback stops and the end of watching is reported.
                    statusView.setBgColor(R.color.black)
                              .setProgressVisibility(View.GONE)
                              .setMessageVisibility(View.VISIBLE)
                              .setMessage(R.string.live_finished)
                              .setCloseVisibility(View.VISIBLE)
                              .setVisibility(View.VISIBLE);
                    stopPlayback();
                    reportWatching();
                }
            }
            // Only statuses 1 and 4 end the 5-second loop. Status 3 queries again in 5 seconds,
            // and a status 1 stream is queried again only after an error, the end of playback or
            // resume.
            if (status != 1 && status != 4) {
                uiHandler.removeCallbacksAndMessages(null);
                // Pending messages are removed first, so at most one re-query is queued.
                uiHandler.postDelayed(statusRunnable, 5000);
            }
        }
    }

    /**
     * Leaving always goes through exitLiveView.
     */
    private void leaveLive() {
        exitLiveView();
    }

    /**
     * In large mode, landscape video only resets the host controls, while portrait video also
     * returns to NORMAL. In normal mode, a stream that is playing is handed to the host window;
     * otherwise the live is left.
     */
    private void handleVideoTap() {
        if (WindowStyle.LARGE.equals(windowStyle)) {
            if (LiveManager.getInstance().getVideoWidth() > LiveManager.getInstance().getVideoHeight()) {
                if (pullListener != null) {
                    pullListener.setControls(true, false, false, false);
                }
            } else {
                if (pullListener != null) {
                    pullListener.setControls(true, false, false, false);
                }
                setWindowStyle(WindowStyle.NORMAL);
            }
        } else if (LiveManager.getInstance().isStarted() && !LiveManager.getInstance().isPaused()
                && LiveManager.getInstance().hasPlayer() && LiveManager.getInstance().getPlayer().isPlaying()) {
            if (pullListener != null) {
                showMobileTip = !PermissionHelper.hasOverlayPermission(getContext());
                pullListener.openWithTitle(liveParams, sourceTag);
            }
        } else {
            leaveLive();
        }
    }

    /**
     * 退出播放(退出页面)
     */
    public void close() {
        // Public entry for leaving; the same path as the finished view's close button.
        leaveLive();
    }

    /**
     * Always returns true, so the back key is consumed whichever branch runs.
     */
    public boolean onBackPressed() {
        handleVideoTap();
        return true;
    }

    /**
     * True only when the anchor's puid equals the current account's puid.
     */
    private boolean isOwnLive(LiveParams liveParams) {
        return liveParams != null
                && StringUtils3.isEqual(puidOf(liveParams), AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    /**
     * Plays the RTMP pull URL from liveParams.
     */
    private void playRtmp() {
        playUrl(liveParams.getPullUrl()
                          .getRtmpPullUrl());
    }

    private void playUrl(String url) {
        try {
            // A null or blank URL, or a missing player, does nothing and leaves the started flag
            // as it was.
            if (url != null && url.trim().length() != 0 && LiveManager.getInstance().hasPlayer()) {
                LiveManager.getInstance()
                           .setDataSource(url);
                LiveManager.getInstance()
                           .getPlayer()
                           .prepareAsync();
                // Started is set only after setDataSource and prepareAsync return. If either
                // throws, the exception is logged and started stays false, so the next status 1
                // tries again.
                LiveManager.getInstance()
                           .setStarted(true);
            }
        } catch (Exception e) {
            Logger2.getInstance()
                   .e("live_tag", null, e);
        }
    }

    /**
     * Same permission pattern as the other share actions. With overlay permission it shares and
     * hands a playing stream to the host. If the user already declined, it shares without the
     * hand-off. Otherwise it only asks for permission; a cancel stops later requests and a confirm
     * does nothing here.
     */
    private void onSharePressed() {
        if (AccountManager.getInstance()
                          .isGuest()) {
            return;
        }
        if (PermissionHelper.hasOverlayPermission(getContext())) {
            shareLiveToChat();
            resumeIfPlaying();
        } else {
            if (!LiveLauncher.shouldRequestOverlay(getContext())) {
                shareLiveToChat();
            } else {
                PermissionHelper.requestOverlayPermission(getContext(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onCancel() {
                        LiveLauncher.setShouldRequestOverlay(getContext(), false);
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
            }
        }
    }

    /**
     * Called back by NoteLauncher; a playing stream is handed to the host only when overlay
     * permission is granted.
     */
    @Override
    public void onComplete() {
        if (PermissionHelper.hasOverlayPermission(getContext())) {
            resumeIfPlaying();
        }
    }

    /**
     * Forwards with a screenshot, using the same permission pattern as onSharePressed.
     */
    private void onRewardPressed() {
        if (PermissionHelper.hasOverlayPermission(getContext())) {
            forwardLive(true);
        } else {
            if (!LiveLauncher.shouldRequestOverlay(getContext())) {
                forwardLive(true);
            } else {
                PermissionHelper.requestOverlayPermission(getContext(), new PermissionHelper.PermissionCallback() {

                    @Override
                    public void onCancel() {
                        LiveLauncher.setShouldRequestOverlay(getContext(), false);
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
            }
        }
    }

    /**
     * Forwards without a screenshot, using the same permission pattern.
     */
    private void onGiftPressed() {
        if (PermissionHelper.hasOverlayPermission(getContext())) {
            forwardLive(false);
        } else {
            if (!LiveLauncher.shouldRequestOverlay(getContext())) {
                forwardLive(false);
            } else {
                PermissionHelper.requestOverlayPermission(getContext(), new PermissionHelper.PermissionCallback() {

                    @Override
                    public void onCancel() {
                        LiveLauncher.setShouldRequestOverlay(getContext(), false);
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
            }
        }
    }

    /**
     * Builds the forward payload and either hands it to a registered listener or sends it as a
     * note.
     */
    private void forwardLive(boolean withScreenShot) {
        // The forward id joins the stream name and vdoid with "_", e.g. "abc_42".
        String sid = liveParams.getStreamName() + "_" + liveParams.getVdoid();
        ArrayList<Attachment> atts = new ArrayList<>();
        atts.add(AttachmentConverter.fromJson(NBSGsonInstrumentation.toJson(new Gson(), liveParams), liveParams.getLiveTitle()));
        ArrayList<ForwardPictureInfo> infos = new ArrayList<>();
        if (withScreenShot) {
            ForwardPictureInfo info = new ForwardPictureInfo();
            if (LiveManager.getInstance().hasPlayer()) {
                // Needs a player; without one no picture is added, even when withScreenShot is
                // true.
                Bitmap bitmap = LiveManager.getInstance().getPlayer().getScreenShot();
                // elapsedRealtime in the file name gives each screenshot its own path.
                String localFilePath = PathUtils.buildImagePath("live_screenshot_" + SystemClock.elapsedRealtime());
                CommonUtils2.saveBitmap(bitmap, localFilePath);
                info.setLocalPath(localFilePath);
                infos.add(info);
            }
        }
        // A registered listener takes the pictures and attachments instead of the note flow, and a
        // playing stream is handed to the host.
        if (ForwardPictureRegistry.getInstance().getListener() != null) {
            ForwardPictureRegistry.getInstance().getListener()
                    .onPicturesReady(infos, atts);
            resumeIfPlaying();
            return;
        }
        // The numeric and boolean arguments are passed as they stand; FORWARD_REQUEST_CODE marks
        // the result.
        shareManager.sendNoteFromAttachments(11, sid, atts, false, true, true, false, true, infos, ListRequestCodes.FORWARD_REQUEST_CODE);
    }

    /**
     * The TextureView comes back only through showVideoView, which both layout methods call.
     */
    private void hideVideoView() {
        svPlayer.setVisibility(View.GONE);
    }

    private void showVideoView() {
        svPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless playback has started; the started flag is cleared even when there is no
     * player.
     */
    private void stopPlayback() {
        if (!LiveManager.getInstance().isStarted()) {
            return;
        }
        if (LiveManager.getInstance().hasPlayer()) {
            LiveManager.getInstance()
                       .getPlayer()
                       .stop();
        }
        LiveManager.getInstance()
                   .setStarted(false);
    }

    /**
     * The exiting flag is set before the host opens, so the next online report sends "0".
     * Keep-screen-on is turned off last.
     */
    private void exitLiveView() {
        stopPlayback();
        resetOverlays();
        if (pullListener != null) {
            LiveManager.getInstance().setExiting(true);
            pullListener.open(liveParams);
        }
        setKeepScreenOn(false);
    }

    /**
     * Blanks the anchor header, removing its click listeners, and hides the status view.
     */
    private void resetOverlays() {
        operationLayout.bindAnchor("", null, "", null);
        statusView.setVisibility(GONE);
    }

    /**
     * Guests never report, and their loop is not rescheduled.
     */
    private void pollLiveState() {
        if (liveParams == null) {
            return;
        }
        if (AccountManager.getInstance()
                          .isGuest()) {
            return;
        }
        // While the status is unknown (NO_STATUS), 0 or 4, no report is sent; the loop only checks
        // again in 30 seconds.
        if (liveStatus == NO_STATUS || liveStatus == 0 || liveStatus == 4) {
            reconnectHandler.removeCallbacksAndMessages(null);
            reconnectHandler.postDelayed(reconnectRunnable, 30 * 1000);
            return;
        }
        // Reports presence with the account's puid, picture and name, using "" for blank values,
        // and "0" while exiting or "1" otherwise. Success and error both reschedule in 30 seconds;
        // a null result does not.
        ApiClient.withBaseUrl("https://live.example/")
                 .create(LiveApi.class)
                 .updateOnlineCount(
                         liveParams.getStreamName(),
                         liveParams.getVdoid(),
                         AccountManager.getInstance()
                                       .getCurrentAccount()
                                       .getPuid(),
                         StringUtils3.isBlank(AccountManager.getInstance()
                                                            .getCurrentAccount()
                                                            .getPic()) ? "" : AccountManager.getInstance()
                                                                                            .getCurrentAccount()
                                                                                            .getPic(),
                         StringUtils3.isBlank(AccountManager.getInstance()
                                                            .getCurrentAccount()
                                                            .getName()) ? "" : AccountManager.getInstance()
                                                                                             .getCurrentAccount()
                                                                                             .getName(),
                         LiveManager.getInstance()
                                    .isExiting() ? "0" : "1",
                         StringUtils3.isBlank(liveParams.getCourseId()) ? "" : liveParams.getCourseId(),
                         StringUtils3.isBlank(liveParams.getFunconfig()) ? "" : liveParams.getFunconfig()
                 )
                 .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                     @Override
                     public void onChanged(@Nullable Resource2<String> stringResource) {
                         if (stringResource == null) {
                             return;
                         }
                         if (stringResource.isSuccess()) {
                             // The first successful report clears the first-join flag.
                             LiveManager.getInstance()
                                        .setFirstJoin(false);
                             reconnectHandler.removeCallbacksAndMessages(null);
                             reconnectHandler.postDelayed(reconnectRunnable, 30 * 1000);
                         } else if (stringResource.isError()) {
                             // A failed report keeps the same 30-second rhythm.
                             reconnectHandler.removeCallbacksAndMessages(null);
                             reconnectHandler.postDelayed(reconnectRunnable, 30 * 1000);
                         }
                     }
                 });
    }

    /**
     * NORMAL lays out at once. LARGE closes the keyboard and lays out 200 ms later on hideHandler,
     * so stop or showDeletedDialog cancel a pending change.
     */
    private void setWindowStyle(WindowStyle target) {
        switch (target) {
            case NORMAL:
                layoutNormal();
                break;
            case LARGE:
                EventBus.getDefault()
                        .post(new HideKeyboardEvent());
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustLayout();
                    }
                }, 200L);
                break;
            default:
                break;
        }
    }

    /**
     * Landscape video only sets the host controls and leaves windowStyle as it was. Portrait video
     * lays out full screen and tells the host the size.
     */
    private void adjustLayout() {
        if (LiveManager.getInstance().getVideoWidth() > LiveManager.getInstance().getVideoHeight()) {
            if (pullListener != null) {
                pullListener.setControls(false, false, true, false);
            }
        } else {
            if (pullListener != null) {
                pullListener.setControls(true, false, false, false);
            }
            layoutLarge();
            if (pullListener != null) {
                pullListener.openWindow(liveParams, windowStyle, contentView.getWidth(), contentView.getHeight());
            }
        }
    }

    /**
     * Fills the screen below the status bar while keeping the video's aspect ratio.
     */
    private void layoutLarge() {
        windowStyle = WindowStyle.LARGE;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay()
              .getMetrics(dm);
        }
        int width = dm.widthPixels;
        // Worked example: a 1080×1920 display with a 60-pixel status bar gives playerHeight 1860.
        int playerHeight = dm.heightPixels - statusBarHeight;
        //调整container宽高至屏幕大小 切换背景
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // The container fills its parent on a black background.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.setLayoutParams(lp);
        contentView.setBackgroundColor(getContext().getResources()
                                                   .getColor(R.color.black));
        contentView.invalidate();
        //根据目标高度和视频分辨率的比例计算目标缩放宽高
        ViewGroup.LayoutParams lpp = svPlayer.getLayoutParams();
        // A 1280×720 video gives playerWidth 3306, which is wider than 1080, so the height shrinks
        // to (int)(1860 × 1080 / 3306) = 607 at width 1080. A 720×1280 video gives 1046, so the
        // size is 1046×1860. An unknown size of 0×0 divides 0 by 0, and the float NaN casts to 0.
        int playerWidth = (int) ((float) LiveManager.getInstance().getVideoWidth()
                / LiveManager.getInstance().getVideoHeight() * playerHeight);
        if (playerWidth > width) {
            playerHeight = (int) (playerHeight * ((float) width / playerWidth));
        } else {
            width = playerWidth;
        }
        lpp.width = width;
        lpp.height = playerHeight;
        svPlayer.setLayoutParams(lpp);
        showVideoView();
        // Danmaku follows the setting stored by the panel's toggle.
        if (LiveManager.getInstance().isDanmakuOn()) {
            operationLayout.getDanmakuProxy()
                           .show();
        } else {
            operationLayout.getDanmakuProxy()
                           .hide();
        }
        // A report popup opened earlier in large mode reappears after a relayout.
        reportView.setVisibility(reportHidden ? GONE : VISIBLE);
        getRewardCount();
        // Shows the large-mode controls and restarts the 10-second hide timer.
        toggleOverlay(true);
    }

    /**
     * The player's current position, formatted by TimeFormatter2; "0" when there is no player.
     */
    public String getDanmakuTimeBySecond() {
        return LiveManager.getInstance().hasPlayer()
                ? TimeFormatter2.formatDuration(LiveManager.getInstance().getPlayer().getCurrentPosition()) : "0";
    }

    /**
     * Locks input, emoji and send in the chat header, then refreshes and sets the locked
     * background.
     */
    @Subscribe
    public void initChatForbidden(InitChatForbiddenEvent event) {
        operationLayout.getChatView()
                       .getHeader()
                       .getInputConfig()
                       .setInputDisabled(true)
                       .setEmojiDisabled(true)
                       .setSendDisabled(true)
                       .refresh()
                       .setInputBackground(R.drawable.bg_live_chat_input);
    }

    @Subscribe
    public void updateChatForbidden(ChatForbiddenEvent event) {
        // The stored flag is applied at once.
        chatForbidden = event.isForbidden();
        applyChatForbidden();
    }

    /**
     * A forbidden chat also closes any open panels.
     */
    private void applyChatForbidden() {
        if (chatForbidden) {
            operationLayout.getChatView()
                           .setHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_FORBIDDEN);
            operationLayout.getChatView()
                           .hidePanels();
        } else {
            operationLayout.getChatView()
                           .setHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_NOT_FORBIDDEN);
        }
    }

    /**
     * Switches the chat header between the verifiable and not-verifiable states.
     */
    @Subscribe
    public void updateVerifiableStatus(VerifiableStatusEvent event) {
        operationLayout.getChatView()
                       .setHeaderStatus(event.isVerifiable() ? LiveChatView.HeaderStatus.CHAT_VERIFIABLE
                               : LiveChatView.HeaderStatus.CHAT_NOT_VERIFIABLE);
    }

    /**
     * Draws an incoming message as a danmaku, tagged under key 1 for later clicks and reports.
     */
    @Subscribe
    public void onAddDanmakuEvent(AddDanmakuEvent event) {
        CharSequence msg = event.getContent();
        String uid = event.getSendUid();
        String id = event.getMessageId();
        // The first event after a large-mode send is drawn even when the view is not shown, then
        // the flag is cleared. If the style changed in the meantime, that event is dropped.
        if (pendingDanmaku) {
            if (WindowStyle.LARGE.equals(windowStyle)) {
                master.flame.danmaku.danmaku.model.BaseDanmaku mDanmaku = operationLayout.getDanmakuProxy()
                                                        .createDanmaku(msg);
                DanmakuTagModel tagModel = new DanmakuTagModel();
                tagModel.setMessageId(id);
                tagModel.setMessage(msg);
                tagModel.setSendUid(uid);
                mDanmaku.setTag(1, tagModel);
                operationLayout.getDanmakuProxy()
                               .addDanmaku(mDanmaku);
            }
            pendingDanmaku = false;
        } else if (isShown() && WindowStyle.LARGE.equals(windowStyle)) {
            // Other messages are drawn only while the view is shown in large mode.
            CharSequence content = event.getContent();
            master.flame.danmaku.danmaku.model.BaseDanmaku mDanmaku = operationLayout.getDanmakuProxy()
                                                    .createDanmaku(content);
            DanmakuTagModel tagModel = new DanmakuTagModel();
            tagModel.setMessageId(id);
            tagModel.setMessage(msg);
            tagModel.setSendUid(uid);
            mDanmaku.setTag(1, tagModel);
            operationLayout.getDanmakuProxy()
                           .addDanmaku(mDanmaku);
        }
    }

    /**
     * Shows the praise count carried by a ValueHolder event.
     */
    @Subscribe
    public void updatePraiseCount(ValueHolder event) {
        operationLayout.setPraiseCount(event.getValue());
    }

    public TextureView getSvPlayer() {
        return svPlayer;
    }

    /**
     * Shows or hides the controls without the praise and chat exception.
     */
    private void toggleOverlay(boolean show) {
        setControlsVisible(show, false);
    }

    /**
     * Any pending auto-hide is removed first, so only the newest timer runs.
     */
    private void setControlsVisible(boolean show, boolean showPraise) {
        hideHandler.removeCallbacks(hideControlsRunnable);
        if (show) {
            //显示浮层
            controlsVisible = !controlsVisible;
            // Normal mode shows the top and bottom bars. Forward shows only when canForward is
            // true and screenshot only when notes are enabled; chat, praise, reward and note stay
            // hidden.
            if (WindowStyle.NORMAL.equals(windowStyle)) {
                operationLayout.setTopBarVisibility(VISIBLE)
                               .setForwardVisibility(canForward ? VISIBLE : GONE)
                               .setBottomBarVisibility(VISIBLE)
                               .setScreenShotVisibility(AppConfig.notesEnabled ? VISIBLE : GONE)
                               .setWriteNoteVisibility(GONE)
                               .setRewardVisibility(View.GONE)
                               .setPraiseVisibility(View.GONE)
                               .setChatVisibility(View.GONE);
            } else if (WindowStyle.LARGE.equals(windowStyle)) {
                // Large mode hides the bottom bar and shows praise and chat. Screenshot and note
                // follow the notes setting.
                operationLayout.setTopBarVisibility(VISIBLE)
                               .setForwardVisibility(canForward ? VISIBLE : GONE)
                               .setBottomBarVisibility(GONE)
                               .setScreenShotVisibility(AppConfig.notesEnabled ? VISIBLE : GONE)
                               .setWriteNoteVisibility(AppConfig.notesEnabled ? VISIBLE : GONE)
                               .setRewardVisibility(View.GONE)
                               .setPraiseVisibility(VISIBLE)
                               .setChatVisibility(VISIBLE);
                chatHidden = false;
                // The header shows the reward entry only when the status is not 0 and hasReward is
                // true.
                operationLayout.getChatView()
                               .setLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS,
                                       liveStatus == 0 ? false : (hasReward ? true : false));
                operationLayout.getChatView()
                               .hidePanels();
                operationLayout.getChatView()
                               .setBackground(getResources().getDrawable(R.drawable.live_bg_bottom_bar));
                operationLayout.getChatView()
                               .getHeader()
                               .setEmojiIcon(R.drawable.live_chat_big_emoj)
                               .setKeyboardIcon(R.drawable.live_big_keyboard);
                // Focus goes to the chat input whenever the large controls appear.
                operationLayout.getChatView()
                               .getEditText()
                               .requestFocus();
            }
            // Status 0 shows the cover with the same style-dependent margins as
            // onLiveStatusChanged; any other status hides it.
            if (liveStatus == 0) {
                coverView.setCover(coverTitle)
                         .setDate((CharSequence) coverSubtitle)
                         .setDateVisibility(StringUtils3.isBlank(coverSubtitle) ? View.GONE : View.VISIBLE)
                         .setDateMargins(windowStyle == WindowStyle.NORMAL ? DisplayUtils.dp2px(getContext(), 10) : DisplayUtils.dp2px
                                         (getContext(), 9),
                                 windowStyle == WindowStyle.NORMAL ? DisplayUtils.dp2px(getContext(), 15) : DisplayUtils.dp2px
                                         (getContext(), 65))
                         .setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(GONE);
            }
            // The controls hide again after 10 seconds unless this method runs again first.
            hideHandler.postDelayed(hideControlsRunnable, 10 * 1000);
        } else {
            //隐藏浮层
            controlsVisible = !controlsVisible;
            // The bars, screenshot and note always hide.
            operationLayout.setTopBarVisibility(GONE)
                           .setBottomBarVisibility(GONE)
                           .setScreenShotVisibility(GONE)
                           .setWriteNoteVisibility(GONE);
            if (WindowStyle.LARGE.equals(windowStyle)) {
                // In large mode showPraise keeps praise and chat visible; otherwise they hide too,
                // along with the cover date.
                if (showPraise) {
                    operationLayout.setRewardVisibility(GONE)
                                   .setPraiseVisibility(VISIBLE)
                                   .setChatVisibility(VISIBLE);
                } else {
                    operationLayout.setRewardVisibility(GONE)
                                   .setPraiseVisibility(GONE)
                                   .setChatVisibility(GONE);
                    coverView.setDateVisibility(GONE);
                }
            }
        }
    }

    /**
     * Sets NORMAL and fits the video inside a full-width strip defaultHeight tall.
     */
    private void layoutNormal() {
        windowStyle = WindowStyle.NORMAL;
        if (LiveManager.getInstance().getVideoWidth() > 0 && LiveManager.getInstance().getVideoHeight() > 0) {
            // With defaultHeight 607 on a 1080-wide screen, a 1280×720 video gives 1079×607. A
            // 640×240 video gives 1618, which is wider than 1080, so the height becomes (int)(607
            // × 1080 / 1618) = 405 at width 1080.
            int playerWidth = (int) (defaultHeight * ((float) LiveManager.getInstance().getVideoWidth()
                    / LiveManager.getInstance().getVideoHeight()));
            int playerHeight = defaultHeight;
            if (playerWidth > screenWidth) {
                playerHeight = (int) (playerHeight * ((float) screenWidth / playerWidth));
                playerWidth = screenWidth;
            }
            //调整container宽高 切换背景
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            // The container always gets the full strip height, whatever the video size.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = defaultHeight;
            contentView.setLayoutParams(lp);
            contentView.setBackgroundColor(getContext().getResources()
                                                       .getColor(R.color.black));
            ViewGroup.LayoutParams lpp = svPlayer.getLayoutParams();
            lpp.width = playerWidth;
            lpp.height = playerHeight;
            svPlayer.setLayoutParams(lpp);
            showVideoView();
            contentView.invalidate();
        } else {
            int playerHeight = defaultHeight;
            // Without a known video size, the width follows the ratio of screenWidth to
            // screenHeight minus the status bar.
            int playerWidth = (int) ((float) playerHeight * screenWidth / (screenHeight - statusBarHeight));

            //调整container宽高 切换背景
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = playerHeight;
            contentView.setLayoutParams(lp);
            contentView.setBackgroundColor(getContext().getResources()
                                                       .getColor(R.color.black));
            ViewGroup.LayoutParams lpp = svPlayer.getLayoutParams();
            lpp.width = playerWidth;
            lpp.height = playerHeight;
            svPlayer.setLayoutParams(lpp);
            showVideoView();
            contentView.invalidate();
        }
        // Normal mode hides danmaku and the report popup, and resets reportHidden.
        reportHidden = true;
        operationLayout.getDanmakuProxy()
                       .hide();
        reportView.setVisibility(View.GONE);
        toggleOverlay(true);
        if (pullListener != null) {
            // Passes defaultHeight instead of contentView's height, which may not have been laid
            // out at the new size yet.
            pullListener.openWindow(liveParams, windowStyle, contentView.getWidth(), defaultHeight);
        }
    }

    /**
     * 设置主播头像及名称
     */
    private void setCoverTitleAndFlag(final String puid, String icon, String titleContent) {
        // The avatar and the name both open the same anchor profile.
        operationLayout.bindAnchor(icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                openAnchorProfile(puid);
                NBSActionInstrumentation.onClickEventExit();
            }
        }, titleContent, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                openAnchorProfile(puid);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Guests do nothing. Otherwise it uses the same overlay-permission pattern as onSharePressed,
     * handing a playing stream to the host only when permission is granted.
     */
    private void openAnchorProfile(String puid) {
        if (AccountManager.getInstance()
                          .isGuest()) {
            return;
        }
        if (PermissionHelper.hasOverlayPermission(getContext())) {
            UserInfoActivity.launchWithPuid(getContext(), null, puid);
            resumeIfPlaying();
        } else if (!LiveLauncher.shouldRequestOverlay(getContext())) {
            UserInfoActivity.launchWithPuid(getContext(), null, puid);
        } else {
            PermissionHelper.requestOverlayPermission(getContext(), new PermissionHelper.PermissionCallback() {
                @Override
                public void onCancel() {
                    LiveLauncher.setShouldRequestOverlay(getContext(), false);
                }

                @Override
                public void onConfirm() {
                }
            });
        }
    }

    /**
     * Loads the detail and refreshes the cover fields and the reward and forward flags.
     */
    private void getLiveDetail() {
        if (liveParams == null) {
            return;
        }
        ApiClient.withBaseUrl("https://live.example/")
                 .create(LiveApi.class)
                 .getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid())
                 .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                     @Override
                     public void onChanged(@Nullable Resource2<String> stringResource) {
                         if (stringResource == null) {
                             return;
                         }
                         if (stringResource.isSuccess()) {
                             try {
                                 JSONObject jsonObject = new JSONObject(stringResource.data);
                                 // The response's data field is itself a JSON string, and its
                                 // description field holds another JSON string that is parsed as
                                 // LiveParams.
                                 String description = new JSONObject(jsonObject.getString("data")).optString("description");
                                 Gson gson = GsonProvider.getGson();
                                 // This local shadows the field; the parsed object only supplies
                                 // values and never replaces this.liveParams.
                                 LiveParams liveParams = !(gson instanceof Gson) ? gson.fromJson(description, LiveParams.class) : NBSGsonInstrumentation.fromJson(gson, description, LiveParams.class);
                                 if (liveParams == null) {
                                     return;
                                 }
                                 // coverTitle gets the cover image URL and coverSubtitle the date
                                 // shown under it.
                                 coverTitle = liveParams.getCoverImgUrl();
                                 coverSubtitle = liveParams.getYgDate();
                                 // Each flag is true only when its value is exactly 1.
                                 hasReward = liveParams.getReward() == 1;
                                 canForward = liveParams.getForward() == 1;
                                 showUserCount = liveParams.getShowUserCountInLivingRoom() == 1;
                                 // Re-shows the controls so the new reward and forward flags take
                                 // effect.
                                 if (hasReward || canForward) {
                                     toggleOverlay(true);
                                 }
                                 // Any nonzero deleteInfo stops playback and shows the deleted
                                 // dialog.
                                 if (liveParams.getDeleteInfo() != 0) {
                                     showDeletedDialog();
                                 }
                             } catch (JSONException | JsonParseException e) {
                                 e.printStackTrace();
                             }
                         }
                     }
                 });
    }

    private void getRewardCount() {
    }

    /**
     * Tells the server watching ended; the response is ignored. Called from stop and on status 4.
     */
    private void reportWatching() {
        if (liveParams == null) {
            return;
        }
        ApiClient.withBaseUrl("https://zhibo.example/")
                 .create(LiveApi.class)
                 .endWatch(liveParams.getStreamName(), liveParams.getVdoid())
                 .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                     @Override
                     public void onChanged(@Nullable Resource2<String> stringResource) {
                     }
                 });
    }

    /**
     * Records a join for non-embedded playback; the response is ignored.
     */
    private void reportLiveJoin(boolean isEmbedded) {
        if (isEmbedded) {
            return;
        }
        if (liveParams == null) {
            return;
        }
        ApiClient.withBaseUrl("https://zhibo.example/")
                 .create(LiveApi.class)
                 .updateWatch(liveParams.getLiveId())
                 .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                     @Override
                     public void onChanged(@Nullable Resource2<String> stringResource) {
                     }
                 });
    }
}
