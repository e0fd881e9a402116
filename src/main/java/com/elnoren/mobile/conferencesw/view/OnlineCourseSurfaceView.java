/*
 * Video surface built on ViEAndroidGLES20 that manages a cover ImageView showing a snapshot of its
 * last frame. surfaceChangedStatus links the callbacks: an ImageUrlUtils event from the same
 * context sets it to 2, the next onDrawFrame captures the surface and shows the bitmap on the
 * cover, and a frame drawn in state 0 hides the cover again. onSurfaceChanged resets the state to
 * 0, so the first frame after a surface change removes the snapshot. The view is registered with
 * the default EventBus while attached, and most overrides only log before calling the superclass.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.cache.store.Logger2;
import app.core.course.agora.SurfaceBitmapUtils;
import app.core.course.agora.events.ImageUrlUtils;
import app.util2.CommonUtils2;

import io.agora.rtc.video.ViEAndroidGLES20;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OnlineCourseSurfaceView extends ViEAndroidGLES20 {

    public int surfaceChangedStatus = 0;   //0:初始状态 1:已经显示 2:surface准备变化了，需要更换图片
    public ImageView surfaceCover;   //覆盖在surface上面，平时隐藏，展示最近截图的imageView
    /**
     * Created during construction, so it posts to the thread that built the view; onDrawFrame uses
     * it to change the cover on that thread.
     */
    public Handler mainHandler = new Handler();

    public void setSufaceCover(ImageView suface) {
        surfaceCover = suface;
    }

    @Override
    public void onAttachedToWindow() {
        Logger2.getLogger().info("OnlineCourseSurfaceView", "onAttachedToWindow");
        // Registered only while attached, so a detached view stops receiving beforeUpdateView
        // events.
        EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        Logger2.getLogger().info("OnlineCourseSurfaceView", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public OnlineCourseSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        Logger2.getLogger().info("OnlineCourseSurfaceView", "draw");
        super.draw(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger2.getLogger().info("OnlineCourseSurfaceView", "surfaceCreated");
        super.surfaceCreated(holder);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger2.getLogger().info("OnlineCourseSurfaceView", "onSurfaceCreated");
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger2.getLogger().info("OnlineCourseSurfaceView", "onSurfaceChanged");
        surfaceChangedStatus = 0;
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger2.getLogger().info("OnlineCourseSurfaceView", "surfaceDestroyed");
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        //在初始条件下surfaceChangedStatus = 0,表示初始状态
        if (surfaceChangedStatus == 0) {
            surfaceChangedStatus = 1;
            // Only the first frame after a reset posts the hide; later frames in state 1 do
            // nothing.
            mainHandler.post(() -> {
                if (surfaceCover != null && !CommonUtils2.isActivityDestroyed(surfaceCover.getContext())) {
                    surfaceCover.setVisibility(GONE);   //surface已经显示，将截图imageView隐藏
                }
            });
        }
        //收到更新事件后surfaceChangedStatus被赋值为2，这时截取surface的图片并展示在ImageView上
        else if (surfaceChangedStatus == 2) {
            surfaceChangedStatus = 1;
            if (surfaceCover != null) {
                // 捕获surface的图片，在主线程中展示
                Logger2.getLogger().info("OnlineCourseSurfaceView", "onDrawFrame:surfaceChangedStatus == 2");
                // The capture runs inside the frame callback after the superclass has drawn; only
                // showing the bitmap is posted.
                Bitmap bitmap = SurfaceBitmapUtils.captureSurface(OnlineCourseSurfaceView.this);
                mainHandler.post(() -> {
                    // The cover is left unchanged if its activity is already destroyed.
                    if (!CommonUtils2.isActivityDestroyed(surfaceCover.getContext())) {
                        surfaceCover.setImageBitmap(bitmap);
                        surfaceCover.setVisibility(VISIBLE);
                    }
                });

            }
        }
    }

    @Subscribe
    public void beforeUpdateView(ImageUrlUtils imageUrlUtils) {
        // Without a parent there is no context to compare, so the event is ignored.
        if (getParent()==null){
            return;
        }
        // Reference comparison: only events whose source context is the same object as the
        // parent's context mark this surface.
        if (imageUrlUtils.getSourceContext() == ((ViewGroup) (getParent())).getContext()) {
            //当surface可能发生变化时，会发送更新ImageView事件，surfaceChangedStatus = 2, 用于在下次处理完onDrawFrame时保存截图并显示ImageView
            if (surfaceCover != null) {
                // With no cover there is nothing to show, so the state stays unchanged in that
                // case.
                surfaceChangedStatus = 2;
            }
        }
    }


}
