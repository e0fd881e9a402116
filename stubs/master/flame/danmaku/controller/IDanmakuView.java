// Stand-in for master.flame.danmaku.controller.IDanmakuView of DanmakuFlameMaster 0.9 (not served by the
// registry): what a danmaku view offers.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    boolean isPrepared();

    void addDanmaku(BaseDanmaku item);

    void start();

    void start(long position);

    void seekTo(Long ms);

    void pause();

    void resume();

    boolean isPaused();

    void stop();

    void release();

    void show();

    void hide();

    long getCurrentTime();

    void setOnDanmakuClickListener(OnDanmakuClickListener listener);

    /**
     * Taps on the view: on danmakus, or on the view where there are none.
     */
    interface OnDanmakuClickListener {

        boolean onDanmakuClick(IDanmakus danmakus);

        boolean onDanmakuLongClick(IDanmakus danmakus);

        boolean onViewClick(IDanmakuView view);
    }
}
