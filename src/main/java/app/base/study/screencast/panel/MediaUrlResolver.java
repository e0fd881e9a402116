package app.base.study.screencast.panel;

/**
 * 获取列表中某一项的播放地址
 */
public interface MediaUrlResolver {
    void resolve(long startTime, int index, MediaUrlCallback callback);
}
