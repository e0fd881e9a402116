/*
 * Loads an image file named in the launching intent into a crop view, then recognises its text and
 * hands the text and image path onward. onCreate starts an asynchronous image load.
 * onSetImageUriComplete sets the crop rectangle, hides the crop overlay and starts recognition of
 * the whole original file. In crop-overlay mode, OK first crops through onCropImageComplete, saves
 * a JPEG and runs recognizeFile on it. Touches and the select-all label change selectedItems over
 * ocrData. Every success path ends in returnResult, which either sets an activity result or opens
 * a quick note, then finishes.
 */
package com.elnoren.mobile.ocr;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.ocr.core.bean.ImageOcrData;
import com.elnoren.ocr.core.bean.ImageOcrItem;
import com.elnoren.ocr.model.ImageOcrResult;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.base.lifecycle.BaseActivity;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.datalist.ListRequestCodes;
import app.note.launch.NoteLauncher;
import com.app.ocr.OcrRecognizer;
import app.core.ocr.format.OcrResultFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class OcrCropImageActivity extends BaseActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    /**
     * Intent extra key holding a file path; onCreate finishes at once if it is absent or the file
     * does not exist.
     */
    public static final String imagePathExtra = "image_path";

    public CropImageView cropView;
    public WordsLocationOverlayView overlayView;
    public View loadingView;
    public String imagePath;
    /**
     * Read from ListRequestCodes.extraFrom, with -1 when absent; returnResult compares it with
     * requestCode47 to choose between setResult and opening a note.
     */
    public int sourceType;
    /**
     * Set when a crop is requested from the OK click and cleared at the start of
     * onCropImageComplete, so only one crop runs at a time.
     */
    public boolean cropping;
    /**
     * Guards recognizeFile, as recognizing guards recognizeImage; each is cleared in its own
     * observer callback.
     */
    public boolean uploading;
    public boolean recognizing;
    public boolean pending;
    /**
     * Stays null until a recognition succeeds; touch selection, select-all and the OK return path
     * all do nothing or fall back while it is null.
     */
    public ImageOcrData ocrData;
    /**
     * Holds the same item objects found in ocrData's item list, and membership is tested with
     * contains, so it must be cleared whenever ocrData changes.
     */
    public List<ImageOcrItem> selectedItems = new ArrayList<>();
    /**
     * Whole-image bounds as loaded, with width and height swapped when the image is rotated 90 or
     * 270 degrees.
     */
    public Rect imageRect = new Rect();

    public TextView selectAllText;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(OcrCropImageActivity .class.getName());
        super.onCreate(savedInstanceState);
        // API levels above P, meaning 29 and later, get a navigation bar colour of 0, which is
        // fully transparent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            getWindow().setNavigationBarColor(0);
        }
        setContentView(R.layout.activity_ocr_crop);

        imagePath = getIntent().getStringExtra(imagePathExtra);
        sourceType = getIntent().getIntExtra(ListRequestCodes.extraFrom, -1);
        File imageFile = null;
        try {
            if (imagePath != null) {
                imageFile = new File(imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish() inside onCreate sends the lifecycle straight to onDestroy, so onStart and
        // onStop, which use cropView, are not reached on this path.
        if (imageFile == null || !imageFile.exists()) {
            finish();
            // The create-end tracing call must come before the early return so the trace opened
            // above is closed here too.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        cropView = findViewById(R.id.crop_image_view);
        cropView.setShowProgressBar(false);
        cropView.setOnSetImageUriCompleteListener(this);
        // The load is asynchronous; the flow continues in onSetImageUriComplete once the bitmap is
        // set or fails.
        cropView.setImageUriAsync(Uri.fromFile(imageFile));

        overlayView = findViewById(R.id.words_location_overlay_view);
        overlayView.setOnTouchListener(touchListener);

        findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        findViewById(R.id.tv_ok).setOnClickListener(clickListener);
        selectAllText = findViewById(R.id.tv_select_all);
        selectAllText.setOnClickListener(clickListener);
        findViewById(R.id.iv_rotate).setOnClickListener(clickListener);
        loadingView = findViewById(R.id.pb_loading);
        loadingView.setVisibility(View.GONE);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(OcrCropImageActivity .class.getName());
        super.onStart();
        // The crop listener is attached only between onStart and onStop, so crop results reach
        // this screen only while it is started.
        cropView.setOnCropImageCompleteListener(this);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(OcrCropImageActivity .class.getName());
        super.onStop();
        cropView.setOnCropImageCompleteListener(null);
    }

    private void recognizeImage(String imagePath) {
        // A second call while a request is in flight only shows the loading view again and starts
        // nothing new.
        if (recognizing) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        recognizing = true;
        // Uses the current account's puid, so a current account must exist here. The request runs
        // on the original file, not a cropped copy.
        LiveData<ImageOcrResult> liveData = OcrRecognizer.create(this, Uri.fromFile(new File(imagePath)))
                .setType("1")
                .setPuid(AccountManager.getInstance().getCurrentAccount().getPuid())
                .recognize();
        // Observing with this activity as owner delivers results only while it is at least started
        // and removes the observer on destroy.
        liveData.observe(this, new Observer<ImageOcrResult>() {
            @Override
            public void onChanged(@Nullable ImageOcrResult recognizeResult) {
                // The flag is cleared before any branch so that a later OK tap can start a new
                // recognition.
                recognizing = false;
                loadingView.setVisibility(View.GONE);
                if (recognizeResult != null && recognizeResult.isSuccess()) {
                    // A successful response with no data or an empty item list is handled like a
                    // failure, but the toast and finish happen only while cropView.isShowCropOverlay() is true.
                    // Otherwise the screen stays open with the loading view hidden.
                    if (recognizeResult.getData() == null || recognizeResult.getData().getItemList().isEmpty()) {
                        if (isFinishing()) {
                            return;
                        }
                        if (cropView.isShowCropOverlay()) {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils2.showText(OcrCropImageActivity.this, "哎呀，程序开小差了~请稍后再试");
                            finish();
                        }
                    } else {
                        // The whole recognised text goes out with the original image path, and
                        // returnResult finishes the screen.
                        ocrData = recognizeResult.getData();
                        String resultText = OcrResultFormatter
                                .toText(recognizeResult.getData());
                        returnResult(resultText, OcrCropImageActivity.this.imagePath);
                    }
                } else {
                    // Failure is handled like the empty-data case above: the toast and finish
                    // happen only in crop-overlay mode.
                    if (isFinishing()) {
                        return;
                    }
                    if (cropView.isShowCropOverlay()) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showText(OcrCropImageActivity.this, "哎呀，程序开小差了~请稍后再试");
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Overlay boxes are drawn only when cropView.isShowCropOverlay() is false.
     */
    private void showLocations(List<Rect> locations) {
        if (cropView.isShowCropOverlay()) {
            return;
        }
        overlayView.setLocationList(locations);
        overlayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (isFinishing()) {
            return;
        }
        if (error == null) {
            Rect wholeImageRect = view.getWholeImageRect();
            int degree = cropView.getRotatedDegrees();
            // Example: a 4000x3000 image rotated 90 degrees becomes the rect (0,0,3000,4000). The
            // swap also moves its origin to 0,0.
            if (degree == 90 || degree == 270) {
                wholeImageRect.set(0, 0, wholeImageRect.height(), wholeImageRect.width());
            }
            this.imageRect.set(wholeImageRect.left, wholeImageRect.top, wholeImageRect.right, wholeImageRect.bottom);
            // Inset the crop area slightly when the image is large enough
            if (wholeImageRect.width() > 20 && wholeImageRect.height() > 20) {
                cropView.setCropRect(new Rect(wholeImageRect.left + 10, wholeImageRect.top + 10,
                        wholeImageRect.right - 10, wholeImageRect.bottom - 10));
            } else {
                cropView.setCropRect(wholeImageRect);
            }
            // Hiding the overlay here switches the screen out of crop mode. OK, select-all and
            // rotate then take their non-crop branches.
            cropView.setShowCropOverlay(false);

            recognizeImage(imagePath);
        } else {
            finish();
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Fast repeated taps are dropped. The instrumentation exit still has to run before
            // returning.
            if (StringUtils2.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int id = v.getId();
            if (id == R.id.tv_cancel) {
                finish();
            } else if (id == R.id.tv_ok) {
                // When cropView.isShowCropOverlay() is true, OK crops first and recognition follows in
                // onCropImageComplete; the cropping flag stops a second crop request while one is
                // pending. When it is false, OK returns the selected items, or starts recognition
                // if no data exists yet.
                if (cropView.isShowCropOverlay()) {
                    if (!cropping) {
                        cropping = true;
                        cropView.getCroppedImageAsync();
                    }
                } else {
                    // Before any recognition result exists, OK retries recognition of the original
                    // file rather than returning nothing.
                    if (ocrData != null) {
                        returnSelectedText(ocrData, imagePath, selectedItems);
                    } else {
                        recognizeImage(imagePath);
                    }
                }
            } else if (id == R.id.tv_select_all) {
                if (!cropView.isShowCropOverlay()) {
                    if (ocrData != null) {
                        // The label's current text decides the direction. selectAll, deselectAll
                        // and selectItemAt keep it in step with the selection.
                        if (Objects.equals(selectAllText.getText().toString(), getString(R.string.ocr_select_all))) {
                            selectAll();
                        } else if (Objects.equals(selectAllText.getText().toString(), getString(R.string.ocr_clear))) {
                            deselectAll();
                        }
                    }
                }
            } else if (id == R.id.iv_rotate) {
                if (cropView.isShowCropOverlay()) {
                    // Rotation works only in crop-overlay mode, and each tap adds 90 degrees.
                    cropView.rotateImage(90);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Rebuilds the selection from scratch in ocrData's item order, so earlier picks cannot leave
     * duplicates.
     */
    private void selectAll() {
        selectedItems.clear();
        List<Rect> list = new ArrayList<>();
        for (ImageOcrItem ocrItem : ocrData.getItemList()) {
            selectedItems.add(ocrItem);
            list.add(ocrItem.getLocation());
        }
        overlayView.setSelectedLocationList(list);
        selectAllText.setText(R.string.ocr_clear);
    }

    private void deselectAll() {
        selectedItems.clear();
        overlayView.clearSelection();
        selectAllText.setText(R.string.ocr_select_all);
    }

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is handled. The raw view coordinates are compared with item
            // locations without scaling, so those locations must be in the overlay view's
            // coordinate space.
            if (v.getId() == R.id.words_location_overlay_view && event.getAction() == MotionEvent.ACTION_DOWN) {
                if (ocrData == null) {
                    return false;
                }
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    selectItemAt(x, y);
            }
            // Returning false leaves the event unconsumed, so the overlay view's own touch
            // handling still runs.
            return false;
        }
    };

    /**
     * Toggles every item whose box contains the point, so overlapping boxes all flip together. The
     * label is then recomputed: with 5 items and 3 selected it reads select-all, and with all 5
     * selected it reads clear.
     */
    private void selectItemAt(int x, int y) {
        List<ImageOcrItem> itemList = ocrData.getItemList();
        for (ImageOcrItem item : itemList) {
            Rect location = item.getLocation();
            if (location.contains(x, y)) {
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                } else {
                    selectedItems.add(item);
                }
                List<Rect> list = new ArrayList<>();
                for (ImageOcrItem ocrItem : selectedItems) {
                    list.add(ocrItem.getLocation());
                }
                if (list.size() < itemList.size()) {
                    selectAllText.setText(R.string.ocr_select_all);
                } else {
                    selectAllText.setText(R.string.ocr_clear);
                }
                overlayView.setSelectedLocationList(list);
            }
        }
    }

    /**
     * Output follows ocrData's item order, not the order of taps. Each text gets a trailing
     * "<br>", so items A and B give "A<br>B<br>", and an empty selection gives "".
     */
    private void returnSelectedText(ImageOcrData ocrData, String imagePath, List<ImageOcrItem> selectedItems) {
        List<ImageOcrItem> selectedList = new ArrayList<>();
        List<ImageOcrItem> itemList = ocrData.getItemList();
        for (ImageOcrItem item : itemList) {
            if (selectedItems.contains(item)) {
                selectedList.add(item);
            }
        }
        StringBuilder stringBuilderSelectedText = new StringBuilder();
        for (int i = 0; i < selectedList.size(); i++) {
            stringBuilderSelectedText.append(selectedList.get(i).getText()).append("<br>");
        }
        returnResult(stringBuilderSelectedText.toString(), imagePath);
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Cleared before the finishing check so that a crop finishing during shutdown cannot leave
        // the flag stuck.
        cropping = false;
        if (isFinishing()) {
            return;
        }
        if (cropView.isShowCropOverlay() && result.isSuccessful()) {
            Bitmap croppedBitmap = result.getBitmap();
            if (croppedBitmap != null) {
                try {
                    // The cache file is named by the current time in milliseconds and written as
                    // JPEG at quality 80. A write error is only printed, and the loading view
                    // stays hidden.
                    File cacheFile = new File(getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg");
                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(cacheFile));
                    recognizeFile(cacheFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike recognizeImage, a successful result is used even when its data or item list is empty.
     * The path returned is the cropped cache file.
     */
    private void recognizeFile(final File file) {
        if (uploading) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        uploading = true;
        loadingView.setVisibility(View.VISIBLE);

        LiveData<ImageOcrResult> liveData = OcrRecognizer.create(this, Uri.fromFile(file))
                .setType("1")
                .setPuid(AccountManager.getInstance().getCurrentAccount().getPuid())
                .recognize();
        liveData.observe(this, new Observer<ImageOcrResult>() {
            @Override
            public void onChanged(@Nullable ImageOcrResult recognizeResult) {
                loadingView.setVisibility(View.GONE);
                uploading = false;
                if (recognizeResult != null && recognizeResult.isSuccess()) {
                    ocrData = recognizeResult.getData();
                    String resultText = OcrResultFormatter
                            .toText(recognizeResult.getData());
                    // Outside crop-overlay mode a success only stores ocrData and the screen stays
                    // open.
                    if (cropView.isShowCropOverlay()) {
                        returnResult(resultText, file.getAbsolutePath());
                    }
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    if (cropView.isShowCropOverlay()) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showText(OcrCropImageActivity.this, "哎呀，程序开小差了~请稍后再试");
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Each string is joined with a trailing "<br>", the same format as returnSelectedText;
     * otherwise an empty string is sent.
     */
    private void returnListAsText(List<String> textResults, String imagePath) {
        if (StringUtils2.isNotEmpty(textResults)) {
            StringBuilder stringBuilderResultText = new StringBuilder();
            for (int i = 0; i < textResults.size(); i++) {
                stringBuilderResultText.append(textResults.get(i)).append("<br>");
            }
            returnResult(stringBuilderResultText.toString(), imagePath);
        } else {
            returnResult("", imagePath);
        }
    }

    /**
     * Always finishes. The single-element picture list is used only in the note path, while the
     * result intent carries the picture info directly under "pictureInfo" together with "ocrText".
     */
    private void returnResult(String resultText, String imagePath) {
        ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
        pictureInfo.setLocalPath(imagePath);
        ArrayList<ForwardPictureInfo> pictureInfoList = new ArrayList<>();
        pictureInfoList.add(pictureInfo);
        if (sourceType == ListRequestCodes.requestCode47) {
            Intent intent = new Intent();
            intent.putExtra("pictureInfo", pictureInfo);
            intent.putExtra("ocrText", resultText);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            NoteLauncher.startCreateNoteQuick(this, null, true, true, pictureInfoList, resultText);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(OcrCropImageActivity .class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(OcrCropImageActivity .class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
}
