// Stand-in for master.flame.danmaku.danmaku.parser.DanmakuFactory of DanmakuFlameMaster 0.9 (not served by
// the registry): makes danmakus of a type for a context.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuFactory {

    /**
     * Makes a danmaku of the type that shares the context's flags; null for an unknown type.
     */
    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        switch (type) {
            case BaseDanmaku.TYPE_SCROLL_RL:
            case BaseDanmaku.TYPE_SCROLL_LR:
            case BaseDanmaku.TYPE_FIX_BOTTOM:
            case BaseDanmaku.TYPE_FIX_TOP:
                BaseDanmaku danmaku = new BaseDanmaku(type);
                danmaku.flags = context == null ? null : context.mGlobalFlagValues;
                return danmaku;
            default:
                return null;
        }
    }
}
