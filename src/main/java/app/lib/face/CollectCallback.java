// The app's face capture flow: its collect callback.
package app.lib.face;

import com.elnoren.facedetection.CollectResult;

public interface CollectCallback {

    void onResult(CollectResult result);
}
