/*
 * Relays a verification result to the page. Whatever value arrives, it sends the UploadResult
 * stored at construction through sendUploadResult with the stored funTag.
 */
package app.exam.protocol;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.facedetection.UploadResult;

public class UploadResultObserver implements Observer<UploadResult> {
    private final UploadResult uploadResult;
    private final int funTag;
    private final FaceRecognitionProtocol protocol;

    public UploadResultObserver(FaceRecognitionProtocol protocol, UploadResult uploadResult, int funTag) {
        this.protocol = protocol;
        this.uploadResult = uploadResult;
        this.funTag = funTag;
    }

    @Override
    public void onChanged(@Nullable UploadResult uploadResult) {
        // observeUpload posts the same instance it was given, so the stored and delivered results
        // are one object.
        protocol.sendUploadResult(this.uploadResult, funTag);
    }
}
