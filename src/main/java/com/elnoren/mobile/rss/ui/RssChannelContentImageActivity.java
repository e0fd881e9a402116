/*
 * Shows a set of article images in a full-screen pager by passing the launching intent's
 * "imageposition" and "imageuris" extras to an ImagePagerFragment placed in the layout's
 * container. The other members build image pages inside the activity. loadImages walks the URI
 * array and takes each bitmap from the loader cache. For each cached bitmap it inflates a page
 * view whose tag holds its ImageView, then sizes that ImageView through fitBitmapToView. Along the
 * way it shifts imagePosition so it still points at the requested image after uncached ones are
 * dropped. The NBS calls bracket each lifecycle step for performance tracing.
 */
package com.elnoren.mobile.rss.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.viewer.ImagePagerFragment;
import app.swipeback.BaseActivity2;
import common.imageloader.ImageLoader2;
import app.util2.Logger2;

import java.util.ArrayList;

@NBSInstrumented
public class RssChannelContentImageActivity extends BaseActivity2 {
    public final String className = RssChannelContentImageActivity.class.getSimpleName();
    public ViewPager viewPager;
    /**
     * Upper bound on how far a narrow bitmap is stretched: images narrower than a quarter of the
     * screen width get their height multiplied by this instead of being scaled to full width.
     */
    public final int maxScale = 4;
    public ArrayList<View> imageViews;
    /**
     * Starts at -1, is overwritten from the intent in loadImages, then decremented once for each
     * uncached image that comes before it.
     */
    public int imagePosition = -1;
    public ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 适应图片控件的大小
     */
    private void fitBitmapToView(Bitmap bitmap, int imagePosition) {
        // The usable height subtracts the top of the visible window frame, which sits below the
        // status bar; for example, a 1080x1920 display with a frame top of 60 gives a 1080x1860
        // area.
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        Rect frame = new Rect();
        viewPager.getWindowVisibleDisplayFrame(frame);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels - frame.top;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int bheight;
        // Example with a 1080 px wide screen: a 200x150 bitmap is below 270, so bheight is 600; a
        // 540x1200 bitmap gives 1200*1080/540 = 2400. Multiplying before dividing keeps the aspect
        // ratio with a single integer truncation.
        if (bitmapWidth < (screenWidth / maxScale)) {
            bheight = bitmapHeight * maxScale;
        } else {
            bheight = bitmapHeight * screenWidth / bitmapWidth;
        }

        // The parameter shadows the field. The tag is the ImageView stored by inflateImageItem, so
        // every list entry must come from that method.
        ImageView iv = (ImageView) imageViews.get(imagePosition).getTag();
        // The view is at least one screen tall, and taller when the scaled image exceeds the
        // screen, e.g. 2400 against 1860 in the examples above.
        if (bheight > screenHeight) {
            iv.setMinimumHeight(bheight);
            iv.setMinimumWidth(screenWidth);
        } else {
            iv.setMinimumHeight(screenHeight);
            iv.setMinimumWidth(screenWidth);
        }
        iv.setImageBitmap(bitmap);
    }

    /**
     * 从布局文件加载一个图片项，ImageView存放在view的tag中
     */
    private View inflateImageItem() {
        ImageView imageView;
        // Inflated without a parent, so the caller decides where the view is attached.
        View view = this.getLayoutInflater().inflate(R.layout.rss_channel_content_image, null);
        imageView = (ImageView) view.findViewById(R.id.image);
        view.setTag(imageView);
        return view;
    }

    /**
     * 按传入的路径从缓存读取图片，缺失的图片不计入当前位置
     */
    private void loadImages() {
        // Falls back to the first image when the extra is missing.
        imagePosition = getIntent().getIntExtra("imageposition", 0);
        String[] imagePaths = getIntent().getStringArrayExtra("imageuris");
        if (imagePaths != null) {
            int index = 0;
            for (int i = 0; i < imagePaths.length; i++) {
                String path = imagePaths[i];
                Logger2.d(className, "image path from array extra :" + path);
                Bitmap bitmap = imageLoader.getCachedBitmap(path);
                if (bitmap != null) {
                    imageViews.add(inflateImageItem());
                    // index counts only the cached bitmaps found in this call, so it matches the
                    // new page's place among loaded images when the list starts empty.
                    final int cindex = index;
                    fitBitmapToView(bitmap, cindex);
                    index++;
                } else {
                    // Example: paths a, b, c, d with position 3 and b uncached give 2, which is
                    // d's place among a, c, d. A missing image at or after the position leaves it
                    // unchanged.
                    if (imagePosition > i) {
                        imagePosition--;
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RssChannelContentImageActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment receives the same two extras, with the position defaulting to 0, and does
        // its own loading.
        Fragment imagePager = new ImagePagerFragment();
        Bundle args = new Bundle();
        args.putInt("imageposition", getIntent().getIntExtra("imageposition", 0));
        args.putStringArray("imageuris", getIntent().getStringArrayExtra("imageuris"));
        imagePager.setArguments(args);
        fragmentManager.beginTransaction().add(R.id.fl_container, imagePager).commit();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RssChannelContentImageActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RssChannelContentImageActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RssChannelContentImageActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RssChannelContentImageActivity.class.getName());
        super.onStop();
    }
}
