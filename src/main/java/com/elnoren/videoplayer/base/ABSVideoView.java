package com.elnoren.videoplayer.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.videoplayer.R;

import app.base.player.helper.MeasureHelper;
import app.base.player.widget.OrientationHelper;
import app.base.player.widget.render.SurfaceListener;
import lib.media.video.api.listener.PlayerListener;
import lib.media.video.api.listener.VideoPlaybackListener;
import media.player.VideoPlayerHelper;
import media.utils.VideoLog;
import media.utils.VideoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放控件基类：渲染层、播放状态和与播放管理器的交互
 * 状态: 0 普通, 1 准备中, 2 播放中, 3 缓冲中, 5 暂停, 6 播放完成, 7 出错
 */
public abstract class ABSVideoView extends FrameLayout
        implements PlayerListener, SurfaceListener, MeasureHelper.VideoParamsListener {

    // 当前播放状态
    public int playState = -1;
    // 暂停前的播放状态
    public int backupState = -1;
    // 屏幕宽高
    public int widthSpan;
    public int heightSpan;
    // 渲染旋转角度
    public int rotate;
    public int playPosition = -22;
    // 缓冲进度
    public int bufferPercent;
    // 暂停时的播放位置
    public long currentPosition;
    // 开始播放时跳转的位置
    public long seekOnStart = -1;
    // 上一次停止的时间，用于防抖
    public long lastStopTime = 0L;
    public float speed = 1;
    public boolean isCacheEnabled;
    public boolean looping;
    public boolean soundTouch = true;
    public boolean isFullscreen;
    public boolean isPrepared;
    public boolean isPlayStarted;
    public boolean hadPlay;
    // 渲染布局是否已完成
    public boolean isLayoutDone;
    // 暂停时是否保存画面作为封面
    public boolean isRenderProxyEnabled = true;
    public boolean releaseWhenLossAudio = true;
    public boolean startAfterPrepared = true;
    public boolean isPauseBeforePrepared;
    public boolean netReceiverRegistered;
    public Context hostContext;
    public AudioManager audioManager;
    public String videoUrl;
    public String originUrl;
    public String videoTitle;
    public String playTag = "";
    // setUp 之后才可以播放
    public String playToken = "";
    public String netState = "";
    public File cachePath;
    public Map<String, String> mapHeadData = new HashMap<>();
    public VideoPlaybackListener playbackListener;
    public ViewGroup surfaceContainer;
    public OrientationHelper orientationHelper;
    public Surface surface;
    // 暂停时的画面
    public Bitmap renderHandle;
    public BroadcastReceiver netReceiver;

    public ABSVideoView(Context context) {
        super(context);
        init(context);
    }

    public ABSVideoView(Context context, boolean fullFlag) {
        super(context);
        isFullscreen = fullFlag;
        init(context);
    }

    public ABSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ABSVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 音频焦点变化
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (releaseWhenLossAudio) {
                                onReleaseVideo();
                            } else {
                                onVideoPause();
                            }
                        }
                    });
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    try {
                        if (getVideoManager().isPlaying()) {
                            onVideoPause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void init(Context context) {
        hostContext = context;
        setUpViews(context);
    }

    /**
     * 加载布局并取得公共控件
     */
    public void setUpViews(Context context) {
        try {
            View.inflate(context, getLayoutId(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        surfaceContainer = (ViewGroup) findViewById(R.id.surface_container);
        orientationHelper = new OrientationHelper();
        if (isInEditMode()) {
            return;
        }
        widthSpan = getActivityContext().getResources().getDisplayMetrics().widthPixels;
        heightSpan = getActivityContext().getResources().getDisplayMetrics().heightPixels;
        audioManager = (AudioManager) getActivityContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 播放控件的根布局，包含渲染容器和各控制栏容器
     */
    public int getLayoutId() {
        return R.layout.view_video_base;
    }

    public VideoPlayerHelper getVideoManager() {
        VideoPlayerHelper manager = VideoPlayerHelper.getInstance();
        if (manager.context == null) {
            manager.initContext(getContext().getApplicationContext());
        }
        return manager;
    }

    /**
     * 是否是当前管理器所通知的播放控件
     */
    public boolean isCurrentPlayer() {
        return getVideoManager().listener() != null && getVideoManager().listener() == this;
    }

    public Context getActivityContext() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return getContext();
    }

    /**
     * 设置播放地址，setUp 之后才能开始播放
     */
    public abstract boolean setUp(String url, boolean cacheWithPlay, File cachePath,
                                  Map<String, String> mapHeadData, String title);

    public abstract void setStateAndUi(int state);

    public boolean play(String url, boolean cacheWithPlay, String title) {
        return playWithFile(url, cacheWithPlay, null, title);
    }

    public boolean playWithFile(String url, boolean cacheWithPlay, File cachePath, String title) {
        return setUp(url, cacheWithPlay, cachePath, mapHeadData, title);
    }

    public boolean playWithHeaders(String url, boolean cacheWithPlay, File cachePath,
                                   Map<String, String> mapHeadData, String title) {
        if (setUp(url, cacheWithPlay, cachePath, mapHeadData, title)) {
            if (mapHeadData != null) {
                this.mapHeadData.clear();
                this.mapHeadData.putAll(mapHeadData);
            }
            return true;
        }
        return false;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        if (mapHeadData != null) {
            this.mapHeadData = mapHeadData;
        }
    }

    /**
     * 开始播放：申请音频焦点，由管理器准备内核
     */
    public void startPlayback() {
        if (playbackListener != null && playState == 0) {
            VideoLog.debug("onClickStartIcon");
            playbackListener.onClickStartIcon(originUrl == null ? videoUrl : originUrl, videoTitle, this);
        } else if (playbackListener != null) {
            VideoLog.debug("onClickStartError");
            playbackListener.onClickStartError(originUrl == null ? videoUrl : originUrl, videoTitle, this);
        }
        prepareVideo();
    }

    public void prepareVideo() {
        if (getVideoManager().listener() != null) {
            getVideoManager().listener().onCompletion();
        }
        if (playbackListener != null) {
            VideoLog.debug("onStartPrepared");
            playbackListener.onStartPrepared(originUrl == null ? videoUrl : originUrl, videoTitle, this);
        }
        getVideoManager().setListener(this);
        getVideoManager().setPlayTag(playTag);
        getVideoManager().setPlayPosition(playPosition);
        if (audioManager != null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        Activity activity = VideoUtils.getActivity(getActivityContext());
        if (activity != null) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        backupState = -1;
        addTextureView();
        getVideoManager().prepare(videoUrl, mapHeadData == null ? new HashMap<String, String>() : mapHeadData,
                looping, speed, isCacheEnabled, cachePath, null);
        setStateAndUi(1);
    }

    /**
     * 创建渲染控件
     */
    public void addTextureView() {
        if (surfaceContainer == null) {
            return;
        }
        orientationHelper.addView(getContext(), surfaceContainer, rotate, this, this);
    }

    /**
     * 渲染控件尺寸或布局变化
     */
    public void onLayoutChanged() {
        if (orientationHelper != null) {
            orientationHelper.requestLayout();
        }
    }

    public OrientationHelper getRenderProxy() {
        return orientationHelper;
    }

    public void setSmallVideoTextureView(View.OnTouchListener onTouchListener) {
        if (surfaceContainer != null) {
            surfaceContainer.setOnClickListener(null);
            surfaceContainer.setOnTouchListener(onTouchListener);
        }
    }

    @Override
    public void onSurfaceCreated(Surface surface) {
        this.surface = surface;
        getVideoManager().setDisplay(surface);
        // 暂停状态下重新创建渲染时，恢复画面
        if (playState == 5) {
            onVideoRestart();
        }
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
        isLayoutDone = width > 0 && height > 0;
    }

    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        getVideoManager().setDisplay(null);
        getVideoManager().releaseSurface(surface);
        this.surface = null;
        return true;
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        isLayoutDone = true;
    }

    @Override
    public int getCurrentVideoWidth() {
        return getVideoManager().getVideoWidth();
    }

    @Override
    public int getCurrentVideoHeight() {
        return getVideoManager().getVideoHeight();
    }

    @Override
    public int getVideoSarNum() {
        return getVideoManager().getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return getVideoManager().getVideoSarDen();
    }

    /**
     * 恢复暂停前的画面
     */
    public void onVideoRestart() {
        if (playState == 5 && renderHandle != null && !renderHandle.isRecycled() && surface != null && surface.isValid()) {
            getVideoManager().setDisplay(surface);
        }
    }

    /**
     * 停止后保存状态
     */
    public void onVideoStop() {
        lastStopTime = System.currentTimeMillis();
        if (isCurrentPlayer()) {
            getVideoManager().releaseMediaPlayer();
        }
        setStateAndUi(0);
    }

    /**
     * 暂停
     */
    public void onVideoPause() {
        if (playState == 1) {
            isPauseBeforePrepared = true;
        }
        try {
            if (getVideoManager().isPlaying()) {
                setStateAndUi(5);
                currentPosition = getVideoManager().getCurrentPosition();
                getVideoManager().pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        onVideoPause();
    }

    /**
     * 恢复暂停状态
     */
    public void onVideoResume() {
        onVideoResume(true);
    }

    public void onVideoResume(boolean seek) {
        isPauseBeforePrepared = false;
        if (playState == 5) {
            try {
                if (currentPosition >= 0 && seek) {
                    getVideoManager().seekTo(currentPosition);
                }
                getVideoManager().start();
                setStateAndUi(2);
                if (audioManager != null && !releaseWhenLossAudio) {
                    audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
                currentPosition = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放播放：由外部调用，释放所有播放器
     */
    public void onReleaseVideo() {
        if (isCurrentPlayer()) {
            VideoPlayerHelper.releaseCurrent();
        }
        cancelAll();
    }

    /**
     * 是否处于可播放的状态
     */
    public boolean isVideoPlaying() {
        return playState >= 0 && playState != 0 && playState != 6 && playState != 7;
    }

    public boolean isInPlayingState() {
        return isVideoPlaying();
    }

    public boolean isFullscreenNow() {
        return isFullscreen;
    }

    public boolean isFullscreen() {
        return isFullscreen;
    }

    public int getCurrentState() {
        return playState;
    }

    public boolean isPlaying() {
        return playState == 2;
    }

    public boolean isPaused() {
        return playState == 5;
    }

    public long getSeekOnStart() {
        return seekOnStart;
    }

    public int getCurrentPositionWhenPlaying() {
        int position = 0;
        if (playState == 2 || playState == 5) {
            try {
                position = (int) getVideoManager().getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
                return position;
            }
        }
        if (position == 0 && currentPosition > 0) {
            return (int) currentPosition;
        }
        return position;
    }

    public int getDuration() {
        int duration = 0;
        try {
            duration = (int) getVideoManager().getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    public long getNetSpeed() {
        return getVideoManager().getNetSpeed();
    }

    public String getNetSpeedText() {
        long speed = getNetSpeed();
        if (speed >= 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.2f MB/s", speed / 1024f / 1024f);
        }
        return String.format(java.util.Locale.US, "%.2f KB/s", speed / 1024f);
    }

    /**
     * 倍速
     */
    public void setSpeed(float speed, boolean soundTouch) {
        this.speed = speed;
        this.soundTouch = soundTouch;
        if (isCurrentPlayer()) {
            getVideoManager().setSpeed(speed, soundTouch);
        }
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVideoAllCallBack(VideoPlaybackListener listener) {
        this.playbackListener = listener;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /**
     * 清除暂停封面
     */
    public void resetPlayerState() {
        renderHandle = null;
        isPrepared = false;
        isPlayStarted = false;
    }

    /**
     * 监听网络变化
     */
    public void listenNetworkState() {
        if (netReceiverRegistered || hostContext == null) {
            return;
        }
        netState = currentNetState();
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = currentNetState();
                if (!state.equals(netState)) {
                    netState = state;
                    onNetworkChanged(state);
                }
            }
        };
        hostContext.getApplicationContext().registerReceiver(netReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        netReceiverRegistered = true;
    }

    public String currentNetState() {
        ConnectivityManager manager = (ConnectivityManager) hostContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    /**
     * 网络变化
     */
    public void onNetworkChanged(String netInfo) {
        VideoLog.debug("network changed: " + netInfo);
    }

    /**
     * 停止网络监听
     */
    public void cancelAll() {
        if (netReceiverRegistered && hostContext != null) {
            try {
                hostContext.getApplicationContext().unregisterReceiver(netReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        netReceiverRegistered = false;
        netReceiver = null;
    }

    @Override
    public void onPrepared() {
        if (playState != 1) {
            return;
        }
        isPrepared = true;
        if (playbackListener != null && isCurrentPlayer()) {
            VideoLog.debug("onPrepared");
            playbackListener.onPrepared(originUrl == null ? videoUrl : originUrl, videoTitle, this);
        }
        if (!startAfterPrepared) {
            setStateAndUi(5);
            onVideoPause();
            return;
        }
        getVideoManager().start();
        setStateAndUi(2);
        if (seekOnStart > 0) {
            getVideoManager().seekTo(seekOnStart);
            seekOnStart = 0;
        }
        listenNetworkState();
        hadPlay = true;
        isPlayStarted = true;
        if (isPauseBeforePrepared) {
            onVideoPause();
            isPauseBeforePrepared = false;
        }
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(6);
        currentPosition = 0;
        if (surfaceContainer != null && surfaceContainer.getChildCount() > 0) {
            surfaceContainer.removeAllViews();
        }
        if (!isFullscreen) {
            getVideoManager().setLastListener(null);
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        Activity activity = VideoUtils.getActivity(getActivityContext());
        if (activity != null) {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        cancelAll();
        if (playbackListener != null && isCurrentPlayer()) {
            VideoLog.debug("onAutoComplete");
            playbackListener.onAutoComplete(originUrl == null ? videoUrl : originUrl, videoTitle, this);
        }
    }

    @Override
    public void onCompletion() {
        // 被其他播放控件替换或释放
        if (playbackListener != null && isCurrentPlayer()) {
            VideoLog.debug("onComplete");
            playbackListener.onComplete(originUrl == null ? videoUrl : originUrl, videoTitle, this);
        }
        setStateAndUi(0);
        currentPosition = 0;
        if (surfaceContainer != null && surfaceContainer.getChildCount() > 0) {
            surfaceContainer.removeAllViews();
        }
        if (!isFullscreen) {
            getVideoManager().setListener(null);
            getVideoManager().setLastListener(null);
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        Activity activity = VideoUtils.getActivity(getActivityContext());
        if (activity != null) {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        cancelAll();
    }

    @Override
    public void onRelease() {
        onCompletion();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onSeekComplete() {
        VideoLog.debug("onSeekComplete");
    }

    @Override
    public void onError(int what, int extra) {
        if (netReceiverRegistered) {
            cancelAll();
        }
        setStateAndUi(7);
        if (playbackListener != null && isCurrentPlayer()) {
            playbackListener.onPlayError(originUrl == null ? videoUrl : originUrl, videoTitle, this);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == 701) {
            // 缓冲开始
            backupState = playState;
            if (hadPlay && playState != 1 && playState > 0) {
                setStateAndUi(3);
            }
        } else if (what == 702) {
            // 缓冲结束
            if (backupState != -1) {
                if (backupState == 3) {
                    backupState = 2;
                }
                if (hadPlay && playState != 1 && playState > 0) {
                    setStateAndUi(backupState);
                }
                backupState = -1;
            }
        } else if (what == 10001) {
            // 视频旋转
            rotate = extra;
            if (orientationHelper != null) {
                orientationHelper.setRotation(rotate);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        if (orientationHelper != null) {
            orientationHelper.requestLayout();
        }
    }

    @Override
    public void onBackFullscreen() {
    }

    @Override
    public void onPause() {
        onVideoPause();
    }

    @Override
    public void onResume() {
        onVideoResume();
    }

    @Override
    public void onMuteChanged(boolean mute) {
        getVideoManager().setNeedMute(mute);
    }
}
