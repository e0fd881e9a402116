/*
 * Shows the device's media as a grid grouped into albums, lets the user pick items up to a limit,
 * take a photo or crop one image, and returns the choice to the hosting activity. onAttach creates
 * the activity handle, loader and permission helper. onCreateView reads the arguments, and
 * initView then builds the views, the adapter (initData) and the listeners (initListeners).
 * onActivityCreated asks for storage permission, and loadBuckets then scans on an IO thread and
 * fills buckets and items on the main thread. The selection lives in selected and selectedCount,
 * which the adapter callback, preview results and camera results all change; updateConfirmButton
 * redraws from them, and finishSelection ends either with the list or with a crop round trip.
 */
package group.topic.detail;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.AlbumPreviewActivity;
import com.gartetor.common.AlbumBucket;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.imaging.AlbumIntentKeys;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.util.UserSessionHolder;
import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.media.util.MediaUtils;
import app.image3.FileUploader;
import app.swipeback.PopupManager;
import app.base2.util.StringUtils2;
import gallery.widget.GridSpacingItemDecoration;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps all screen state in public fields that the adapter callback, the popup and the activity
 * results share. They fill in lifecycle order: onAttach, then onCreateView (arguments and views),
 * then onActivityCreated (data load).
 */
@SuppressWarnings("deprecation")
@NBSInstrumented
public class AlbumFragment extends BaseFragment implements View.OnClickListener {
    public static final int REQUEST_ALBUM = 0xaa01;//相册请求码
    /**
     * Preview is started through the activity in openPreview and previewItem, and only a RESULT_OK
     * reply is handled in onActivityResult.
     */
    public static final int REQUEST_PREVIEW = 0xafff;
    /**
     * Started from the fragment's own startActivityForResult in launchCamera, so the photo reply
     * comes to this fragment's onActivityResult.
     */
    public static final int REQUEST_CAMERA = 0xff21;
    /**
     * Static, so the value lives on across fragment instances. loadBuckets sets it to the last
     * bucket's index (or -1 when none load), selectBucket updates it, and previewItem uses it to
     * look up the bucket id for large albums.
     */
    public static int currentBucketIndex;
    public Activity activity;
    public Handler handler;
    public View rootView;
    public TextView tipView;
    public Button okButton;
    public RecyclerView recyclerView;
    public AlbumAdapter adapter;
    public FileUploader albumLoader;
    /**
     * Backs the grid. The instance made in initData is the one handed to the adapter, so later
     * code must clear and refill this list in place and never assign a new one.
     */
    public ArrayList<AlbumItem> items;
    public List<AlbumBucket> buckets;// 相册分组列表集
    /**
     * Order matters: getSelectionIndex shows an item's place in this list plus one as its badge
     * number.
     */
    public ArrayList<AlbumItem> selected;// 已经选择了的
    public CToolbar toolbar;
    public PopupWindow bucketPopup;
    public CheckBox originalCheckBox;
    public TextView previewButton;
    public View loadingView;
    /**
     * Used only in "from_notice" mode, as a separate cap on pictures alongside maxSize.
     */
    public int maxCount;//最大数量
    public File cameraFile;
    public String cameraFileName;
    public RxPermissions permissions;

    /**
     * Raised and lowered next to every add and remove in selected; set again to selected.size()
     * when a preview returns with backType 0.
     */
    public int selectedCount = 0;//已选择个数,包含且不限于selected中的个数
    public int initialSelectedCount = 0; // 初始已选择个数，在selected没正确返回的情况下使用
    /**
     * Hard cap on selected.size() for checks and camera shots; defaults to 1 when the arguments
     * omit "imgMaxSize".
     */
    public int maxSize = 1;//最大选择张数
    /**
     * 1 shows the original-image checkbox and copies the flag onto newly selected pictures; any
     * other value hides the feature.
     */
    public int canChooseOriginal;//是否可以选择原图
    public boolean useCamera = false;//是否可使用拍照
    /**
     * Mirrors the original checkbox; the click handler and syncOriginalCheck update it.
     */
    public boolean uploadOriginal = false;
    public boolean singleChoice = true;

    /**
     * Read from "albumChooseModle", defaulting to 1 when arguments exist, so single choice needs
     * this to be 0 and maxSize to be 1.
     */
    public int chooseModel;//选择的模式
    public boolean crop = false; // 是否裁剪
    /**
     * Read from the argument key "setOutputSixe". When true, finishSelection measures the image
     * before cropping so it can pass an explicit output size.
     */
    public boolean setOutputSize = true; // 是否自定义裁剪结果大小
    public int aspectX;  // 裁剪宽
    public int aspectY;  // 裁剪高
    public int fitScreenWidth; // 裁剪缩放至屏幕尺寸的宽度
    public String from = "";
    /**
     * Picks what loadBuckets scans: 0 all media, 1 images, and any other value videos.
     */
    public int chooseMediaType = 0;//选择媒体的类型
    public int isLimitVideoSize = 1;//视频是否做限制；0 不限制，1限制；
    /**
     * Upper bound in bytes for a video's estimated output size, checked in isItemAllowed;
     * onCreateView supplies a default when the argument is absent.
     */
    public long limitVideoSize = 0;//视频大小的上限

