package d.g.w.player;

/**
 * 音频播放事件分发器
 */
public abstract class PlaybackEventDispatcher {

    /**
     * 分发事件
     *
     * @param playtime 播放时间
     * @param event    事件指令
     * @param callback 回调
     */
    public void dispatchEvent(final long playtime, final int event, final PlayerCallback callback) {

    }
}
