/*
 * Renders video onto a TextureView and captures the current frame as a bitmap or file. Sizing goes
 * through a MeasureHelper that receives this view as its source of video size and aspect numbers,
 * which come from an outside VideoParamsListener. onMeasure stores the helper's result in width
 * and height, and the capture methods use those as the bitmap size. Platform surface events are
 * wrapped in a Surface and forwarded to a SurfaceListener, but only after setICXSurfaceListener
 * registers this view as texture listener. create builds, configures and attaches an instance in
 * one call.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import app.util2.Logger2;

import app.base.player.media.callback.BitmapCallback;
import app.base.player.media.callback.FileCallback;
import app.base.player.helper.BitmapSaver;
import app.base.player.helper.MeasureHelper;
import app.base.player.helper.MeasureHelper.VideoParamsListener;
import app.base.player.widget.OrientationHelper;
import app.base.player.widget.render.RenderView;
import app.base.player.widget.render.SurfaceListener;

import java.io.File;

public class CXTextureView extends TextureView
        implements TextureView.SurfaceTextureListener, RenderView, MeasureHelper.VideoParamsListener {

    public SurfaceListener    surfaceListener;
    /**
     * Wraps the current SurfaceTexture; the same instance is passed to every later surface
     * callback until a new texture becomes available.
     */
    public Surface            surface;
    public MeasureHelper      renderHelper;
    /**
     * Last size computed by renderHelper in onMeasure; both stay 0 until the first measure.
     */
    public int                width;
    public int                height;
    public VideoParamsListener videoParamsListener;

    /**
     * @param context 上下文
     */
    public CXTextureView(Context context) {
        super(context);
        initHelper();
    }

    /**
     * @param context 上下文
     * @param attrs   属性集
     */
    public CXTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    /**
     * @param context      上下文
     * @param attrs        属性集
     * @param defStyleAttr 默认属性
     */
    public CXTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
    }

    private void initHelper() {
        // The second argument is this view, whose video size and aspect getters forward to
        // videoParamsListener.
        renderHelper = new MeasureHelper(this, this);
    }

    /**
     * 截取当前的视频界面
     */
    @Override
    public void captureScreenshot(BitmapCallback callback, boolean different) {
        // Both branches deliver the result synchronously on the calling thread, and the callback
        // may receive null when capture fails.
        if (different) {
            callback.onBitmap(captureBitmapCopy());
        } else {
            callback.onBitmap(captureBitmap());
        }
    }

    @Override
    public Bitmap captureBitmapCopy() {
        int w = getSizeW();
        int h = getSizeH();
        Bitmap bitmap = null;
        try {
            // Size comes from the last measure, so before the first measure w and h are 0,
            // createBitmap throws, and the catch leaves null as the result.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            // TextureView copies its current content into the given bitmap, scaled to that
            // bitmap's size.
            bitmap = getBitmap(bitmap);
            // When the view is turned by 90 or 270 degrees the captured bitmap is rotated by the
            // same angle; at other angles it is returned as copied.
            if (getRotation() == 90.0f || getRotation() == 270.0f) {
                bitmap = rotateBitmap((int) getRotation(), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public int getCurrentVideoHeight() {
        // With no provider set, this and the other video getters below return 0.
        return videoParamsListener != null ? videoParamsListener.getCurrentVideoHeight() : 0;
    }

    @Override
    public int getCurrentVideoWidth() {
        return videoParamsListener != null ? videoParamsListener.getCurrentVideoWidth() : 0;
    }

    @Override
    public SurfaceListener getICXSurfaceListener() {
        return surfaceListener;
    }

    @Override
    public int getSizeH() {
        return height;
    }

    @Override
    public int getSizeW() {
        return width;
    }

    @Override
    public int getVideoSarDen() {
        if (videoParamsListener != null) {
            return videoParamsListener.getVideoSarDen();
        }
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        if (videoParamsListener != null) {
            return videoParamsListener.getVideoSarNum();
        }
        return 0;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Screen size and current orientation are passed so the helper can fit the video to the
        // display.
        int swidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int sheight = getContext().getResources().getDisplayMetrics().heightPixels;
        renderHelper.measure(widthMeasureSpec, heightMeasureSpec, (int) getRotation(), swidth,
                sheight,
                getContext().getResources().getConfiguration().orientation);
        width = this.renderHelper.getWidth();
        height = this.renderHelper.getHeight();

        // At 90 or 270 degrees the measured sides are swapped: a helper result of 1280 by 720
        // measures the view 720 wide and 1280 tall, and setRotation then turns it on screen.
        if (getRotation() == 90.0f || getRotation() == 270.0f) {
            setMeasuredDimension(height, width);
        } else {
            super
                    .onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        Logger2.log("onMeasure width : " + width + " height : " + height + " " + swidth +
                "x" + sheight);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The Surface is created once per available texture and kept for the destroy, size and
        // update callbacks.
        this.surface = new Surface(surface);
        if (surfaceListener != null) {
            surfaceListener.onSurfaceCreated(this.surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed(this.surface);
        }
        // Returning true lets TextureView release the SurfaceTexture itself after this callback.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceSizeChanged(this.surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceUpdated(this.surface);
        }
    }

    @Override
    public void setICXSurfaceListener(SurfaceListener surfaceListener) {
        // Only here is this view registered for texture events, so without this call no surface
        // callbacks reach any listener.
        setSurfaceTextureListener(this);
        this.surfaceListener = surfaceListener;
    }

    @Override
    public void setRenderTransform(Matrix transform) {
        setTransform(transform);
    }

    @Override
    public void setVideoParamsListener(VideoParamsListener listener) {
        this.videoParamsListener = listener;
    }

    @Override
    public void captureToFile(final File file, boolean different, final FileCallback callback) {
        BitmapCallback bitmapCallback = new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                // A failed capture reports false with the target file and writes nothing.
                if (bitmap == null) {
                    callback.onResult(false, file);
                    return;
                }
                BitmapSaver.save(bitmap, file);
                callback.onResult(true, file);
            }
        };
        if (different) {
            bitmapCallback.onBitmap(captureBitmapCopy());
        } else {
            bitmapCallback.onBitmap(captureBitmap());
        }
    }

    @Override
    public Bitmap captureBitmap() {
        int w = getSizeW();
        int h = getSizeH();
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            bitmap = getBitmap(bitmap);
            if (getRotation() == 90.0f || getRotation() == 270.0f) {
                bitmap = rotateBitmap((int) getRotation(), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 旋转图片
     *
     * @param rotation 旋转角度
     * @param bitmap   原始图片
     * @return 旋转角度后的图片
     */
    public static Bitmap rotateBitmap(int rotation, Bitmap bitmap) {
        // For example, a 1280 by 720 bitmap rotated 90 degrees comes back 720 by 1280.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        // createBitmap can return the source itself; the source is recycled only when a new bitmap
        // was made, so the returned one is never recycled here.
        if (bmp != bitmap && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bmp;
    }

    /**
     * 创建一个当前视频的视图
     *
     * @param context               content
     * @param parent                view show video out
     * @param rotation              旋转角度
     * @param surfaceListener       SurfaceTexture Listener
     * @param videoParamsListener   视频宽高等参数的提供者
     */
    public static CXTextureView create(Context context, ViewGroup parent, int rotation,
            SurfaceListener surfaceListener, VideoParamsListener videoParamsListener) {
        // Any existing children of the parent are removed before the new view is attached.
        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }
        CXTextureView textureView = new CXTextureView(context);
        // Listeners are set before attaching so the first surface callback, which comes after the
        // view is attached, already has a receiver.
        textureView.setICXSurfaceListener(surfaceListener);
        textureView.setVideoParamsListener(videoParamsListener);
        textureView.setRotation(rotation);
        OrientationHelper.attachView(parent, textureView);
        return textureView;
    }

    @Override
    public View getRenderView() {
        return this;
    }
}
