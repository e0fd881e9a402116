// The app's face capture flow: its upload result: holds what the app's
// uploader reports back.
package com.elnoren.facedetection;

import com.elnoren.facedetection.bean.FaceInfo;

public class UploadResult {

    private int status;
    private String objectIdStr;
    private String rawData;
    private FaceInfo faceInfo;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getObjectIdStr() {
        return objectIdStr;
    }

    public void setObjectIdStr(String objectIdStr) {
        this.objectIdStr = objectIdStr;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public void setFaceInfo(FaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }
}
