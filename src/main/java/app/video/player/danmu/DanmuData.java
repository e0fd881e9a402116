package app.video.player.danmu;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 一个视频的弹幕数据：解析器、显示配置和开始显示的位置
 */
public class DanmuData {

    public BaseDanmakuParser parser;
    public DanmakuContext context;
    // 开始显示的位置，毫秒
    public long startPosition;

    public DanmuData(BaseDanmakuParser parser, DanmakuContext context) {
        this.parser = parser;
        this.context = context;
    }

    public BaseDanmakuParser getParser() {
        return parser;
    }

    public DanmakuContext getContext() {
        return context;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }
}
