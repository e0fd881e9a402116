package app.base.player.widget.render;

import android.view.Surface;

/**
 * 渲染层 Surface 生命周期回调
 */
public interface SurfaceListener {

    void onSurfaceCreated(Surface surface);

    void onSurfaceSizeChanged(Surface surface, int width, int height);

    boolean onSurfaceDestroyed(Surface surface);

    void onSurfaceUpdated(Surface surface);
}
