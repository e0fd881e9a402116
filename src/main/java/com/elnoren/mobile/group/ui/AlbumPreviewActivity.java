/*
 * Shows a swipeable, full-screen preview of local or server media (pictures and videos) and lets
 * the user pick items, flag them for original-size upload and edit a picture before returning the
 * choices to the caller. onCreate reads intent extras into items (every previewable entry) and
 * selectedItems (the current picks). Items come either from a serialized list or, off the main
 * thread, from the media-store bucket named by folderId. The pager, the thumbnail strip of picks,
 * the choose checkbox and the confirm label all read these two lists and currentIndex, so each
 * change to them is followed by a refresh of those views. Leaving the screen goes through
 * finishWithResult, which packs the lists into the result Intent.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.mobile.R;
import com.gartetor.common.AlbumBucket;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imageeditor.EditorIntentFactory;
import app.image2.BitmapScaler;
import app.base.lifecycle.AppLifecycleManager;
import app.base.lifecycle.BaseActivity;
import app.main.base.statusbar.StatusBarUtil;
import com.android.common.utils.CommonUtils;
import app.util.Md5Util;
import app.image3.FileUploader;
import group.topic.detail.PicPreviewAdapter;
import lib.core.feature.group.topic.ImagePreviewFragment;
import group.topic.detail.TopicBodyLoader;
import group.topic.detail.VideoPreviewFragment;
import group.topic.detail.TopicImageViewerFragment;
import app.media.util.MediaUtils;
import app.common.file.PathUtils;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * 图片预览
 */
