/*
 * Shows a swipeable full-screen gallery of the images listed in the "imgUrls" extra, opening at
 * "curPosition". The pager adapter inflates one page per entry, loads the image into it and keeps
 * the page in pageViews so destroyItem can remove that same view later. A counter reads position
 * plus one over the total and follows every page change. A tap closes the activity. A long press
 * opens a share menu whose items forward or save the image, using the page position captured when
 * that page's listener was made.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.reminder.R;
import com.elnoren.mobile.group.ui.ImageViewPager;
import com.elnoren.reminder.view.TouchImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import lib.reminder.core.image.ImageViewer;
import app.media.image.ImageLoader2;
import lib.reminder.core.widget.SharePopupMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ImgDetailGalleryActivity extends Activity {
    public SharePopupMenu popupMenu;  //图片分享弹出面板
    public ImageViewPager viewPager;  //图片预览
    /**
     * Holds one slot per image, indexed by page position; the array is allocated in the adapter
     * constructor.
     */
    public View[] pageViews;  //多页视图
    public TextView countView;  //图片计数
    public List<String> imgUrls = new ArrayList<>();
    public int curPosition; //当前位置
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ImgDetailGalleryActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_detail_gallery);
        // This replaces the empty default list; getStringArrayListExtra returns null when the
        // extra is absent.
        imgUrls = getIntent().getStringArrayListExtra("imgUrls");
        curPosition = getIntent().getIntExtra("curPosition", 0);
        initViews();
        viewPager.setAdapter(new GalleryPagerAdapter(imgUrls));
        // The counter is set directly for the starting page, after the adapter exists and the
        // current item is chosen.
        viewPager.setCurrentItem(curPosition);
        updateCounter(curPosition);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        countView = (TextView) findViewById(R.id.gallery_imgcount);
        viewPager = (ImageViewPager) findViewById(R.id.vpGallery);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 图片预览适配器
     */
    public class GalleryPagerAdapter extends PagerAdapter {

        public GalleryPagerAdapter(List<String> imgList) {
            // The array is only allocated when the list has entries.
            if (imgList != null && imgList.size() > 0) {
                pageViews = new View[imgList.size()];
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem stored for this position; the slot keeps its
            // reference until the page is built again.
            container.removeView(pageViews[position]);
        }

        @Override
        public int getCount() {
            return pageViews.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and added to the container by hand; the
            // returned view is also the key object that isViewFromObject compares.
            View pageView = getLayoutInflater().inflate(R.layout.item_vp_img, null);
            ImageView imageView = (TouchImageView) pageView.findViewById(R.id.item_vp_img);
            // Each entry is passed to the loader as the image source for this page.
            ImageLoader2.loadImage(imageView.getContext(), imgUrls.get(position), imageView);
            pageViews[position] = pageView;
            ((ViewPager) container).addView(pageViews[position]);
            // The long-press listener keeps this page's position, which the share menu later reads
            // to pick the image.
            imageView.setOnLongClickListener(new GalleryLongClickListener(this, position));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Calls the activity's finish, so one tap on any image closes the gallery.
                    finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float arg0, int pixels) {
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            curPosition = position;
            updateCounter(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }
    };

    private void updateCounter(int i) {
        // For the first page of five images, i is 0 and the text is "1/5".
        countView.setText((i + 1) + "/" + imgUrls.size());
    }

    /**
     * 转发图片
     */
    public void forwardImage(int position) {
        ImageViewer.getInstance().forward(this, imgUrls.get(position));
    }

    /**
     * 调用系统API保存图片
     */
    public void saveImage(int position) {
        try {
            // The entry is used as a file path; if it cannot be opened, FileNotFoundException
            // leads to the failure toast instead.
            MediaStore.Images.Media.insertImage(getContentResolver(), imgUrls.get(position), "title", "description");
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
        // The scan broadcast is sent whether or not the save succeeded, and it always names the
        // same fixed file.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File("/sdcard/Boohee/image.jpg"))));
    }

    /**
     * 图片预览长按事件
     */
    @NBSInstrumented
    public class GalleryLongClickListener implements View.OnLongClickListener {
        private final GalleryPagerAdapter adapter;
        private final int position;

        GalleryLongClickListener(GalleryPagerAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            // A new menu is created on every long press and replaces the one held in popupMenu;
            // the share listener gets this long-click listener so it can read its position.
            popupMenu = new SharePopupMenu(ImgDetailGalleryActivity.this, new ShareClickListener(this), "转发", "保存到相册");
            popupMenu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            NBSActionInstrumentation.onLongClickEventExit();
            // Returning true consumes the long press, so the click does not also fire on release.
            return true;
        }
    }

    /**
     * 分享面板点击: 第一项转发, 第二项保存到相册
     */
    public class ShareClickListener implements SharePopupMenu.OnItemClickListener {
        private final GalleryLongClickListener longClickListener;

        ShareClickListener(GalleryLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
        }

        @Override
        public void onItemClick(int index) {
            // Indexes other than 0 and 1 do nothing; the position used is the one stored in the
            // long-click listener.
            if (index == 0) {
                forwardImage(longClickListener.position);
            } else if (index == 1) {
                saveImage(longClickListener.position);
            }
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only delegates to the framework.
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onRestart() {
        // Begin and end monitoring calls wrap the super call here and in onResume and onStart;
        // onStop only reports the stop.
        NBSAppInstrumentation.activityRestartBeginIns(ImgDetailGalleryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ImgDetailGalleryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ImgDetailGalleryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ImgDetailGalleryActivity.class.getName());
        super.onStop();
    }
}
