/*
 * Runs a two-stage photo capture, face then back, for each requested id through one shared
 * manager. capture() enqueues a node in ImageSaveQueue. CameraController delivers preview frames
 * to cameraCallback, which hands a frame to the head node only once the camera has been open for
 * 500 ms and the frame's facing matches the node's stage. The queue reports each saved image
 * through onSaveResult, which switches the camera facing and, on completion, passes the record to
 * the CaptureListener. startCapture must run before frames can arrive; destroy clears the queue,
 * releases the camera and drops the singleton, so getInstance then builds a new manager.
 */
package face.exam.capture;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import app.base.lifecycle.AppLifecycleManager;
import app.base2.util.StringUtils2;
import face.exam.capture.camera.CameraController;
import face.exam.capture.queue.ImageSaveQueue;
import app.face.camera.CameraFrame;

import java.io.File;
import java.util.UUID;

/*
  人脸采集管理器：
  1.通过CameraController启动相机，接收人脸和后背的帧数据;
  2.通过ImageSaveQueue依次保存人脸和后背的图片;
  3.采集完成后通过CaptureListener回调采集记录;
*/
public class FaceCaptureManager implements ImageSaveQueue.SaveResultListener {

    public static final String TEMP_DIR = "face_detect_temp";

    public static final String FILE_PREFIX = "face_exam_";

    /*回调接口，通知人脸采集完成的操作*/
    public interface CaptureListener {
        void onCaptureSuccess(FaceCaptureRecord record);

        void onCaptureError();
    }

    /*生命周期管理对象*/
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /*主线程Handler，用于延迟标记相机就绪*/
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /*相机控制器，用于操作CameraView对象*/
    public CameraController cameraController;

    /*人脸采集监听器*/
    public CaptureListener listener;

    /*单例对象*/
    public volatile static FaceCaptureManager instance;

    /*相机是否准备拍照*/
    public boolean captureReady;

    /*相机是否出错*/
    public boolean cameraError;

    /*人脸采集管理的单例对象*/
    public static FaceCaptureManager getInstance() {
        // Double-checked locking on the volatile field means the lock is taken only while no
        // instance exists yet.
        if (instance == null) {
            synchronized (FaceCaptureManager.class) {
                if (instance == null) {
                    instance = new FaceCaptureManager();
                }
            }
        }
        return instance;
    }

    /*相机就绪的任务*/
    public final Runnable readyTask = new Runnable() {
        @Override
        public void run() {
            // Only this task sets captureReady. A single shared Runnable is needed because
            // removeCallbacks in onCameraClosed and onCameraError matches the exact object that
            // was posted.
            captureReady = true;
        }
    };

    /*丢弃队列中待处理的采集*/
    public void dropPendingCaptures() {
        // Discards pending records without notifying their owners; ImageSaveQueue.dropPending
        // decides whether the head survives.
        ImageSaveQueue.dropPending();
    }

    /*相机控制器回调的接口*/
    public CameraController.CameraCallback cameraCallback = new CameraController.CameraCallback() {
        @Override
        public void onCameraReady(boolean isFacingMode) {
            // cameraError is cleared only when the front camera opens, because only front-camera
            // errors set it; capture() consults it to decide whether to queue at all.
            if (isFacingMode) {
                cameraError = false;
            }
            // Frames are ignored for 500 ms after the camera opens. onCameraClosed and
            // onCameraError cancel this task so that a stale timer cannot re-arm capture on a
            // closed camera.
            mainHandler.postDelayed(readyTask, 500);
        }

        @Override
        public void onCameraClosed() {
            // Stops frames from being saved while the camera is switching.
            mainHandler.removeCallbacks(readyTask);
            captureReady = false;
        }

        @Override
        public void onFrame(byte[] data, boolean isFacingMode, Camera.Size size, int format, int orientation) {
            //相机就绪后，只有队头节点处于对应的阶段（人脸或后背）时才保存该帧
            if (!captureReady || !ImageSaveQueue.hasPending()) {
                return;
            }
            ImageSaveQueue saveQueue = ImageSaveQueue.peekHead();
            // The head node's stage decides which facing it accepts: stage 0 takes front frames,
            // stage 1 takes back frames, and stage 2 takes none.
            if (saveQueue == null || !saveQueue.matchesStage(isFacingMode)) {
                return;
            }
            CameraFrame frame = new CameraFrame();
            // The facing flag travels in mirrored, which saveFrame reads to decide whether the
            // image is the face or the back.
            frame.mirrored = isFacingMode;
            frame.data = data;
            frame.size = size;
            frame.format = format;
            frame.rotation = orientation;
            // saveFrame applies its own frame interval, so most calls here only bump a counter;
            // each actual save gets a fresh time-based file name.
            saveQueue.saveFrame(frame, getTempDirPath(), generateFileName());
        }

        @Override
        public void onCameraError(boolean isFacingMode, String message) {
            //相机出错时推进所有待处理的采集，没有待处理的采集则通知失败
            ExamLog.log("image capture error: isFacing:" + isFacingMode);
            // Only a front-camera error is remembered. A back-camera error still advances pending
            // records but leaves later capture() calls queuing normally.
            if (isFacingMode) {
                cameraError = true;
            }
            mainHandler.removeCallbacks(readyTask);
            captureReady = false;
            if (ImageSaveQueue.hasPending()) {
                // advanceAll finishes every node with status 2 (no image) and reports each one as
                // completed, which removes it from the queue and triggers onSaveResult.
                ImageSaveQueue.advanceAll();
            } else {
                // With nothing pending, the listener gets onCaptureError instead of a record.
                dispatchFailure();
            }
        }
    };