@NBSInstrumented
public class AlbumPreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Written into the "backType" extra of the result Intent; the activity result code itself is
     * RESULT_OK in finishWithResult.
     */
    public static final int RESULT_CANCEL                = 0;
    public static final int RESULT_CONFIRM               = 1;
    /**
     * Request code passed to startActivityForResult for the image editor and matched again in
     * onActivityResult through the REQUEST_CODE_EDIT alias.
     */
    public static final int REQUEST_EDIT_IMAGE = 43536;
    public static final int REQUEST_CODE_EDIT     = REQUEST_EDIT_IMAGE;

    public NBSTraceUnit     nbsTraceUnit;

    public View            titleBar;                    // 标题
    public View            bottomLayout;                // 底部
    public Button          leftButton;                  // 返回按钮
    public TextView        titleText;                   // 标题文字
    public TextView rightButton; //右按钮
    public TextView editTextView;
    public CheckBox originalImgCheckBox;
    /**
     * Mirrors the original-image checkbox; copied onto each item when it is selected and onto
     * every selected item when the box is toggled.
     */
    public boolean         uploadOriginal;
    /**
     * Shows one fragment per entry of items through ItemPagerAdapter.
     */
    public ImageViewPager  viewPager;                   // 图片展示列表

    public CheckBox        chooseCheckBox;              // 是否选择
    public TextView selPositionText;                   //选中下标
    public RecyclerView imageRecyclerView;
    /**
     * Only the value 1 makes initArguments restore the original-image checkbox from the flags of
     * the incoming selection.
     */
    public int canChooseOriginal;

    /**
     * The four chrome animations are loaded on the first toggleChrome call and reused after that.
     */
    public Animation       slideAlphaInTop    = null;
    public Animation       slideAlphaOutTop   = null;
    public Animation       slideAlphaInBottom = null;
    public Animation       slideAlphaOutBottom= null;

    /**
     * Kept in selection order, and the 1-based position is the number shown beside the checkbox.
     * The thumbnail adapter is built on this same list, so any add or remove needs a
     * notifyDataSetChanged on thumbAdapter.
     */
    public ArrayList<AlbumItem> selectedItems =new ArrayList<>();   // 已选集合
    /**
     * The same list instance is handed to ItemPagerAdapter, so inserting here changes the pager
     * once it is notified.
     */
    public List<AlbumItem>      items         = new ArrayList<>(); // 全部集合
    /**
     * Start page taken from the intent and clamped in setupViewPager to 0..items.size()-1;
     * currentIndex is the one that follows swipes.
     */
    public int                  currentPosition;           // 当前展示的item
    public int                  currentIndex= 0;           // 当前展示的item
    public int                  maxChooseCount;            // 最大选择数量
    /**
     * Only when true does finishWithResult attach selectedItems, so the caller can keep its own
     * list when nothing changed.
     */
    public boolean              dataChanged = false;       // 数据是否需要回调
    public int chooseMediaType = 0;
    /**
     * 1 turns on the size check in canSelect for videos; videoSizeLimit is the byte limit,
     * 209715200 by default, which is 200 × 1024 × 1024.
     */
    public int limitVideoSize = 1;
    public long videoSizeLimit = 0L;
    /**
     * Bucket id compared with each queried bucket in loadImagesFromDb; used only when images are
     * loaded from the media store.
     */
    public String folderId;
    public ArrayList<AlbumItem> editedImages = new ArrayList<>();//编辑过后把保存的图片路径回传出去

    public ItemPagerAdapter pagerAdapter;  // viewpager适配器
    public PicPreviewAdapter thumbAdapter;
    /**
     * Position in selectedItems of the item on the start page, set by markSelectedIndex, or -1
     * when that item is not selected.
     */
    public int              selectedIndex              = -1;

    /**
     * Tapping a thumbnail jumps the pager to the first item in items with the same media path. The
     * match is by path and not by object because the thumbnails come from selectedItems, whose
     * entries can be distinct objects. A path that is not in items (-1) is ignored.
     */
    public PicPreviewAdapter.OnItemSelectListener thumbClickListener = new PicPreviewAdapter.OnItemSelectListener() {
        @Override
        public void onSelect(int position,AlbumItem item) {
            int index = indexOfPath(item.getMediaPath());
            if(index != -1){
                viewPager.setCurrentItem(index);
            }
        }
    };

    /**
     * Linear scan that returns the first match. Objects.equals lets a null path match an item
     * whose path is also null.
     */
    private int indexOfPath(String path){
        for(int i=0;i<items.size();i++){
            if(Objects.equals(path,items.get(i).getMediaPath())){
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends the selection count to the confirm label. For example, 3 picks give the "sure"
     * string followed by "(3)"; with no picks the bare string is shown.
     */
    private void updateConfirmButton() {
        int count = selectedItems.size();
        if (count > 0) {
            rightButton.setText(getString(R.string.sure)+"("+count+")");
        } else {
            rightButton.setText(getString(R.string.sure));
        }
    }

    /**
     * Registered in initViews. setupViewPager adds a second listener that handles the thumbnail
     * strip.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // currentIndex is stored first because the choose-checkbox handler in onClick reads it
            // to know which item is on screen.
            currentIndex = position;
            updateSelectionState(position);
            updateConfirmButton();
            // The size label is refreshed only while original upload is on; otherwise it keeps its
            // plain text.
            if(originalImgCheckBox.isChecked()){
              updateOriginalSize(position);
            }
            updateEditButton(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Navigation bar flags are applied before super.onCreate. initViews must run before
        // initArguments, which sets originalImgCheckBox and may call setupViewPager, which needs
        // viewPager and editTextView. setupThumbs comes last because it relies on selectedItems,
        // currentPosition and the recycler view.
        NBSTraceEngine.startTracing(AlbumPreviewActivity.class.getName());
        setNavigationBarColor2();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_gallery_preview);
        initViews();
        initArguments();
        setupThumbs();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initArguments() {
        Intent intent = getIntent();
        currentPosition = intent.getIntExtra("position", 0);
        currentIndex = currentPosition;

        // Extra defaults: 9 items at most, no original option, chooseMediaType 0, the video size
        // check on, and a 209715200-byte video limit.
        maxChooseCount = intent.getIntExtra("imgChooseMax", 9);//最多可以选择的数量
        canChooseOriginal = intent.getIntExtra("canChooseOriginalImg",0);
        chooseMediaType = intent.getIntExtra("chooseMediaType",0);//需要选择的类型
        limitVideoSize = intent.getIntExtra("isLimitVideoSize",1);
        videoSizeLimit = intent.getLongExtra("val_limitVideoSize",209715200L);

        // When true, items stay empty here and are filled later by loadImagesFromDb for folderId.
        // Otherwise they come from the "showImgList" extra, and a null or empty list leaves items
        // empty.
        boolean isLoadUnderlyCamera = intent.getBooleanExtra("isLoadImgsFromDB", false);
        if(isLoadUnderlyCamera){
            folderId = intent.getStringExtra("imgFolderId");
        }else{
            List<AlbumItem> imgList = (List<AlbumItem>) intent.getSerializableExtra("showImgList");
            if (imgList != null && !imgList.isEmpty()) {
                items.addAll(imgList);
            }
        }
        ArrayList<AlbumItem> selectItems = (ArrayList<AlbumItem>) intent.getSerializableExtra("selectedBmp");
        if (selectItems != null && !selectItems.isEmpty()) {
            selectedItems.addAll(selectItems);
        }
        // Runs after selectedItems is filled because setupViewPager calls updateSelectionState,
        // which reads the selection.
        if(isLoadUnderlyCamera){
            loadImagesFromDb(chooseMediaType);
        }else{
            setupViewPager();
        }

        // uploadOriginal ends true if any selected item carries the flag, since the loop stops at
        // the first true. With no selected items it keeps its default of false.
        if(canChooseOriginal==1){
            if(selectedItems!=null&&!selectedItems.isEmpty()) {
                for (AlbumItem item : selectedItems) {
                    uploadOriginal = item.isUploadOriginal();
                    if(uploadOriginal){
                        break;
                    }
                }
            }
            originalImgCheckBox.setChecked(uploadOriginal);
        }
    }

    /**
     * The query runs on the io scheduler and the result is handled on the main thread.
     * chooseMediaType 0 asks for all buckets, 1 for pictures and anything else for videos. The
     * image lists of every bucket whose id equals folderId are concatenated, and the combined list
     * is wrapped in a Result with status 1.
     */
    private void loadImagesFromDb(final int chooseMediaType) {
         Observable.create(new ObservableOnSubscribe<Result>() {
             @Override
             public void subscribe(ObservableEmitter<Result> emitter) throws Exception {
                 Result result = new Result();
                 List<AlbumItem> imageItems = new ArrayList<>();
                 FileUploader mediaQuery = new FileUploader(getApplicationContext());
                 List<AlbumBucket> bucketItems;
                 if(chooseMediaType == 0 ){
                     bucketItems = mediaQuery.queryAllBuckets(getApplicationContext());
                 }else if(chooseMediaType == 1){
                     bucketItems = mediaQuery.queryPictureBuckets(getApplicationContext());
                 }else{
                     bucketItems = mediaQuery.queryVideoBuckets(getApplicationContext());
                 }
                 // A null bucket list is treated as empty, which yields an empty result rather
                 // than a failure.
                 if(bucketItems == null){
                     bucketItems = new ArrayList<>();
                 }
                 for(AlbumBucket bucket:bucketItems ){
                     if(StringUtils3.equalsText(folderId,bucket.getBucketId()) ){
                         imageItems.addAll(bucket.getImageList());
                     }
                 }
                 result.setStatus(1);
                 result.setData(imageItems);
                 // The query helper is released before the result is emitted.
                 mediaQuery.release();
                 emitter.onNext(result);
                 emitter.onComplete();
             }
         }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Result>() {
             @Override
             public void accept(Result result) throws Exception {
                  List<AlbumItem> imageList = (List<AlbumItem>) result.getData();
                 // An empty result keeps items as they are, but setupViewPager still runs. With no
                 // items, its clamp sets currentPosition to -1 (0 > 0 - 1), and updateEditButton
                 // then returns early.
                 if(imageList!=null && !imageList.isEmpty()) {
                     items.clear();
                     items.addAll(imageList);
                 }
                 setupViewPager();
             }
         });
    }

    // 绑定事件
    private void initViews() {
        titleBar = findViewById(R.id.viewTitleBar);
        bottomLayout = findViewById(R.id.bottom_layout);
        leftButton = (Button) findViewById(R.id.btnLeft);
        viewPager = (ImageViewPager) findViewById(R.id.vpGallery);
        viewPager.addOnPageChangeListener(pageChangeListener);
        chooseCheckBox = (CheckBox) findViewById(R.id.cbChoose);
        rightButton = (TextView) findViewById(R.id.btnRight);
        originalImgCheckBox = (CheckBox) findViewById(R.id.cbOriginalImg);
        originalImgCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Applies the checkbox state to every selected item and marks dataChanged so the
                // updated flags travel back to the caller. Turning the option on shows the file
                // size of the page on screen; turning it off restores the plain label.
                boolean upLoadOriginal = originalImgCheckBox.isChecked();
                for(AlbumItem item: selectedItems){
                    item.setUploadOriginal(upLoadOriginal);
                }
                uploadOriginal = upLoadOriginal;
                dataChanged = true;
                if(upLoadOriginal){
                    updateOriginalSize(viewPager.getCurrentItem());
                }else{
                    resetOriginalLabel();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        editTextView = (TextView) findViewById(R.id.tvEdit);
        selPositionText = (TextView) findViewById(R.id.tvSelPosition);
        editTextView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        chooseCheckBox.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        imageRecyclerView = (RecyclerView)findViewById(R.id.rv_images);
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
    }

    // 只存在于已选列表中
    private boolean isCurrentSelected() {
        // Needs currentPosition greater than 0 and below items.size(); it then reports whether any
        // selected item has the same media path as that item.
        if (currentPosition > 0 && currentPosition < items.size()) {
            AlbumItem currentPhoto = items.get(currentPosition);
            for (AlbumItem photoInfo : selectedItems) {
                if (Objects.equals(currentPhoto.getMediaPath(), photoInfo.getMediaPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * path must be non-null because equals is called on it. Returns the first selected item with
     * that path, or null.
     */
    private AlbumItem findItemByPath(String path){
        for (AlbumItem photoInfo : selectedItems) {
            if(path.equals(photoInfo.getMediaPath())){
                return photoInfo;
            }
        }
        return null;
    }

    private void finishWithResult(int resultCode) {
        // selectedImages is added only when dataChanged is set, while EditImages and backType are
        // always added. The cancel and confirm paths differ only in backType.
        Intent result = new Intent();
        if (dataChanged) {
            result.putExtra("selectedImages", selectedItems);
        }
        result.putExtra("EditImages",editedImages);//编辑过后把保存的图片路径回传出去
        result.putExtra("backType",resultCode);
        setResult(RESULT_OK, result);
        finish();
    }

    // 点击事件
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == leftButton) {//左上角取消退出
            finishWithResult(RESULT_CANCEL);
        } else if (view == rightButton) {
            // Confirming with nothing picked adds the item on screen, so the caller receives a
            // one-item selection.
            if (selectedItems.size() == 0) {
                int index = viewPager.getCurrentItem();
                selectedItems.add(pagerAdapter.getItemAt(index));
                dataChanged = true;
            }
            finishWithResult(RESULT_CONFIRM);
        } else if (view == chooseCheckBox) {//选择图片
            // dataChanged is set before any check, so even a rejected pick makes the result carry
            // selectedItems.
            dataChanged = true;//是否需要返回已选择图片
            selPositionText.setText("");
            if (chooseCheckBox.isChecked()) {
                // At the limit the checkbox is reverted and a toast shows the limit and media-type
                // name. For example, with maxChooseCount 9 and 9 picks, a tenth pick is refused.
                if (selectedItems.size() >= maxChooseCount) {
                    chooseCheckBox.setChecked(false);
                    String typeName = TopicBodyLoader.getMediaTypeName(getApplicationContext(),chooseMediaType);
                    ToastUtils2.show(this, String.format(getString(R.string.choose_pic_max_count_2), maxChooseCount,typeName));
                } else {
                    // Guards currentIndex against items that are not yet loaded or that shrank.
                    if(items.size() > currentIndex){
                        AlbumItem photoInfo = items.get(currentIndex);
                        if(canSelect(photoInfo)){
                            // A new pick inherits the current original-upload flag, and its number
                            // is the new list size, which is its 1-based order.
                            photoInfo.setUploadOriginal(uploadOriginal);
                            selectedItems.add(photoInfo);
                            selPositionText.setText(""+ selectedItems.size());
                        }else{
                            chooseCheckBox.setChecked(false);
                        }
                    }
                }
                thumbAdapter.notifyDataSetChanged();
            } else {
                if(items.size() <= currentIndex) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Removes by equals first and falls back to a path match, so a selected entry that
                // is a different object for the same file is still removed.
                if (selectedItems.contains(items.get(currentIndex))) {
                    selectedItems.remove(items.get(currentIndex));
                } else {
                    AlbumItem photoInfo = findItemByPath(items.get(currentIndex).getMediaPath());
                    if (photoInfo != null) {
                        selectedItems.remove(photoInfo);
                    }
                }
                thumbAdapter.notifyDataSetChanged();
            }
            updateConfirmButton();
        } else if (view == editTextView) {
            openEditor();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 打开编辑器
     */
    private void openEditor() {
        // The editor's output goes in the same directory under a new name. Every dot-separated
        // part but the last is joined without dots, then hashed with md5 together with
        // BitmapScaler.newSuffix(), and the extension is kept. For example, "a.b.png" gives parts
        // [a, b, png], the joined name "ab", and the output "md5(ab + suffix).png". Returns early
        // on a blank path, a missing file or a name without an extension.
        int index = viewPager.getCurrentItem();
        AlbumItem imageItem = items.get(index);  //当前图片
        if (imageItem == null) {
            return;
        }
        String path = imageItem.getMediaPath();
        if (StringUtils3.isBlank(path)) {
            return;
        }
        File sourceFile = new File(path);
        if (!sourceFile.exists()) {
            return;
        }
        String fileName = sourceFile.getName();
        if (StringUtils3.isBlank(fileName)) {
            return;
        }
        String [] names = fileName.split("\\.");
        if (names.length < 2) {
            return;
        }
        String name = joinNameParts(names);
        if (StringUtils3.isBlank(name)) {
            return;
        }
        name = Md5Util.md5(name + BitmapScaler.newSuffix());
        String suffix = names[names.length - 1];
        String targetFilePath = path.replace(fileName,name + "." + suffix) ;  //新的文件保存路径

        EditorParams params = new EditorParams();
        params.setImageUri(Uri.fromFile(sourceFile));
        // The editor opens without its menu, does not insert into the gallery and writes to
        // targetFilePath.
        params.setShowMenu(0);

        params.setInsertGallery(false);
        params.setOutputPath(targetFilePath);
        Intent i = EditorIntentFactory.createIntent(this, params);
        startActivityForResult(i, REQUEST_CODE_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the editor request with data, RESULT_OK, image_is_edit true and an
        // existing, non-blank save_file_path.
        if (requestCode == REQUEST_CODE_EDIT && data != null) {
            if (RESULT_OK == resultCode) {
                String path = data.getStringExtra("save_file_path");
                boolean isEdit = data.getBooleanExtra("image_is_edit",false);
                if (isEdit && !StringUtils3.isBlank(path)) {
                    File editImg = new File(path);
                    if (!editImg.exists()) {
                        return;
                    }
                    int index = viewPager.getCurrentItem();
                    AlbumItem oldImg = items.get(index);

                    //  删除原图
                    AlbumItem oldImgItem = null;
                    // The loop does not break, so oldImgItem ends as the last selected entry with
                    // the original's path, or null when the original was not selected.
                    for (AlbumItem imageItem : selectedItems) {
                        if(Objects.equals(oldImg.getMediaPath(),imageItem.getMediaPath())){
                            oldImgItem = imageItem;
                        }
                    }
                    // The edited picture becomes a new picture item that keeps the original's URL
                    // and token time. It is inserted at the current index, so the original shifts
                    // to index + 1 and stays in items.
                    AlbumItem imageItem = new AlbumItem();//编辑后需要作为新的图片重新上传
                    if(oldImg!=null){
                        imageItem.setMediaUrl(oldImg.getMediaUrl());
                        imageItem.setTokenTime(oldImg.getTokenTime());
                    }
                    imageItem.setMediaPath(path);
                    imageItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                    items.add(index,imageItem);
                    // The original's selected entry, if any, is dropped and the edited item is
                    // appended. An edit therefore always leaves the edited picture selected, at
                    // the end of the order.
                    removeDuplicate(oldImgItem);
                    selectedItems.add(imageItem);
                    editedImages.add(imageItem);
                    dataChanged = true;
                    int oldImgIndex = index;
                    // index now holds the edited item, so the checkbox and number are refreshed
                    // for it.
                    if (oldImgIndex >= 0 && oldImgIndex < items.size()) {
                        updateSelectionState(oldImgIndex);
                    }
                    updateConfirmButton();
                    // getItemPosition returns POSITION_NONE for image fragments, so this rebuilds
                    // them and the inserted item is shown.
                    pagerAdapter.notifyDataSetChanged();
                    thumbAdapter.notifyDataSetChanged();
                    updateThumbVisibility();
                }
            }
        }
    }

    private void updateSelectionState(int position) {
        // An item counts as selected if it is in selectedItems or shares a media path with an
        // entry there. The label then shows its 1-based order.
        AlbumItem currentItem = items.get(position);
        if (selectedItems.contains(currentItem)
                || findItemByPath(currentItem.getMediaPath()) != null) {
            chooseCheckBox.setChecked(true);
            int index = indexInSelected(currentItem);
            selPositionText.setText("" + index);
        } else {
            chooseCheckBox.setChecked(false);
        }
    }

    private int indexInSelected(AlbumItem item) {
        // 1-based position, matched by object first and then by path; for example, the third
        // selected entry gives 3. If no match is found, it returns 1.
        if (selectedItems.contains(item)) {
            return 1+ selectedItems.indexOf(item);
        } else {
            for (int i = 0; i < selectedItems.size(); i++) {
                AlbumItem selectItem = selectedItems.get(i);
                if (StringUtils3.equalsText(item.getMediaPath(), selectItem.getMediaPath())) {
                    return 1+i;
                }
            }
        }
        return 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back behaves like the left button and finishes with RESULT_CANCEL in backType.
            case KeyEvent.KEYCODE_BACK:
                finishWithResult(RESULT_CANCEL);
                break;
        }
        return true;
    }

    @Override
    public int getBaseStatusBarColor(){
        // Transparent base color, used by setStatusBarColor so the preview runs under the status
        // bar.
        return Color.TRANSPARENT;
    }

    @Override
    public void setStatusBarColor() {
        // The protection level from AppLifecycleManager is passed along only while its protection
        // is active; otherwise only the base color is used.
        if(AppLifecycleManager.getInstance().isProtectionActive()){
            StatusBarUtil.setStatusBarColor(getWindow(),AppLifecycleManager.getInstance().getProtectionLevel(),getBaseStatusBarColor(),false);
        }else{
            StatusBarUtil.setStatusBarColor(getWindow(),getBaseStatusBarColor(),false);
        }
    }

    @Override
    public void onRestart() {
        // The lifecycle overrides from here on only wrap the superclass calls with tracing hooks.
        NBSAppInstrumentation.activityRestartBeginIns(AlbumPreviewActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(AlbumPreviewActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(AlbumPreviewActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(AlbumPreviewActivity.class.getName());
        super.onStop();
    }

    /**
     * Builds one fragment per media item and destroys fragments that leave the window. It holds
     * the activity's items list by reference, so a notifyDataSetChanged after changes to that list
     * is enough to show them.
     */
    public class ItemPagerAdapter extends FragmentStatePagerAdapter {
        public List<AlbumItem> items;
        public FragmentManager fragmentManager;

        public ItemPagerAdapter(FragmentManager fm,List<AlbumItem> items) {
            super(fm);
            this.items = items;
            fragmentManager = fm;
        }

        private String getItemUrl(int position){
            String url = null;
            if(items.get(position).isFromServer()){
                String path = PathUtils.getLocalPath(items.get(position).getMediaUrl());
                if(!StringUtils2.isEmpty(path)){
                    File file = new File(path);
                    if(!file.exists()){
                        url = items.get(position).getMediaUrl();
                    }else{
                        url = "file://"+path;
                    }
                }else{
                    url = path;
                }
            }else{
                url = items.get(position).getMediaPath();
            }
            return url;
        }

        public AlbumItem getItemAt(int position){
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Videos get a VideoPreviewFragment that receives the media path as "videoUrl".
            // Everything else gets an image fragment whose single or double tap hides or shows the
            // title and bottom bars.
            AlbumItem item = items.get(position);
            if(item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()){
                VideoPreviewFragment fragment = new VideoPreviewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", item.getMediaPath());
                fragment.setArguments(bundle);
                return fragment;
            }else{
                ImagePreviewFragment imageFragment = ImagePreviewFragment.newInstance(getItemUrl(position));
                imageFragment.setTapListener(new ImagePreviewFragment.ImageTapListener() {
                    @Override
                    public void onSingleTap() {
                        toggleChrome();
                    }

                    @Override
                    public void onDoubleTap() {
                        toggleChrome();
                    }
                });
                return imageFragment;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Matches the exact class name, so image fragments always report POSITION_NONE and are
            // recreated on notifyDataSetChanged. Video fragments fall back to the default position
            // handling.
            if(object.getClass().getName().equals(ImagePreviewFragment.class.getName()))
                return POSITION_NONE;
            return super.getItemPosition(object);
        }
    }

    public void toggleChrome() {

        if(slideAlphaInTop ==null){
            slideAlphaInTop = AnimationUtils.loadAnimation(this, R.anim.slide_alpha_in_top);
        }

        if(slideAlphaOutTop ==null){
            slideAlphaOutTop = AnimationUtils.loadAnimation(this, R.anim.slide_alpha_out_top);
        }

        if(slideAlphaInBottom ==null){
            slideAlphaInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_alpha_in_bottom);
        }

        if(slideAlphaOutBottom ==null){
            slideAlphaOutBottom = AnimationUtils.loadAnimation(this, R.anim.slide_alpha_out_bottom);
        }

        // Each bar is toggled from its own visibility, so the two stay in step only as long as
        // they start in the same state.
        if(titleBar.getVisibility()==View.VISIBLE){
            titleBar.startAnimation(slideAlphaOutTop);
            titleBar.setVisibility(View.GONE);
        }else{
            titleBar.startAnimation(slideAlphaInTop);
            titleBar.setVisibility(View.VISIBLE);
        }
        if(bottomLayout.getVisibility() == View.VISIBLE){
            bottomLayout.startAnimation(slideAlphaOutBottom);
            bottomLayout.setVisibility(View.GONE);
        }else{
            bottomLayout.startAnimation(slideAlphaInBottom);
            bottomLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clamps the start page into range; for example, position 12 with 5 items becomes 4. A fresh
     * adapter is then attached on the shared items list.
     */
    public void setupViewPager() {
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition > items.size() - 1) {
            currentPosition = items.size() - 1;
        }
        pagerAdapter = new ItemPagerAdapter(getSupportFragmentManager(),items);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
        if(currentPosition == 0 && imageRecyclerView!=null){
            imageRecyclerView.scrollToPosition(currentPosition);//0的时候就不会抓发滑动
        }
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the thumbnail whose path matches the new page, scrolls the strip and
                // redraws it.
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                if(findSelectedIndex(position) != -1){
                    thumbAdapter.select(findSelectedIndex(position));
                }
                imageRecyclerView.scrollToPosition(position);
                thumbAdapter.notifyDataSetChanged();
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Selecting page 0 on a fresh pager is not reported as a page change, so the checkbox and
        // confirm label are set by hand. Other start pages are updated through onPageSelected.
        if(currentPosition == 0){
            currentIndex = 0;
            updateSelectionState(0);
            updateConfirmButton();
        }else{
            currentIndex = currentPosition;
        }
        updateEditButton(currentIndex);
    }

    /**
     * 0-based index in selectedItems of the first entry whose path matches items[position], or -1.
     */
    private int findSelectedIndex(int position) {
        AlbumItem item;
        item = items.get(position);
        for(int j=0 ;j<selectedItems.size(); j++){
            AlbumItem photo = selectedItems.get(j);
            if(Objects.equals(item.getMediaPath(),photo.getMediaPath())){
               return j;
            }
        }
        return -1;
    }

    private boolean canSelect(AlbumItem item) {
        // Items with a null or empty path are refused. Pictures are otherwise always accepted.
        if(item == null || CommonUtils.isEmpty(item.getMediaPath())){
            return false;
        }
        boolean canSelect = true;
        if(item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()){
            if (this.limitVideoSize == 1 ) {
                // With the limit on, a video's output size is estimated at 540 and compared with
                // videoSizeLimit; a larger estimate refuses the pick and shows a toast.
                long fileSize = MediaUtils.estimateOutputSize(this, Uri.fromFile(new File(item.getMediaPath())), 540);
                if (fileSize > this.videoSizeLimit) {
                    canSelect = false;
                    ToastUtils2.show(this, "文件大小超过上限！");
                }
            }
        }
        return canSelect;
    }

    private void setupThumbs() {
        // Flags only the selected entry that matches the start page as selected; the others are
        // cleared. When the start page is not selected, no thumbnail is highlighted and the size
        // label is left alone.
        for(int i=0;i<selectedItems.size();i++){
            AlbumItem item = selectedItems.get(i);
            item.setSelected(markSelectedIndex(item,i));
        }
        // The adapter gets the selectedItems list itself, so later changes need only
        // notifyDataSetChanged.
        thumbAdapter = new PicPreviewAdapter(this,selectedItems);
        if(selectedIndex != -1){
            thumbAdapter.select(selectedIndex);
            if(uploadOriginal){
                updateOriginalSize(currentPosition);
            }
        }
        thumbAdapter.setListener(thumbClickListener);
        imageRecyclerView.setAdapter(thumbAdapter);
        updateThumbVisibility();
    }

    private boolean markSelectedIndex(AlbumItem item, int i) {
        // Has a side effect: on a path match it stores i in selectedIndex. Because setupThumbs
        // checks every entry, the last match wins.
        if(currentPosition >=0 && currentPosition < items.size()) {
            AlbumItem cur = items.get(currentPosition);
            if (Objects.equals(cur.getMediaPath(), item.getMediaPath())) {
                selectedIndex = i;
                return true;
            }
        }
        return false;
    }

    private void removeDuplicate(AlbumItem oldImgItem) {
        if (oldImgItem == null) {
            return;
        }
        // Removes at most one entry: the first whose non-blank URL matches the old item's URL or,
        // failing that, whose non-blank path matches its path.
        for (int i=0;i<selectedItems.size();i++) {
            AlbumItem newImgItem = selectedItems.get(i);
            if (!StringUtils3.isBlank(newImgItem.getMediaUrl()) && StringUtils3.equalsText(newImgItem.getMediaUrl(), oldImgItem.getMediaUrl())) {
                selectedItems.remove(i);
                break;
            } else if (!StringUtils3.isBlank(newImgItem.getMediaPath()) && StringUtils3.equalsText(newImgItem.getMediaPath(), oldImgItem.getMediaPath())) {
               selectedItems.remove(i);
               break;
            }
        }
    }

    /**
     * Drops the last part and joins the rest with no separator; for example, [my, photo, jpg]
     * gives "myphoto". A null array gives null.
     */
    private String joinNameParts(String[] names) {
        if (names == null) {
            return null;
        }
        StringBuffer name = new StringBuffer();
        for (int i=0;i<names.length-1;i++) {
            name.append(names[i]);
        }
        return name.toString();
    }

    private void updateEditButton(int index) {
        // Leaves the button unchanged when there is no adapter or the index is out of range, for
        // example -1 on an empty pager.
        if(pagerAdapter == null || index < 0 || index >= pagerAdapter.getCount()){
            return;
        }
        AlbumItem item = pagerAdapter.getItemAt(index);
        // Videos cannot be edited, so the button is made unclickable and dimmed.
        if(item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()){
            editTextView.setClickable(false);
            editTextView.setTextColor(ContextCompat.getColor(this,R.color.color_333333));
        }else{
            editTextView.setClickable(true);
            editTextView.setTextColor(ContextCompat.getColor(this,R.color.white));
        }
    }

    private void resetOriginalLabel(){
        originalImgCheckBox.setText(R.string.original_img);
    }

    private void updateOriginalSize(int index) {
        AlbumItem item = pagerAdapter.getItemAt(index);
        if(item == null || StringUtils3.isEmpty(item.getMediaPath())){
            return;
        }
        // File.length() returns 0 for a missing file, so such an item shows a zero size rather
        // than failing.
        long fileSize = new File(item.getMediaPath()).length();
        String size = TopicImageViewerFragment.formatFileSize(fileSize);
        originalImgCheckBox.setText(getString(R.string.original_img)+"("+size+")");
    }

    private void updateThumbVisibility(){
        // The thumbnail strip is shown only while the selection check reports items; this runs
        // after setup and after each edit.
        if(CommonUtils.isEmpty(new Collection[]{selectedItems})){
            imageRecyclerView.setVisibility(View.GONE);
        }else{
            imageRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setNavigationBarColor2() {
        // On API 23 and above, the layout extends under the status bar while keeping stable
        // insets; the navigation bar is always set to black.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        getWindow().setNavigationBarColor(Color.BLACK);
    }

}
