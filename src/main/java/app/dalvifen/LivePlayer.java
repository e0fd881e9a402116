/*
 * Plays one live stream through a single KSYMediaPlayer shared by every caller through the Holder
 * instance. init builds the player once, registers this object for all of the player's callbacks,
 * and subscribes to SyncManager messages. startPlayback resets the player and prepares it
 * asynchronously, and onPrepared then starts playback. Any player error schedules a toast after 3
 * seconds and a reload after 5 seconds on two static handlers. A sync message can stop and release
 * the player, and release unregisters the listener, frees the player and clears every pending
 * callback.
 */
package app.dalvifen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import app.cache.store.Logger2;
import app.util2.ToastUtils2;
import app.main.sync.message.client.SyncManager;
import app.base2.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayer implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener {

    public KSYMediaPlayer player;
    public String liveId;
    /**
     * Both handlers are static, so their callbacks are shared by every instance; release and
     * onError clear them. Each handler is bound to the looper of the thread that first loads this
     * class.
     */
    public static final Handler reloadHandler = new Handler();
    public static final Handler errorHandler = new Handler();
    public Context appContext;

    public LivePlayer() {
    }

    public static LivePlayer getInstance() {
        return Holder.get();
    }

    /**
     * The player is built only on the first call, or the first call after release, but liveId and
     * appContext are replaced on every call. Each call also adds syncListener again.
     */
    public void init(Context context, String liveId) {
        appContext = context.getApplicationContext();
        this.liveId = liveId;
        if (player == null) {
            player = new KSYMediaPlayer.Builder(context.getApplicationContext()).build();
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
            player.setScreenOnWhilePlaying(true);
            player.setBufferTimeMax(3.0f);
            player.setTimeout(20, 30);
        }

        SyncManager.getInstance().addListener(syncListener);
    }

    /**
     * An empty or null URL is ignored. reset runs first so a player that has already played can
     * take a new source. Any exception is printed and swallowed, which leaves the player reset
     * with nothing prepared. Playback begins later, in onPrepared.
     */
    public void startPlayback(String playUrl) {
        if (TextUtils.isEmpty(playUrl)) {
            return;
        }
        try {
            if (player != null) {
                player.reset();
                player.setDataSource(playUrl);
                player.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sync listener is removed first, so no message can reach a freed player. Setting player
     * to null turns every other method into a no-op until init builds a new player.
     */
    public void release() {
        SyncManager.getInstance().removeListener(syncListener);
        if (player != null) {
            player.release();
            player = null;
        }
        reloadHandler.removeCallbacksAndMessages(null);
        errorHandler.removeCallbacksAndMessages(null);
        appContext = null;
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public String getLiveIdValue() {
        return liveId;
    }

    /**
     * Returns true when both ids are null, false when only the stored id is null, and otherwise
     * compares them with equals.
     */
    public boolean isSameLiveId(String liveId) {
        if (this.liveId == null && liveId == null) {
            return true;
        } else if (this.liveId != null) {
            return this.liveId.equals(liveId);
        }
        return false;
    }

    public void setMuted(boolean mute) {
        if (player != null) {
            // Muting sets both channels to volume 0, and unmuting sets them to 1.
            player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        }
    }


    /**
     * INSTANCE is created when Holder is first loaded, which is on the first getInstance call.
     */
    public static class Holder {
        @SuppressLint("StaticFieldLeak")
        public static final LivePlayer INSTANCE = new LivePlayer();

        public static LivePlayer get() {
            return INSTANCE;
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {

    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case -1004: {
                Logger2.getLogger().error("live_tag", "网络连接超时" + what + ",extra:" + extra);
                break;
            }
            case 1: {
                Logger2.getLogger().error("live_tag", "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                break;
            }
            default: {
                Logger2.getLogger().error("live_tag", "OnErrorListener, Error:" + what + ",extra:" + extra);
            }
        }
        errorHandler.removeCallbacksAndMessages(null);
        errorHandler.postDelayed(errorRunnable, 3000);
        // Only reloadRunnable is removed here, while errorHandler above drops all of its callbacks
        // and messages.
        reloadHandler.removeCallbacks(reloadRunnable);
        reloadHandler.postDelayed(reloadRunnable, 5000);
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // 701 and 702 are only logged, and 40020 reloads the current source at once. Every other
        // code is ignored, and the method always returns false.
        switch (what) {
            case 701: {
                Logger2.getLogger().debug("live_tag", "Buffering Start.");
                break;
            }
            case 702: {
                Logger2.getLogger().debug("live_tag", "Buffering End.");
                break;
            }
            case 3: {
                break;
            }
            case 10002: {
                break;
            }
            case 40020: {
                Logger2.getLogger().debug("live_tag", "reload video");
                if (player != null) {
                    player.reload(player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                }
                break;
            }
            case 50001:
                Logger2.getLogger().debug("live_tag", "Succeed to reload video.");
                return false;
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Logger2.getLogger().debug("live_tag", "onPrepared()");
        if (player != null) {
            // The same scaling mode is applied again in onVideoSizeChanged whenever the stream's
            // size changes.
            player.setVideoScalingMode(2);
            player.start();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        Logger2.getLogger().error("live_tag", "onSeekComplete()");
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int w, int h, int sar_num, int sar_den) {
        Logger2.getLogger().debug("live_tag", "onVideoSizeChanged()");
        if (player != null) {
            player.setVideoScalingMode(2);
        }
    }

    /**
     * getJSONObject throws when controlConfig is missing, and that exception is caught and
     * ignored. A missing liveId becomes an empty string and a missing controlCode becomes 0. The
     * player stops only for cmd endSyncClassroon with a matching liveId and controlCode 2.
     */
    public final SyncManager.SyncListener syncListener = new SyncManager.SyncListener() {
        @Override
        public void onMessage(String message) {
            if (StringUtils2.isNotEmpty(message)) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String cmd = jsonObject.optString("cmd");
                    String liveId = jsonObject.optString("liveId");
                    JSONObject controlConfig = jsonObject.getJSONObject("controlConfig");
                    int code = controlConfig.optInt("controlCode");
                    if ("endSyncClassroon".equals(cmd)) {
                        if (LivePlayer.this.liveId != null && LivePlayer.this.liveId.equals(liveId) && code == 2) {
                            //停止直播
                            stop();
                            // release runs after stop because it nulls player, and it also removes
                            // this listener.
                            release();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public final ErrorToastRunnable errorRunnable = new ErrorToastRunnable();

    /**
     * Shows the play-error string as a toast. It checks appContext because release sets it to
     * null, so a toast that fires after release does nothing.
     */
    public class ErrorToastRunnable implements Runnable {

        @Override
        public void run() {
            if (appContext != null) {
                ToastUtils2.show(appContext, appContext.getResources().getString(R.string.vl_play_error));
            }
        }
    }

    public final ReloadRunnable reloadRunnable = new ReloadRunnable();

    /**
     * Reloads the player's current data source, and does nothing once release has cleared player.
     */
    public class ReloadRunnable implements Runnable {

        @Override
        public void run() {
            if (player != null) {
                player.reload(player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
        }
    }
}
