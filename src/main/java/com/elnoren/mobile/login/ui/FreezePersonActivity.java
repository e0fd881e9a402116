/*
 * Runs a screen where the user picks one freeze reason, types an optional note of up to 500
 * characters, attaches images from the album or camera, and submits everything as a multipart form
 * through UserAboutViewModel.freezePerson. Tapping a reason sets selectedReason and
 * reasonSelected. Images live in selectedItems, which is mirrored into the adapter's displayItems
 * with a trailing add tile. updateSubmitState enables the toolbar submit action only when a reason
 * and at least one image are present. On submit, images are compressed to JPEG files on a
 * background thread and attached to the form; those files are deleted once the upload ends. On
 * success the screen returns RESULT_OK and finishes. The submitting flag blocks re-entry until
 * each path clears it.
 */
package com.elnoren.mobile.login.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.file.UriFile;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.async2.CallData;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.bean.ReportItem;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.login.viewmodel.UserAboutViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.base.lifecycle.BaseActivity;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import cloud.belrafen.upload.FileRequestBody;
import group.topic.detail.ReportImageAdapter;
import app.ui.common.EditorOptionPopup;
import app.ext.file.AppFileManager;
import app.util2.CommonUtils2;
import app.util2.BitmapUtils;
import async.Async;
import errors.ErrorMessages;
import cloud.belrafen.upload.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

/**
 * 冻结用户页面：选择原因、填写说明并上传图片
 */
@NBSInstrumented
public class FreezePersonActivity extends BaseActivity {
    /**
     * Enforced by the LengthFilter on the input and shown as the denominator of the counter text.
     */
    public static final int MAX_TEXT_LENGTH = 500;
    /**
     * Camera results are used only when their opt mode equals this value; any other mode is
     * dropped in onCameraResult.
     */
    public static final int OPT_MODE_SINGLE = 1;
    public static final int MAX_IMAGE_SIZE = 1080;
    /**
     * Both request codes are matched in onActivityResult to route the album and camera results.
     */
    public static final int REQUEST_ALBUM = 0xffd1;
    public static final int REQUEST_CAMERA = 0xffd2;

