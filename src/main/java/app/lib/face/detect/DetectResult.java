// app.lib.face.detect.DetectResult of the app's face capture flow: the face found
// in one preview frame.
package app.lib.face.detect;

import android.graphics.Rect;

public class DetectResult {

    private Rect faceRect;

    public DetectResult(Rect faceRect) {
        this.faceRect = faceRect;
    }

    public Rect getFaceRect() {
        return faceRect;
    }
}
