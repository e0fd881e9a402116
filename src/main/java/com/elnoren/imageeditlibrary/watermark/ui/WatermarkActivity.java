/*
 * Drives a watermark editing screen that loads a source image, lets the user place an image or
 * text sticker over it, and tunes position, tiling, opacity, font and color before submitting the
 * settings through the CWatermark listener. Setup starts only after storage permission is granted.
 * It then runs initParams, initViews, observeViewModel, initListener and loadSourceImage in that
 * order, because the views need params and stickerConfig. The loaded source file arrives through
 * uploadObserver and is rendered to the view size. A delayed setupStickerLayout then sizes the
 * sticker area and adds the sticker. Panel and sticker callbacks write into the shared
 * stickerConfig, onOkClick turns it into a WatermarkData, and the uploading flag blocks back
 * navigation while a save is pending.
 */
package com.elnoren.imageeditlibrary.watermark.ui;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.view.PinchImageView;
import com.elnoren.imageeditlibrary.watermark.CWatermark;
import com.elnoren.imageeditlibrary.watermark.bean.WaterMarkUploadResult;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkColor;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkData;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkParams;
import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig;
import com.elnoren.imageeditlibrary.watermark.ui.sticker.WatermarkStickerView;
import com.elnoren.imageeditlibrary.watermark.ui.view.WatermarkPanel;
import com.elnoren.imageeditlibrary.watermark.ui.viewmodel.WatermarkViewModel;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.tbruyelle.rxpermissions2.RxPermissions;

