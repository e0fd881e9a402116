package app.live.push;

import android.graphics.Color;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 弹幕代理
 * Wraps the danmaku view of a live panel: prepares it empty and starts it at once, so the chat
 * messages of the running live can be added as they come; creates those danmakus with a random
 * color of the same set as the replay parser.
 */
public class sRefreshCount {
    private static final String[] COLORS = {"#E93B01", "#FF8B00", "#FFD200", "#A1DC37", "#2EDAF6", "#EF69C7",
            "#9B7BF2", "#2FCD8B", "#9ADF66"};
    /**
     * A new danmaku comes in this long after the current play time.
     */
    private static final long ENTER_DELAY = 500;

    public final DanmakuView danmakuView;
    public final DanmakuContext danmakuContext;
    private final Random random = new Random();

    public static sRefreshCount create(DanmakuView danmakuView) {
        return new sRefreshCount(danmakuView);
    }

    public sRefreshCount(DanmakuView danmakuView) {
        this.danmakuView = danmakuView;
        this.danmakuContext = DanmakuContext.create();
        danmakuView.prepare(new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        }, danmakuContext);
        danmakuView.start();
    }

    /**
     * Limits the scrolling danmakus to maxLines lines.
     */
    public sRefreshCount setMaxLines(int maxLines) {
        Map<Integer, Integer> lines = new HashMap<>();
        lines.put(BaseDanmaku.TYPE_SCROLL_RL, maxLines);
        danmakuContext.setMaximumLines(lines);
        return this;
    }

    /**
     * A live danmaku of the text, timed to come in right after the current play time.
     */
    public BaseDanmaku createDanmaku(CharSequence text) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, danmakuContext);
        danmaku.text = text;
        danmaku.isLive = true;
        danmaku.priority = 1;
        danmaku.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                danmakuView.getResources().getDisplayMetrics());
        danmaku.textColor = Color.parseColor(COLORS[random.nextInt(COLORS.length)]);
        danmaku.setTime(danmakuView.getCurrentTime() + ENTER_DELAY);
        return danmaku;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (danmaku != null) {
            danmakuView.addDanmaku(danmaku);
        }
    }

    public void setOnDanmakuClickListener(IDanmakuView.OnDanmakuClickListener listener) {
        danmakuView.setOnDanmakuClickListener(listener);
    }

    public void show() {
        danmakuView.show();
    }

    public void hide() {
        danmakuView.hide();
    }

    public void pause() {
        danmakuView.pause();
    }

    public void resume() {
        danmakuView.resume();
    }

    public void release() {
        danmakuView.release();
    }
}
