// Stand-in for master.flame.danmaku.danmaku.model.DanmakuTimer of DanmakuFlameMaster 0.9 (not served by the
// registry): the play time, in ms, that danmakus are shown against.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;

    public long update(long curr) {
        long lastInterval = curr - currMillisecond;
        currMillisecond = curr;
        return lastInterval;
    }
}
