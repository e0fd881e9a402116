/*
 * Shows attached images in a swipeable pager so the user can delete some and hand the edited list
 * back. onCreate reads the list under "imgDatas" and the start index under "curPosition", then
 * builds ImageGalleryAdapter over that same list object. The activity and the adapter therefore
 * share one list, and deletions made by removeCurrentImage are what the caller receives. The page
 * listener keeps curPosition and the "n/total" counter in step with swiping. Leaving by the back
 * key or by tapping an image returns the list under "imgDatasBack" with RESULT_OK.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.attachment.bean.AttImage;
import com.elnoren.reminder.R;
import com.elnoren.mobile.group.ui.ImageViewPager;
import com.elnoren.reminder.view.TouchImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.media.image.ImageLoader2;

import java.util.ArrayList;

@NBSInstrumented
public class ImgEditGalleryActivity extends Activity {

    public ImageViewPager galleryPager;
    public TextView imgCountText; // 图片数计数器
    public Button deleteButton ; // 删除按钮

    /**
     * The same object the adapter holds and the result intent carries, so a removal here is seen
     * by both.
     */
    public ArrayList<AttImage> imgList;
    /**
     * Index of the shown page: set from the intent, then by onPageSelected, and used by
     * removeCurrentImage as the index to delete.
     */
    public int curPosition;
    public NBSTraceUnit traceUnit;


    @Override
    public void onBackPressed() {
        // The result is RESULT_OK whether or not anything was deleted, so the caller should treat
        // the returned list as the current set.
        Intent it = new Intent();
        it.putParcelableArrayListExtra("imgDatasBack",imgList);
        setResult(Activity.RESULT_OK,it);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ImgEditGalleryActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_edit_gallery);

        imgList = getIntent().getParcelableArrayListExtra("imgDatas");
        curPosition = getIntent().getIntExtra("curPosition",0);

        initViews();
        adapter = new ImageGalleryAdapter(imgList);
        galleryPager.setAdapter(adapter);
        // Must follow setAdapter, because a pager with no adapter ignores the request.
        galleryPager.setCurrentItem(curPosition);
        // The counter is set directly because onPageSelected does not fire when the pager is
        // already on the requested page, as with index 0.
        updateCountText(curPosition);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void updateCountText(int position){
        // The two ints are added before the string is joined, so zero-based index 2 of 5 images
        // reads "3/5".
        imgCountText.setText(position + 1 + "/" + imgList.size());
    }


    private void initViews(){

        imgCountText = (TextView) findViewById(R.id.edit_gallery_imgcount);
        galleryPager = (ImageViewPager) findViewById(R.id.edit_vpGallery);
        deleteButton = (Button)findViewById(R.id.edit_gallery_del);
        galleryPager.setOnPageChangeListener(pageChangeListener);
        deleteButton.setOnClickListener(deleteClickListener);
    }


    public void removeCurrentImage(){
        // With more than one image, the shown one is removed and the pager jumps to the last page.
        // For example, deleting index 0 of 3 leaves 2 images and shows "2/2".
        if (imgList != null && imgList.size()>1) {
            imgList.remove(curPosition);
            // Passes the same list back; what matters is notifyDataSetChanged, which together with
            // POSITION_NONE makes the pager rebuild its pages.
            adapter.setImages(imgList);
            // If this moves to a different page, onPageSelected sets curPosition to the new last
            // index.
            galleryPager.setCurrentItem(imgList.size() - 1);
        }
        else {
            // Reached with one image left, an already empty list (nothing is removed), or a null
            // list (which throws). After it the list is empty, and the count shows "0/0".
            if (!imgList.isEmpty()) imgList.remove(curPosition);
            adapter.setImages(imgList);
        }

        updateCountText(imgList.size() - 1);

    }

    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            removeCurrentImage();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            curPosition = position;
            updateCountText(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }
        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    public ImageGalleryAdapter adapter;
    public class ImageGalleryAdapter extends PagerAdapter {
        public ArrayList<AttImage> images;

        public ImageGalleryAdapter(ArrayList<AttImage> images) {
            this.images = images;
        }

        public void setImages(ArrayList<AttImage> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check pairs
            // them.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; the view is added to the container by hand below.
            View view = getLayoutInflater().inflate(R.layout.item_vp_img, null);

            TouchImageView imageView = (TouchImageView) view.findViewById(R.id.item_vp_img);


            ImageLoader2.loadImage(imageView.getContext(), images.get(position).getLocalUrl(), imageView);
            ((ViewPager) container).addView(view);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Tapping the image closes the gallery the same way as the back key and
                    // returns the edited list.
                    onBackPressed();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return view;
        }

        // 数据变化后重建所有页面
        @Override
        public int getItemPosition(Object object) {
            // Without this the pager keeps its cached pages at their old positions, so a deleted
            // image could stay on screen.
            return POSITION_NONE;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ImgEditGalleryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ImgEditGalleryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ImgEditGalleryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ImgEditGalleryActivity.class.getName());
        super.onStop();
    }

}
