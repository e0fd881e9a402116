// Stand-in for master.flame.danmaku.ui.widget.DanmakuView of DanmakuFlameMaster 0.9 (not served by the
// registry): draws danmakus moving from right to left across the view as the play time passes. The play time
// runs from start(position) while not paused; each danmaku takes a free line when it comes in.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private final Danmakus mDanmakus = new Danmakus();
    private final List<BaseDanmaku> mOnScreen = new ArrayList<>();
    private final float mDefaultTextSize;

    private DanmakuContext mContext;
    private boolean mPrepared;
    private boolean mStarted;
    private boolean mPaused = true;
    private boolean mShown = true;
    private long mBaseTime;
    private long mStartUptime;
    private OnDanmakuClickListener mOnDanmakuClickListener;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Reads the parser's danmakus against this view's timer and context.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        mContext = config;
        mDanmakus.clear();
        mOnScreen.clear();
        parser.setConfig(config);
        parser.setTimer(mTimer);
        IDanmakus parsed = parser.getDanmakus();
        if (parsed != null) {
            for (BaseDanmaku item : parsed.getCollection()) {
                item.setTimer(mTimer);
                mDanmakus.addItem(item);
            }
        }
        mPrepared = true;
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        item.setTimer(mTimer);
        mDanmakus.addItem(item);
        postInvalidate();
    }

    @Override
    public void start() {
        start(0);
    }

    @Override
    public void start(long position) {
        mStarted = true;
        seekTo(position);
        resume();
    }

    @Override
    public void seekTo(Long ms) {
        mBaseTime = ms == null ? 0 : ms;
        mStartUptime = SystemClock.uptimeMillis();
        mTimer.update(mBaseTime);
        mOnScreen.clear();
        invalidate();
    }

    @Override
    public void pause() {
        if (!mPaused) {
            mBaseTime = currentPlayTime();
            mPaused = true;
        }
    }

    @Override
    public void resume() {
        if (mStarted && mPaused) {
            mStartUptime = SystemClock.uptimeMillis();
            mPaused = false;
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void stop() {
        mStarted = false;
        mPaused = true;
        mOnScreen.clear();
        invalidate();
    }

    @Override
    public void release() {
        stop();
        mDanmakus.clear();
        mPrepared = false;
    }

    @Override
    public void show() {
        mShown = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void hide() {
        mShown = false;
        setVisibility(INVISIBLE);
    }

    @Override
    public long getCurrentTime() {
        return currentPlayTime();
    }

    private long currentPlayTime() {
        return mPaused ? mBaseTime : mBaseTime + SystemClock.uptimeMillis() - mStartUptime;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        mOnDanmakuClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mStarted || !mShown) {
            return;
        }
        long now = currentPlayTime();
        mTimer.update(now);
        mOnScreen.clear();
        List<Float> lineEnds = new ArrayList<>();
        for (BaseDanmaku item : mDanmakus.getCollection()) {
            if (item.getTime() > now) {
                break;
            }
            if (item.isTimeOut()) {
                continue;
            }
            mPaint.setTextSize(item.textSize > 0 ? item.textSize : mDefaultTextSize);
            if (!item.isMeasured()) {
                item.measure(mPaint);
            }
            float progress = (now - item.getTime()) / (float) BaseDanmaku.DEFAULT_DURATION;
            float left = getWidth() - progress * (getWidth() + item.paintWidth);
            int line = freeLine(lineEnds, left, left + item.paintWidth, item.paintHeight * 1.2f);
            if (line < 0) {
                continue;
            }
            item.layout(left, line * item.paintHeight * 1.2f);
            mPaint.setColor(item.textColor);
            canvas.drawText(item.text == null ? "" : item.text.toString(), item.getLeft(),
                    item.getTop() - mPaint.getFontMetrics().ascent, mPaint);
            mOnScreen.add(item);
        }
        if (!mPaused) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Picks the first line whose last danmaku ends before left, or a new line while the limit and the
     * height allow; the line then ends at right. -1 when there is none.
     */
    private int freeLine(List<Float> lineEnds, float left, float right, float lineHeight) {
        for (int i = 0; i < lineEnds.size(); i++) {
            if (lineEnds.get(i) < left) {
                lineEnds.set(i, right);
                return i;
            }
        }
        int max = mContext != null && mContext.maximumLines > 0 ? mContext.maximumLines : Integer.MAX_VALUE;
        if (lineEnds.size() >= max || (lineEnds.size() + 1) * lineHeight > getHeight()) {
            return -1;
        }
        lineEnds.add(right);
        return lineEnds.size() - 1;
    }

    /**
     * A tap hands the danmakus under it to the listener, or the view when there are none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnDanmakuClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        Danmakus hits = new Danmakus();
        for (BaseDanmaku item : mOnScreen) {
            if (event.getX() >= item.getLeft() && event.getX() <= item.getRight()
                    && event.getY() >= item.getTop() && event.getY() <= item.getBottom()) {
                hits.addItem(item);
            }
        }
        if (!hits.isEmpty()) {
            return mOnDanmakuClickListener.onDanmakuClick(hits);
        }
        return mOnDanmakuClickListener.onViewClick(this);
    }
}