    private CToolbar toolbar;
    private View parentView;
    private View loadingView;
    private LinearLayout reasonContainer;
    private RecyclerView imageRecycler;
    private EditText inputView;
    private TextView countView;
    private ReportImageAdapter imageAdapter;
    /**
     * Holds the same items as selectedItems plus one trailing add tile while fewer than
     * maxImageCount images are chosen, e.g. 3 images give 4 entries. The adapter keeps this list
     * reference, so it is cleared and refilled in place and never reassigned.
     */
    private List<ReportItem> displayItems;
    /**
     * Source of truth for the chosen images; null until initImageAdapter runs, which
     * updateSubmitState treats as "no images".
     */
    private List<ReportItem> selectedItems;
    private UserAboutViewModel viewModel;
    /**
     * Paths of the compressed files attached to the most recent form body, kept so they can be
     * deleted when the upload finishes or fails.
     */
    private ArrayList<String> tempFilePaths;
    private EditorOptionPopup photoPopup;
    private String targetPuid;
    /**
     * Caps the album selection, the camera's remaining count and whether the add tile is shown.
     */
    private int maxImageCount = 9;
    /**
     * Text of the tapped reason row; submitReport refuses to proceed while it is empty.
     */
    private String selectedReason;
    private String[] reasonItems = null;
    /**
     * Parallel to reasonItems: index i holds the row inflated for reasonItems[i].
     */
    private View[] reasonViews = null;
    private Handler handler = new Handler();
    /**
     * True from the start of compression until the upload succeeds, fails, or the body cannot be
     * built; a second submit tap while true is ignored.
     */
    private boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts here and is closed by activityCreateEndIns on both the early-return path
        // and the normal path.
        NBSTraceEngine.startTracing(FreezePersonActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freeze_person);
        // The caller must pass an "args" bundle. Without it the screen toasts and finishes before
        // the view model and views exist, so no other method runs against null fields.
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle == null) {
            ToastUtils2.show(this, "冻结失败");
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        viewModel = ViewModelProviders.of(this).get(UserAboutViewModel.class);
        // May be null, in which case buildMultipartBody leaves out the fpuid part.
        targetPuid = bundle.getString("puid");
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        parentView = findViewById(R.id.parentView);
        toolbar = findViewById(R.id.viewTitleBar);
        toolbar.setTitle(R.string.freeze_title);
        toolbar.getRightAction().setActionText(R.string.submit);
        toolbar.getRightAction().setTextSize(14);
        toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        // Submit starts disabled and grey; only updateSubmitState turns it on.
        toolbar.getRightAction().setEnabled(false);
        toolbar.setOnActionClickListener(toolbarListener);

        loadingView = findViewById(R.id.viewLoading);

        reasonItems = getResources().getStringArray(R.array.type_freeze);
        reasonContainer = findViewById(R.id.llReportType);
        imageRecycler = findViewById(R.id.rvSelectedImage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecycler.setLayoutManager(layoutManager);

        inputView = findViewById(R.id.etInputText);
        // The filter truncates input beyond 500 characters, so the counter can never show more
        // than 500/500.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});
        countView = findViewById(R.id.tvTextCount);
        TextView imgTag = findViewById(R.id.tvImgUploadTip);

        String str = getString(R.string.report_uploadimg_tag);
        SpannableString spannableString = new SpannableString(str);
        // Spans use fixed character indices: grey from index 6 to the end, red over index 10 only.
        // setSpan throws if the string resource is shorter than 11 characters, so the indices must
        // follow any change to that text.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 6, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0000")), 10, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        imgTag.setText(spannableString);

        // Reason rows are built before the adapter. The adapter step creates selectedItems, and
        // updateSubmitState copes with it still being null.
        setupInputListeners();
        addReportTypeViews();
        initImageAdapter();
    }


    private void initImageAdapter() {
        selectedItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        // The list starts with only the add tile, so the first thing the user sees is the add
        // button.
        displayItems.add(ReportItem.createAdd());
        imageAdapter = new ReportImageAdapter(this, displayItems);
        imageAdapter.setListener(new ReportImageAdapter.ImageActionListener() {
            @Override
            public void onAddImage() {
                showPhotoPopup();
            }

            @Override
            public void onDelete(int position) {
                // The adapter position is used directly as an index into selectedItems. This
                // matches because the add tile is always placed after every image.
                removeImage(position);
            }

            @Override
            public void onImageClick(int position) {

            }
        });
        imageRecycler.setAdapter(imageAdapter);
    }

    private void removeImage(int position) {
        // Rebuilds the whole display list from the selection instead of removing one row. Example:
        // removing position 1 from 9 images leaves 8, so the add tile comes back.
        selectedItems.remove(position);
        displayItems.clear();
        displayItems.addAll(selectedItems);
        if (displayItems.size() < maxImageCount) {
            displayItems.add(ReportItem.createAdd());
        }
        imageAdapter.notifyDataSetChanged();
        updateSubmitState();
    }

    /**
     * 判断输入框内容是否可以滚动
     */
    private boolean canScrollText(EditText editText) {
        // The scroll range is the text layout height minus the visible content height (view height
        // without top and bottom padding). Example: layout 600, view 400, padding 40+40 give 600 -
        // 320 = 280.
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        // A range of zero means the text fits exactly, so there is nothing to scroll.
        if (scrollRange == 0) {
            return false;
        }
        // Reports scrollable when the view is scrolled down at all, or not yet at the bottom, e.g.
        // scrollY 0 with range 280 returns true. A negative range (short text) with scrollY 0
        // returns false.
        return scrollY > 0 || scrollY < scrollRange - 1;
    }

    private void scrollToLastImage() {
        // The scroll is posted 200 ms later, after notifyDataSetChanged, and then aims at the
        // adapter's item count to move the list toward its end.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayoutManager) imageRecycler.getLayoutManager())
                        .smoothScrollToPosition(imageRecycler, null, imageAdapter.getItemCount());
            }
        }, 200);
    }

    /**
     * Set on the first reason tap and never cleared. Together with a non-empty selectedItems, it
     * decides whether submit is enabled.
     */
    private boolean reasonSelected = false;

    private void addReportTypeViews() {
        reasonViews = new View[reasonItems.length];
        for (int i = 0; i < reasonItems.length; i++) {
            // Each row is inflated without a parent and then added to reasonContainer, so one row
            // exists per entry of the type_freeze array.
            View view = LayoutInflater.from(this).inflate(R.layout.item_reporttype_view, null);
            TextView tvReport = view.findViewById(R.id.tvReport);
            tvReport.setText(reasonItems[i]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The flag is set before updateSubmitState so this same tap can enable submit.
                    // selectReportType then records which reason was chosen.
                    reasonSelected = true;
                    updateSubmitState();
                    selectReportType(v);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Only the first row hides its divider, so no line appears above the list.
            if (i == 0) {
                view.findViewById(R.id.divideLine).setVisibility(View.GONE);
            }
            reasonContainer.addView(view);
            reasonViews[i] = view;
        }
    }

    /**
     * 选择冻结原因
     *
     * @param view 被点击的原因项
     */
    private void selectReportType(View view) {
        // Single choice: the tapped row, matched by view identity, shows its check icon and
        // supplies selectedReason from its label, while every other row hides its icon.
        for (int i = 0; i < reasonViews.length; i++) {
            View v = reasonViews[i];
            TextView tvReport = v.findViewById(R.id.tvReport);
            ImageView ivReport = v.findViewById(R.id.ivReport);
            if (view == v) {
                //选择该项
                ivReport.setVisibility(View.VISIBLE);
                selectedReason = tvReport.getText().toString();
            } else {
                ivReport.setVisibility(View.GONE);
            }
        }
    }

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar mToolBar, View view) {
            // The keyboard is hidden after either action is handled; other toolbar views do
            // nothing.
            if (view == mToolBar.getLeftAction()) {
                onBackPressed();
                CommonUtils2.hideKeyboard(getApplicationContext(), parentView);
            } else if (view == mToolBar.getRightAction()) {
                submitReport();
                CommonUtils2.hideKeyboard(getApplicationContext(), parentView);
            }
        }
    };

    /**
     * 更新图片列表和提交状态
     */
    private void setImages(List<ReportItem> items) {
        // An empty result is ignored. Otherwise the whole selection is replaced, because openAlbum
        // passes the current images in as pre-selected, so the album returns the full new set.
        if (items.size() > 0) {
            selectedItems.clear();
            displayItems.clear();
            selectedItems.addAll(items);
            displayItems.addAll(items);
            if (selectedItems.size() < maxImageCount) {
                displayItems.add(ReportItem.createAdd());
            }
            imageAdapter.notifyDataSetChanged();
            scrollToLastImage();
            updateSubmitState();
        }
    }

    /**
     * 提交按钮状态更新
     */
    private void updateSubmitState() {
        // Disabled whenever there is no image or no reason. The enable branch only acts when the
        // action is currently disabled, so repeated calls do not reset its colour.
        if (selectedItems == null || selectedItems.isEmpty() || !(reasonSelected)) {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
        } else {
            if (!toolbar.getRightAction().isEnabled()) {
                toolbar.getRightAction().setEnabled(true);
                toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
            }
        }
    }

    /**
     * 文本输入监听
     */
    private void setupInputListeners() {
        // Returns false so the EditText still handles every touch itself. While its text can
        // scroll, the parent is asked not to intercept the gesture, and that request is released
        // on ACTION_UP.
        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 输入框可滚动时，阻止父布局拦截触摸事件
                switch (v.getId()) {
                    case R.id.etInputText:
                        if (canScrollText(inputView)) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                }
                return false;
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counter shows the current length over the cap, e.g. "12/500".
                countView.setText(s.length() + "/" + MAX_TEXT_LENGTH);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void openAlbum() {
        // The album gets the full cap rather than the remaining slots, because its result replaces
        // the selection rather than adding to it.
        int limitCount = maxImageCount;
        List<Uri> sets = new ArrayList<>();
        // Only items with a content Uri are passed as pre-selected; the add tile's data is
        // expected to be null.
        for (ReportItem item : selectedItems) {
            if (item.getData() != null) {
                sets.add(item.getData());
            }
        }
        AlbumSelector.builder()
                .setMediaType(0)
                .setMaxCount(limitCount)
                .setSelected(sets)
                .startForResult(this, REQUEST_ALBUM);
    }

    private void tryAddImage() {
        // The camera adds to the existing selection, so it gets only the free slots: a cap of 9
        // with 4 chosen gives 5. At the cap, a toast is shown and the camera is not opened.
        int size = selectedItems.size();
        int limitCount = maxImageCount;

        if (size >= limitCount) {
            ToastUtils2.show(this, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }
        int openCount = limitCount - selectedItems.size();
        openCamera(openCount);
    }

    private void openCamera(int limitCount) {
        JCameraConfig.Builder builder
                = new JCameraConfig.Builder();
        builder.withMaxImage(limitCount);

        // While a voice call is active, the camera config carries a single-option message; the
        // call still starts the camera.
        if (VoiceCallManager.isActive()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        builder.withStatus(257);

        JCameraActivity.start(this, builder.build(), REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code. A cancelled result or a missing Intent is ignored,
        // leaving the selection unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                AlbumResult result = AlbumSelector.parseResult(data);
                onAlbumResult(result);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && data != null) {
                // The camera result is read from the "data" parcelable extra and may be null,
                // which onCameraResult rejects.
                JCameraResult result = data.getParcelableExtra("data");
                onCameraResult(result);
            }
        }
    }

    private void onCameraResult(JCameraResult result) {
        if (result == null || result.getOptMode() != OPT_MODE_SINGLE) {
            return;
        }
        List<Uri> uris = result.getImageUris();
        if (uris != null && !uris.isEmpty()) {
            // Camera images are appended one at a time through addImage, and each call rebuilds
            // the display list and scrolls.
            loadImagesFromUris(uris).observe(this, items -> {
                if (items != null) {
                    for (ReportItem item : items) {
                        addImage(item);
                    }
                }
            });
        }
    }

    private void onAlbumResult(AlbumResult result) {
        List<Uri> files = result.getSelectedList();
        if (files.isEmpty()) {
            return;
        }
        // Album images go through setImages, which replaces the selection instead of appending.
        loadImagesFromUris(files).observe(this, items -> {
            if (items != null) {
                setImages(items);
            }
        });
    }

    /**
     * 将选中的图片转换为图片数据项
     */
    private LiveData<List<ReportItem>> loadImagesFromUris(List<Uri> files) {
        // Maps the loader's UriFile list into image items carrying each Uri and display name. A
        // null source list maps to null, which both observers skip.
        return Transformations.map(UriFile.factory().createLoader().loadUriFiles(this, files), files1 -> {
            if (files1 != null) {
                List<ReportItem> items = new ArrayList<>();
                for (UriFile file : files1) {
                    ReportItem item = ReportItem.createImage(file.getUri());
                    item.setName(file.getName());
                    items.add(item);
                }
                return items;
            }
            return null;
        });
    }

    private LiveData<CallData<List<ReportItem>>> compressImages(List<ReportItem> items) {
        // Runs on a new thread. Items whose compressed file could not be written or does not exist
        // are dropped, so the result can be shorter than the input or empty. The compress path is
        // set on the same item objects held in selectedItems.
        return Async.newThreadTask(() -> {
            List<ReportItem> list = new ArrayList<>();
            for (ReportItem item : items) {
                String path = saveCompressedImage(item.getData());
                if (!StringUtils2.isEmpty(path) && new File(path).exists()) {
                    item.setCompressPath(path);
                    list.add(item);
                }
            }
            return list;
        }).execute();
    }


    private void submitReport() {
        // Checked in order: a reason must be chosen (with a toast), images must exist, and no
        // submission may be in progress; the last two checks fail silently.
        if (StringUtils2.isEmpty(selectedReason)) {
            ToastUtils2.show(this, "请先选择您要冻结的原因");
            return;
        }
        if (selectedItems == null || selectedItems.isEmpty()) {
            return;
        }
        if (submitting) {
            return;
        }
        submitting = true;
        // The copy keeps later edits to selectedItems from changing the list being iterated on the
        // background thread.
        compressImages(new ArrayList<>(selectedItems)).observe(this, callData -> {
            // If compression fails, submitting is cleared with no message. An empty compressed
            // list still builds a body, just without any files parts.
            if (callData != null && callData.isSuccess()) {
                MultipartBody body = buildMultipartBody(callData.getData());
                if (body == null) {
                    submitting = false;
                    return;
                }
                // A loading state disables submit and shows the spinner; a success goes to
                // onUploadResult; an error shows the mapped message. Both end states clear
                // submitting and delete the temp files.
                viewModel.freezePerson(body).observe(this, resource -> {
                    if (resource.isLoading()) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (resource.isSuccess()) {
                        onUploadResult(resource.data);
                    } else if (resource.isError()) {
                        ToastUtils2.show(getApplicationContext(), ErrorMessages.getMessage(resource.error));
                        resetUploadState();
                    }
                });
            } else {
                submitting = false;
            }
        });
    }


    private MultipartBody buildMultipartBody(List<ReportItem> compressItems) {
        try {
            // 组装上传参数
            String content = inputView.getText().toString();
            // Any exception here, from the account lookup or from attachFiles, is caught and
            // turned into a null body, which submitReport treats as a failure.
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("puid", "" + puid);
            if (!StringUtils2.isEmpty(targetPuid)) {
                builder.addFormDataPart("fpuid", "" + targetPuid);
            }
            // sign_ban is always sent as "1", and type carries the chosen reason's display text.
            builder.addFormDataPart("sign_ban", "1");
            builder.addFormDataPart("type", selectedReason);
            // 选择“其他”且未填写说明时，以原因作为备注
            builder.addFormDataPart("remark",
                    TextUtils.equals(getString(R.string.group_report_qt), selectedReason) && StringUtils2.isEmpty(content)
                            ? selectedReason
                            : content);
            attachFiles(builder, compressItems);
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void deleteTempFiles() {
        // Deletes only files that still exist. The list is replaced on each body build, so only
        // the latest submission's files are tracked.
        if (tempFilePaths != null && !tempFilePaths.isEmpty()) {
            for (int i = 0; i < tempFilePaths.size(); i++) {
                File temp = new File(tempFilePaths.get(i));
                if (temp.exists()) {
                    temp.delete();
                }
            }
        }
    }

    private void attachFiles(MultipartBody.Builder builder, List<ReportItem> compressItems) throws Exception {
        // Each submission starts a fresh path list, so files from an earlier attempt are not
        // tracked here after a retry.
        tempFilePaths = new ArrayList<>();
        for (ReportItem item : compressItems) {

            String path = item.getCompressPath();
            // Only compressed files that still exist are attached, each as a "files" part named
            // after the file and recorded for later deletion.
            if (!StringUtils2.isEmpty(path) && new File(path).exists()) {
                File file = new File(path);
                // The progress callback is left empty, so upload progress is not shown.
                FileRequestBody fileBody = new FileRequestBody(file, new ProgressListener() {
                    @Override
                    public void onProgress(long hasWrittenLen, long totalLen, boolean hasFinish) {

                    }
                });
                tempFilePaths.add(path);
                builder.addFormDataPart("files", file.getName(), fileBody);
            }

        }

    }

    private void resetUploadState() {
        // The same cleanup as onUploadResult, for the error path: clear the in-flight flag, hide
        // loading, re-enable submit and remove the compressed files.
        submitting = false;
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        deleteTempFiles();
    }

    private void onUploadResult(ResponseResult result) {
        submitting = false;
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        deleteTempFiles();
        // A null response shows the empty-data message and leaves the screen open.
        if (result == null) {
            ToastUtils2.show(this, ErrorMessages.getMessage(new ApiDataEmptyException()));
        } else {
            // A result code of 1 counts as success: the server message (or a default) is toasted,
            // and the caller receives RESULT_OK with an "args" bundle holding freezeResultu=true
            // before the activity finishes. Any other code toasts the error and keeps the screen
            // open for a retry.
            if (result.getResult() == 1) {
                String message = result.getMsg();
                ToastUtils2.show(this, StringUtils2.isEmpty(message) ? "冻结成功" : message);

                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("freezeResultu", true);
                data.putExtra("args", bundle);
                setResult(RESULT_OK, data);
                finish();
            } else {
                String errorMsg = result.getErrorMsg();
                ToastUtils2.show(this, StringUtils2.isEmpty(errorMsg) ? "冻结失败" : errorMsg);
            }
        }
    }


    /**
     * Decodes a downsampled copy of the image, shrinks its shorter side to at most 1080, and
     * writes it as JPEG at quality 80 into the app's "images" directory, named by the current time
     * in milliseconds. Returns null when saving fails. After an OutOfMemoryError the path is still
     * returned, so compressImages checks that the file exists.
     */
    public String saveCompressedImage(Uri original) {
        // 缓存保存位置
        File file = new File(AppFileManager.getInstance().getDir("images"),
                System.currentTimeMillis() + ".jpg");
        String newImagePath = file.toString();
        Bitmap sourceBitmap = null;
        try {
            sourceBitmap = decodeSampledBitmap(original);
            sourceBitmap = scaleBitmap(sourceBitmap);
            if (!CommonUtils2.saveBitmap(sourceBitmap, newImagePath, Bitmap.CompressFormat.JPEG, 80)) {

                newImagePath = null;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            // Recycles the bitmap held in sourceBitmap once it has been saved or the save has
            // failed.
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
        }
        return newImagePath;
    }

    private Bitmap scaleBitmap(Bitmap source) {
        // A null bitmap from a failed decode passes straight through as null.
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap newBitmap;
        int w = source.getWidth();
        int h = source.getHeight();
        int newSize = 1080;
        // The shorter side is reduced to 1080. Example: 4000x3000 is landscape with height 3000 >
        // 1080, so it is scaled by height to 1080. A square image uses the width branch, and a
        // shorter side already at 1080 or less keeps the original bitmap.
        if (h < w) {
            if (h > newSize) {
                newBitmap = BitmapUtils.scaleByHeight(source, newSize);
            } else {
                newBitmap = source;
            }
        } else {
            if (w > newSize) {
                newBitmap = BitmapUtils.scaleByWidth(source, newSize);
            } else {
                newBitmap = source;
            }
        }
        return newBitmap;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private String getAlbumItemPath(AlbumItem item) {
        if (item != null && !StringUtils2.isEmpty(item.getMediaPath())) {
            String path = item.getMediaPath();
            if (path.startsWith("file://")) {
                path = path.substring("file://".length());
            }
            if (StringUtils2.isEmpty(path)) {
                return null;
            }
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    private void addImage(ReportItem item) {
        selectedItems.add(item);
        displayItems.clear();
        displayItems.addAll(selectedItems);
        if (displayItems.size() < maxImageCount) {
            displayItems.add(ReportItem.createAdd());
        }
        imageAdapter.notifyDataSetChanged();
        scrollToLastImage();
        updateSubmitState();
    }


    public Bitmap decodeSampledBitmap(Uri uri) {
        ParcelFileDescriptor fd = null;
        Bitmap sampledBitmap = null;
        try {
            // Decodes in two passes on the same descriptor. The first pass reads only the bounds;
            // the second decodes the pixels with a sample size.
            fd = getContentResolver().openFileDescriptor(uri, "r");
            if (fd != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
                int width = options.outWidth;
                int height = options.outHeight;
                int sampleSize = 1;
                int reqSize = 1080;
                // The sample size is the shorter side divided by 1080 with integer division.
                // Example: width 3000 and height 4000 take the width branch, 3000 / 1080 = 2.
                // Images whose shorter side is 1080 or less use a sample size of 1.
                if (height < width) {
                    int h = height;
                    if (h > reqSize) {
                        sampleSize = h / reqSize;
                    }
                } else {
                    int w = width;
                    if (w > reqSize) {
                        sampleSize = w / reqSize;
                    }
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                options.inPurgeable = true;
                options.inInputShareable = true;
                sampledBitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
            }
        } catch (Exception e) {
            // Any failure, including a Uri that cannot be opened, yields null, and the descriptor
            // is closed in the finally block either way.
            e.printStackTrace();
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sampledBitmap;
    }


    @Override
    public void onRestart() {
        // The lifecycle overrides below only wrap the super calls with the same tracing hooks used
        // in onCreate.
        NBSAppInstrumentation.activityRestartBeginIns(FreezePersonActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FreezePersonActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FreezePersonActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FreezePersonActivity.class.getName());
        super.onStop();
    }

    private void showPhotoPopup() {
        // The popup is created once and then reused. Its pick option opens the album (replacing
        // the selection) and its camera option adds to the selection within the remaining slots.
        if (photoPopup == null) {
            photoPopup = new EditorOptionPopup(this);
            photoPopup.setListener(new EditorOptionPopup.EditorOptionListener() {

                @Override
                public void onPick() {
                    openAlbum();
                    // Dismissal is posted 210 ms after the album or camera is launched, and the
                    // runnable null-checks photoPopup before dismissing it.
                    dismissPhotoPopupDelayed();
                }

                @Override
                public void onCamera() {
                    tryAddImage();
                    dismissPhotoPopupDelayed();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        photoPopup.show(parentView);
    }

    private void dismissPhotoPopupDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
            }
        }, 210);
    }
}
