// Stand-in for master.flame.danmaku.danmaku.model.BaseDanmaku of DanmakuFlameMaster 0.9 (not served by the
// registry): one comment shown over the video from its time on, with its text, size, colour and tags.
package master.flame.danmaku.danmaku.model;

import android.graphics.Paint;
import android.util.SparseArray;

public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_SCROLL_LR = 6;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;

    /** How long a danmaku stays on screen, in ms. */
    public static final long DEFAULT_DURATION = 3800;

    public CharSequence text;
    public int textColor;
    public float textSize = -1;
    public int priority;
    public boolean isLive;
    public GlobalFlagValues flags;
    public float paintWidth = -1;
    public float paintHeight = -1;

    private final int mType;
    private long mTime;
    private DanmakuTimer mTimer;
    private final SparseArray<Object> mTags = new SparseArray<>();
    private int mMeasureResetFlag = -1;
    private float mLeft;
    private float mTop;

    public BaseDanmaku(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public DanmakuTimer getTimer() {
        return mTimer;
    }

    public void setTimer(DanmakuTimer timer) {
        mTimer = timer;
    }

    public void setTag(int key, Object tag) {
        mTags.put(key, tag);
    }

    public Object getTag(int key) {
        return mTags.get(key);
    }

    /**
     * True once the shown time is past the danmaku's time plus its duration.
     */
    public boolean isTimeOut() {
        return mTimer != null && mTimer.currMillisecond - mTime > DEFAULT_DURATION;
    }

    public boolean isMeasured() {
        return paintWidth >= 0 && (flags == null || mMeasureResetFlag == flags.MEASURE_RESET_FLAG);
    }

    /**
     * Measures the text with the paint, which must already have this danmaku's text size.
     */
    public void measure(Paint paint) {
        String content = text == null ? "" : text.toString();
        paintWidth = paint.measureText(content);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        paintHeight = metrics.descent - metrics.ascent;
        mMeasureResetFlag = flags == null ? 0 : flags.MEASURE_RESET_FLAG;
    }

    public void layout(float left, float top) {
        mLeft = left;
        mTop = top;
    }

    public float getLeft() {
        return mLeft;
    }

    public float getTop() {
        return mTop;
    }

    public float getRight() {
        return mLeft + paintWidth;
    }

    public float getBottom() {
        return mTop + paintHeight;
    }
}
