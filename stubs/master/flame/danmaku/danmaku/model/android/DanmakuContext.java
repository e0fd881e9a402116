// Stand-in for master.flame.danmaku.danmaku.model.android.DanmakuContext of DanmakuFlameMaster 0.9 (not
// served by the registry): the settings and shared parts of one danmaku view.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.GlobalFlagValues;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {

    public final GlobalFlagValues mGlobalFlagValues = new GlobalFlagValues();

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    public int maximumLines;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * Limits the lines used by danmakus, by type; the right-to-left limit is kept, 0 means as many as fit.
     */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        Integer lines = pairs == null ? null : pairs.get(BaseDanmaku.TYPE_SCROLL_RL);
        maximumLines = lines == null ? 0 : lines;
        return this;
    }
}
