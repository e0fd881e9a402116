package app.base.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.view.CXTextureView;

import app.base.player.helper.MeasureHelper;
import app.base.player.media.callback.BitmapCallback;
import app.base.player.media.callback.FileCallback;
import app.base.player.widget.render.RenderView;
import app.base.player.widget.render.SurfaceListener;

import java.io.File;

/**
 * 渲染控件的代理：创建渲染控件、旋转、截图
 */
public class OrientationHelper {

    public RenderView renderView;

    /**
     * 在容器中创建渲染控件
     */
    public void addView(Context context, ViewGroup container, int rotate,
                        SurfaceListener surfaceListener,
                        MeasureHelper.VideoParamsListener videoParamsListener) {
        renderView = CXTextureView.create(context, container, rotate, surfaceListener, videoParamsListener);
    }

    /**
     * 以居中、充满父控件的方式添加渲染控件
     */
    public static void attachView(ViewGroup parent, View view) {
        int params = ViewGroup.LayoutParams.MATCH_PARENT;
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(params, params);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            parent.addView(view, layoutParams);
        } else if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params, params);
            layoutParams.gravity = Gravity.CENTER;
            parent.addView(view, layoutParams);
        } else {
            parent.addView(view, new ViewGroup.LayoutParams(params, params));
        }
    }

    public View getRenderView() {
        return renderView == null ? null : renderView.getRenderView();
    }

    public float getRotation() {
        View view = getRenderView();
        return view == null ? 0 : view.getRotation();
    }

    public void setRotation(float rotation) {
        View view = getRenderView();
        if (view != null) {
            view.setRotation(rotation);
        }
    }

    public void requestLayout() {
        View view = getRenderView();
        if (view != null) {
            view.requestLayout();
        }
    }

    public void invalidate() {
        View view = getRenderView();
        if (view != null) {
            view.invalidate();
        }
    }

    public int getWidth() {
        View view = getRenderView();
        return view == null ? 0 : view.getWidth();
    }

    public int getHeight() {
        View view = getRenderView();
        return view == null ? 0 : view.getHeight();
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        View view = getRenderView();
        return view == null ? null : view.getLayoutParams();
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        View view = getRenderView();
        if (view != null) {
            view.setLayoutParams(layoutParams);
        }
    }

    public void setTransform(Matrix transform) {
        if (renderView != null) {
            renderView.setRenderTransform(transform);
        }
    }

    /**
     * 当前画面，用作暂停封面
     */
    public Bitmap getRenderHandle() {
        return renderView == null ? null : renderView.captureBitmap();
    }

    /**
     * 截图
     *
     * @param onlyNext 为 true 时截取画面的副本
     */
    public void takeShot(BitmapCallback callback, boolean onlyNext) {
        if (renderView != null && callback != null) {
            renderView.captureScreenshot(callback, onlyNext);
        }
    }

    /**
     * 截图保存到文件
     */
    public void saveFrame(File file, boolean onlyNext, FileCallback callback) {
        if (renderView != null && callback != null) {
            renderView.captureToFile(file, onlyNext, callback);
        }
    }
}
