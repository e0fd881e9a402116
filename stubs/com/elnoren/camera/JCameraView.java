// Stand-in for com.elnoren.camera.JCameraView of the camera view library (outside library, a device view):
// holds the settings the app gives it and shows an edited picture in its image holder; no camera is opened.
package com.elnoren.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.camera.listener.ErrorListener;
import com.elnoren.camera.listener.JCameraListener;

public class JCameraView extends FrameLayout {

    private ImageView ivHolder;
    private String saveVideoPath;
    private int features;
    private int captureType;
    private int recordType;
    private int cameraId;
    private boolean showEditButton;
    private int maxPreviewWith;
    private int mediaQuality;
    private int showMode;
    private int maxImage;
    private int duration;
    private boolean shouldStopVideo;
    private boolean recording;
    private boolean paused;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void doInitView() {
        if (ivHolder == null) {
            ivHolder = new ImageView(getContext());
            ivHolder.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ivHolder.setVisibility(View.GONE);
            addView(ivHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }

    public void setMaxPreviewWith(int maxPreviewWith) {
        this.maxPreviewWith = maxPreviewWith;
    }

    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    public void setShowMode(int showMode, int maxImage) {
        this.showMode = showMode;
        this.maxImage = maxImage;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setShouldStopVideo(boolean shouldStopVideo) {
        this.shouldStopVideo = shouldStopVideo;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    public void setBitmap(Bitmap bitmap) {
        doInitView();
        ivHolder.setImageBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap, ImageView.ScaleType scaleType) {
        doInitView();
        ivHolder.setScaleType(scaleType);
        ivHolder.setImageBitmap(bitmap);
    }

    public void setIvHolderVisible(int visibility) {
        doInitView();
        ivHolder.setVisibility(visibility);
    }

    /**
     * True while an edited picture is shown in the image holder.
     */
    public boolean isEditing() {
        return ivHolder != null && ivHolder.getVisibility() == View.VISIBLE && ivHolder.getDrawable() != null;
    }

    public void onPause() {
        paused = true;
        stopVideo();
    }

    public void onResume() {
        paused = false;
    }

    public void showSwitchButton() {
        if (ivHolder != null && ivHolder.getVisibility() == View.VISIBLE) {
            ivHolder.setVisibility(View.GONE);
        }
    }

    public void stopVideo() {
        recording = false;
    }
}
