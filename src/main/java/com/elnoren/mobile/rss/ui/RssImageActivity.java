/*
 * Shows one image, taken from the "imgUrl" extra, in a zoomable PhotoView with a progress bar.
 * onCreate finds both views and calls loadImage. loadImage first looks for a bitmap in the loader
 * cache under a file path derived from the URL. On a miss it loads the URL asynchronously and
 * saves the result to that same path. Either way, fitBitmapToView sets the view's minimum size
 * from the screen and bitmap dimensions before showing the bitmap.
 */
package com.elnoren.mobile.rss.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.elnoren.mobile.R;
import com.elnoren.gallery.album.widget.photoview.PhotoView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity;
import app.common.file.PathUtils;
import common.imageloader.ImageLoadListener;
import common.imageloader.ImageLoader2;
import app.util2.CommonUtils2;

@NBSInstrumented
public class RssImageActivity extends BaseActivity {
    public PhotoView photoView = null;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public String imageUrl;
    public ProgressBar progressBar;
    /**
     * Images narrower than a quarter of the screen width have their height multiplied by this
     * instead of being scaled to full width.
     */
    public final int scaleFactor = 4;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * 适应图片控件的大小
     */
    private void fitBitmapToView(Bitmap bitmap) {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // The Rect is never filled, so frame.top is 0 and screenHeight is the full display height.
        Rect frame = new Rect();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels - frame.top;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int bheight;
        // Example on a 1080x1920 display: a 200x150 bitmap is under 270 wide, so bheight is 600
        // and the view gets the 1920 minimum. A 540x1200 bitmap gives 2400, taller than the
        // screen, so the minimum height becomes 2400.
        if (bitmapWidth < (screenWidth / scaleFactor)) {
            bheight = bitmapHeight * scaleFactor;
        } else {
            bheight = bitmapHeight * screenWidth / bitmapWidth;
        }

        if (bheight > screenHeight) {
            photoView.setMinimumHeight(bheight);
            photoView.setMinimumWidth(screenWidth);
        } else {
            photoView.setMinimumHeight(screenHeight);
            photoView.setMinimumWidth(screenWidth);
        }
        photoView.setImageBitmap(bitmap);
    }

    /*
     * 先从缓存读取图片，没有时再加载并写入缓存
     */
    private void loadImage() {
        // The cache lookup and the later save use the same derived path, so a later visit reads
        // the path this method saved to.
        String cachePath = PathUtils.getFilePath(imageUrl);
        Bitmap bitmap = imageLoader.getCachedBitmap(cachePath);
        if (bitmap != null) {
            fitBitmapToView(bitmap);
            progressBar.setVisibility(View.GONE);
        } else {
            imageLoader.loadImage(imageUrl, new ImageLoadListener() {

                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedBitmap) {
                    // The bar is hidden even when loading failed and no bitmap is shown.
                    progressBar.setVisibility(View.GONE);
                    if (loadedBitmap != null) {
                        fitBitmapToView(loadedBitmap);
                        // Saved only after display, and only for a non-null bitmap.
                        CommonUtils2.saveBitmap(loadedBitmap, cachePath);
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RssImageActivity.class.getName());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rss_img);
        // Both views must be found before loadImage runs, since a cache hit calls fitBitmapToView
        // and hides the bar right away.
        photoView = (PhotoView) this.findViewById(R.id.image);
        progressBar = (ProgressBar) this.findViewById(R.id.loadPressBar);
        imageUrl = this.getIntent().getStringExtra("imgUrl");
        loadImage();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RssImageActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RssImageActivity.class.getName());

        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RssImageActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RssImageActivity.class.getName());
        super.onStop();
    }
}
