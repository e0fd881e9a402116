// The face capture screen's step view: shows "step / max step" of the liveness check.
package com.elnoren.facedetection.rw.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FaceDetectStepLayout extends AppCompatTextView {

    private int maxStep;
    private int step;

    public FaceDetectStepLayout(Context context) {
        this(context, null);
    }

    public FaceDetectStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxStep(int maxStep) {
        this.maxStep = maxStep;
        update();
    }

    public void setStep(int step) {
        this.step = step;
        update();
    }

    private void update() {
        setText(Math.min(step + 1, maxStep) + "/" + maxStep);
    }
}
