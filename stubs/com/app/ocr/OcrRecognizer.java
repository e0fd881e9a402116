// Stand-in for com.app.ocr.OcrRecognizer, the client of the outside OCR engine (not served by the
// registry): sends one image for text recognition and answers through LiveData. No engine is
// reachable here, so every request answers a failed result with a message.
package com.app.ocr;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.net.Uri;

import com.elnoren.ocr.model.ImageOcrResult;

public class OcrRecognizer {

    public Context context;
    public Uri imageUri;
    public String type;
    public String puid;

    public OcrRecognizer(Context context, Uri imageUri) {
        this.context = context;
        this.imageUri = imageUri;
    }

    public static OcrRecognizer create(Context context, Uri imageUri) {
        return new OcrRecognizer(context, imageUri);
    }

    public OcrRecognizer setType(String type) {
        this.type = type;
        return this;
    }

    public OcrRecognizer setPuid(String puid) {
        this.puid = puid;
        return this;
    }

    /**
     * Posts the result once; without the engine it is a failure naming the reason.
     */
    public LiveData<ImageOcrResult> recognize() {
        MutableLiveData<ImageOcrResult> liveData = new MutableLiveData<>();
        ImageOcrResult result = new ImageOcrResult();
        result.setSuccess(false);
        result.setMsg(imageUri == null ? "image is missing" : "OCR engine is not available");
        liveData.postValue(result);
        return liveData;
    }
}
