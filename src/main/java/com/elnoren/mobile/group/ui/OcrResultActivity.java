/*
 * Shows a camera image full screen, lets the user crop it, sends it to Baidu OCR for accurate
 * basic recognition, and returns the recognized text to the caller. onCreate reads the image Uri,
 * the orientation flag and the angle, binds the views and draws the image. The crop button
 * launches the cropper; its result replaces imageUri and the image is redrawn. The OCR button
 * copies the current image to a cache file, calls the OCR service, and shows the joined lines in
 * the bottom window. That window's options then return a JCameraResult, go back, or close. The
 * static helpers forward to the private instance methods for the anonymous listeners.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomTextWindow;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.file.util.FileUtils2;
import group.topic.detail.CropImageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于百度ocr
 */
@NBSInstrumented
public class OcrResultActivity extends BaseActivity {

    public ImageView closeButton;
    public ImageView backButton;
    public ImageView cropButton;
    public ImageView imageView;
    public TextView ocrButton;
    public BottomTextWindow bottomWindow;

    /**
     * The current image; the crop result replaces it, so later OCR runs use the cropped picture.
     */
    public Uri imageUri;
    public boolean isVertical;//是否垂直 true=竖直；false=水平
    /**
     * Rotation in degrees; loadBitmap turns a horizontal image by 360 minus this value.
     */
    public int angle;
    /**
     * Target file for the cropper's output, named by the current time in milliseconds.
     */
    public File imageFile;

