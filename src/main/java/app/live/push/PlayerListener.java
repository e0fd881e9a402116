package app.live.push;

import com.ksyun.media.player.IMediaPlayer;

/**
 * Receives the player events that LivePlayer forwards from the KSYun player.
 * The live screens name some events differently; those names are default methods that the
 * events below are handed on to, so each screen only overrides the names it uses.
 */
public interface PlayerListener {

    void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen);

    void onPrepared();

    void onError(int what, int extra);

    /**
     * The stream came to its end.
     */
    default void onCompletion() {
        onPlayEnd();
    }

    default void onBufferingStart() {
        onLoadStart();
    }

    default void onBufferingEnd() {
        onLoadEnd();
    }

    /**
     * The player started to reload the stream.
     */
    default void onReload() {
        onLoading();
        onLoadingStart();
        onReconnecting();
    }

    /**
     * The reload succeeded and the picture shows again.
     */
    default void onReloaded() {
        onRendering();
        onRenderingStart();
        onFirstFrame();
    }

    default void onPlayEnd() {
    }

    default void onLoadStart() {
    }

    default void onLoadEnd() {
    }

    default void onLoading() {
    }

    default void onLoadingStart() {
    }

    default void onReconnecting() {
    }

    default void onRendering() {
    }

    default void onRenderingStart() {
    }

    default void onFirstFrame() {
    }
}
