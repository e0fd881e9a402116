package com.elnoren.mobile.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import app.core.mobile.widget.render.VideoRenderManager;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Shows a player's video on a TextureView, measured to the video's shape: its size, its sample
 * aspect ratio and its rotation. The render callbacks hear when the surface comes and goes.
 */
public class TextureRenderView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Aspect ratio 0: the whole video fits inside the view.
     */
    public static final int AR_ASPECT_FIT_PARENT = 0;

    public int videoWidth;
    public int videoHeight;
    public int videoSarNum;
    public int videoSarDen;
    public int videoRotation;
    public int aspectRatio = AR_ASPECT_FIT_PARENT;
    public SurfaceTexture surfaceTexture;
    public int surfaceWidth;
    public int surfaceHeight;
    public final List<VideoRenderManager.RenderTargetCallback> callbacks = new ArrayList<>();

    public TextureRenderView(Context context) {
        this(context, null);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * A texture view takes any size, so playback need not wait for the surface to be resized.
     */
    public boolean shouldWaitForResize() {
        return false;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }
    }

    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        if (videoSarNum > 0 && videoSarDen > 0) {
            this.videoSarNum = videoSarNum;
            this.videoSarDen = videoSarDen;
            requestLayout();
        }
    }

    public void setVideoRotation(int degree) {
        videoRotation = degree;
        setRotation(degree);
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void addRenderCallback(VideoRenderManager.RenderTargetCallback callback) {
        callbacks.add(callback);
        if (surfaceTexture != null) {
            RenderTarget target = new RenderTarget(this, surfaceTexture);
            callback.onSurfaceCreated(target, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(target, 0, surfaceWidth, surfaceHeight);
        }
    }

    public void removeRenderCallback(VideoRenderManager.RenderTargetCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = videoWidth;
        int height = videoHeight;
        if (videoSarNum > 0 && videoSarDen > 0) {
            width = width * videoSarNum / videoSarDen;
        }
        // a quarter turn swaps the sides the video shows
        boolean swap = videoRotation == 90 || videoRotation == 270;
        int shownWidth = swap ? height : width;
        int shownHeight = swap ? width : height;
        int maxWidth = getDefaultSize(shownWidth, widthMeasureSpec);
        int maxHeight = getDefaultSize(shownHeight, heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        int measuredWidth = maxWidth;
        int measuredHeight = (int) ((long) maxWidth * shownHeight / shownWidth);
        if (measuredHeight > maxHeight) {
            measuredHeight = maxHeight;
            measuredWidth = (int) ((long) maxHeight * shownWidth / shownHeight);
        }
        if (swap) {
            setMeasuredDimension(measuredHeight, measuredWidth);
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        surfaceWidth = width;
        surfaceHeight = height;
        RenderTarget target = new RenderTarget(this, surface);
        for (VideoRenderManager.RenderTargetCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceCreated(target, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        surfaceWidth = width;
        surfaceHeight = height;
        RenderTarget target = new RenderTarget(this, surface);
        for (VideoRenderManager.RenderTargetCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceChanged(target, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        RenderTarget target = new RenderTarget(this, surface);
        for (VideoRenderManager.RenderTargetCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceDestroyed(target);
        }
        surfaceTexture = null;
        surfaceWidth = 0;
        surfaceHeight = 0;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public static class RenderTarget implements VideoRenderManager.RenderTarget {
        public final TextureRenderView renderView;
        public final SurfaceTexture surfaceTexture;

        public RenderTarget(TextureRenderView renderView, SurfaceTexture surfaceTexture) {
            this.renderView = renderView;
            this.surfaceTexture = surfaceTexture;
        }

        @NonNull
        @Override
        public View getRenderView() {
            return renderView;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            if (mp == null) {
                return;
            }
            mp.setSurface(surfaceTexture == null ? null : new Surface(surfaceTexture));
        }
    }
}
