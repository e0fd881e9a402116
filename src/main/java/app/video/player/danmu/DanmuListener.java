package app.video.player.danmu;

/**
 * 播放器弹幕按钮的回调
 */
public interface DanmuListener {

    /**
     * 弹幕开关切换
     */
    void onDanmuSwitched(boolean shown);

    /**
     * 点击了发弹幕
     */
    void onWriteDanmuClick();
}
