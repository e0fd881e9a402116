/*
 * Shows a full-screen pager of album items passed in through the Intent, lets the user delete the
 * current item after confirming or replace one with an edited image, and returns the resulting
 * list to the caller. readIntent fills selectedItems, and in preview mode 1 it stamps each item's
 * PreviewResult with its index and copies the items into originalItems. buildFragments turns
 * selectedItems into one preview fragment per item, which GalleryPagerAdapter serves to the pager.
 * Deleting or editing sets hasChanged and, in mode 1, records an operation code on the matching
 * original item; finishWithResult then returns originalItems (mode 1) or the trimmed
 * selectedItems, or cancels if nothing changed. onCreate must run readIntent before initViews,
 * buildFragments and setupAdapter, because those read the fields it sets.
 */
package com.elnoren.mobile.group.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.elnoren.mobile.dalnetia.bean.PreviewResult;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.datalist.ListRequestCodes;
import app.base.lifecycle.BaseActivity;
import group.topic.detail.AlbumPreviewFragment;
import group.topic.detail.TopicImageViewerFragment;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AlbumGalleryActivity extends BaseActivity {

    public ImageViewPager viewPager;
    public GalleryPagerAdapter pagerAdapter;

    public int startPosition;
    public int sourceId;
    public View deleteView;
    /**
     * Read from the "isShowDelete" extra; 1 hides the delete button and any other value shows it.
     */
    public int showDelete = 0;

    /**
     * Working list shown by the pager; deletions shrink it, and outside mode 1 it is the list
     * returned to the caller.
     */
    public List<AlbumItem> selectedItems;
    public int previewMode;
    /**
     * In mode 1, holds the starting list as it was before any deletion, so the positions stored in
     * PreviewResult keep addressing it after selectedItems shrinks; it is returned with per-item
     * operation codes.
     */
    public List<AlbumItem> originalItems = new ArrayList<>();
    /**
     * Set by a delete or an edit; decides between RESULT_OK with the list and RESULT_CANCELED.
     */
    public boolean hasChanged = false;
    public List<TopicImageViewerFragment> fragments = new ArrayList<>();
    public NBSTraceUnit traceUnit;
    public static final String SHOW_DELETE_KEY = "isShowDelete";

    public static final String PREVIEW_MODE_KEY = "previewMode";

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Hands the list back under the same "selectedBmp" key it arrived under. Example: in mode 1,
     * deleting one of three items returns all three originals, with the deleted one's result
     * marked with operation 1.
     */
    private void finishWithResult() {
        Intent resultIntent = new Intent();
        if (hasChanged) {
            if (previewMode == 1) {
                resultIntent.putExtra("selectedBmp", (Serializable) originalItems);
            } else {
                resultIntent.putExtra("selectedBmp", (Serializable) selectedItems);

            }
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * @Subject 点击删除
     */
    private void deleteCurrentItem() {
        // Set before the bounds check, so even an out-of-range pager position still ends with
        // RESULT_OK.
        hasChanged = true;
        int cutPosition = viewPager.getCurrentItem();
        if (cutPosition >= 0 && cutPosition < selectedItems.size()) {
            // The result is recorded before removal, while the index still points at the item
            // being deleted.
            if (previewMode == 1) {
                recordResult(1, selectedItems.get(cutPosition));
            }
            selectedItems.remove(cutPosition);
        }
        // Deleting the last item leaves the screen through the back path, which returns the
        // result.
        if (selectedItems.isEmpty()) {
            onBackPressed();
        } else {
            // The fragment list is rebuilt before the pager is moved and notified, so getCount and
            // getItem already reflect the shorter list; each fragment also carries its index and
            // the total, which only a rebuild keeps current.
            buildFragments();
            viewPager.setCurrentItem(cutPosition);
            pagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * @Subject 获取选择图片在原集合中的位置
     */
    private void assignPositions() {
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem album = selectedItems.get(i);
            PreviewResult result = album.getResult();
            if (result == null) {
                result = new PreviewResult();
            }
            result.setPosition(i);
            album.setResult(result);
        }
    }

    private void buildFragments() {
        // Cleared first so that a rebuild after a deletion does not append pages after the old
        // ones.
        if (!fragments.isEmpty()) {
            fragments.clear();
        }
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem item = selectedItems.get(i);
            Bundle arguments = new Bundle();
            arguments.putParcelable("imageItem", item);
            arguments.putInt("offset", i);
            arguments.putInt("totalCount", selectedItems.size());
            // 不展现查看原图相关控件
            arguments.putBoolean("canCheckOriImg", false);
            arguments.putBoolean("canClickClose", true);
            arguments.putInt(ListRequestCodes.extraFrom, sourceId);
            AlbumPreviewFragment fragment = AlbumPreviewFragment.newInstance(arguments);
            fragments.add(fragment);
        }
    }


    public void rebuildFragments() {
        buildFragments();
    }

    private void setupAdapter() {
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Falls back to the first page when the requested position is outside the list, e.g.
        // position 7 with 5 items becomes 0.
        if ((startPosition < 0) || (startPosition >= fragments.size())) {
            startPosition = 0;
        }

        viewPager.setCurrentItem(startPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AlbumGalleryActivity.class.getName());
        // On API 23 and above, lays the content out behind the system bars and dims them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View
                    .SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // When the Intent yields nothing to show, the activity closes before any view setup, but
        // the instrumentation end call is still made before returning.
        if (!readIntent()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        initViews();
        rebuildFragments();
        setupAdapter();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public int getLayoutId() {
        return R.layout.activity_gallery_camera;
    }

    @Override
    public int getBaseStatusBarColor() {
        return 0;
    }

    public boolean readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        startPosition = intent.getIntExtra("position", 0);
        // The extra is cast without a check; callers are expected to pass a serializable list of
        // AlbumItem.
        selectedItems = (List<AlbumItem>) intent.getSerializableExtra("selectedBmp");
        previewMode = intent.getIntExtra(PREVIEW_MODE_KEY, 0);
        showDelete = intent.getIntExtra(SHOW_DELETE_KEY, 0);
        sourceId = intent.getIntExtra(ListRequestCodes.extraFrom, -1);

        // An empty or absent list shows a toast and goes back; since hasChanged is still false,
        // this sets RESULT_CANCELED.
        if (selectedItems == null || selectedItems.isEmpty()) {
            ToastUtils2.showToast(this, "没有图片可以显示");
            onBackPressed();
            return false;
        }


        if (previewMode == 1) {
            // Positions are assigned before the copy, so originalItems holds the same item objects
            // with their indexes already set.
            assignPositions();
            originalItems.addAll(selectedItems);
        }

        return true;
    }

    public void initViews() {
        viewPager = (ImageViewPager) findViewById(R.id.vpImage);
        deleteView = findViewById(R.id.gallery_del);
        if (showDelete == 1) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The item is removed only when the OK button of the confirmation dialog is
                // pressed; cancel just closes the dialog.
                new CustomerDialog(AlbumGalleryActivity.this).setMessage(R.string
                        .note_image_delete).setCancelButton(R.string.comment_cancle, null).setOkButton(R.string
                        .comment_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentItem();
                    }
                }).show();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * @Subject 记录图片操作结果
     */
    private void recordResult(int opt, AlbumItem album) {
        if (album == null || originalItems.isEmpty()) {
            return;
        }
        AlbumItem originAlbum = null;
        PreviewResult result = album.getResult();
        if (result == null) {
            boolean isFromServer = album.isFromServer();
            for (AlbumItem item : originalItems) {
                if (isFromServer) {
                    if (!item.isFromServer() || !StringUtils3.isEqual(item.getMediaUrl(), album.getMediaUrl())) {
                        continue;
                    }
                } else {
                    if (item.isFromServer() || !StringUtils3.isEqual(item.getMediaPath(), album.getMediaPath())) {
                        continue;
                    }
                }
                originAlbum = item;
                break;
            }
        } else {
            int index = result.getPosition();
            // The index comes from assignPositions, which ran over the same list that
            // originalItems copied, so it addresses the same item.
            originAlbum = originalItems.get(index);
        }
        if (originAlbum == null) {
            return;
        }
        // Re-checks the source, so an index that lands on an item with a different URL or path
        // records nothing.
        if (originAlbum.isFromServer()) {
            if (!StringUtils3.isEqual(originAlbum.getMediaUrl(), album.getMediaUrl())) {
                return;
            }
        } else {
            if (!StringUtils3.isEqual(originAlbum.getMediaPath(), album.getMediaPath())) {
                return;
            }
        }

        // In mode 1 the original is usually the same object as the item, so this is the result
        // assignPositions created and its position is kept.
        result = originAlbum.getResult();
        if (result == null) {
            result = new PreviewResult();
        }
        result.setOpt(opt);
        result.setFromService(album.isFromServer());
        result.setImagePath(album.getMediaPath());
        result.setUrl(album.getMediaUrl());
        originAlbum.setResult(result);
    }

    /**
     * 用编辑后的图片替换指定位置的图片并返回结果
     */
    public void onImageEdited(String imagePath, int pos) {
        if (pos < 0 || pos >= selectedItems.size()) {
            return;
        }
        if (previewMode == 1) {
            recordResult(2, selectedItems.get(pos));
        }
        hasChanged = true;
        AlbumItem item = selectedItems.get(pos);
        item.setFromServer(false);
        item.setMediaPath(imagePath);
        item.setThumbPath(imagePath);
        item.setMediaUrl("");

        finishWithResult();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AlbumGalleryActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AlbumGalleryActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AlbumGalleryActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(AlbumGalleryActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishWithResult; returning true consumes every key, including all
        // keys other than Back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return true;
    }

    /**
     * Serves pages straight from the activity's fragments list, so the list must be rebuilt before
     * notifyDataSetChanged.
     */
    public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager drop and recreate all pages on
            // notifyDataSetChanged, which a deletion needs because indexes shift.
            return POSITION_NONE;
        }
    }
}
