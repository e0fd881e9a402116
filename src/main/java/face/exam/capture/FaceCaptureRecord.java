/*
 * Holds the mutable result of one two-stage capture, filled in by ImageSaveQueue and handed to the
 * CaptureListener; it has no logic beyond plain getters and setters.
 */
package face.exam.capture;

/*
  人脸采集记录：fileName 标识一次采集，faceTime 和 backTime 记录采集的时间，
  faceImagePath 和 backImagePath 是采集的图片路径，faceStatus 和 backStatus 是采集状态；
  采集的顺序依次是人脸、后背。
*/
public class FaceCaptureRecord {

    /*人脸拍摄的时间*/
    public long faceTime;

    /*后背拍摄的时间*/
    public long backTime;

    /*人脸的图片路径*/
    public String faceImagePath;

    /*人脸的采集状态*/
    public int faceStatus;

    /*采集记录的名称*/
    public String fileName;

    /*后背的图片路径*/
    public String backImagePath;

    /*后背的采集状态*/
    public int backStatus;

    /**
     * The value is the capture id from FaceCaptureManager.capture, possibly a random UUID, and not
     * the name of an image file; image files are named by generateFileName.
     */
    public FaceCaptureRecord(String fileName) {
        this.fileName = fileName;
    }

    /*设置后背的状态*/
    public void setBackStatus(int status) {
        // Statuses are 0 for a failed save, 1 for a saved image and 2 for no image captured. A
        // fresh record holds 0 in both until a stage sets them.
        this.backStatus = status;
    }

    /*设置人脸的状态*/
    public void setFaceStatus(int status) {
        this.faceStatus = status;
    }

    /*获取人脸采集的时间*/
    public long getFaceTime() {
        return faceTime;
    }

    /*获取后背采集的时间*/
    public long getBackTime() {
        return backTime;
    }

    /*获取人脸的图片路径*/
    public String getFaceImagePath() {
        return faceImagePath;
    }

    /*获取人脸的图片状态*/
    public int getFaceStatus() {
        return faceStatus;
    }

    /*获取记录的名称*/
    public String getFileName() {
        return fileName;
    }

    /*获取后背的图片路径*/
    public String getBackImagePath() {
        return backImagePath;
    }

    /*设置人脸的图片路径*/
    public void setFaceImagePath(String path) {
        this.faceImagePath = path;
    }

    /*设置后背的图片路径*/
    public void setBackImagePath(String path) {
        this.backImagePath = path;
    }

    /*获取后背的采集状态*/
    public int getBackStatus() {
        return backStatus;
    }

    /*设置人脸采集的时间*/
    public void setFaceTime(long faceTime) {
        this.faceTime = faceTime;
    }

    /*设置后背采集的时间*/
    public void setBackTime(long backTime) {
        this.backTime = backTime;
    }
}