    /**
     * Counts failed OCR calls for the life of the activity; successes do not reset it.
     */
    public int retryCount = 0;
    /**
     * Guard so that a second tap on the OCR button does nothing while a request is in flight.
     */
    public boolean isRecognizing = false;
    /**
     * Built in onCreate as external cache dir + "ocr/images/", ending in a separator;
     * saveImageToTempFile writes its copies here.
     */
    public String imageCacheDir;
    public NBSTraceUnit _nbs_trace;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int viewId = v.getId();
            // Close sets RESULT_OK without a data intent, so the caller gets no JCameraResult.
            if (viewId == R.id.iv_close) {
                setResult(RESULT_OK);
                finish();
            } else if (viewId == R.id.iv_back) {
                onBackPressed();
            } else if (viewId == R.id.iv_crop) {
                startCrop(OcrResultActivity.this);
            } else if (viewId == R.id.tv_ocr) {
                startOcr(OcrResultActivity.this);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void bindViews() {
        closeButton = findViewById(R.id.iv_close);
        backButton = findViewById(R.id.iv_back);
        cropButton = findViewById(R.id.iv_crop);
        imageView = findViewById(R.id.iv_image);
        ocrButton = findViewById(R.id.tv_ocr);
        bottomWindow = findViewById(R.id.popWindow);

        closeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        cropButton.setOnClickListener(clickListener);
        imageView.setOnClickListener(clickListener);
        ocrButton.setOnClickListener(clickListener);
    }

    private void showRecognizingTips() {
        bottomWindow.setTips("正在识别，请稍后...");
        bottomWindow.setVisibility(View.VISIBLE);
    }

    private void cropImage() {
        // A null cache directory is reported as a missing SD card and the crop is not started.
        String cacheDir = CropImageHelper.getCropCacheDir();
        if (cacheDir == null) {
            ToastUtils2.showToast(this, getString(R.string.no_sdcard), 0);
            return;
        }

        imageFile = new File(cacheDir, System.currentTimeMillis() + ".jpg");

        // A corner color of -1 is the ARGB int for opaque white. The cropper writes its output to
        // imageFile, and its result arrives in onActivityResult.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setBorderCornerColor(-1)
                .setBorderLineColor(-1)
                .setBorderCornerOffset(-5f)
                .setBorderCornerLength(10f)
                .setBorderCornerThickness(0f)
                .setOutputUri(Uri.fromFile(imageFile))
                .start(OcrResultActivity.this);
    }

    private void runOcr() {
        // Returns at once while another recognition is running.
        if (isRecognizing) {
            return;
        }
        isRecognizing = true;
        GeneralBasicParams params = new GeneralParams();

        // The image is copied to a local file first because the OCR parameters take a File, not a
        // Uri. An empty path means the copy failed, so the flag is cleared and nothing is shown.
        String path = saveImageToTempFile();
        if (StringUtils2.isEmpty(path)) {
            isRecognizing = false;
            return;
        }

        params.setImageFile(new File(path));
        isRecognizing = true;
        showRecognizingTips();

        OCR.getInstance(this).recognizeAccurateBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                // A response that arrives after the activity began finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                try {
                    // A null word list throws inside showOcrText. That exception lands in the
                    // catch, which shows an empty result, and the "nothing recognized" tip
                    // appears.
                    List words = result.getWordList();
                    showOcrResultFor(OcrResultActivity.this, words, imageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                    showOcrResultFor(OcrResultActivity.this, new ArrayList<String>(), imageUri);
                } finally {
                    isRecognizing = false;
                }
            }

            @Override
            public void onError(OCRError ocrError) {
                isRecognizing = false;
                // Trace: the first error makes retryCount 1 and the second makes it 2, each
                // starting a new attempt. The third makes it 3, which shows an empty result, so
                // there are at most three attempts in total.
                ++retryCount;
                if (retryCount < 3) {
                    startOcr(OcrResultActivity.this);
                } else {
                    showOcrResultFor(OcrResultActivity.this, new ArrayList<String>(), imageUri);
                    if (isFinishing()) {
                        return;
                    }
                    if (ocrError != null) {
                        ocrError.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 203 that carries data is read as a crop
        // result; a cancelled crop leaves the current image unchanged.
        if (requestCode == 203 && data != null && resultCode == RESULT_OK) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (result != null) {
                Uri uri = result.getUri();
                if (uri != null) {
                    imageUri = uri;
                    // false switches the view to FIT_CENTER for the cropped image.
                    updateImage(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(OcrResultActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Called before setContentView so the window flags apply from the first frame.
        setFullScreen();
        setContentView(R.layout.activity_ocr_result);
        imageUri = getIntent().getParcelableExtra("uri");
        isVertical = getIntent().getBooleanExtra("isVertical", false);
        angle = getIntent().getIntExtra("angle", 0);

        // Without an image there is nothing to show or recognize, so the activity closes. The
        // create trace is still ended before the early return.
        if (imageUri == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        imageCacheDir = getExternalCacheDir().getAbsolutePath() + File.separator
                + "ocr" + File.separator
                + "images" + File.separator;

        bindViews();
        updateImage(true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void setStatusBarColor() {
    }

    public void setFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With IMMERSIVE_STICKY, the bars hidden here reappear briefly on a swipe from the edge
        // and then hide again by themselves.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Nullable
    private Bitmap loadBitmap(Uri cropUri, boolean isVertical, int angle) {
        Bitmap bitmap = null;
        try {
            bitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(this.getContentResolver().openFileDescriptor(cropUri, "r").getFileDescriptor());
            if (!isVertical) {
                Matrix matrix = new Matrix();
                matrix.postScale(bitmap.getHeight(), bitmap.getWidth());
                matrix.setRotate(360 - angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void updateImage(boolean isInit) {
        // Nothing changes when the bitmap cannot be loaded; the view keeps its previous image.
        if (loadBitmap(imageUri, isVertical, angle) != null) {
            imageView.setImageBitmap(loadBitmap(imageUri, isVertical, angle));
            // 第一次进activity时使用fitXY
            imageView.setScaleType((isInit) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        }
    }

    private void showOcrText(List<String> words, Uri imageUri) {
        // The words are joined with <br>. Html.fromHtml turns those tags into line breaks for
        // display, and concatenating with "" turns the Spanned into a String. The returned note
        // keeps the <br> form.
        final String joined = joinWords(words);
        if (StringUtils2.isEmpty(joined)) {
            bottomWindow.setTips("未识别到文字，请重拍");
        } else {
            bottomWindow.setText("" + Html.fromHtml(joined));
        }

        bottomWindow.setOnOptionsClickedListener(new BottomTextWindow.OptionsListener() {
            @Override
            public void onWriteNote() {
                List<Uri> imageUris = new ArrayList<>();
                imageUris.add(imageUri);
                // Mode 1 with the single current image and no video; the joined text goes along as
                // the OCR result.
                returnResult(OcrResultActivity.this,
                        1,
                        imageUris,
                        null,
                        joined);
            }

            @Override
            public void onReCapture() {
                onBackPressed();
            }

            @Override
            public void onClose() {
                getBottomWindow(OcrResultActivity.this).setVisibility(View.GONE);
                finish();
            }
        });
    }

    private void returnResult(int opt,
                              List<Uri> imageUris,
                              Uri videoUri,
                              String joined) {
        // The result travels in the "data" extra, and the activity finishes right after setting
        // it.
        JCameraResult cameraResult = new JCameraResult();
        cameraResult.setImageUris(imageUris);
        cameraResult.setOptMode(opt);
        cameraResult.setVideoUri(videoUri);
        cameraResult.setOcrResult(joined);
        Intent data = new Intent();
        data.putExtra("data", cameraResult);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * For example, ["a", "b", "c"] gives "a<br>b<br>c" and an empty list gives "", which
     * showOcrText treats as nothing recognized.
     */
    private String joinWords(List<String> words) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.size(); i++) {
            sb.append(words.get(i));
            if (i < words.size() - 1) {
                sb.append("<br>");
            }
        }
        return sb.toString();
    }

    public String saveImageToTempFile() {
        // Stays "" when the copy throws; runOcr checks for that empty value to stop.
        String path = "";
        try {
            File imageCache = new File(imageCacheDir, FileUtils2.timestampFileName("jpg"));
            FileUtils2.copyUriToFile(this, imageUri, imageCache);
            path = imageCache.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static void startCrop(OcrResultActivity act) {
        act.cropImage();
    }

    public static void startOcr(OcrResultActivity act) {
        act.runOcr();
    }

    public static Uri getImageUri(OcrResultActivity act) {
        return act.imageUri;
    }

    public static int getRetryCount(OcrResultActivity act) {
        return act.retryCount;
    }

    /**
     * Post-increment returns the old value: with retryCount 0, it returns 0 and leaves the field
     * at 1.
     */
    public static int incrementRetryCount(OcrResultActivity act) {
        return act.retryCount++;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setRecognizing(OcrResultActivity act, boolean isRecognizing) {
        return act.isRecognizing = isRecognizing;
    }

    public static BottomTextWindow getBottomWindow(OcrResultActivity act) {
        return act.bottomWindow;
    }

    public static void showOcrResultFor(OcrResultActivity act, List<String> arr, Uri imageUri) {
        act.showOcrText(arr, imageUri);
    }

    public static void returnResult(OcrResultActivity act,
                                    int opt,
                                    List<Uri> imageUris,
                                    Uri videoUri,
                                    String joined) {
        act.returnResult(opt, imageUris, videoUri, joined);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(OcrResultActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(OcrResultActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(OcrResultActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Only the state monitor is notified here, before super.onStop; no stop trace is closed
        // afterwards.
        NBSApplicationStateMonitor.getInstance().activityStopped(OcrResultActivity.class.getName());
        super.onStop();
    }
}
