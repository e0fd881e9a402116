// Stand-in for the face detection SDK's collect callback (outside engine).
package app.lib.face;

import com.elnoren.facedetection.CollectResult;

public interface CollectCallback {

    void onResult(CollectResult result);
}