    public NBSTraceUnit _nbs_trace;

    public AlbumFragment() {
    }

    /**
     * Sets no arguments, so onCreateView and initData keep the field defaults: maxSize 1 and
     * chooseModel 0 give single-choice mode with no crop.
     */
    public static Fragment newInstance() {
        return new AlbumFragment();
    }

    //点击导航栏控件的监听
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        // Only the left action is handled. It finishes without setting a result, so the caller
        // gets no selection from this path.
        @Override
        public void onActionClick(CToolbar toolBar, View action) {
            if (action == toolBar.getLeftAction()) { //返回
                activity.finish();
            }
        }
    };

    /**
     * 关闭/保存并返回
     *
     * @param path 图片路径
     */
    private void finishWithPath(String path) {
        // The crop output URI string goes back to the caller under "cutImagePath" instead of the
        // "selectedBmp" list.
        Intent intent = new Intent();
        intent.putExtra("cutImagePath", path);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

    }

    /**
     * 计算已选择的图片集合的总个数
     */
    private long calculateSelectedSize() {
        // Returns bytes, not a count, and -1 when the original box is unchecked. Only local files
        // are summed; server items add nothing. Example: local files of 300 and 500 bytes plus one
        // server item give 800.
        long totalSize = -1;//-1代表原图按钮没选中
        if (originalCheckBox.isChecked()) {
            totalSize = 0;
            for (AlbumItem item : selected) {
                if (!item.isFromServer()) { //如果不是来自服务器的
                    File file = new File(item.getMediaPath());//文件路径
                    totalSize += file.length();//大小统计
                }
            }
        }
        return totalSize;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // All three lists are created fresh here, and items replaces the list made in initView, so
        // this is the instance the adapter keeps.
        buckets = new ArrayList<AlbumBucket>();
        items = new ArrayList<AlbumItem>();
        selected = new ArrayList<AlbumItem>();
        Bundle data = getArguments();
        if (data != null) {
            // A pre-selection passed under "selectedBmp" is copied, not shared, so later changes
            // stay inside this fragment.
            List<AlbumItem> selectedData = (List<AlbumItem>) data.getSerializable("selectedBmp");
            if (selectedData != null && !selectedData.isEmpty()) {
                selected.addAll(selectedData);
            }
            // Both counters start at the pre-selected size only when arguments exist; otherwise
            // they stay 0.
            selectedCount = selected.size();
            initialSelectedCount = selectedCount;
            maxSize = data.getInt("imgMaxSize", maxSize);
            maxCount = data.getInt("imgLimitCount", maxCount);
            useCamera = data.getBoolean("userCamera", false);
        }

        // Example: maxSize 1 with chooseModel 0 gives single choice, where a tap finishes at once.
        // maxSize 1 with chooseModel 1 still shows checkboxes.
        if (maxSize == 1 && chooseModel == 0) {//最大数量为1  ,则为单选模式
            singleChoice = true;
        } else {
            singleChoice = false;
        }
        // The adapter holds the same items list that loadBuckets and selectBucket later fill in
        // place.
        adapter = new AlbumAdapter(activity.getApplicationContext(), items);
        adapter.setSingleChoice(singleChoice);
        recyclerView.setAdapter(adapter);
        // Has to run after selected is filled, since it reads the pre-selected items' original
        // flags into the checkbox.
        syncOriginalCheck();
    }

    private void initListeners() {
        adapter.setCallback(new AlbumAdapter.Callback() {
            @Override
            public int getSelectionIndex(AlbumItem item) {
                // Returns a 1-based badge number. If the exact object is not in selected, the
                // first item with the same media path is used instead. With no match the result
                // stays 1. Example: selected [A, B] and a new object carrying B's path gives 2.
                int index = 1;//标记数量
                if (!selected.contains(item)) {
                    for (int i = 0; i < selected.size(); i++) {
                        AlbumItem selectItem = selected.get(i);
                        if (StringUtils3.isEqual(item.getMediaPath(), selectItem.getMediaPath())) {//若有相同的路径,返回其位置
                            index = i + 1;
                            break;
                        }
                    }
                } else {
                    index = selected.indexOf(item) + 1;
                }
                return index;
            }

            @Override
            public boolean isSelected(AlbumItem item) {
                // Uses findSelected, so an item counts as selected when its object or only its
                // media path is already in the list.
                return findSelected(item) != null; //查询item在selected中的存在性,若不存在返回null
            }


            //最外部的复选框监听
            @Override
            public void onCheckChanged(CheckBox checkBox, View container,
                                       int position, boolean isChecked) {
                //若已选择的图片大于最大值且本次点击为选中,则提示已达上限并还原选中状态
                if (!StringUtils3.isEqual(from, "from_notice") && selected.size() >= maxSize && isChecked) {
                    //选择内容类型的文字（图片、视频等）
                    String chooseMediaTypeText = TopicBodyLoader.getMediaTypeText(getContext(), chooseMediaType);
                    // Outside "from_notice", a new check is refused once selected.size() reaches
                    // maxSize. The toast text depends on whether from is empty, and the checkbox
                    // is reset so the view matches selected.
                    String tip = !StringUtils3.isEmpty(from) ? String.format(getString(R.string.can_choose_pic_max_count), maxSize, chooseMediaTypeText) : String.format(getString(R.string.choose_pic_max_count_2), maxSize, chooseMediaTypeText);
                    ToastUtils2.show(activity, tip);
                    checkBox.setChecked(false);
                    return;
                }
                // The adapter's position indexes items directly, so the adapter's rows must line
                // up with this list.
                AlbumItem currentItem = items.get(position);
                if (StringUtils3.isEqual(from, "from_notice") && isChecked) {//来自通知
                    // In "from_notice" mode, pictures are capped by maxCount and everything by
                    // maxSize. Example: maxCount 3 and maxSize 9 with three pictures chosen
                    // refuses a fourth picture but still allows videos up to nine items.
                    int imageCount = 0;
                    for (AlbumItem item : selected) {
                        if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {//图片格式
                            imageCount++;
                        }
                    }
                    if (currentItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal() && imageCount >= maxCount) {
                        ToastUtils2.show(activity, getString(R.string.choose_pic_max_count_tip));
                        checkBox.setChecked(false);
                        return;
                    }
                    if (selected.size() >= maxSize) {
                        String chooseMediaTypeText = TopicBodyLoader.getMediaTypeText(getContext(), chooseMediaType);
                        String tip = String.format(getString(R.string.choose_pic_max_count_2), maxSize, chooseMediaTypeText);
                        ToastUtils2.show(activity, tip);
                        checkBox.setChecked(false);
                        return;
                    }

                }
                if (currentItem != null) {
                    String filePath = currentItem.getMediaPath();//路径
                    // A missing file is refused in either direction and the box is reset to
                    // unchecked, so deleted media cannot enter the selection.
                    if (!new File(filePath).exists()) { //文件不存在,不能选择
                        ToastUtils2.show(activity,
                                getString(R.string.album_image_exists));
                        checkBox.setChecked(false);
                        return;
                    }
                }
                if (isChecked) { //选中情况把当前图片加入到selected
                    // Stops large videos (when limits are on) and items with an empty path before
                    // they are added.
                    if (!isItemAllowed(currentItem)) { //排除太大的视频
                        return;
                    }
                    // A path match counts as already selected, so the same file is never added
                    // twice.
                    AlbumItem item = findSelected(currentItem);
                    if (item == null) {
                        // The original flag is copied only onto pictures, and only when the
                        // original option is offered.
                        if (currentItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal() && canChooseOriginal == 1) {//只有图片才需要该字段
                            currentItem.setUploadOriginal(uploadOriginal);
                        }
                        selected.add(currentItem);
                        selectedCount++;
                    }
                } else { //非选中情况
                    // Removes the stored instance that findSelected returns, which may be a
                    // different object with the same path.
                    AlbumItem item = findSelected(currentItem);
                    if (item != null) {
                        selected.remove(item); //从selected中移除该数据
                        selectedCount--;
                    }
                }
                //若文件存在,则更新确认按钮
                if (currentItem != null) {
                    // The buttons are redrawn only when the file still exists; earlier returns
                    // skip the redraw.
                    String filePath = currentItem.getMediaPath();
                    if (new File(filePath).exists()) {
                        updateConfirmButton();
                    }

                }
            }

            //图片item监听;单选模式直接完成,否则开启预览页面
            @Override
            public void onItemClick(int position) {
                // Single choice replaces the selection with the tapped item and finishes at once,
                // so a crop starts straight away when crop is set.
                if (singleChoice) { //单选模式,直接添加并结束
                    AlbumItem item = adapter.getItem(position);
                    selected.clear();
                    selected.add(item);
                    finishSelection();
                } else {
                    previewItem(position);
                }
            }

            //拍照按钮
            @Override
            public void onCameraClick() {
                // The camera tile shares the maxSize cap, so a photo can never push the selection
                // past the limit.
                if (selected.size() >= maxSize) {//已选数量达到上限
                    String chooseMediaTypeText = TopicBodyLoader.getMediaTypeText(getContext(), chooseMediaType);
                    String tip = String.format(getString(R.string.choose_pic_max_count_2), maxSize, chooseMediaTypeText);
                    ToastUtils2.show(activity, tip);
                    return;
                }
                launchCamera();
            }
        });
        //原图复选框监听
        originalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instrumentation enter and exit calls wrap the real handler; they are kept on
                // every click and item-click handler.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                final boolean isCheck = originalCheckBox.isChecked();
                // Every selected item gets the flag before the size is computed, so the label and
                // the items agree.
                setAllUploadOriginal(isCheck);
                if (isCheck) {
                    final long totalSize = calculateSelectedSize();
                    if (totalSize >= 0) {
                        String size = TopicImageViewerFragment.formatFileSize(totalSize);
                        originalCheckBox.setText(getString(R.string.original_img) + "(" + size + ")");
                    }
                } else {
                    originalCheckBox.setText(R.string.original_img);
                }
                // Stored so that items checked later inherit the same original setting.
                uploadOriginal = isCheck;
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The confirm, preview and title views share onClick, which tells them apart by object
        // identity.
        okButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        //标题监听,完成切换相册功能
        toolbar.getTitleView().setOnClickListener(this);
    }

    /**
     * Finds the views, sets a three-column grid with spacing, then runs initData before
     * initListeners, because the listeners attach to the adapter that initData creates.
     */
    private void initView(View bodyLayout) {
        items = new ArrayList<AlbumItem>();
        tipView = (TextView) bodyLayout.findViewById(com.gartetor.R.id.tvTip);
        okButton = (Button) bodyLayout.findViewById(com.elnoren.ocr.R.id.btnOk);
        recyclerView = (RecyclerView) bodyLayout.findViewById(R.id.gvAlbum);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 4, false));
        loadingView = bodyLayout.findViewById(R.id.pbLoading);
        originalCheckBox = (CheckBox) bodyLayout.findViewById(R.id.cbOriginalImg);
        previewButton = (TextView) bodyLayout.findViewById(R.id.button_preview);
        toolbar = (CToolbar) bodyLayout.findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);

        // The right toolbar action gets a colour and text but stays hidden.
        toolbar.getRightAction().setTextColor(0xff0099ff);
        toolbar.getRightAction().setText(R.string.comment_cancle);
        toolbar.getRightAction().setVisibility(View.GONE);


        toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        toolbar.getTitleView().setCompoundDrawablePadding(DensityUtils.dp2px(getActivity(), 8.0F));
        // The checkbox is only made visible here; when the option is off it keeps the layout's own
        // visibility.
        if (canChooseOriginal == 1) {
            originalCheckBox.setVisibility(View.VISIBLE);
        }
        initData();
        initListeners();
    }

    /**
     * Opens preview at position 0 with the current selection as both the selected list and the
     * list to show.
     */
    private void openPreview() {
        Intent intent = new Intent(activity, AlbumPreviewActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("selectedBmp", selected);
        intent.putExtra("showImgList", selected);
        intent.putExtra("imgChooseMax", maxSize);
        intent.putExtra("canChooseOriginalImg", canChooseOriginal);
        intent.putExtra("chooseMediaType", chooseMediaType);
        intent.putExtra("isLimitVideoSize", isLimitVideoSize);
        intent.putExtra("val_limitVideoSize", limitVideoSize);
        activity.startActivityForResult(intent, REQUEST_PREVIEW);
    }

    private void notifyAdapter() {
        // Redraws the grid after items has been changed in place.
        adapter.refresh();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
            }
        }, 20);
    }

    /* 完成选择图片，根据crop决定是否需要对图片做裁剪 */
    private void finishSelection() {
        // Crop works only on the first selected item and needs a non-empty selection; with no
        // crop, the whole list is returned.
        if (crop) {
            if (selected == null || selected.isEmpty()) {
                return;
            }
            String path = selected.get(0).getMediaPath();
            String fitUrl;
            Uri uri;
            if (!path.startsWith("file://")) {//若裁剪的图片路径不是file://开头则进行转换
                fitUrl = "file://" + path;
                File file = new File(path);
                uri = Uri.fromFile(file);

            } else {
                uri = Uri.parse(path);
                fitUrl = path;
            }
            final String cropPath = fitUrl;
            if (setOutputSize) { //根据不同的裁剪尺寸进行加载到内存中
                // The image width is decoded asynchronously and observed with this fragment's
                // lifecycle; a negative width means failure, and then no crop starts.
                CropImageHelper.decodeTargetSize(activity.getApplication(), uri)
                        .observe(this,
                                new Observer<Integer>() {
                                    @Override
                                    public void onChanged(@Nullable Integer originalWidth) {
                                        if (originalWidth < 0) {
                                            return;
                                        }
                                        int finalWidth = originalWidth;
                                        int finalHeight = originalWidth;
                                        // A square aspect keeps height equal to width. Otherwise
                                        // height is width divided by aspectX/aspectY. Example:
                                        // width 1080 at 16:9 gives 1080 / 1.777… = 607.5, cut to
                                        // 607.
                                        if (aspectX != aspectY) {
                                            // 非正方形
                                            finalHeight = (int) (originalWidth / ((float) aspectX / aspectY));

                                        }
                                        // Request code 203 is the one onActivityResult checks for
                                        // the crop reply.
                                        CropImageHelper.startCropForResultFitWidth(activity,
                                                cropPath, aspectX, aspectY, finalWidth, finalHeight,
                                                fitScreenWidth, 203);

                                    }
                                });
            } else {
                CropImageHelper.startCropWithRequestCode(activity, cropPath, aspectX, aspectY, fitScreenWidth, 203);
            }
        } else {
            // The result list travels under "selectedBmp", the same key initData reads for a
            // pre-selection.
            Intent intent = new Intent();
            intent.putExtra("selectedBmp", selected);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    //决定选择多张图片时要不要上传原图
    private void syncOriginalCheck() {
        // Stops at the first pre-selected item with the flag set. If none has it, uploadOriginal
        // ends false. When the option is off or selected is empty, the field keeps its current
        // value.
        if (canChooseOriginal == 1) { // 如果显示
            if (selected != null && !selected.isEmpty()) {
                for (AlbumItem item : selected) {
                    uploadOriginal = item.isUploadOriginal();
                    if (uploadOriginal) {
                        break;
                    }
                }
            }
        }
        originalCheckBox.setChecked(uploadOriginal);
    }

    private void scrollToTop() {
        // GridLayoutManager extends LinearLayoutManager, so the cast gives access to the
        // visible-position queries.
        LinearLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int getFirstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int getLastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (getFirstVisiblePosition == 0) { //已位于第一位,直接返回
            return;
        }
        // A far-down list first jumps to position 20 so the smooth scroll covers only a short
        // distance. Example: last visible 150 jumps to 20, then glides to 0.
        if (getLastVisiblePosition > 20) { //若lastVisiblePosition大于20则将RecycleView变为第20个位置
            recyclerView.scrollToPosition(20);
        }
        recyclerView.smoothScrollToPosition(0);//恢复到顶部
    }

    private void launchCamera() {
        // Both storage read and camera permissions are needed. When either is missing, they are
        // requested and the method returns, so the user must tap the camera tile again.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA}, 0);
            return;
        }
        String cameraFileDir = CropImageHelper.getCropCacheDir();
        // 指定拍照后指定相片的保存路径
        cameraFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + ".jpg";//日期+ ".jpg"
        cameraFile = new File(cameraFileDir, cameraFileName);
        // Creates the cache folder on first use so the camera app can write the file.
        if (!cameraFile.getParentFile().exists()) {
            cameraFile.getParentFile().mkdirs();
        }
        //调系统相机
        Uri uri = FileProvider.getUriForFile(getContext(), UserSessionHolder.getUserName() +
                ".appFileProvider", cameraFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // cameraFile is kept in a field because onActivityResult reads its path when the camera
        // returns.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 更新界面，只有selectedCount>0 或者 从外部传入的已选数量>0 且当前没有选中的数量 才会激活完成和预览按钮，否则置灰（按钮置灰和原图按钮置灰）
     */
    public void updateConfirmButton() {
        // Enabled when anything is counted, or when a pre-selection existed and the user has since
        // cleared it. Example: two pre-selected items both unchecked give selectedCount 0, empty
        // selected and initialSelectedCount 2, so confirm stays active and returns an empty list.
        if (selectedCount > 0
                || (selected.size() == 0 && initialSelectedCount > 0)) {
            okButton.setClickable(true);
            okButton.setTextColor(Color.WHITE);
            previewButton.setClickable(true);
            previewButton.setTextColor(ContextCompat.getColor(getContext(), com.gartetor.R.color.color_333333));
            // The count shows on the confirm label only when selectedCount is positive.
            if (selectedCount > 0) {
                okButton.setText(getString(R.string.sure) + "(" + selectedCount
                        + ")");
            } else {
                okButton.setText(getString(R.string.sure));
            }
            previewButton.setText("预览");
            okButton.setBackgroundResource(R.drawable.bg_rect_0099ff);

            originalCheckBox.setEnabled(true);
            originalCheckBox.setTextColor(0xFF333333);
            // The size suffix appears only while the original box is checked, because
            // calculateSelectedSize returns -1 otherwise.
            final long totalSize = calculateSelectedSize();
            if (totalSize >= 0) {
                String size = TopicImageViewerFragment.formatFileSize(totalSize);
                originalCheckBox.setText(getString(R.string.original_img) + "(" + size + ")");
            }
        } else {
            okButton.setClickable(false);
            okButton.setTextColor(getResources().getColor(R.color.color_cccccc));
            previewButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
            previewButton.setClickable(false);
            okButton.setBackgroundResource(R.drawable.bg_rect_e9ebec);
            okButton.setText(getString(R.string.sure));

            // With nothing selected, the original box is disabled, unchecked and relabelled
            // without a size.
            originalCheckBox.setEnabled(false);
            originalCheckBox.setChecked(false);
            originalCheckBox.setTextColor(0xFF333333);
            originalCheckBox.setText(R.string.original_img);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views exist when loadBuckets uses them. Without write
        // permission the activity is closed and nothing loads.
        permissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {//请求读写权限
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            loadBuckets(chooseMediaType);
                        } else {
                            ToastUtils2.show(getActivity(),
                                    R.string.fz_permission_write_external_storage);
                            getActivity().finish();//关闭activity
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PREVIEW
                && resultCode == Activity.RESULT_OK) {
            // backType 0 only syncs the selection back here; 1 finishes straight away with the
            // returned list.
            int backType = data.getIntExtra("backType", 0); // 0原有操作，1完成图片选择
            @SuppressWarnings("unchecked")
            ArrayList<AlbumItem> imgList = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedImages");
            ArrayList<AlbumItem> imgs = (ArrayList<AlbumItem>) data.getSerializableExtra("EditImages");
            // Each edited image becomes a new item at the front of the grid, stamped with the
            // current time; only its path is copied.
            if (!imgs.isEmpty()) {
                for (AlbumItem imageItem : imgs) {
                    AlbumItem item = new AlbumItem();
                    item.setTokenTime(System.currentTimeMillis());
                    item.setMediaPath(imageItem.getMediaPath());
                    items.add(0, item);
                }
            }
            adapter.notifyDataSetChanged();
            // The returned list replaces selected. selectedCount and the buttons are recomputed
            // only for backType 0, since backType 1 leaves the screen.
            if (imgList != null) {
                selected.clear();
                selected.addAll(imgList);
                if (backType == 0) { //原有返回
                    adapter.notifyDataSetChanged();
                    selectedCount = selected.size();
                    syncOriginalCheck();
                    updateConfirmButton();
                } else if (backType == 1) { //完成图片选择
                    finishSelection();
                }
            } else {
                if (backType == 1) { //完成图片选择
                    finishSelection();
                }
            }
        } else if (requestCode == REQUEST_CAMERA) { //拍照
            if (resultCode == Activity.RESULT_OK) {
                AlbumItem item = new AlbumItem();
                item.setTokenTime(System.currentTimeMillis());
                item.setMediaPath(cameraFile.getPath());
                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                // Inserts before the last element; with the camera tile at the end, the photo
                // lands just before it. Example: [p1, p2, camera] becomes [p1, p2, photo, camera].
                items.add(items.size() - 1, item);//将拍到的照片添加到集合中
                // A new photo is selected at once without checking maxSize again; onCameraClick
                // already checked it before launch.
                selected.add(item);//添加到已选中的集合
                selectedCount++;
                updateConfirmButton();
                // Also prepended to the matching buckets so the photo stays after switching
                // albums.
                addToTopicBucket(item);
                notifyAdapter();
            }
        } else if (requestCode == 203) { //来自裁剪返回
            // Only RESULT_OK finishes, passing back the cropped URI as a string.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                finishWithPath(result.getUri().toString());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so activity, handler, loader and permission helper all exist
        // when the views and data are built.
        activity = getActivity();
        handler = new Handler();
        albumLoader = new FileUploader(getContext());
        permissions = new RxPermissions(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == okButton) {
            finishSelection();
        } else if (v == previewButton) {
            openPreview();
        } else if (v == toolbar.getTitleView()) { //点击相册标题栏弹出相册列表
            // The popup is built on first use, after layout, because its height comes from
            // measured view heights.
            if (bucketPopup == null) {
                bucketPopup = createBucketPopup(activity);
            }
            // The title toggles the list, with a down arrow while closed and an up arrow while
            // open.
            if (bucketPopup.isShowing()) {
                bucketPopup.dismiss();
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            } else {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
                showBucketPopup(toolbar);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AlbumFragment.class.getName(), "com.elnoren.mobile.group.ui.AlbumFragment", container);
        // Arguments are read before initView, since initView and initData depend on
        // canChooseOriginal and chooseModel.
        rootView = inflater.inflate(R.layout.plugin_camera_album, null);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            canChooseOriginal = bundle.getInt(AlbumIntentKeys.CAN_CHOOSE_ORIGINAL, 0);
            crop = bundle.getBoolean("crop", false);
            setOutputSize = bundle.getBoolean("setOutputSixe", true);
            aspectX = bundle.getInt("aspectX", 1);
            fitScreenWidth = bundle.getInt("fit_screen_width", 1);
            aspectY = bundle.getInt("aspectY", 1);
            // When arguments exist but omit this key, the default 1 turns single choice off even
            // with maxSize 1.
            chooseModel = bundle.getInt("albumChooseModle", 1);
            from = bundle.getString("from");
            chooseMediaType = bundle.getInt("chooseMediaType", 0);
            isLimitVideoSize = bundle.getInt("isLimitVideoSize", 1);
            limitVideoSize = bundle.getLong("val_limitVideoSize", 209715200L);

        }

        initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(AlbumFragment.class.getName(), "com.elnoren.mobile.group.ui.AlbumFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared lists, then releases the loader and drops it.
        selected.clear();
        if (items != null && !items.isEmpty()) {
            items.clear();
        }
        if (buckets != null && !buckets.isEmpty()) {
            buckets.clear();
        }

        albumLoader.release();
        albumLoader = null;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AlbumFragment.class.getName(), "com.elnoren.mobile.group.ui.AlbumFragment");
        super.onResume();
        // Redraws the buttons each time the screen comes back, so counts changed while away are
        // shown.
        updateConfirmButton();
        NBSFragmentSession.fragmentSessionResumeEnd(AlbumFragment.class.getName(), "com.elnoren.mobile.group.ui.AlbumFragment");
    }

    private void showBucketPopup(View parent) {
        bucketPopup.showAsDropDown(parent, 0, 0);
        // Registers the shown popup with the shared PopupManager instance.
        PopupManager.getInstance().add(bucketPopup);
    }

    /**
     * 不允许超过上限的视频
     */
    private boolean isItemAllowed(AlbumItem item) {
        // Null items or empty paths are refused. Only videos with limiting on (isLimitVideoSize ==
        // 1) are measured; everything else passes.
        if (item == null || StringUtils2.isEmpty(item.getMediaPath())) {
            return false;
        }
        if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal() && isLimitVideoSize == 1) {
            File file = new File(item.getMediaPath());
            // Compares the estimated output size, not the file length, against limitVideoSize.
            long videoSize = MediaUtils.estimateOutputSize(requireContext(), Uri.fromFile(file), 540);
            if (videoSize > limitVideoSize) {
                ToastUtils2.show(activity, "文件大小超过上限！");
                return false;
            }
        }
        return true;
    }

    private void setAllUploadOriginal(boolean isCheck) {
        // Sets the flag on every selected item, pictures and videos alike.
        if (selected != null && !selected.isEmpty()) {
            for (AlbumItem item : selected) {
                item.setUploadOriginal(isCheck);
            }
        }
    }

    //开启预览页面
    private void previewItem(int position) {
        if (items != null && items.size() > 0) {
            // A missing file blocks the preview with the same toast used for checks.
            String filePath = items.get(position).getMediaPath();
            if (!new File(filePath).exists()) {
                ToastUtils2.show(activity, getString(R.string.album_image_exists));
                return;
            }
        }
        Intent intent = new Intent(activity, AlbumPreviewActivity.class);
        intent.putExtra("position", position);
        // Under 1000 items, a copy of the list goes into the intent without a trailing null.
        // Larger albums send only the bucket id, so preview loads its own list.
        if (items.size() < 1000) {//图片数量较少无需从数据库加载
            ArrayList<AlbumItem> showImgs = new ArrayList<>();
            showImgs.addAll(items);
            if (!showImgs.isEmpty() && showImgs.get(showImgs.size() - 1) == null) {
                showImgs.remove(showImgs.size() - 1);
            }
            intent.putExtra("showImgList", showImgs);
        } else {//数据量巨大
            intent.putExtra("isLoadImgsFromDB", true);
            // Needs loaded buckets and a valid currentBucketIndex.
            String bucketId = buckets.get(currentBucketIndex).getBucketId();
            intent.putExtra("imgFolderId", bucketId);
        }
        intent.putExtra("selectedBmp", selected);
        intent.putExtra("imgChooseMax", maxSize);
        intent.putExtra("canChooseOriginalImg", canChooseOriginal);
        intent.putExtra("chooseMediaType", chooseMediaType);
        intent.putExtra("isLimitVideoSize", isLimitVideoSize);
        intent.putExtra("val_limitVideoSize", limitVideoSize);
        activity.startActivityForResult(intent, REQUEST_PREVIEW);
    }

    //加载相册文件夹列表;不同MediaType类型的相册内容有所区别
    private void loadBuckets(final int mediaType) {
        // The spinner shows until the main-thread handler finishes. The scan runs on an IO
        // scheduler, and results come back on the main thread.
        loadingView.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<Result>() {
            @Override
            public void subscribe(ObservableEmitter<Result> emitter) throws Exception {
                Result result = new Result<>();
                List<AlbumBucket> bucketList;
                if (mediaType == 0) {
                    bucketList = albumLoader.loadAllBuckets(getContext());//从本地中扫描出需要的文件数据
                } else if (mediaType == 1) {
                    bucketList = albumLoader.loadImageBuckets(getContext());
                } else {
                    bucketList = albumLoader.loadVideoBuckets(getContext());
                }
                // A null scan becomes an empty list so the consumer never sees null data.
                if (bucketList == null) {
                    bucketList = new ArrayList<AlbumBucket>();
                }
                //将加载到的数据体按照result的格式包装
                result.setStatus(1);
                result.setData(bucketList);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        if (result != null) {
                            List<AlbumBucket> list = (List<AlbumBucket>) result.getData();
                            // buckets is refilled in place so the popup adapter, which holds the
                            // same list, sees the change.
                            buckets.clear();
                            if (list != null && !list.isEmpty()) { //将加载到的数据加入到buckets中
                                buckets.addAll(list);
                            }
                        }
                        items.clear();
                        if (!buckets.isEmpty()) {
                            // The last bucket is shown first, and its name becomes the title.
                            AlbumBucket bucket = buckets.get(buckets.size() - 1);
                            items.addAll(bucket.getImageList()); //添加需要的集合到items
                            toolbar.getTitleView().setText(bucket.getBucketName());
                        }
                        // The camera tile goes last, which onActivityResult relies on when
                        // inserting a new photo.
                        if (useCamera) {
                            AlbumItem item = new AlbumItem();
                            item.setMediaType(AlbumItem.MEDIATYPE.TYPE_CAMERA.ordinal());
                            items.add(item);//添加到集合
                        }
                        notifyAdapter(); //进行刷新
                        // Becomes -1 when no buckets load.
                        currentBucketIndex = buckets.size() - 1;
                        loadingView.setVisibility(View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged; the spinner and lists stay as they were.
                        Logger2.getLogger().d(throwable.getMessage());
                    }
                });
    }


    public void selectBucket(int position) {
        // Picking the current bucket again does nothing.
        if (currentBucketIndex == position) {
            return;
        }
        items.clear();
        AlbumBucket bucket = buckets.get(position);
        items.addAll(bucket.getImageList());
        toolbar.getTitleView().setText(bucket.getBucketName());
        // The camera tile is added only for the bucket whose id is "-1".
        if (useCamera && StringUtils3.isEqual("-1", bucket.getBucketId())) {
            AlbumItem item = new AlbumItem();
            item.setMediaType(AlbumItem.MEDIATYPE.TYPE_CAMERA.ordinal());
            items.add(item);
        }
        notifyAdapter();
        currentBucketIndex = position;
    }

    /**
     * 判断此item是否存在于已选择的集合,优化了只要照片路径也是同一张照片的情况
     */
    public AlbumItem findSelected(AlbumItem item) {
        // Checks object equality first, then media path, and returns the stored instance so
        // removal takes the right object.
        if (selected == null || selected.isEmpty()) {
            return null;
        }
        if (selected.contains(item)) {
            return item;
        }
        String path = item.getMediaPath();
        for (AlbumItem selectedItem : selected) {
            String selectPath = selectedItem.getMediaPath();
            if (path.equals(selectPath)) {
                return selectedItem;
            }
        }
        return null;
    }

    private void addToTopicBucket(AlbumItem item) {
        // Prepends to every bucket whose name contains "topicimg", so more than one can receive
        // the item.
        for (AlbumBucket albumBucket : buckets) {
            if (albumBucket.getBucketName().contains("topicimg")) {
                albumBucket.getImageList().add(0, item);
            }
        }
    }

    public PopupWindow createBucketPopup(final Context context) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_image_file, null);

        // Height fills the space between toolbar and bottom bar. Example: root 1920, toolbar 144
        // and bottom 120 give 1656.
        int popupHeight = rootView.getHeight() - toolbar.getHeight() - rootView.findViewById(R.id.lyBottom).getHeight();
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
        final ListView listView = (ListView) popupView.findViewById(R.id.fileListView);

        // Shares the buckets list, so a new bucket load reaches this adapter.
        listView.setAdapter(new AlbumFolderAdapter(context, buckets));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Switches bucket before closing; the dismiss listener then resets the title
                // arrow.
                selectBucket(position);
                popup.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        popupView.findViewById(R.id.pwFileView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 支持点击外面关闭
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        // A background drawable with focus and outside touch lets a tap outside or the back key
        // close the popup.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal path resets the arrow, including outside taps that skip onClick.
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            }
        });
        return popup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These lifecycle overrides only add instrumentation around the super calls and change no
        // screen behaviour.
        NBSTraceEngine.startTracingInFragment(AlbumFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AlbumFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AlbumFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AlbumFragment.class.getName(), "com.elnoren.mobile.group.ui.AlbumFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AlbumFragment.class.getName(), "com.elnoren.mobile.group.ui.AlbumFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AlbumFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
