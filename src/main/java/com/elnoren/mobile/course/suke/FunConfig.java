package com.elnoren.mobile.course.suke;

/**
 * 速课录制配置: the "funConfig" a page passes to CLIENT_SCREEN_RECORDER; it is sent back to the page
 * as JSON once recording starts, and pptName names the recording.
 */
public class FunConfig {

    public String pptName;

    public String getPptName() {
        return pptName;
    }

    public void setPptName(String pptName) {
        this.pptName = pptName;
    }
}
