package app.core.mobile.widget.render;

import android.support.annotation.NonNull;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The parts between a view that shows video and the player that draws into it: the view hands
 * out a RenderTarget once its surface exists and tells the callbacks as the surface comes, changes
 * and goes.
 */
public class VideoRenderManager {

    /**
     * A surface of a render view that a player can draw into.
     */
    public interface RenderTarget {
        @NonNull
        View getRenderView();

        /**
         * Makes mp draw into this surface.
         */
        void bindToMediaPlayer(IMediaPlayer mp);
    }

    public interface RenderTargetCallback {
        void onSurfaceCreated(@NonNull RenderTarget renderHolder, int width, int height);

        void onSurfaceChanged(@NonNull RenderTarget renderHolder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull RenderTarget renderHolder);
    }
}
