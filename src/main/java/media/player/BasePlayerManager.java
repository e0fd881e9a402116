package media.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import lib.media.video.api.listener.PlayerListener;
import media.cache.CustomSourceHandler;
import media.core.builder.PlayerBuilder;
import media.model.ChoiceItem;
import media.model.VideoSource;
import media.utils.VideoLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放管理器基类：在后台线程里驱动播放内核，把内核事件转到主线程通知当前播放控件
 */
public abstract class BasePlayerManager implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnInfoListener {

    public static final int HANDLER_PREPARE = 0;
    public static final int HANDLER_SET_DISPLAY = 1;
    public static final int HANDLER_RELEASE = 2;
    public static final int HANDLER_RELEASE_SURFACE = 3;
    // 缓冲超时的错误码
    public static final int BUFFER_TIME_OUT_ERROR = -192;

    public Context context;
    public Handler mediaHandler;
    public Handler mainHandler;
    public WeakReference<PlayerListener> listenerRef;
    public WeakReference<PlayerListener> lastListenerRef;
    public PlayerEngine engine;
    private PlayerEngine builderEngine;
    public CustomSourceHandler sourceHandler;
    public List<ChoiceItem> optionList;
    public Map<String, String> headers;
    public String playTag = "";
    public int playPosition = -22;
    public int videoWidth;
    public int videoHeight;
    public int lastState;
    public int bufferPercent;
    // 缓冲超时，毫秒，小于等于0不检查
    public int timeout = -1;
    // 当前播放的数据源是否来自缓存
    public boolean cacheFile;
    public boolean needMute = false;

    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener() != null) {
                VideoLog.error("time out for error listener");
                listener().onError(BUFFER_TIME_OUT_ERROR, BUFFER_TIME_OUT_ERROR);
            }
        }
    };

    public void init() {
        HandlerThread mediaThread = new HandlerThread("VideoPlayerHelper");
        mediaThread.start();
        mediaHandler = new MediaHandler(mediaThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public PlayerListener listener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    public PlayerListener lastListener() {
        return lastListenerRef == null ? null : lastListenerRef.get();
    }

    public PlayerListener getListener() {
        return listener();
    }

    public PlayerListener getLastListener() {
        return lastListener();
    }

    public void setListener(PlayerListener listener) {
        listenerRef = listener == null ? null : new WeakReference<>(listener);
    }

    public void setLastListener(PlayerListener lastListener) {
        lastListenerRef = lastListener == null ? null : new WeakReference<>(lastListener);
    }

    public void applyBuilder(PlayerBuilder builder) {
        if (builder == null) {
            return;
        }
        if (builder.getEngine() != null) {
            engine = builder.getEngine();
            builderEngine = engine;
        }
        if (builder.getSourceHandler() != null) {
            sourceHandler = builder.getSourceHandler();
        }
        if (builder.getOptionList() != null) {
            optionList = builder.getOptionList();
        }
        if (builder.getTimeout() > 0) {
            timeout = builder.getTimeout();
        }
    }

    public PlayerEngine createEngine() {
        return new IjkMediaPlayerEngine();
    }

    /**
     * 准备播放
     */
    public void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed,
                        boolean cache, File cachePath, String cacheKey) {
        if (url == null || url.isEmpty()) {
            return;
        }
        this.headers = mapHeadData;
        Message msg = new Message();
        msg.what = HANDLER_PREPARE;
        msg.obj = new VideoSource(url, mapHeadData, loop, speed, cache, cachePath, cacheKey);
        mediaHandler.sendMessage(msg);
        if (timeout > 0) {
            startTimeoutCheck();
        }
    }

    public void releaseMediaPlayer() {
        Message msg = new Message();
        msg.what = HANDLER_RELEASE;
        mediaHandler.sendMessage(msg);
        playTag = "";
        playPosition = -22;
    }

    /**
     * 释放当前内核，与 releaseMediaPlayer 相同
     */
    public void release() {
        releaseMediaPlayer();
    }

    public void setDisplay(Surface holder) {
        Message msg = new Message();
        msg.what = HANDLER_SET_DISPLAY;
        msg.obj = holder;
        mediaHandler.sendMessage(msg);
    }

    public void releaseSurface(Surface holder) {
        Message msg = new Message();
        msg.what = HANDLER_RELEASE_SURFACE;
        msg.obj = holder;
        mediaHandler.sendMessage(msg);
    }

    public void start() {
        if (engine != null) {
            engine.start();
        }
    }

    public void stop() {
        if (engine != null) {
            engine.stop();
        }
    }

    public void pause() {
        if (engine != null) {
            engine.pause();
        }
    }

    public void seekTo(long time) {
        if (engine != null) {
            engine.seekTo(time);
        }
    }

    public boolean isPlaying() {
        return engine != null && engine.isPlaying();
    }

    public long getCurrentPosition() {
        return engine == null ? 0 : engine.getCurrentPosition();
    }

    public long getDuration() {
        return engine == null ? 0 : engine.getDuration();
    }

    public int getVideoSarNum() {
        return engine == null ? 0 : engine.getVideoSarNum();
    }

    public int getVideoSarDen() {
        return engine == null ? 0 : engine.getVideoSarDen();
    }

    public boolean isSurfaceSupportLockCanvas() {
        return false;
    }

    public int getBufferedPercentage() {
        return engine == null ? 0 : engine.getBufferPercent();
    }

    public long getNetSpeed() {
        return engine == null ? 0 : engine.getTcpSpeed();
    }

    public void setSpeed(float speed, boolean soundTouch) {
        if (engine != null) {
            engine.setSpeed(speed, soundTouch);
        }
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (engine != null) {
            engine.setMute(needMute);
        }
    }

    public boolean isCached(Context context, File cacheDir, String url) {
        return sourceHandler != null && sourceHandler.isCached(context, cacheDir, url);
    }

    public boolean isCacheFile() {
        return cacheFile;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getLastState() {
        return lastState;
    }

    public void setLastState(int lastState) {
        this.lastState = lastState;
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

    public IMediaPlayer getMediaPlayer() {
        return engine == null ? null : engine.getMediaPlayer();
    }

    public void startTimeoutCheck() {
        mainHandler.removeCallbacks(timeoutRunnable);
        mainHandler.postDelayed(timeoutRunnable, timeout);
    }

    public void cancelTimeoutCheck() {
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelTimeoutCheck();
                if (listener() != null) {
                    listener().onPrepared();
                }
            }
        });
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelTimeoutCheck();
                if (listener() != null) {
                    listener().onAutoCompletion();
                }
            }
        });
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener() != null) {
                    if (percent > bufferPercent) {
                        listener().onBufferingUpdate(percent);
                    } else {
                        listener().onBufferingUpdate(bufferPercent);
                    }
                }
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelTimeoutCheck();
                if (listener() != null) {
                    listener().onSeekComplete();
                }
            }
        });
    }

    @Override
    public boolean onError(IMediaPlayer mp, final int what, final int extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelTimeoutCheck();
                if (listener() != null) {
                    listener().onError(what, extra);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, final int what, final int extra) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (timeout > 0) {
                    if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        startTimeoutCheck();
                    } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        cancelTimeoutCheck();
                    }
                }
                if (listener() != null) {
                    listener().onInfo(what, extra);
                }
            }
        });
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener() != null) {
                    listener().onVideoSizeChanged(videoWidth, videoHeight);
                }
            }
        });
    }

    /**
     * 后台线程创建内核并开始准备
     */
    public void initVideo(Message msg) {
        try {
            videoWidth = 0;
            videoHeight = 0;
            if (engine != null) {
                engine.release();
            }
            engine = builderEngine != null ? builderEngine : createEngine();
            VideoSource source = (VideoSource) msg.obj;
            engine.prepare(context, msg, optionList, source.isCacheable() ? sourceHandler : null);
            cacheFile = source.isCacheable() && sourceHandler != null && sourceHandler.hadCached();
            setNeedMute(needMute);
            IMediaPlayer mediaPlayer = engine.getMediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onError(null, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    public class MediaHandler extends Handler {

        MediaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_PREPARE:
                    initVideo(msg);
                    break;
                case HANDLER_SET_DISPLAY:
                    if (engine != null) {
                        engine.setSurfaceFromMessage(msg);
                    }
                    break;
                case HANDLER_RELEASE:
                    if (engine != null) {
                        engine.release();
                    }
                    if (sourceHandler != null) {
                        sourceHandler.release();
                    }
                    bufferPercent = 0;
                    cacheFile = false;
                    setNeedMute(false);
                    cancelTimeoutCheck();
                    break;
                case HANDLER_RELEASE_SURFACE:
                    if (msg.obj != null && engine != null) {
                        engine.releaseSurface();
                    }
                    break;
            }
        }
    }
}
