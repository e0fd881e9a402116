package app.screencapture;

import com.elnoren.mobile.course.screenRecorder.ScreenCaptureConfig;

/**
 * 考试截屏配置同步
 */
public class ScreenCaptureEvent {
    private final ScreenCaptureConfig config;

    public ScreenCaptureEvent(ScreenCaptureConfig config) {
        this.config = config;
    }

    public ScreenCaptureConfig getConfig() {
        return config;
    }
}
