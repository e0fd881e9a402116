package com.elnoren.mobile.course.screenRecorder;

/**
 * Screen capture settings of an exam live, sent with the CMD_EXAM_SCREEN_CAPTURE command
 * (its captureConfig attribute).
 */
public class ScreenCaptureConfig {
    public String liveId;
    public int enable;

    public String getLiveId() {
        return liveId;
    }

    public int getEnable() {
        return enable;
    }
}
