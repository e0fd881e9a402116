package app.live.push;

import android.content.Context;

import com.elnoren.mobile.live.LiveController;
import com.ksyun.media.player.KSYMediaPlayer;

/**
 * 直播播放管理
 * The play state that the live screens (LivePlayer, the Rk live screens) and the floating live
 * window share: the single LivePlayer wrapper with its KSYun player, whether a stream was started
 * or paused, the video size, the danmaku switch and the online-report flags. The floating live
 * window registers its controller here while it is open, so other screens can switch its stream.
 */
public class LiveManager {

    public static class ManagerHolder {
        public static final LiveManager INSTANCE = new LiveManager();
    }

    public static LiveManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    public final LivePlayer livePlayer = LivePlayer.getInstance();
    /**
     * The live shown in the floating window, null while no live runs there.
     */
    public volatile LiveController liveController;
    public volatile boolean started;
    public volatile boolean paused;
    public volatile boolean destroyed;
    public volatile boolean exiting;
    /**
     * True until the first online report of the current live got through.
     */
    public volatile boolean firstHeartbeat = true;
    public volatile boolean danmakuOn = true;
    public volatile int videoWidth;
    public volatile int videoHeight;

    public LiveManager() {
    }

    /**
     * Builds the player if there is none yet and clears the state of a previous screen.
     */
    public void init(Context context) {
        livePlayer.initPlayer(context);
        destroyed = false;
        exiting = false;
    }

    /**
     * Used by a screen that takes over the player; same as init.
     */
    public void attach(Context context) {
        init(context);
    }

    public boolean isInitialized() {
        return livePlayer.isInitialized();
    }

    public boolean hasPlayer() {
        return livePlayer.getMediaPlayer() != null;
    }

    public KSYMediaPlayer getPlayer() {
        return livePlayer.getMediaPlayer();
    }

    /**
     * Sets the stream url with the app's request headers.
     */
    public void setDataSource(String url) {
        livePlayer.setDataSource(url);
    }

    public void addPlayerListener(PlayerListener listener) {
        livePlayer.addListener(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        livePlayer.removeListener(listener);
    }

    public void addListener(PlayerListener listener) {
        addPlayerListener(listener);
    }

    public void removeListener(PlayerListener listener) {
        removePlayerListener(listener);
    }

    /**
     * The player may go once its screen is destroyed, unless the floating window still plays on it.
     */
    public boolean needRelease() {
        return destroyed && liveController == null;
    }

    public boolean canRelease() {
        return needRelease();
    }

    /**
     * Releases the player and forgets the state of the stream it played.
     */
    public void release() {
        livePlayer.release();
        started = false;
        paused = false;
        videoWidth = 0;
        videoHeight = 0;
        firstHeartbeat = true;
    }

    public LiveController getLiveController() {
        return liveController;
    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    public LiveController getController() {
        return liveController;
    }

    public LiveController getLivePlayer() {
        return liveController;
    }

    public LiveController getFloatPlayer() {
        return liveController;
    }

    public LiveController getCurrentSession() {
        return liveController;
    }

    public LiveController getCurrentLive() {
        return liveController;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public boolean isExiting() {
        return exiting;
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    public boolean isFirstHeartbeat() {
        return firstHeartbeat;
    }

    public void setFirstHeartbeat(boolean firstHeartbeat) {
        this.firstHeartbeat = firstHeartbeat;
    }

    public void setFirstJoin(boolean firstJoin) {
        setFirstHeartbeat(firstJoin);
    }

    public boolean isDanmakuOn() {
        return danmakuOn;
    }

    public void setDanmakuOn(boolean danmakuOn) {
        this.danmakuOn = danmakuOn;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}
