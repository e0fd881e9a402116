package lib.media.video.api.listener;

/**
 * 播放进度回调
 */
public interface VideoProgressListener {

    /**
     * @param progress 进度条进度
     * @param position 当前播放位置，毫秒
     * @param duration 总时长，毫秒
     */
    void onProgress(int progress, int position, int duration);

    /**
     * 缓冲进度，只关心播放进度的监听可以不处理
     *
     * @param percent 缓冲百分比
     */
    default void onBufferProgress(int percent) {
    }
}
