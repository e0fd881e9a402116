// app.lib.face.detect.detector.Detector of the app's face capture flow: runs the
// liveness steps on the camera and posts tips, steps, the captured picture and the frame results. The
// native detectors (com.weltarix) offer no frame detection here, so no step advances by itself; the
// screen's timeout handling decides what happens then.
package app.lib.face.detect.detector;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Rect;

import com.elnoren.facedetection.rw.FaceDetectAction;
import com.elnoren.facedetection.widget.CameraView;

import app.lib.face.detect.CaptureConfig;
import app.lib.face.detect.DetectResult;

public abstract class Detector {

    protected final Context context;
    protected final CaptureConfig config;
    protected final MutableLiveData<String> tipsData = new MutableLiveData<>();
    protected final MutableLiveData<Integer> stepData = new MutableLiveData<>();
    protected final MutableLiveData<String> captureData = new MutableLiveData<>();
    protected final MutableLiveData<DetectResult> frameData = new MutableLiveData<>();
    protected CameraView cameraView;
    protected Rect limitRect;
    private boolean timedOut;
    private boolean retrying;
    private int actionIndex;

    public Detector(Context context, CaptureConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public void attachCamera(CameraView cameraView, Rect limitRect) {
        this.cameraView = cameraView;
        this.limitRect = limitRect;
    }

    public LiveData<String> getTipsData() {
        return tipsData;
    }

    public LiveData<Integer> getStepData() {
        return stepData;
    }

    public LiveData<String> getCaptureData() {
        return captureData;
    }

    public LiveData<DetectResult> getFrameData() {
        return frameData;
    }

    /**
     * The action asked for in the current step.
     */
    public FaceDetectAction getCurrentAction() {
        FaceDetectAction[] actions = FaceDetectAction.values();
        return actions[actionIndex % actions.length];
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public boolean isRetrying() {
        return retrying;
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    /**
     * Starts the steps again with the next action (retry number retry).
     */
    public void restart(int retry) {
        actionIndex = retry;
        stepData.postValue(0);
    }

    public void reset() {
        actionIndex = 0;
        retrying = false;
        stepData.postValue(0);
    }

    public void release() {
        cameraView = null;
    }
}
