/*
 * Wraps an ExamFaceWindow whose CameraView events are turned by cameraListener into CameraCallback
 * calls that carry the current facing. start creates and attaches the window once and shows it;
 * pause hides it, setOrientation switches its facing, and release detaches the listener, closes
 * the window and drops the callback. Events that arrive while no callback is set are ignored.
 */
package face.exam.capture.camera;

import android.app.Activity;
import android.hardware.Camera;

import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.mobile.exam.face.window.ExamFaceWindow;

/*
  相机控制器：管理ExamFaceWindow及其CameraView，
  并把相机的事件和预览帧通过CameraCallback转发出去;
*/
public class CameraController {

    public CameraCallback callback;
    public ExamFaceWindow window;

    /*CameraView的回调*/
    public final CameraView.Callback cameraListener = new CameraView.Callback() {
        @Override
        public void onCameraClosed(CameraView cameraView) {
            if (callback != null) {
                callback.onCameraClosed();
            }
        }

        @Override
        public void onCameraOpened(CameraView cameraView) {
            if (callback != null) {
                // Front-facing is assumed when no window exists; otherwise the window reports the
                // facing that just opened.
                boolean isFacingMode = true;
                if (window != null) {
                    isFacingMode = window.isFacingFront();
                }
                callback.onCameraReady(isFacingMode);
            }
        }

        //相机错误通知
        @Override
        public void onCameraError(Exception exception) {
            if (callback != null) {
                boolean isFacingMode = true;
                if (window != null) {
                    isFacingMode = window.isFacingFront();
                }
                callback.onCameraError(isFacingMode, exception.getMessage());
            }
        }

        //摄像头的预览数据
        @Override
        public void onPreviewFrame(CameraView cameraView, byte[] bytes) {
            if (callback != null) {
                // Here the facing comes from the CameraView itself (getFacing() equal to 1) rather
                // than from the window. The preview size is null when the view has no camera, and
                // the format is always passed as the constant 17.
                callback.onFrame(bytes, cameraView.getFacing() == 1,
                        cameraView.getCamera() != null ? cameraView.getCamera().getParameters().getPreviewSize() : null, 17,
                        cameraView.getCameraDisplayOrientation());
            }
        }
    };

    public interface CameraCallback {
        void onCameraClosed();

        /*isFacingMode表示当前是否为前置摄像头*/
        void onCameraReady(boolean isFacingMode);

        /*isFacingMode表示当前是否为前置摄像头*/
        void onCameraError(boolean isFacingMode, String message);

        /*帧回调，只提供图片帧的数据*/
        void onFrame(byte[] data, boolean isFacingMode, Camera.Size size, int format, int orientation);
    }

    /*开启照相的API*/
    public void start(Activity context, int orientation) {
        // The window is built, hooked up and attached only on the first start; later calls just
        // show it again, so the orientation argument takes effect only the first time.
        if (window == null) {
            window = new ExamFaceWindow(context);
            window.getCameraView().addCallback(cameraListener);
            window.addToWindow(true, orientation);
        }
        window.show();
    }

    /*释放对象的API*/
    public void release() {
        if (window != null) {
            // The listener is removed before close so that events raised during shutdown are not
            // forwarded.
            window.getCameraView().removeCallback(cameraListener);
            window.close();
            window = null;
        }
        // Nulling the callback stops forwarding even if a CameraView event still arrives.
        callback = null;
    }

    /*暂停相机的调用*/
    public void pause() {
        if (window != null) {
            // dismiss keeps the window object, so the next start reuses it instead of creating a
            // new one.
            window.dismiss();
        }
    }

    /*切换摄像头，正面或者后面就调用这里*/
    public void setOrientation(int orientation) {
        if (window != null) {
            // Does nothing before start or after release, since there is no window to switch.
            window.switchFacing(orientation);
        }
    }

    public void setCallback(CameraCallback callback) {
        this.callback = callback;
    }
}
