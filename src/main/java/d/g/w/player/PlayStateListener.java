package d.g.w.player;

public interface PlayStateListener {

    /**
     * 播放/暂停回调
     */
    void onPlay();

    /**
     * 播放器缓冲回调
     *
     * @param buffering 是否正在缓冲
     */
    void onBuffering(boolean buffering);

    /**
     * 结束事件
     */
    void onComplete();

}
