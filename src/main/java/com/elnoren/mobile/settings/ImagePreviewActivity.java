/*
 * Shows one image passed in the launching Intent and lets the user confirm it or leave. onCreate
 * must call initViews before loadFromIntent, because loading uses the progress bar, the preview
 * view and the submit button. A file path extra is decoded first. If there is no path or it fails
 * to decode, the Intent's data Uri is loaded through the Universal Image Loader with memory and
 * disk caching off. When a Uri load finishes and the "flag" extra names a file that does not exist
 * yet, the bitmap is written there as PNG and the media scanner is asked to index it. Submit
 * returns the launching Intent as RESULT_OK data.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils;
import app.common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片预览Activity
 *
 */
@NBSInstrumented
public class ImagePreviewActivity extends BaseActivity {
    /** 启动Activity所需的Intent */
    public Intent launchIntent;
    /** 图片加载器 */
    public ImageLoader imageLoader;
    /** 进度显示条 */
    public ProgressBar progressBar;
    /** 图片预览控件 */
    public ImageView previewImage;
    /** 返回按钮 */
    public Button backButton;
    /** 提交按钮 */
    public Button submitButton;
    /** 操作来自预览图片的Action */
    public static final String ACTION_PREVIEW_IMAGE = "preview_image";

    /**
     * Intent extra holding a file path; after a successful Uri load the image is saved there, but
     * only if no file exists at that path yet.
     */
    public static final String EXTRA_FLAG = "flag";

    /**
     * Intent extra holding a local image file path, which is tried before the data Uri.
     */
    public static final String EXTRA_IMAGE_PATH = "imagePath";
    /**
     * Set only by decoding the path extra; images that come from the Uri are shown but not kept
     * here.
     */
    public Bitmap bitmap;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ImagePreviewActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        imageLoader = ImageLoader.getInstance();

        // Kept in a field so the submit handler can return this same Intent, extras included, as
        // its result data.
        launchIntent = getIntent();
        initViews();
        loadFromIntent(launchIntent);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        previewImage = (ImageView) findViewById(R.id.ivSeletedImage);
        backButton = (Button) findViewById(R.id.ibtnGoBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // No result is set on this path, so the caller gets the platform default
                // RESULT_CANCELED rather than RESULT_OK.
                onBackPressed();
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Hands back the Intent that launched this screen, unchanged, so the caller
                // receives the same Uri and extras it sent.
                setResult(Activity.RESULT_OK, launchIntent);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 通播让系统扫描图片文件并添加到媒体库
     */
    private void broadcastMediaScan(File imgFile) {
        // A null file is ignored, so callers need not check first.
        if (imgFile == null)
            return;
        Uri imageFileUri = Uri.fromFile(imgFile);
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the system media scanner to index
        // just this one file.
        ImagePreviewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri));
    }

    private void loadFromIntent(Intent intent) {
        Uri imageUri = intent.getData();
        final String from = intent.getStringExtra(EXTRA_FLAG);
        final String imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        // With neither a Uri nor a path there is nothing to show. Returning here also skips the
        // action check below, so the submit button stays visible whatever the action.
        if (imageUri == null && StringUtils.isEmpty(imagePath)) {
            return;
        }
        // The preview_image action means view-only use, so the submit button is removed from the
        // layout.
        if (ACTION_PREVIEW_IMAGE.equals(intent.getAction())) {
            submitButton.setVisibility(View.GONE);
        }
        // Cases: the path decodes, so the image is shown directly; the path fails and there is no
        // Uri, so a loading_failed toast appears; the path fails but a Uri exists, so the Uri is
        // loaded instead. With no path, the early return above guarantees the Uri is non-null.
        if (!StringUtils.isEmpty(imagePath)) {
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imagePath);
            // Decoding the file is synchronous, so the bar is hidden at once; a Uri fallback turns
            // it back on in onLoadingStarted.
            progressBar.setVisibility(View.GONE);
            if (bitmap != null) {
                previewImage.setImageBitmap(bitmap);
            }else if (imageUri==null){
                Toast.makeText(ImagePreviewActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT)
                        .show();
            } else {
                loadImageFromUri(imageUri, from);
            }
        } else {
            loadImageFromUri(imageUri, from);
        }

    }

    /**
     * 加载图片
     * 加载完成后如果from对应的文件不存在，则将图片保存到该文件
     */
    private void loadImageFromUri(final Uri imageUri, final String from) {
        // The callers shown never pass null, but this guard shows a toast instead of handing a
        // null Uri to the loader.
        if (imageUri == null) {
            ToastUtils.show(ImagePreviewActivity.this, "图片地址为空");
            return;
        }
        // Both caches are off, so every preview fetches the image afresh and leaves no copy behind
        // in the loader.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false).build();
        // Loading runs asynchronously; the listener below drives the progress bar and fills the
        // preview when the bitmap arrives.
        imageLoader.loadImage(imageUri.toString(), options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ImagePreviewActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                previewImage.setImageBitmap(loadedImage);
                // An existing file at the flag path is never overwritten; only a missing one is
                // written and then scanned.
                if (from != null) {
                    File file = new File(from);
                    if (!file.exists()) {
                        saveBitmapToFile(loadedImage, file);
                        broadcastMediaScan(file);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 保存图片到sd卡
     */
    public boolean saveBitmapToFile(Bitmap bitmap, File file) {
        // Returns false for a null bitmap or file, and for any exception while opening or writing
        // the stream.
        if (bitmap == null || file == null) {
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            fos.close();
            // The scan request is sent only after the stream has been flushed and closed.
            broadcastMediaScan(file);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only forward to super, wrapped in NBS agent begin and end calls
     * keyed by this class name.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ImagePreviewActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ImagePreviewActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ImagePreviewActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ImagePreviewActivity.class.getName());
        super.onStop();
    }

}
