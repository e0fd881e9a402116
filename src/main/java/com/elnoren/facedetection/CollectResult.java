// The app's face capture flow: its collect result.
package com.elnoren.facedetection;

public class CollectResult {

    private int result;
    private int collectType;
    private int liveDetectionStatus;
    private String imagePath;
    private UploadResult uploadResult;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public int getLiveDetectionStatus() {
        return liveDetectionStatus;
    }

    public void setLiveDetectionStatus(int liveDetectionStatus) {
        this.liveDetectionStatus = liveDetectionStatus;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public UploadResult getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(UploadResult uploadResult) {
        this.uploadResult = uploadResult;
    }
}
