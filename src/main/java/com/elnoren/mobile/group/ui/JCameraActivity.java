/*
 * Runs a full-screen camera screen that takes a photo or records a video through a JCameraView,
 * can pass a photo through an editor, a cropper or an OCR result screen, and returns a
 * JCameraResult to the caller under the "data" extra. Callers launch it with start or
 * startFromFragment, which put a JCameraConfig in the "JCameraConfig" extra. onCreate may first
 * ask for real-name confirmation, then requests camera permission, and only on grant runs
 * initConfig, setupCameraView and initLoadingView in that order. Captured bitmaps are written to
 * JPEG files in TaskExecutor background tasks, and the observer callbacks finish the activity with
 * RESULT_OK or RESULT_NONE. config, cameraView and loadingView stay null until permission is
 * granted, so lifecycle callbacks check cameraView for null first.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.common.utils.CommonUtils;
import com.elnoren.camera.JCameraView;
import com.elnoren.camera.listener.ErrorListener;
import com.elnoren.camera.listener.JCameraListener;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.live.ExamLiveManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.util2.AppConfig;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.media.store.MediaStoreUtils;
import app.cache.store.Logger2;
import app.media.compose.ComposerRegistry;
import app.media.compose.VideoComposeTask;
import app.swipeback.AppContext;
import app.imageeditor.EditorIntentFactory;
import app.image2.BitmapScaler;
import app.account.RealNameAuthHelper;
import app.core.main.profile.settings.SwitchSettings;
import group.topic.detail.CropImageHelper;
import app.storage2.ToastUtil;
import app.base.lifecycle.BaseActivity;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

@NBSInstrumented
public class JCameraActivity extends BaseActivity {
    /**
     * Equal to Activity.RESULT_CANCELED (0), so callers see a plain cancel with no data intent.
     */
    public static final int RESULT_NONE = 0;
    /**
     * Stored as the optMode of JCameraResult: image mode for every photo result, video mode for
     * the recordSuccess path.
     */
    public static final int OPT_MODE_IMAGE = 1;
    public static final int OPT_MODE_VIDEO = 2;

    public static final int CAPTURE_PHOTO = 1;
    public static final int CAPTURE_VIDEO = 2;
    public static final int CAPTURE_ALL = 3;

    public static final int RECORD_MODE_DEFAULT = 0;
    public static final int RECORD_MODE_ALT = 1;

    /**
     * Applied by initConfig when the configured max image count is 0, then handed to the camera
     * view with the show mode.
     */
    public static final int DEFAULT_MAX_IMAGE = 9;
    /**
     * 30 * 1000 = 30000 ms, applied by initConfig when the configured duration is 0.
     */
    public static final int DEFAULT_DURATION_MS = 30 * 1000;              //默认时长，毫秒

    /**
     * onActivityResult dispatches on these codes. REQUEST_CAPTURE is used when launching the image
     * editor, not the camera itself.
     */
    public static final int REQUEST_CAPTURE = 0xff00;
    public static final int REQUEST_APP_SETTINGS = 0xff02;
    public static final int REQUEST_OCR = 0xff03;

    /**
     * Filled by initConfig from the launch intent or with defaults, so it is null until camera
     * permission has been granted.
     */
    public JCameraConfig config;
    /**
     * Paths of temporary bitmaps saved for the editor. onActivityResult shows the first entry when
     * the editor made no change, and clearImagePaths deletes the files afterwards.
     */
    public List<String> imagePaths = new ArrayList<>();
    /**
     * A single permit lets only one edit save-and-launch run at a time. tryAcquire makes extra
     * taps return at once instead of blocking, and the permit is returned on the main thread once
     * the editor has been started.
     */
    public Semaphore editLock = new Semaphore(1);
    /**
     * One-shot switch read by the compose progress callback, so the preview pause and the loading
     * overlay happen only on the first progress report.
     */
    public boolean progressEnabled = true;
    /**
     * Loading overlay shown while a recorded video is being compressed.
     */
    public View loadingView;
    public JCameraView cameraView;
    public NBSTraceUnit _nbs_trace;

    /**
     * Decodes the whole file with no subsampling, because inJustDecodeBounds is false. RGB_565
     * stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 image takes about 2 MB
     * instead of 4 MB.
     */
    private Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        return NBSBitmapFactoryInstrumentation.decodeFile(path, options);
    }

    /**
     * Builds "img_" plus a timestamp down to the millisecond, with no extension. Two calls in the
     * same millisecond return the same name.
     */
    private String createImageName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String imageName = "img_" + simpleDateFormat.format(new Date());
        return imageName;
    }

    /**
     * Sets RESULT_NONE without a data intent and closes the screen.
     */
    private void cancelAndFinish() {
        setResult(RESULT_NONE);
        finish();
    }

    /**
     * Must run after initConfig: it reads every camera option from config and writes the default
     * preview width back into it.
     */
    private void setupCameraView() {
        cameraView = (JCameraView) findViewById(R.id.jcameraview);
        //设置视频保存路径
        cameraView.doInitView();
        cameraView.setSaveVideoPath(config.getVideoHome());
        //设置只能拍照或只能录像
        cameraView.setFeatures(config.getStatus());
        cameraView.setCaptureType(config.getCaptureType());
        cameraView.setRecordType(config.getRecordType());
        cameraView.setCameraId(config.getCameraId());
        cameraView.setShowEditButton(config.isShowEditButton());
        cameraView.setMaxPreviewWith(config.getMaxPreviewWith());
        cameraView.setMediaQuality(1600000);
        // A width of 0 or less is replaced by 1200 in config and pushed to the view again by the
        // next call, overriding the value set above.
        if (config.getMaxPreviewWith() <= 0) {
            config.setMaxPreviewWith(1200);
        }
        cameraView.setMaxPreviewWith(config.getMaxPreviewWith());
        // The configured show mode is used only when it is greater than zero; otherwise the view
        // gets the 0xff00 default.
        int showMode = 0xff00;
        if (config != null && config.getShowMode() > 0) {
            showMode = config.getShowMode();
        }

        cameraView.setShowMode(showMode, config.getMaxImage());
        cameraView.setDuration(config.getDuration());
        // The view is told to stop the video itself only when no compression is needed. In the
        // compressing case compressAndFinishVideo calls stopVideo before composing.
        cameraView.setShouldStopVideo(!config.isVideoNeedCompress());
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPermissionDialog(JCameraActivity.this,
                                JCameraActivity.this.getResources().getString(R.string.camera_no_pression_title),
                                JCameraActivity.this.getResources().getString(R.string.public_permission_camera));
                    }

                });
            }

            @Override
            public void AudioPermissionError(String message) {
                Logger2.getInstance().i("CJT", "AudioPermissionError");
                if (isFinishing()) return;
                // An empty message is replaced with a fixed text so the toast is never blank.
                if (StringUtils3.isEmpty(message)) {
                    message = "AudioPermissionError";
                }
                ToastUtil.showToastCentered(JCameraActivity.this, message);
            }

            @Override
            public void singerOptartionToast() {
                // The toast appears only when the config carries a non-empty single-operation
                // message.
                if(!StringUtils3.isEmpty(JCameraActivity.this.config.getSingleOptMessage())){
                    ToastUtil.showToastCentered(JCameraActivity.this, JCameraActivity.this.config.getSingleOptMessage());
                }
            }
        });

        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                // A null bitmap means nothing usable was captured, so the screen closes with
                // RESULT_NONE.
                if (bitmap == null) {
                    finish();
                    cancelAndFinish();
                    return;
                }
                // imageHome must end with a separator, because the name is appended directly. The
                // defaults set in initConfig do end with one.
                final String path = config.getImageHome() + createJpgName();
                final Uri uri = Uri.fromFile(new File(path));
                TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        // The gallery copy is made on the background thread before the JPEG write,
                        // and only when both the global switch and the per-launch flag allow it.
                        if (shouldSaveToGallery()) {
                            CommonUtils2.saveImageToGallery(JCameraActivity.this, bitmap);
                        }
                        // The boolean returned by the JPEG write decides the outcome: true returns
                        // a one-element image list, false closes with RESULT_NONE.
                        return CommonUtils2.compressToFile(bitmap,
                                path,
                                Bitmap.CompressFormat.JPEG,
                                config.getCaptureQuality());
                    }
                }).observe(JCameraActivity.this, new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        if (result) {
                            List<Uri> imageUri = new ArrayList<>();
                            imageUri.add(uri);
                            finishWithImages(OPT_MODE_IMAGE, imageUri, null);
                        } else {
                            cancelAndFinish();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        cancelAndFinish();
                    }
                });

            }

            @Override
            public void captureSuccess(List<Uri> imagePaths) {
                if (imagePaths == null || imagePaths.isEmpty()) {
                    JCameraActivity.this.finish();
                    return;
                }
                finishWithImages(OPT_MODE_IMAGE, imagePaths, null);
            }

            @Override
            public void recordSuccess(String videoPath, Bitmap bitmap) {
                final String path = config.getImageHome() + createJpgName();
                final Uri uri = Uri.fromFile(new File(path));

                TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        return CommonUtils2.compressToFile(bitmap,
                                path,
                                Bitmap.CompressFormat.JPEG,
                                80);
                    }
                }).observe(JCameraActivity.this, new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        // When compression is configured, the raw recording goes through
                        // compressAndFinishVideo. Otherwise the raw file URI is returned together
                        // with the cover URI.
                        if (config.isVideoNeedCompress()) {
                            compressAndFinishVideo(OPT_MODE_VIDEO, uri, videoPath);
                        } else {
                            final Uri videoUri = Uri.fromFile(new File(videoPath));
                            finishWithMedia(OPT_MODE_VIDEO, uri, videoUri);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });

            }

            @Override
            public void editImage(final Bitmap bitmap) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (bitmap != null) {
                    if (!editLock.tryAcquire()) {
                        return;
                    }
                    // An "edit" subfolder under imageHome holds the temporary originals, so they
                    // can be deleted later without touching the final JPEGs.
                    File file = new File(config.getImageHome() + "edit");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    final String path = config.getImageHome() + "edit" + File.separator + createImageName();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils2.saveToFile(bitmap, path);
                            getWeakHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The editor writes its output to this new .jpg path and
                                    // reports it back through onActivityResult as
                                    // "save_file_path".
                                    String jpgName = config.getImageHome() + createJpgName();
                                    EditorParams editorParams = new EditorParams();
                                    editorParams.setImageUri(Uri.fromFile(new File(path)));
                                    editorParams.setOutputPath(jpgName);
                                    editorParams.setShowMenu(0);
                                    editorParams.setInsertGallery(shouldSaveToGallery());
                                    Intent intent = EditorIntentFactory.createIntent(JCameraActivity.this, editorParams);
                                    startActivityForResult(intent, REQUEST_CAPTURE);
                                    // The temporary path is recorded so onActivityResult can fall
                                    // back to it and clearImagePaths can delete it.
                                    imagePaths.add(path);
                                    editLock.release();
                                }
                            });
                        }
                    }).start();
                }
            }

            @Override
            public void quit() {
                JCameraActivity.this.finish();
            }

            @Override
            public boolean hasAudioPermission() {
                if (ContextCompat.checkSelfPermission(JCameraActivity.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    new com.tbruyelle.rxpermissions2.RxPermissions(JCameraActivity.this).request(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
                            .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    // With several permissions, RxPermissions emits true only when
                                    // all of them are granted, so denying either one shows the
                                    // settings dialog.
                                    if (!aBoolean) {
                                        showPermissionDialog(JCameraActivity.this,
                                                JCameraActivity.this.getResources().getString(R.string.camera_no_pression_title),
                                                JCameraActivity.this.getResources().getString(R.string.public_permission_record_audio));
                                    }
                                }
                            });
                    return false;
                }
                return true;
            }

            @Override
            public void onCaptureOcr(Bitmap bitmap, boolean isVertical, int angle) {
                // OCR captures skip the result intent here. processCapturedBitmap saves the image
                // and opens the OCR result screen.
                JCameraActivity.this.processCapturedBitmap(bitmap, isVertical, angle);
            }

            @Override
            public void onQuickCapture(final Bitmap bitmap) {
                final String path = config.getImageHome() + createJpgName();
                final Uri uri = Uri.fromFile(new File(path));
                TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        return CommonUtils2.compressToFile(bitmap,
                                path,
                                Bitmap.CompressFormat.JPEG,
                                config.getCaptureQuality());
                    }
                }).observe(JCameraActivity.this, new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        if (result) {
                            // cutImageConfig is never null here because initConfig supplies a
                            // default. Equal aspects, such as 1:1, use the fit-width variant
                            // capped at maxPx on both sides; unequal ones, such as 16:9, use the
                            // variant without a size cap.
                            if (config.getCutImageConfig().aspectY == config.getCutImageConfig().aspectX) {
                                CropImageHelper.startCropForResultFitWidth(JCameraActivity.this, uri.toString(),
                                        config.getCutImageConfig().aspectX,
                                        config.getCutImageConfig().aspectY,
                                        config.getCutImageConfig().maxPx,
                                        config.getCutImageConfig().maxPx,
                                        config.getCutImageConfig().fitScreenWidth,
                                        CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                            } else {
                                CropImageHelper.startCropWithRequestCode(JCameraActivity.this, uri.toString(),
                                        config.getCutImageConfig().aspectX,
                                        config.getCutImageConfig().aspectY,
                                        config.getCutImageConfig().fitScreenWidth,
                                        CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
            }

        });
    }

    /**
     * Reads the caller's config and fills every unset field, so the rest of the class can read
     * config without further checks.
     */
    private void initConfig() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                config = bundle.getParcelable("JCameraConfig");
            }
        }
        // No extras, or no "JCameraConfig" parcelable, gives a fresh config with a 1200 preview
        // width.
        if (config == null) {
            config = new JCameraConfig();
            config.setMaxPreviewWith(1200);
        }

        // Default folders live under the app's external cache directory and end with a separator,
        // so file names can be appended directly.
        if (StringUtils3.isEmpty(config.getImageHome())) {
            config.setImageHome(getExternalCacheDir().getAbsolutePath() + File.separator + "camera" + File.separator + "images" + File.separator);
        }
        if (StringUtils3.isEmpty(config.getVideoHome())) {
            config.setVideoHome(getExternalCacheDir().getAbsolutePath() + File.separator + "camera" + File.separator + "video_cache" + File.separator);
        }
        // Creating both folders up front keeps later JPEG and video writes from failing on a
        // missing directory.
        File file = new File(config.getImageHome());
        File file1 = new File(config.getVideoHome());
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file1.exists()) {
            file1.mkdirs();
        }

        // Zero means unset: max images becomes 9, duration becomes 30000 ms and status becomes
        // 259.
        if (config.getMaxImage() == 0) {
            config.setMaxImage(DEFAULT_MAX_IMAGE);
        }
        if (config.getDuration() == 0) {
            config.setDuration(DEFAULT_DURATION_MS);
        }
        if (config.getStatus() == 0) {
            config.setStatus(259);
        }

        // A default crop config lets onQuickCapture read its aspect and size fields without a null
        // check.
        if (config.getCutImageConfig() == null) {
            config.setCutImageConfig(new JCameraConfig.CutImageConfig());
        }
    }

    /**
     * Both must hold: the global image switch is on and the per-launch flag is exactly 1. A flag
     * of 0 or 2 turns gallery saving off.
     */
    private boolean shouldSaveToGallery() {
        return SwitchSettings.getInstance().isSaveImageEnabled(this) && config.getSaveToGallery() == 1;
    }

    /**
     * Starts hidden. Only the video compression flow makes it visible.
     */
    private void initLoadingView() {
        loadingView = findViewById(R.id.rl_loading);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * initConfig must come first because setupCameraView reads config. This runs both after a
     * permission grant and on return from the app settings page.
     */
    private void doOnCreate() {
        initConfig();
        setupCameraView();
        initLoadingView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(JCameraActivity.class.getName());
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_jcamera);
        // When real-name checks are on, confirming proceeds to the camera permission request and
        // cancelling closes the screen without a result.
        if (AppConfig.realnameForAlbumAndCamera) {
            RealNameAuthHelper.requireCertifyWithMessage(
                    this,
                    "根据国家相关法律法规，需【实名认证】才能上传图片/视频",
                    new RealNameAuthHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            requestCameraPermission();
                        }
                    },
                    new RealNameAuthHelper.CancelListener() {
                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
        } else {
            requestCameraPermission();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * A grant builds the camera screen. A denial shows a dialog that offers the settings page or
     * goes back.
     */
    private void requestCameraPermission() {
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request(android.Manifest.permission.CAMERA)
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            doOnCreate();
                        } else {
                            showPermissionDialog(JCameraActivity.this,
                                    JCameraActivity.this.getResources().getString(R.string.camera_no_pression_title),
                                    JCameraActivity.this.getResources().getString(R.string.public_permission_camera));
                        }
                    }
                });
    }

    /**
     * The background thread works on a copy so it never iterates the list the main thread writes
     * to. Each file is deleted and removed from the copy, and the copy, now empty, replaces
     * imagePaths on the main thread.
     */
    private void clearImagePaths() {
        final List<String> paths = new ArrayList<>();
        paths.addAll(imagePaths);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator<String> iterator = paths.iterator();
                while (iterator.hasNext()) {
                    BitmapScaler.deleteFile(iterator.next());
                    iterator.remove();
                }
                getWeakHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        imagePaths.clear();
                        imagePaths.addAll(paths);
                    }
                });
            }
        }).start();
    }

    /**
     * Timestamp to the millisecond plus ".mp4".
     */
    private String createMp4Name() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String videoName = simpleDateFormat.format(new Date()) + ".mp4";
        return videoName;
    }

    /**
     * Timestamp to the millisecond plus ".jpg". Every saved capture gets its name from here.
     */
    private String createJpgName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String jpgName = simpleDateFormat.format(new Date());
        return jpgName + ".jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor reports its output path and whether the image changed. An edited image
        // replaces the view's frozen frame; an unchanged one redisplays the first saved original.
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == RESULT_OK && data != null) {
                String path = data.getStringExtra("save_file_path");
                boolean isEdit = data.getBooleanExtra("image_is_edit", false);
                if (isEdit) {
                    // A blank or missing output path returns early, before clearImagePaths.
                    if (StringUtils3.isBlank(path) || !new File(path).exists()) {
                        return;
                    }
                    Bitmap bitmap = decodeBitmap(path);
                    if (bitmap != null && cameraView != null) {
                        cameraView.setBitmap(bitmap);
                        cameraView.setIvHolderVisible(View.VISIBLE);
                    }
                } else {
                    if (imagePaths != null && !imagePaths.isEmpty()) {
                        Bitmap bitmap = decodeBitmap(imagePaths.get(0));
                        if (bitmap != null && cameraView != null) {
                            cameraView.setBitmap(bitmap);
                        }
                    }
                }
            }
            // Temporary originals are deleted whatever the editor returned, including a cancel.
            clearImagePaths();
        } else if (requestCode == REQUEST_APP_SETTINGS) {
            // Returning from the settings page rebuilds the screen whatever the user changed
            // there.
            doOnCreate();
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Only a RESULT_OK crop produces a result. A cancelled crop leaves the camera open.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                List<Uri> uris = new ArrayList<>();
                uris.add(result.getUri());
                if (shouldSaveToGallery()) {
                    MediaStoreUtils.saveImage(this, result.getUri());
                }
                finishWithImages(OPT_MODE_IMAGE, uris, null);
            }
        } else if (requestCode == REQUEST_OCR && resultCode == RESULT_OK) {
            if (data != null) {
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(JCameraActivity.class.getName());
        super.onResume();
        if (cameraView != null) {
            if (cameraView.isEditing()) {
                cameraView.setIvHolderVisible(View.VISIBLE);
            } else {
                cameraView.onResume();
                cameraView.setIvHolderVisible(View.GONE);
                cameraView.showSwitchButton();
            }

        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(JCameraActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The rotated copy is shown at once over the preview with FIT_XY, while the unrotated original
     * is written as a JPEG. On success the OCR screen receives the file with the orientation and
     * angle.
     */
    private void processCapturedBitmap(final Bitmap bitmap, final boolean isVertical, final int angle) {
        final String path = config.getImageHome() + createJpgName();
        final Uri uri = Uri.fromFile(new File(path));

        if (cameraView != null) {
            cameraView.setBitmap(rotateBitmap(bitmap, isVertical, angle), ImageView.ScaleType.FIT_XY);
            cameraView.setIvHolderVisible(View.VISIBLE);
        }
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return CommonUtils2.compressToFile(bitmap,
                        path,
                        Bitmap.CompressFormat.JPEG,
                        config.getCaptureQuality());
            }
        }).observe(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (result) {
                    openOcrResult(uri, isVertical, angle);
                }

            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * A vertical capture comes back unchanged. Otherwise the net transform is a rotation by 360
     * minus angle degrees, so an angle of 90 gives a 270-degree rotation, and createBitmap filters
     * the result.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, boolean isVertical, int angle) {
        Matrix matrix;
        if (!isVertical) {
            matrix = new Matrix();
            matrix.postScale(bitmap.getHeight(), bitmap.getWidth());
            matrix.setRotate(360 - angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix
                    , true);
        }
        return bitmap;
    }

    /**
     * Opens the OCR result screen without a transition animation. Its answer returns under
     * REQUEST_OCR.
     */
    private void openOcrResult(Uri uri, boolean isVertical, int angle) {
        Intent intent = new Intent(this, OcrResultActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("isVertical", isVertical);
        intent.putExtra("angle", angle);
        startActivityForResult(intent, REQUEST_OCR);
        overridePendingTransition(0, 0);
    }

    /**
     * Stops recording, then scales the video asynchronously to a maximum size of 540. An existing
     * target file becomes the result; a missing target or an error falls back to the raw
     * recording.
     */
    private void compressAndFinishVideo(final int optMode, final Uri imageUri, String videoPath) {
        if (cameraView != null) {
            cameraView.stopVideo();
        }
        final Uri videoUri = Uri.fromFile(new File(videoPath));
        new File(config.getVideoHome() + createMp4Name());
        new VideoComposeTask.Builder(this, ComposerRegistry.create(this)).setUri(videoUri)
                .setMaxSize(540)
                .setCallback(new VideoComposeTask.ComposeCallback() {
                    @Override
                    public void onCompleted(@NonNull File targetFile) {
                        loadingView.setVisibility(View.GONE);
                        if (targetFile.exists()) {
                            Uri uri = Uri.fromFile(targetFile);
                            finishWithMedia(optMode, imageUri, uri);
                        } else {
                            finishWithMedia(optMode, imageUri, videoUri);
                        }
                    }

                    @Override
                    public void onCanceled() {
                    }

                    @Override
                    public void onBytesWritten(long currentTime) {

                    }

                    @Override
                    public void onProgress(double progress) {
                        if (progressEnabled) {
                            // The first progress report pauses the preview and shows the overlay.
                            // The switch then blocks later reports from repeating this.
                            cameraView.onPause();
                            loadingView.setVisibility(View.VISIBLE);
                            progressEnabled = false;
                        }
                    }

                    @Override
                    public void onError(@Nullable Exception exception) {
                        loadingView.setVisibility(View.GONE);
                        finishWithMedia(optMode, imageUri, videoUri);
                    }
                })
                .build().start();
        // Re-armed for this run, so the first progress report of this compression shows the
        // overlay.
        progressEnabled = true;
    }

    /**
     * Starts the gallery copy of the video without waiting for it, then returns a single cover URI
     * and the video URI with RESULT_OK.
     */
    private void finishWithMedia(int optMode, Uri imageUri, Uri videoUri) {
        saveToGallery(videoUri);
        JCameraResult result = new JCameraResult();
        List<Uri> uris = new ArrayList<>();
        uris.add(imageUri);
        result.setImageUris(uris);
        result.setOptMode(optMode);
        result.setVideoUri(videoUri);
        Intent intent = new Intent();
        intent.putExtra("data", result);
        JCameraActivity.this.setResult(RESULT_OK, intent);
        JCameraActivity.this.finish();
    }

    /**
     * Checks the video switch on the background thread. uri.getPath works here because every URI
     * passed in is a file URI built with Uri.fromFile.
     */
    private void saveToGallery(final Uri uri) {
        TaskExecutor.getInstance().execute(new BackgroundTask<Uri>() {
            @Override
            public Uri doInBackground() {
                if (SwitchSettings.getInstance().isSaveVideoEnabled(JCameraActivity.this)) {
                    MediaStoreUtils.saveVideo(JCameraActivity.this, new File(uri.getPath()), null);
                }
                return uri;
            }
        }).observe(this, new TaskCallback<Uri>() {
            @Override
            public void onComplete(Uri result) {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Image results carry an empty OCR text.
     */
    private void finishWithImages(int optMode, List<Uri> imageUris, Uri videoUri) {
        finishWithResult(optMode, imageUris, videoUri, "");
    }

    /**
     * Packs the fields into a JCameraResult under the "data" extra and closes with RESULT_OK. The
     * caller's request code is whatever start or startFromFragment was given.
     */
    private void finishWithResult(int optMode, List<Uri> imageUris, Uri videoUri, String ocrResult) {
        JCameraResult result = new JCameraResult();
        result.setImageUris(imageUris);
        result.setOptMode(optMode);
        result.setVideoUri(videoUri);
        result.setOcrResult(ocrResult);
        Intent intent = new Intent();
        intent.putExtra("data", result);
        JCameraActivity.this.setResult(RESULT_OK, intent);
        JCameraActivity.this.finish();
    }

    /**
     * Nothing is shown for a null or closing activity. The positive button opens the settings
     * page, whose return reruns doOnCreate; the negative button goes back.
     */
    private void showPermissionDialog(final Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final CustomerDialog customDialog = new CustomerDialog(activity);
        customDialog.setTitleText(title);
        customDialog.setMessageText(message);
        customDialog.setPositiveButton(R.string.camera_no_pression_open_setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                }).setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JCameraActivity.this.onBackPressed();
            }
        });
        customDialog.show();
    }

    /**
     * Opens this package's application details page under REQUEST_APP_SETTINGS, so
     * onActivityResult can rebuild the screen afterwards.
     */
    private void openAppSettings(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", AppContext.getContext().getPackageName(), null));
        startActivityForResult(intent, REQUEST_APP_SETTINGS);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(JCameraActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(JCameraActivity.class.getName());
        super.onStop();
    }

    /**
     * A null activity is ignored. When the live-exam flag is on, the record flag is set before
     * launch, and a null config is replaced with defaults by initConfig.
     */
    public static void start(Activity activity, JCameraConfig config, int requestCode) {
        if (activity == null) {
            return;
        }
        if (ExamLiveManager.liveFlags.isLiveFlag()) {
            ExamLiveManager.liveFlags.setRecordFlag(true);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("JCameraConfig", config);
        Intent intent = new Intent();
        intent.setClass(activity, JCameraActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same launch as start, but the result is delivered to the fragment's onActivityResult because
     * the fragment starts the activity.
     */
    public static void startFromFragment(Fragment fragment, JCameraConfig config, int requestCode) {
        if (fragment == null) {
            return;
        }
        if (ExamLiveManager.liveFlags.isLiveFlag()) {
            ExamLiveManager.liveFlags.setRecordFlag(true);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("JCameraConfig", config);
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), JCameraActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }
}
