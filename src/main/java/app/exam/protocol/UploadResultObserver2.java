/*
 * LiveData observer that forwards each upload result it receives into a MediatorLiveData. It holds
 * the uploader callback next to that target.
 */
package app.exam.protocol;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.facedetection.UploadResult;

public class UploadResultObserver2 implements Observer<UploadResult> {

    public final FaceRecognitionProtocol.CollectFileUploader callback;
    public final MediatorLiveData liveData;

    public UploadResultObserver2(FaceRecognitionProtocol.CollectFileUploader callback,
                                 MediatorLiveData liveData) {

        this.callback = callback;
        this.liveData = liveData;
    }

    @Override
    public void onChanged(@Nullable UploadResult uploadResult) {
        // postValue can be called from any thread and delivers on the main thread. If several
        // results are posted before delivery, observers may see only the last one.
        liveData.postValue(uploadResult);
    }
}
