package common.app.feature.progress.event;

/**
 * 视频任务点完成：提交进度的结果通过 EventBus 告诉打开播放器的网页
 */
public class JsCompleteEvent {

    private String videoJson;
    private String rawData;

    public String getVideoJson() {
        return videoJson;
    }

    public void setVideoJson(String videoJson) {
        this.videoJson = videoJson;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
