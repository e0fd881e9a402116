package app.main.player.danmu;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * 弹幕的显示设置
 */
public class DanmuSettings {

    /**
     * 判断一条弹幕是否是当前用户自己发的（自己的弹幕不能举报）
     */
    public interface SelfChecker {
        boolean isSelf(BaseDanmaku danmaku);
    }
}
