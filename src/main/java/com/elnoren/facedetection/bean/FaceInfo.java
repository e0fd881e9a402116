// The app's face capture flow: its face info bean.
package com.elnoren.facedetection.bean;

public class FaceInfo {

    private int openUpload;
    private String collectedObjectStr;
    private int updateFaceStatus;

    public int getOpenUpload() {
        return openUpload;
    }

    public void setOpenUpload(int openUpload) {
        this.openUpload = openUpload;
    }

    public String getCollectedObjectStr() {
        return collectedObjectStr;
    }

    public void setCollectedObjectStr(String collectedObjectStr) {
        this.collectedObjectStr = collectedObjectStr;
    }

    public int getUpdateFaceStatus() {
        return updateFaceStatus;
    }

    public void setUpdateFaceStatus(int updateFaceStatus) {
        this.updateFaceStatus = updateFaceStatus;
    }
}