    /*构造方法*/
    public FaceCaptureManager() {
        // Marking RESUMED at once lets the queue's lifecycle-bound save observers deliver results
        // to this manager; destroy later moves it to DESTROYED.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        cameraController = new CameraController();
    }

    /*获取图片的缓存目录*/
    public static String getTempDirPath() {
        File dir = AppLifecycleManager.getInstance().getApplication().getExternalCacheDir();
        // Resolves to the app's external cache directory plus "/face_detect_temp", which is handed
        // to ImageUtil with each file name.
        return dir.getAbsolutePath() + File.separator + TEMP_DIR;
    }

    /*生成采集图片的文件名*/
    public static String generateFileName() {
        // Example: a save at millisecond value 12345 is named face_exam_12345.jpg.
        return FILE_PREFIX + System.currentTimeMillis() + ".jpg";
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /*开启摄像头*/
    public void startCapture(Activity parent, int orientation) {
        if (cameraController != null) {
            cameraController.setCallback(cameraCallback);
            // The callback is set before start so that open and frame events from a newly created
            // window already reach this manager.
            cameraController.start(parent, orientation);
        }
    }

    /*销毁采集管理器并释放相机*/
    public void destroy() {
        // Marked first so anything observing this lifecycle sees DESTROYED before the queue is
        // cleared and the camera released.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        ImageSaveQueue.clearAll();
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
        this.listener = null;
        // Clearing the static instance makes the next getInstance() create a fresh manager, since
        // this one keeps a null cameraController from here on.
        this.instance = null;
    }

    /* 停止采集，暂停Camera */
    public void stopCapture() {
        if (cameraController != null) {
            // Pausing only dismisses the window; the controller and the queue stay intact, so
            // startCapture can show the window again.
            cameraController.pause();
        }
    }

    /*开始一次采集，id为空时生成随机id；相机已出错且没有待处理的采集时直接返回未采集到图片的记录*/
    public void capture(String id) {
        if (StringUtils2.isEmpty(id)) {
            // A random UUID keeps every record identifiable when the caller gives no id.
            id = UUID.randomUUID().toString();
        }
        ExamLog.log("image capture start:" + id);
        // When the front camera has failed and nothing is pending, no frames would reach a new
        // node, so a record with both statuses set to 2 is reported at once without queuing.
        if (!ImageSaveQueue.hasPending() && cameraError) {
            notifyComplete(ImageSaveQueue.createRecord(id));
            return;
        }
        // Passing this as the owner makes the manager both the result listener and the lifecycle
        // that the save observers bind to.
        ImageSaveQueue.enqueue(id, this);
    }

    /*保存结果回调：完成后切换到1并回调记录，否则切换到0继续采集后背*/
    @Override
    public void onSaveResult(FaceCaptureRecord record, boolean completed) {
        // completed is true only once the back image is saved or the node is advanced after an
        // error; a face save alone reports false.
        if (completed) {
            if (cameraController != null) {
                // After the face image, facing 0 is requested so the head node, now in stage 1,
                // can receive back frames; after completion, 1 is requested for the next record's
                // face stage.
                cameraController.setOrientation(1);
            }
            notifyComplete(record);
        } else if (cameraController != null) {
            cameraController.setOrientation(0);
        }
    }

    /*采集完成的后，回调方法*/
    private void notifyComplete(FaceCaptureRecord record) {
        // Reached both from completed saves and from the early return in capture(), so success is
        // reported even when the statuses say no image was saved.
        ExamLog.log("image capture complete:" + record.getFileName());
        if (listener != null) {
            listener.onCaptureSuccess(record);
        }
    }

    /*采集失败后，回调方法*/
    private void dispatchFailure() {
        if (listener != null) {
            listener.onCaptureError();
        }
    }

    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }
}
