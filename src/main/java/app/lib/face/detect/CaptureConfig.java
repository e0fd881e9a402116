// app.lib.face.detect.CaptureConfig of the app's face capture flow: the settings of
// one face capture (steps, frame size, margins of the face area).
package app.lib.face.detect;

public class CaptureConfig {

    private boolean debug;
    private int stepCount = 1;
    private int frameWidth;
    private int frameHeight;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    public CaptureConfig debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public CaptureConfig stepCount(int stepCount) {
        this.stepCount = stepCount;
        return this;
    }

    public CaptureConfig frameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
        return this;
    }

    public CaptureConfig frameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
        return this;
    }

    public CaptureConfig marginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
        return this;
    }

    public CaptureConfig marginTop(int marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public CaptureConfig marginRight(int marginRight) {
        this.marginRight = marginRight;
        return this;
    }

    public CaptureConfig marginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getStepCount() {
        return stepCount;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }
}
