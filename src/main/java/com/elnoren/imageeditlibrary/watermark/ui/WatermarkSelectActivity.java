/*
 * Lets the user choose between an image watermark and a text watermark for a source image whose
 * WatermarkParams arrive as a parcelable extra, then hands off to WatermarkActivity. onCreate
 * first requests the storage permission, and only once it is granted are the views bound, the
 * click listeners attached and the preview loaded with Glide at the laid-out size of the
 * ImageView. Choosing an image runs the picker through the CWatermark singleton's listener; the
 * returned Uri is resolved to a path by the view model, and the editor is then opened in mode 0
 * with that path. Choosing text opens the editor directly in mode 1. A result from either editor
 * launch carrying success true also finishes this screen.
 */
package com.elnoren.imageeditlibrary.watermark.ui;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.base.util.DisplayUtils;
import app.base2.util.StringUtils2;
import errors.ErrorMessages;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.watermark.CWatermark;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkParams;
import com.elnoren.imageeditlibrary.watermark.ui.viewmodel.WatermarkViewModel;
import com.elnoren.library.widget.CToolbar;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tbruyelle.rxpermissions2.RxPermissions;

@NBSInstrumented
public class WatermarkSelectActivity extends BaseActivity implements CToolbar.OnActionClickListener, View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell the picker result from the editor result;
     * both editor modes share REQUEST_EDIT_TEXT.
     */
    public static final int REQUEST_PICK_IMAGE = 4097;
    public static final int REQUEST_EDIT_TEXT = 4098;
    /**
     * Extra key used both to read the incoming WatermarkParams and to forward them to
     * WatermarkActivity.
     */
    public static final String EXTRA_PARAMS = "params";
    public CToolbar toolbar;
    public ImageView sourceImageView;
    public TextView imageWatermarkView, textWatermarkView;

    public WatermarkViewModel viewModel;
    public NBSTraceUnit traceUnit;

    /**
     * With no listener registered on CWatermark the tap does nothing; the listener starts the
     * picker from this activity, so its result comes back here under REQUEST_PICK_IMAGE.
     */
    private void startImagePick() {
        if (CWatermark.getInstance().getListener() != null) {
            CWatermark.getInstance().getListener().pickImage(this, REQUEST_PICK_IMAGE);
        }
    }

    /**
     * 打开水印编辑页
     *
     * @param path 打开图片的路径
     */
    private void openWatermarkEditor(String path) {
        // Mode 0 plus a "path" extra is the image-watermark launch; openTextWatermark sends mode 1
        // and no path.
        Intent intent = new Intent(this, WatermarkActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        intent.putExtra("path", path);
        intent.putExtra("mark_mode", 0);
        startActivityForResult(intent, REQUEST_EDIT_TEXT);
    }

    /**
     * Order matters: the views must be found before listeners are attached to them, and
     * loadSourceImage posts work onto sourceImageView.
     */
    private void doOnCreate() {
        initViews();
        initListener();
        loadSourceImage();
    }


    private void initListener() {
        toolbar.setOnActionClickListener(this);
        imageWatermarkView.setOnClickListener(this);
        textWatermarkView.setOnClickListener(this);
    }

    /**
     * Builds a new drawable on each call, so each of the two buttons gets its own instance; sizes
     * are given in dp and converted to pixels for the screen density.
     */
    private GradientDrawable createBorderDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#FFFFFF"));
        drawable.setCornerRadius(DisplayUtils.dpToPx(this, 4F));
        drawable.setStroke(DisplayUtils.dpToPx(this, 1F), Color.parseColor("#0099FF"));
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    /**
     * Read from the intent in loadSourceImage and forwarded to WatermarkActivity on both paths; it
     * stays null if the extra is missing.
     */
    public WatermarkParams params;

    private void loadSourceImage() {
        this.params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        // No image is loaded when the params or their URL are missing, so the preview stays empty.
        if (params != null && !StringUtils2.isEmpty(params.getImageUrl())) {
            final String imageUrl = params.getImageUrl();
            // Posting defers the load until after layout, so getWidth and getHeight return the
            // view's real size rather than 0, and Glide decodes the image at that size.
            sourceImageView.post(() -> {
                int width = sourceImageView.getWidth();
                int height = sourceImageView.getHeight();
                // Skips the memory cache but keeps disk caching for both the original and the
                // resized data.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .override(width, height)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                com.bumptech.glide.Glide.with(WatermarkSelectActivity.this).asBitmap()
                        .load(imageUrl).apply(options).into(sourceImageView);
            });

        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("添加水印");
        sourceImageView = findViewById(R.id.iv_source);
        imageWatermarkView = findViewById(R.id.tv_image);
        imageWatermarkView.setText("图片水印");
        imageWatermarkView.setBackground(createBorderDrawable());
        textWatermarkView = findViewById(R.id.tv_text);
        textWatermarkView.setText("文字水印");
        textWatermarkView.setBackground(createBorderDrawable());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with non-null data is acted on; a cancelled picker or editor leaves this
        // screen open.
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    handleImagePickResult(data);
                }
            }
        } else if (requestCode == REQUEST_EDIT_TEXT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A missing "success" extra counts as false, so the user stays here and can
                    // choose again.
                    boolean success = data.getBooleanExtra("success", false);
                    if (success) {
                        finish();
                    }

                }
            }
        }
    }

    private void openTextWatermark() {
        Intent intent = new Intent(this, WatermarkActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        intent.putExtra("mark_mode", 1);
        startActivityForResult(intent, REQUEST_EDIT_TEXT);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View v) {
        // Only the toolbar's left action is handled, and it is treated as a back press.
        if (v == toolbar.getLeftAction()) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the click dispatch.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == imageWatermarkView) {
            startImagePick();
        } else if (v == textWatermarkView) {
            openTextWatermark();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 图片选择处理
     *
     * @param data 选择的结果
     */
    private void handleImagePickResult(Intent data) {
        // Getting the Uri out of the picker result is left to the registered listener; a null Uri
        // ends here without any message.
        if (CWatermark.getInstance().getListener() != null) {
            Uri uri = CWatermark.getInstance().getListener().getImageUri(data);
            if (uri == null) {
                return;
            }
            // The observer is tied to this activity's lifecycle; a null or empty resolved path is
            // ignored, so the editor opens only once a path is available.
            viewModel.resolveUri(uri).observe(this, path -> {
                if (StringUtils2.isNotEmpty(path)) {
                    openWatermarkEditor(path);
                }
            });
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the create-end call comes last, so the whole
        // creation is timed.
        NBSTraceEngine.startTracing(WatermarkSelectActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_watermark_activity_select);
        // The view model is fetched before the permission request, so it already exists when a
        // pick result arrives.
        viewModel = ViewModelProviders.of(this).get(WatermarkViewModel.class);
        // If permission is refused, only a toast asking for storage permission is shown and
        // doOnCreate never runs, so the views are left unbound; an error from the request shows a
        // user message and backs out.
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        doOnCreate();
                    } else {
                        ToastUtils2.showText(this, "请开启存储权限");
                    }

                }, throwable -> {
                    ToastUtils2.showTextLong(this, ErrorMessages.toUserMessage(throwable), true);
                    onBackPressed();
                });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps super between the instrumentation begin and end calls in
        // the same order.
        NBSAppInstrumentation.activityRestartBeginIns(WatermarkSelectActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(WatermarkSelectActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(WatermarkSelectActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(WatermarkSelectActivity.class.getName());
        super.onStop();
    }

}
