// app.lib.face.detect.detector.photo.PhotoDetector of the app's face capture flow:
// photo capture; reports whether the captured face was live. Without an engine nothing is judged live.
package app.lib.face.detect.detector.photo;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import app.lib.face.detect.CaptureConfig;
import app.lib.face.detect.detector.Detector;

public class PhotoDetector extends Detector {

    private final MutableLiveData<Boolean> livenessData = new MutableLiveData<>();

    public PhotoDetector(Context context, CaptureConfig config) {
        super(context, config);
    }

    public LiveData<Boolean> getLivenessData() {
        if (isTimedOut() && livenessData.getValue() == null) {
            livenessData.setValue(false);
        }
        return livenessData;
    }
}
