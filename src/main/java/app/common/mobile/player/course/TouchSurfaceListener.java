package app.common.mobile.player.course;

/**
 * 课程播放器画面手势的回调
 */
public interface TouchSurfaceListener {

    /**
     * 手指在画面上滑动
     */
    void onSurfaceTouched();

    /**
     * 拖动进度结束
     *
     * @param seekAllowed 是否执行了跳转（不允许往后拖时可能被拒绝）
     * @param position    跳转的目标位置，毫秒
     */
    void onSeekFinished(boolean seekAllowed, int position);
}
