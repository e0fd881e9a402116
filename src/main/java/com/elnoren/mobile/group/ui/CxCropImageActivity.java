package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;

import java.io.OutputStream;

/**
 * Crop screen opened by CropImageHelper: the source image and CropImageOptions come in the
 * CROP_IMAGE_EXTRA_BUNDLE extra. The cropped image is scaled to the requested size, written to
 * options.outputUri as JPEG and returned as a CropImage.ActivityResult.
 */
@NBSInstrumented
public class CxCropImageActivity extends BaseActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {
    public CropImageView cropView;
    public View loadingView;
    public Uri sourceUri;
    public CropImageOptions options;
    public boolean fitScreenWidth;
    public boolean cropping;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CxCropImageActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cx_crop_image);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        if (bundle != null) {
            sourceUri = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
            options = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        }
        fitScreenWidth = getIntent().getBooleanExtra("fit_screen_width", false);
        // Without a source image or options there is nothing to crop.
        if (sourceUri == null || options == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        TextView titleView = findViewById(R.id.tvTitle);
        titleView.setText(options.activityTitle);
        cropView = findViewById(R.id.cropImageView);
        if (fitScreenWidth) {
            // The crop area is as tall as the screen is wide, so a square crop fills it.
            ViewGroup.LayoutParams lp = cropView.getLayoutParams();
            lp.height = getResources().getDisplayMetrics().widthPixels;
            cropView.setLayoutParams(lp);
        }
        cropView.setOnSetImageUriCompleteListener(this);
        cropView.setOnCropImageCompleteListener(this);
        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.VISIBLE);
        cropView.setImageUriAsync(sourceUri);

        View rotateView = findViewById(R.id.tvRotate);
        rotateView.setVisibility(options.allowRotation ? View.VISIBLE : View.GONE);
        ClickListener clickListener = new ClickListener();
        findViewById(R.id.btnLeft).setOnClickListener(clickListener);
        findViewById(R.id.btnRight).setOnClickListener(clickListener);
        rotateView.setOnClickListener(clickListener);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        loadingView.setVisibility(View.GONE);
        if (error != null) {
            finishWithError(error);
            return;
        }
        if (options.fixAspectRatio) {
            applyAspectRatio();
        }
    }

    /**
     * The crop window becomes the largest centred rectangle of the options' aspect ratio.
     */
    private void applyAspectRatio() {
        Rect whole = cropView.getWholeImageRect();
        int width = whole.width();
        int height = width * options.aspectRatioY / options.aspectRatioX;
        if (height > whole.height()) {
            height = whole.height();
            width = height * options.aspectRatioX / options.aspectRatioY;
        }
        int left = whole.left + (whole.width() - width) / 2;
        int top = whole.top + (whole.height() - height) / 2;
        cropView.setCropRect(new Rect(left, top, left + width, top + height));
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        cropping = false;
        loadingView.setVisibility(View.GONE);
        if (!result.isSuccessful() || result.getBitmap() == null) {
            finishWithError(result.getError());
            return;
        }
        Bitmap bitmap = scaleToRequest(result.getBitmap());
        try {
            OutputStream out = getContentResolver().openOutputStream(options.outputUri);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        CropImage.ActivityResult activityResult = new CropImage.ActivityResult(result.getOriginalUri(), options.outputUri,
                null, result.getCropPoints(), result.getCropRect(), result.getRotation(),
                result.getWholeImageRect(), result.getSampleSize());
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, activityResult);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * A crop larger than the requested width or height is scaled down to fit both, keeping its
     * ratio; 0 means no limit on that side.
     */
    private Bitmap scaleToRequest(Bitmap bitmap) {
        float scale = 1f;
        if (options.outputRequestWidth > 0 && bitmap.getWidth() > options.outputRequestWidth) {
            scale = Math.min(scale, (float) options.outputRequestWidth / bitmap.getWidth());
        }
        if (options.outputRequestHeight > 0 && bitmap.getHeight() > options.outputRequestHeight) {
            scale = Math.min(scale, (float) options.outputRequestHeight / bitmap.getHeight());
        }
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private void finishWithError(Exception error) {
        ToastUtils2.show(this, R.string.crop_image_failed);
        CropImage.ActivityResult activityResult = new CropImage.ActivityResult(sourceUri, null, error,
                null, null, 0, null, 1);
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, activityResult);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        finish();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CxCropImageActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CxCropImageActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CxCropImageActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CxCropImageActivity.class.getName());
        super.onStop();
    }

    @NBSInstrumented
    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else if (id == R.id.btnRight) {
                // One crop at a time; a second tap while it runs is ignored.
                if (!cropping) {
                    cropping = true;
                    loadingView.setVisibility(View.VISIBLE);
                    cropView.getCroppedImageAsync();
                }
            } else if (id == R.id.tvRotate) {
                cropView.rotateImage(90);
                if (options.fixAspectRatio) {
                    applyAspectRatio();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
