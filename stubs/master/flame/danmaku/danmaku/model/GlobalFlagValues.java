// Stand-in for master.flame.danmaku.danmaku.model.GlobalFlagValues of DanmakuFlameMaster 0.9 (not served by
// the registry): counters shared by all danmakus of a context; raising one makes every danmaku measure again.
package master.flame.danmaku.danmaku.model;

public class GlobalFlagValues {

    public int MEASURE_RESET_FLAG = 0;

    public void updateMeasureFlag() {
        MEASURE_RESET_FLAG++;
    }
}
