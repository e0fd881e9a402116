package d.g.w.player;

public interface ProgressReporter {

    /**
     * 上报进度
     *
     * @param playtime   播放时长
     * @param index      索引
     * @param totalItems 总数
     */
    void reportProgress(long playtime, int state, boolean completion, int index, int totalItems);

}
