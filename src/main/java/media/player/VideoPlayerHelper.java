/*
 * Manages video playback through a lazily created shared instance, plus standalone instances for
 * cases such as preparing another address in the background. The static helpers all go through
 * getInstance, so calling one creates the shared manager if none exists yet. Pause, resume and
 * mute only notify the shared manager's listener, while release notifies first and then releases
 * the media player. Fullscreen checks look up the view with the full id inside the activity's
 * content view.
 */
package media.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSVideoPlayer;

import lib.media.video.api.listener.PlayerListener;
import media.core.builder.PlayerBuilder;
import media.utils.VideoUtils;

public class VideoPlayerHelper extends BasePlayerManager {

    public static String TAG = "GSYVideoManager";

    public static VideoPlayerHelper instance;

    /**
     * Each new manager runs init from the base class on construction.
     */
    public VideoPlayerHelper() {
        init();
    }

    /**
     * Synchronized, so concurrent first calls create only one shared manager.
     */
    public static synchronized VideoPlayerHelper getInstance() {
        if (instance == null) {
            instance = new VideoPlayerHelper();
        }
        return instance;
    }

    /**
     * 新建独立的管理器，例如切换清晰度时在后台准备新地址，事件通知给 listener
     */
    public static VideoPlayerHelper newInstance(PlayerListener listener) {
        // The returned manager is not stored as the shared instance; callers keep and release it
        // themselves.
        VideoPlayerHelper videoManager = new VideoPlayerHelper();
        videoManager.setListener(listener);
        return videoManager;
    }

    /**
     * Replaces the shared manager used by every static helper; the previous one is not released
     * here.
     */
    public static synchronized void setInstance(VideoPlayerHelper videoManager) {
        instance = videoManager;
    }

    /**
     * 释放掉视频
     */
    public static void releaseCurrent() {
        // The listener hears onRelease before the media player is released.
        if (getInstance().listener() != null) {
            getInstance().listener().onRelease();
        }
        getInstance().releaseMediaPlayer();
    }

    /**
     * Only forwards to the listener; without one, nothing happens.
     */
    public static void startCurrent() {
        if (getInstance().listener() != null) {
            getInstance().listener().onResume();
        }
    }

    public static void pauseCurrent() {
        if (getInstance().listener() != null) {
            getInstance().listener().onPause();
        }
    }

    public static void setMuted(boolean need) {
        if (getInstance().listener() != null) {
            getInstance().listener().onMuteChanged(need);
        }
    }

    public static boolean isFullscreenActive(Activity context) {
        ViewGroup vp = (ViewGroup) VideoUtils.getActivity(context).findViewById(Window.ID_ANDROID_CONTENT);
        // Fullscreen counts as active when any view with the full id exists in the content view;
        // the cast throws if that view is not an ABSVideoPlayer.
        final View oldF = vp.findViewById(fullId);
        ABSVideoPlayer gsyVideoPlayer = null;
        if (oldF != null) {
            gsyVideoPlayer = (ABSVideoPlayer) oldF;
        }
        return gsyVideoPlayer != null;
    }

    /**
     * 克隆配置
     */
    public static synchronized VideoPlayerHelper cloneWithConfig(PlayerBuilder playerBuilder) {
        // Fields are assigned by reference, so the clone shares the option list, headers and other
        // objects with the shared instance; the builder's settings are applied last and take
        // precedence over those copied values.
        VideoPlayerHelper videoManager = new VideoPlayerHelper();
        videoManager.bufferPercent = instance.bufferPercent;
        videoManager.optionList = instance.optionList;
        videoManager.cacheFile = instance.cacheFile;
        videoManager.playTag = instance.playTag;
        videoManager.headers = instance.headers;
        videoManager.context = instance.context;
        videoManager.videoWidth = instance.videoWidth;
        videoManager.videoHeight = instance.videoHeight;
        videoManager.lastState = instance.lastState;
        videoManager.playPosition = instance.playPosition;
        videoManager.timeout = instance.timeout;
        videoManager.applyBuilder(playerBuilder);
        return videoManager;
    }

    /**
     * 对当前的界面发出退出全屏
     */
    public static boolean exitFullscreen(Context context) {
        boolean isFull = false;
        ViewGroup vp = (ViewGroup) VideoUtils.getActivity(context).findViewById(Window.ID_ANDROID_CONTENT);
        final View old = vp.findViewById(fullId);
        if (old != null) {
            isFull = true;
            // System UI is restored before the last listener is told about the exit from
            // fullscreen.
            VideoUtils.restoreSystemUi(context);
            if (getInstance().lastListenerRef != null) {
                getInstance().lastListener().onBackFullscreen();
            }
        }
        return isFull;
    }

    public static final int smallId = R.id.small_id;
    public static final int fullId = R.id.full_id;
}
