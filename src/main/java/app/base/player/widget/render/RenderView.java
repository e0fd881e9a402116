package app.base.player.widget.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import app.base.player.helper.MeasureHelper;
import app.base.player.media.callback.BitmapCallback;
import app.base.player.media.callback.FileCallback;

import java.io.File;

/**
 * 渲染控件接口
 */
public interface RenderView {

    SurfaceListener getICXSurfaceListener();

    void setICXSurfaceListener(SurfaceListener surfaceListener);

    int getSizeH();

    int getSizeW();

    int getCurrentVideoWidth();

    int getCurrentVideoHeight();

    int getVideoSarNum();

    int getVideoSarDen();

    void captureScreenshot(BitmapCallback callback, boolean different);

    void captureToFile(File file, boolean different, FileCallback callback);

    Bitmap captureBitmap();

    Bitmap captureBitmapCopy();

    void setRenderTransform(Matrix transform);

    void setVideoParamsListener(MeasureHelper.VideoParamsListener listener);

    View getRenderView();
}
