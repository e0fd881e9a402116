/*
 * Runs photo text recognition for CLIENT_PHOTO_OCR in two steps. execute reads an optional
 * receiveOcrContent flag, then starts the camera screen for a result and tells it which output
 * file to write. When the camera returns OK, onActivityResult passes that same file to
 * ImageProcessor. Depending on the flag stored by execute, the recognised text is then either sent
 * back to the page as JSON or opened in the recognition screen. The flag is shared between the two
 * calls, so a later execute overwrites it for a capture that is still pending.
 */
package app.webapp.jsbridge.features;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.recognition.RecognitionActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.ocr.ui.camera.CameraActivity;
import com.gartetor.ui.WebClient;

import app.core.feature.image.ImagePathProvider;
import app.core.feature.image.ImageProcessor;
import app.util2.ToastUtils2;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 启动拍照文字识别
 */
@Protocol(name = "CLIENT_PHOTO_OCR")
public class OpenPhotoOcrAction extends BaseProtocol {

    /**
     * onActivityResult compares against this request code to tell the capture result apart from
     * other results.
     */
    public static final int REQUEST_CAPTURE = 0x1;

    public Activity currentActivity;
    /**
     * Written by execute and read in the OCR callback; it is false unless params set it to true.
     */
    public boolean receiveOcrContent;

    public OpenPhotoOcrAction(Activity activity, WebClient client) {

        super(activity, client);
        this.currentActivity = activity;
    }

    private void launchCamera() {
        Intent intent = new Intent(currentActivity, CameraActivity.class);
        // The camera writes to this path, and onActivityResult reads it back, so getOutputFile
        // must give the same file for the same activity on both calls.
        intent.putExtra("outputFilePath", ImagePathProvider.getOutputFile(currentActivity).getAbsolutePath());
        intent.putExtra("contentType", "general");
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void execute(String params) {
        try {
            // Null or non-JSON params throw here and are only logged; the camera still opens, and
            // receiveOcrContent keeps its previous value.
            JSONObject obj = new JSONObject(params);
            this.receiveOcrContent = obj.optBoolean("receiveOcrContent");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // launchCamera needs the activity for both the intent and the output path, so nothing
        // starts without it.
        if (currentActivity != null) {
            launchCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils2.showToast(currentActivity, "识别中....");
                ImageProcessor.process(currentActivity,
                        ImagePathProvider.getOutputFile(currentActivity).getAbsolutePath(),
                        new ImageProcessor.ResultCallback2() {
                            @Override
                            public void onResult(String text) {
                                // With the flag set, the text is wrapped as {"ocrContent": text}
                                // and returned under CLIENT_PHOTO_OCR; if the JSON cannot be
                                // built, the callback still fires with null content.
                                if (receiveOcrContent) {
                                    String content = null;
                                    try {
                                        JSONObject obj = new JSONObject();
                                        obj.put("ocrContent", text);
                                        content = obj.toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    OpenPhotoOcrAction.this.callback("CLIENT_PHOTO_OCR", content);
                                } else {
                                    // 拍照文字识别
                                    if (!TextUtils.isEmpty(text)) {
                                        Intent intent = new Intent(currentActivity, RecognitionActivity.class);
                                        intent.putExtra("receive_content", text);
                                        currentActivity.startActivity(intent);
                                    }
                                }
                            }
                        });
            }
        }
    }

}
