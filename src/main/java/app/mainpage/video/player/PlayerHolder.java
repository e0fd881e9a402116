/*
 * Keeps one player in the static sharedPlayer and lends it to one PlayerHolder at a time.
 * obtainPlayer first detaches the player from its previous owner, which pauses it, removes it from
 * its parent and fires that owner's PlayerCallback, and then binds it to the caller, recreating it
 * when the Context differs. The static pause, resume and stop helpers act only while the current
 * owner is attached, and releasePlayer destroys the player only for the Context that created it.
 */
package app.mainpage.video.player;

import android.content.Context;
import android.view.ViewGroup;

import com.elnoren.mobile.study.home.mainpage2.video.player.MainZhiVideoPlayer;

/**
 * 维持单个播放器实例的holder
 */
public class PlayerHolder {
    /**
     * Static, so shared by every holder; it keeps the Context it was created with, which
     * obtainPlayer and releasePlayer compare against.
     */
    public static MainZhiVideoPlayer sharedPlayer;
    /**
     * True from obtainPlayer until detachSharedPlayer clears it.
     */
    public boolean attached;
    public PlayerCallback callback;

    /**
     * 分离播放器
     */
    public static void detachSharedPlayer() {
        if (sharedPlayer != null) {
            // Paused before being removed from its parent view.
            sharedPlayer.pausePlayback();
            ViewGroup parent = (ViewGroup) sharedPlayer.getParent();
            if (parent != null) {
                parent.removeView(sharedPlayer);
            }
            PlayerHolder holder = sharedPlayer.getHolder();
            if (holder != null) {
                holder.attached = false;
                if (holder.callback != null) {
                    holder.callback.onDetached();
                }
            }
            // Clearing the back-links means later pause, resume or stop calls find no holder and
            // do nothing.
            sharedPlayer.setHolder(null);
            sharedPlayer.setMainVideoCallback(null);
        }
    }

    public static void resumeSharedPlayer() {
        if (sharedPlayer != null) {
            PlayerHolder holder = sharedPlayer.getHolder();
            if (holder != null && holder.isAttached()) {
                // Resumes the paused player, and only when an attached owner exists.
                sharedPlayer.videoPlayer.onVideoResume();
            }
        }
    }

    public static void pauseSharedPlayer() {
        if (sharedPlayer != null) {
            PlayerHolder holder = sharedPlayer.getHolder();
            if (holder != null && holder.isAttached()) {
                sharedPlayer.pausePlayback();
            }
        }
    }

    public static void stopSharedPlayer() {
        if (sharedPlayer != null) {
            PlayerHolder holder = sharedPlayer.getHolder();
            if (holder != null && holder.isAttached()) {
                sharedPlayer.notifyComplete();
            }
        }
    }

    /**
     * 获取播放器实例。由于只支持一个播放器实例，所以获取另一个holder的播放器时，会把之前holder的播放器分离出来
     */
    public MainZhiVideoPlayer obtainPlayer(Context context) {
        if (sharedPlayer == null) {
            sharedPlayer = new MainZhiVideoPlayer(context);
        } else {
            detachSharedPlayer();
            // Compared by reference, so a different Context forces a destroyed-and-recreated
            // player.
            if (context != sharedPlayer.getContext()) {
                // 如果context不一样，说明activity变了，那么需要使用新的context重新创建播放器
                sharedPlayer.destroyPlayer();
                sharedPlayer = new MainZhiVideoPlayer(context);
            }
        }

        // 绑定当前holder
        sharedPlayer.setHolder(this);
        // Set after binding so isAttached is true for the holder that now owns the player.
        attached = true;

        return sharedPlayer;
    }

    /**
     * 销毁播放器
     */
    public static void releasePlayer(Context context) {
        // 如果是来自相同的activity，才执行播放器的销毁操作
        if (sharedPlayer != null && sharedPlayer.getContext() == context) {
            // Detaching first lets the owner's onDetached run before the player is destroyed; a
            // player created with another Context is left alone.
            detachSharedPlayer();
            sharedPlayer.destroyPlayer();
            sharedPlayer = null;
        }
    }

    public boolean isAttached() {
        return attached;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Invoked from detachSharedPlayer after attached has been set to false.
     */
    public interface PlayerCallback {

        /**
         * 分离时，做一些响应的工作
         */
        void onDetached();
    }
}