import errors.ErrorMessages;
import app.util2.ToastUtils2;
import app.base.lifecycle.BaseActivity;
import app.base.lifecycle.ConfirmDialog;
import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import app.core.imageedit.download.Downloader;
import app.watermark.cache.OperationResult;
import app.imageedit.sticker.text.TextSticker;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@NBSInstrumented
public class WatermarkActivity extends BaseActivity implements CToolbar.OnActionClickListener,
        WatermarkPanel.PanelCallback, WatermarkStickerView.StickerCallback {


    /**
     * Request codes that onActivityResult uses to tell an image-pick result from a text-edit
     * result; they only need to differ from each other.
     */
    public static final int REQUEST_PICK_IMAGE = 0X2001;
    public static final int REQUEST_EDIT_TEXT = 0X2002;
    public static final int MODE_IMAGE = 0;
    public static final int MODE_TEXT = 1;

    /**
     * 水印模式 {@link #MODE_IMAGE} or {@link #MODE_TEXT}
     */
    public int markMode;

    /**
     * Path of the watermark image file in image mode; it starts from the "path" extra and is
     * replaced whenever the user picks another image.
     */
    public String imagePath;

    public CToolbar toolbar;
    public PinchImageView sourceImageView;
    public ImageView previewImageView;
    public WatermarkStickerView stickerView;
    public WatermarkPanel panel;
    public View loadingView;

    public WatermarkViewModel viewModel;

    /**
     * Parameters of the image being watermarked, read from the "params" extra; a default instance
     * is created when none was passed, so later getters never run on null.
     */
    public WatermarkParams params;
    /**
     * Main-looper handler, used only to delay setupStickerLayout after the rendered source bitmap
     * is shown.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Settings shared by the panel, the sticker view and both WatermarkData builders; created in
     * initParams and changed by configureSticker, setupStickerLayout and the sticker view.
     */
    public StickerConfig stickerConfig;
    /**
     * Current text-watermark content, set only from the text editor result; saveTextWatermark does
     * nothing while it is empty.
     */
    public String text;
    /**
     * True while an upload or save request is pending; onBackPressed ignores the back key while it
     * is set, and every failure branch clears it again.
     */
    public boolean uploading;
    public NBSTraceUnit _nbs_trace;

    /**
     * Must run before initViews, because configureSticker reads both params and stickerConfig.
     */
    private void initParams() {
        markMode = getIntent().getIntExtra("mark_mode", MODE_IMAGE);
        imagePath = getIntent().getStringExtra("path");
        params = getIntent().getParcelableExtra("params");
        if (params == null) {
            params = new WatermarkParams();
        }
        viewModel = ViewModelProviders.of(this).get(WatermarkViewModel.class);

        stickerConfig = new StickerConfig(markMode == MODE_IMAGE);
    }

    /**
     * 加载待编辑原图
     */
    private void loadSourceImage() {
        // The source image comes from the URL in params, not from imagePath, which holds the
        // watermark image.
        String imageUrl = params.getImageUrl();
        viewModel.loadImage(this, imageUrl);
        // Fonts are needed only for text watermarks; the list reaches the panel through
        // fontObserver.
        if (markMode == MODE_TEXT) {
            viewModel.loadFonts();
        }
    }

    /**
     * Runs after the rendered source bitmap is set, so the image bound it reads matches the
     * picture on screen.
     */
    private void setupStickerLayout() {
        fitStickerToImage(sourceImageView);

        RectF mainRect = sourceImageView.getImageBound(null);
        // Scale is base width divided by displayed image width; for example, a base width of 1000
        // on a 500-pixel-wide bound gives 2.
        stickerConfig.setScale(stickerConfig.getBaseWidth() / mainRect.width());
        // Width leaves a 15dp margin on each side, and height leaves 10dp and 15dp on each end; at
        // density 2, a 600-pixel-tall bound gives 600 - 40 - 60 = 500.
        int width = (int) (mainRect.width() - DisplayUtils.dp2px(this, 15) * 2);
        int height = (int) (mainRect.height() - DisplayUtils.dp2px(this, 10) * 2 - DisplayUtils.dp2px(this, 15) * 2);
        stickerConfig.setMaxWidth(width);
        stickerConfig.setMaxHeight(height);

        stickerView.setMainImageFitRectF(mainRect);
        if (markMode == MODE_TEXT) {
            applyTextWatermark();
        } else if (markMode == MODE_IMAGE) {
            applyImageWatermark();
        }
    }

    private void initViews() {
        loadingView = findViewById(R.id.view_loading);
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("添加水印");
        sourceImageView = (PinchImageView) findViewById(R.id.iv_source);
        previewImageView = (ImageView) findViewById(R.id.iv_sticker_preview);
        stickerView = (WatermarkStickerView) findViewById(R.id.sticker_view);
        panel = (WatermarkPanel) findViewById(R.id.panel_bottom);

        // Runs after the panel is found, because configureSticker ends by calling
        // panel.applyConfig.
        configureSticker();

        stickerView.setStickerConfig(stickerConfig);
    }

    /**
     * Sets defaults, then a layout per file type. Types 0 and 1 tile from the top right without
     * rotation, with P9. Type 2 places one sticker at the top right with format mode off and P5.
     * Type 3 centers one sticker with oblique format and P0. Any other type keeps only the
     * defaults.
     */
    private void configureSticker() {
        int defaultSize = DisplayUtils.dp2px(this, 100);
        stickerConfig.setDefaultSize(defaultSize);
        // Opacity is a percentage; the builders divide it by 100, so 50 is sent as 0.5.
        stickerConfig.setOpacity(50);
        stickerConfig.setFontColor("#999999");
        stickerConfig.setFontSize(DisplayUtils.dp2px(this, 17));

        if (params.getFileType() == 0) {
            stickerConfig.setPosition(StickerConfig.Position.RightTop);
            stickerConfig.setTiled(true);
            stickerConfig.setRotatable(false);
            // Format mode, horizontal or oblique, is offered only for text watermarks.
            stickerConfig.setFormatModeEnabled(markMode == MODE_TEXT);
            stickerConfig.setFormatMode(StickerConfig.FormatMode.horizontal);
            stickerConfig.setPosMode(StickerConfig.PosMode.P9);

        } else if (params.getFileType() == 1) {
            stickerConfig.setPosition(StickerConfig.Position.RightTop);
            stickerConfig.setTiled(true);
            stickerConfig.setRotatable(false);
            stickerConfig.setFormatModeEnabled(markMode == MODE_TEXT);
            stickerConfig.setFormatMode(StickerConfig.FormatMode.horizontal);
            stickerConfig.setPosMode(StickerConfig.PosMode.P9);

        } else if (params.getFileType() == 2) {
            stickerConfig.setPosition(StickerConfig.Position.RightTop);
            stickerConfig.setTiled(false);
            stickerConfig.setFormatModeEnabled(false);
            stickerConfig.setPosMode(StickerConfig.PosMode.P5);

        } else if (params.getFileType() == 3) {
            stickerConfig.setPosition(StickerConfig.Position.Center);
            stickerConfig.setTiled(false);
            stickerConfig.setFormatModeEnabled(markMode == MODE_TEXT);
            stickerConfig.setFormatMode(StickerConfig.FormatMode.oblique);
            stickerConfig.setPosMode(StickerConfig.PosMode.P0);
        }

        // Called after the file-type settings, so the panel controls start from the final
        // configuration.
        panel.applyConfig(markMode == MODE_IMAGE, stickerConfig);
    }

    private void initListener() {
        toolbar.setOnActionClickListener(this);
        // Every pan or zoom of the source image re-syncs the sticker layer's matrix, so stickers
        // stay aligned with the picture.
        sourceImageView.addOuterMatrixChangedListener(view -> {
            fitStickerToImage(view);
        });
        panel.setPanelCallback(this);
        stickerView.setStickerCallback(this);
    }


    public Observer<List<WatermarkFont>> fontObserver = fontFamilies -> {
        panel.setFontData(fontFamilies);
    };

    /**
     * Receives the source image file requested in loadSourceImage; only a successful result
     * continues to rendering, and failures are dropped without a message.
     */
    public Observer<OperationResult<File>> uploadObserver = resultModel -> {
        if (resultModel != null && resultModel.isSuccess()) {
            loadWatermarkImage(resultModel.getData());
        }
    };

    /**
     * Both observers are bound to this activity's lifecycle, so no updates arrive after it is
     * destroyed.
     */
    private void observeViewModel() {
        viewModel.getFontsLiveData().observe(this, fontObserver);
        viewModel.observeImage().observe(this, uploadObserver);
    }

    private void doOnCreate() {
        initParams();
        initViews();
        observeViewModel();
        initListener();
        loadSourceImage();
    }

    /**
     * Renders the downloaded source file at the source view's size, shows it, then schedules the
     * sticker layout.
     */
    private void loadWatermarkImage(File target) {
        // Posting defers the work until after layout, so the measured width and height are not
        // still zero.
        sourceImageView.post(() -> {
            int width = sourceImageView.getMeasuredWidth();
            int height = sourceImageView.getMeasuredHeight();

            viewModel.renderWatermark(target.getAbsolutePath(), width, height, 0)
                    .observe(this, result -> {
                        // A missing or recycled bitmap cannot be drawn, so that result is skipped
                        // and no sticker is ever added.
                        if (result != null && result.getBitmap() != null && !result.getBitmap().isRecycled()) {
                            // The render result's offsets are stored as the source width and
                            // height in stickerConfig.
                            stickerConfig.setSourceWidth(result.getOffsetX());
                            stickerConfig.setSourceHeight(result.getOffsetY());
                            sourceImageView.setImageBitmap(result.getBitmap());
                            // setupStickerLayout reads the image bound, so it runs 300 ms later
                            // rather than right after setImageBitmap; fitStickerToImage still
                            // returns early if the view is not ready.
                            handler.postDelayed(WatermarkActivity.this::setupStickerLayout, 300);
                        }
                    });
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing hooks bracket onCreate; the same pattern wraps onRestart, onResume, onStart and
        // onStop.
        NBSTraceEngine.startTracing(WatermarkActivity.class.getName());//埋点提供
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_watermark_activity);
        // If permission is denied, only a toast appears and nothing is initialised, so viewModel
        // stays null; finishWithResult checks for that. A permission error shows its message and
        // leaves the screen.
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                doOnCreate();
            } else {
                ToastUtils2.show(this, "请开启存储权限");
            }
        }, throwable -> {
            ToastUtils2.show(this, ErrorMessages.toUserMessage(throwable), true);
            onBackPressed();
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onActionClick(CToolbar toolBar, View view) {
        // Only the left toolbar action is handled, and it goes through the same guarded back path.
        if (view == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }

    /**
     * Always sets RESULT_OK and reports the real outcome in the "success" extra. It cancels any
     * pending image load, closes the screen, and notifies CWatermark only on success.
     */
    private void finishWithResult(boolean success) {
        if (viewModel != null) {
            viewModel.cancelLoadImage(this);
        }
        Intent data = new Intent();
        data.putExtra("success", success);
        setResult(RESULT_OK, data);
        // Calls super directly so the uploading guard in this class's onBackPressed does not block
        // closing after a successful save.
        super.onBackPressed();
        if (success) {
            CWatermark.getInstance().notifyResult();
        }

    }

    @Override
    public void onBackPressed() {
        if (uploading) {
            return;
        }
        finishWithResult(false);
    }

    /**
     * 应用为图片水印
     */
    private void applyImageWatermark() {
        // True when the path is empty or the file is gone; the same message is used as in
        // uploadImageWatermark.
        boolean flag = !StringUtils2.isNotEmpty(imagePath) || !new File(imagePath).exists();
        if (flag) {
            ToastUtils2.show(this, "水印图片不存在");
            return;
        }

        // The watermark image is rendered square, with the configured image size on both sides.
        int selectBg = stickerConfig.getImageSize();
        viewModel.renderWatermark(imagePath, selectBg, selectBg, 1).observe(this, bitmap -> {
            //加载到水印浮层
            if (bitmap != null) {
                // Re-syncs the matrix before reading the bound, so the sticker is placed against
                // the current zoom and pan.
                fitStickerToImage(sourceImageView);
                RectF mainRect = sourceImageView.getImageBound(null);
                stickerView.addImageSticker(bitmap, mainRect);
                stickerView.setIsOperation(true);
            }
        });
    }

    /**
     * 应用为文字水印
     */
    private void applyTextWatermark() {
        fitStickerToImage(sourceImageView);
        RectF mainRect = sourceImageView.getImageBound(null);
        // Starts with an empty text sticker; its content arrives later through setText when the
        // text editor returns.
        stickerView.addTextSticker("", mainRect);
        stickerView.setIsOperation(true);
    }

    @Override
    public void onEditClick(View view) {
        // The editor is seeded with the current sticker's text, or an empty string when the
        // current sticker is not a TextSticker.
        String originText = "";
        if (stickerView.getCurSticker() instanceof TextSticker) {
            originText = ((TextSticker) stickerView.getCurSticker()).getDisplayText();
        }
        Intent textEditIntent = new Intent(this, WatermarkTextEditActivity.class);
        textEditIntent.putExtra("content", originText);
        startActivityForResult(textEditIntent, REQUEST_EDIT_TEXT);
    }

    @Override
    public void onTiledChanged(boolean tiled) {
        // Turning tiling on re-enables the oblique option when format mode is allowed; turning it
        // off leaves the option as it was.
        if (tiled
                && stickerConfig != null
                && stickerConfig.isFormatModeEnabled()) {
            panel.setObliqueEnabled(true);
        }
        if (stickerView != null) {
            stickerView.setTiled(tiled);
        }
    }

    @Override
    public void onStickerUpdated() {
        // Hands image picking to the host listener; the chosen image returns in onActivityResult
        // under REQUEST_PICK_IMAGE. Nothing happens when no listener is registered.
        if (CWatermark.getInstance().getListener() != null) {
            CWatermark.getInstance().getListener().pickImage(this, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    public void onAlphaChanged(int alpha) {
        if (stickerView != null) {
            stickerView.setAlpha(alpha);
        }
    }

    @Override
    public void onOkClick() {
        // Image mode first uploads the watermark file and then saves; text mode saves the settings
        // directly.
        if (markMode == MODE_IMAGE) {
            uploadImageWatermark();
        } else {
            saveTextWatermark();
        }
    }

    @Override
    public void onCloseClick() {
        finishWithResult(false);
    }

    /**
     * Resets the zoom, hides the editing layers and shows a flattened shot from the sticker view,
     * so the user sees the final result behind the success dialog.
     */
    private void showPreview() {
        sourceImageView.reset();
        stickerView.setVisibility(View.GONE);
        panel.setVisibility(View.GONE);

        previewImageView.setImageBitmap(stickerView.getPreviewShot());
        previewImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until the image view is ready, so callers can run it at any time during
     * startup.
     */
    private void fitStickerToImage(PinchImageView imageView) {

        boolean notReady = imageView == null || !imageView.isReady();
        if (notReady) {
            return;
        }

        Matrix matrix = imageView.getCurrentImageMatrix(null);
        RectF mainRect = imageView.getImageBound(null);

        stickerView.setDisplayMatrix(matrix, mainRect);
    }


    /**
     * Works in two steps: it uploads the watermark file, then saves the settings with the returned
     * object id through uploadWatermark. A missing listener or a null LiveData aborts without a
     * message.
     */
    private void uploadImageWatermark() {
        if (StringUtils2.isEmpty(imagePath)) {
            ToastUtils2.show(this, "水印图片不存在");
            return;
        }
        File waterMarkFile = new File(imagePath);
        if (!waterMarkFile.exists()) {
            ToastUtils2.show(this, "水印图片不存在");
            return;
        }
        if (CWatermark.getInstance().getListener() != null) {
            LiveData<WaterMarkUploadResult> resultModelLiveData = CWatermark
                    .getInstance().getListener().uploadWatermarkImage(this, waterMarkFile);
            if (resultModelLiveData == null) {
                uploading = false;
                return;
            }
            showLoading();
            uploading = true;
            // A result of 1 means success. In that case the loading view and the uploading flag
            // stay on, because uploadWatermark continues the request.
            resultModelLiveData.observe(this, result -> {
                if (result != null && result.getResult() == 1) {
                    // The commit scale is read when the upload finishes, so it reflects the
                    // sticker as it is at that moment.
                    float scale = stickerView.getCommitScale();
                    WatermarkData data = buildImageWatermarkData(result.getObjectId(), scale);
                    uploadWatermark(data);
                } else {
                    hideLoading();
                    uploading = false;
                    if (result != null) {
                        ToastUtils2.show(this, result.getMessage(), true);
                    }
                }
            });
        } else {
            uploading = false;
        }
    }

    /**
     * On success, the preview and a non-cancellable dialog are shown and uploading stays true.
     * Back stays blocked until the dialog button calls finishWithResult(true).
     */
    private void uploadWatermark(WatermarkData data) {
        if (CWatermark.getInstance().getListener() != null) {
            LiveData<DataModel> resultModelLiveData = CWatermark.getInstance()
                    .getListener().saveWatermark(this, data);
            if (resultModelLiveData == null) {
                uploading = false;
                return;
            }
            showLoading();
            uploading = true;
            resultModelLiveData.observe(this, resultModel -> {
                hideLoading();
                if (resultModel != null && resultModel.getResult() == 1) {
                    showPreview();
                    showSuccessDialog();
                } else {
                    uploading = false;
                    if (resultModel != null) {
                        ToastUtils2.show(this, resultModel.getErrorMsg(), true);
                    }
                }
            });
        } else {
            uploading = false;
        }
    }

    private WatermarkData buildImageWatermarkData(String markObjectId, float scale) {
        WatermarkData data = new WatermarkData();
        data.setResId(params.getResId());
        data.setObjectId(params.getObjectId());
        data.setFileType(params.getFileType());

        data.setMarkObjectId(markObjectId);
        data.setImageMark(true);

        // Converts the percentage to a fraction, for example 50 to 0.5.
        float opacity = stickerConfig.getOpacity() * 1f / 100;
        data.setOpacity(opacity);
        data.setScale(scale);
        data.setTiled(stickerConfig.isTiled() ? 1 : 0);
        // A 45-degree rotation is set only for the oblique format when format mode is enabled;
        // otherwise the rotation is left unset.
        if (stickerConfig.isFormatModeEnabled()
                && stickerConfig.getFormatMode() == StickerConfig.FormatMode.oblique) {
            data.setRotation(45);
        }

        // The position enum is sent as its value().
        data.setPos(stickerConfig.getPosition().value());
        return data;
    }

    /**
     * Like buildImageWatermarkData, but it carries the text, color and font. The font size is
     * scaled by the commit scale and truncated; for example, 34 px at scale 1.5 becomes 51.
     */
    private WatermarkData buildTextWatermarkData(float scale) {
        WatermarkData data = new WatermarkData();
        data.setResId(params.getResId());
        data.setObjectId(params.getObjectId());
        data.setFileType(params.getFileType());

        data.setImageMark(false);
        data.setOpacity(stickerConfig.getOpacity() * 1f / 100);
        data.setContent(text);
        data.setFontsize((int) (stickerConfig.getFontSize() * scale));
        data.setFontColor(stickerConfig.getFontColor());
        // The font family name is sent only when a font has been chosen.
        if (stickerConfig.getFontFamily() != null) {
            data.setFontfamily(stickerConfig.getFontFamily().getName());
        }
        data.setTiled(stickerConfig.isTiled() ? 1 : 0);
        if (stickerConfig.isFormatModeEnabled()
                && stickerConfig.getFormatMode() == StickerConfig.FormatMode.oblique) {
            data.setRotation(45);
        }

        data.setPos(stickerConfig.getPosition().value());
        return data;
    }

    /**
     * Keeps the text field and the displayed sticker in step; saving reads the field.
     */
    private void setText(String text) {
        this.text = text;
        stickerView.updateTextSticker(text);
    }

    private void saveTextWatermark() {
        // With empty text, OK does nothing and shows no message.
        if (StringUtils2.isEmpty(text)) {
            return;
        }

        float scale = stickerView.getCommitScale();
        WatermarkData data = buildTextWatermarkData(scale);
        uploadWatermark(data);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void showSuccessDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("水印正在制作中，不必在此等候，稍后在列表页查看");
        dialog.setPositiveButton("知道了", (d, which) -> {
            d.dismiss();
            finishWithResult(true);
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onColorSelected(WatermarkColor color) {
        if (stickerView != null) {
            stickerView.setFontColor(color.getColor());
        }
    }

    @Override
    public void onFontSelected(WatermarkFont fontSelected) {
        // A font at progress 100 whose file exists is applied at once. A font at 100 whose file is
        // missing, or one at -1, is reset to 0 and downloaded. Any other progress means a download
        // is running, so the call is ignored.
        if (fontSelected == null) {
            return;
        }
        if (fontSelected.getProgress() == 100
                && StringUtils2.isNotEmpty(fontSelected.getFontPath())) {
            File file = new File(fontSelected.getFontPath());
            if (file.exists()) {
                stickerView.setFontFamily(fontSelected);
            } else {
                // The progress is reset to 0 and the panel refreshed before downloading, so the
                // list shows the download starting.
                fontSelected.setProgress(0);
                panel.selectFont(fontSelected);
                viewModel.downloadFont(fontSelected, fontDownloadCallback);
            }
        } else if (fontSelected.getProgress() == -1) {
            fontSelected.setProgress(0);
            panel.selectFont(fontSelected);
            viewModel.downloadFont(fontSelected, fontDownloadCallback);
        }
    }

    /**
     * The download callbacks identify a font by id and look it up with findFontByUrl; ids that
     * match no font are ignored.
     */
    public final Downloader.Listener fontDownloadCallback = new Downloader.Listener() {
        @Override
        public void onComplete(String id, File output) {
            WatermarkFont updateFont = viewModel.findFontByUrl(id);
            if (updateFont != null) {
                updateFont.setProgress(100);
                updateFont.setFontPath(output.getAbsolutePath());
                //刷新列表
                if (panel != null) {
                    panel.selectFont(updateFont);
                }
                //如果当前字体即时展示所使用
                if (stickerView != null && updateFont.isSelected()) {
                    stickerView.setFontFamily(updateFont);
                }
            }
        }

        @Override
        public void onProgress(String id, long current, long total) {
            WatermarkFont updateFont = viewModel.findFontByUrl(id);
            if (updateFont != null) {
                // Computed in long arithmetic before the cast; for example, 512 of 2048 bytes
                // gives 25.
                int progress = (int) (current * 100 / total);
                updateFont.setProgress(progress);
                if (panel != null) {
                    panel.selectFont(updateFont);
                }
            }
        }

        @Override
        public void onStateChanged(String id, String phase) {

        }

        @Override
        public void onStart(String id) {

        }
    };

    @Override
    public void onPositionChanged(StickerConfig.Position selected) {
        // Oblique format is allowed only at the Center position; any other position disables it
        // and forces horizontal.
        if (stickerConfig != null
                && stickerConfig.isFormatModeEnabled()) {
            if (selected != StickerConfig.Position.Center) {
                panel.setObliqueEnabled(false);
                stickerView.setFormatMode(StickerConfig.FormatMode.horizontal);
            } else {
                panel.setObliqueEnabled(true);
            }
        }
    }

    @Override
    public void onFormatSelected(StickerConfig.FormatMode selected) {
        if (stickerView != null) {
            stickerView.setFormatMode(selected);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                handleImagePickResult(data);
            }
        } else if (requestCode == REQUEST_EDIT_TEXT) {
            // The edited text replaces the sticker content only on RESULT_OK with data.
            if (resultCode == RESULT_OK && data != null) {
                String content = data.getStringExtra("content");
                setText(content);
            }
        }
    }

    /**
     * The listener turns the result into a Uri, and the view model resolves it to a path
     * asynchronously. A non-empty path replaces imagePath and is applied as a new image sticker.
     */
    private void handleImagePickResult(Intent data) {
        if (CWatermark.getInstance().getListener() != null) {
            Uri uri = CWatermark.getInstance().getListener().getImageUri(data);
            if (uri == null) {
                return;
            }
            viewModel.resolveUri(uri).observe(this, path -> {
                if (StringUtils2.isNotEmpty(path)) {
                    imagePath = path;
                    applyImageWatermark();
                }
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The sticker is deactivated before super.onDestroy tears down the views.
        if (stickerView != null) {
            stickerView.deactivateSticker();
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(WatermarkActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WatermarkActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WatermarkActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WatermarkActivity.class.getName());
        super.onStop();
    }

    /**
     * 水印模式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MarkMode {}
}
