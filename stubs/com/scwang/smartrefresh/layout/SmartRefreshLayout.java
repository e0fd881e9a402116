// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout of SmartRefreshLayout 1.x (not served by the
// registry): a ViewGroup holding one content view with a header above it. Pulling down while the content is at
// its top moves header and content; letting go past the header height starts a refresh and calls the refresh
// listener until finishRefresh. Pulling up at the end of the content calls the load-more listener when load more
// is on.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final int REBOUND_DURATION = 300;
    private static final int FINISH_DELAY = 500;

    private ClassicsHeader mRefreshHeader;
    private View mRefreshContent;
    private final int mHeaderHeight;
    private final int mTouchSlop;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableOverScrollDrag = true;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private boolean mRefreshing;
    private boolean mLoading;
    private int mSpinner;
    private float mTouchY;
    private boolean mDragging;
    private ValueAnimator mReboundAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Takes a ClassicsHeader child as the header (or makes one) and the first other child as content.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader && mRefreshHeader == null) {
                mRefreshHeader = (ClassicsHeader) child;
            } else if (mRefreshContent == null) {
                mRefreshContent = child;
            }
        }
        ensureHeader();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mRefreshContent == null && child != mRefreshHeader && !(child instanceof ClassicsHeader)) {
            mRefreshContent = child;
        }
    }

    private void ensureHeader() {
        if (mRefreshHeader == null) {
            mRefreshHeader = new ClassicsHeader(getContext());
            addView(mRefreshHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mRefreshHeader) {
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
            } else if (child.getVisibility() != GONE) {
                LayoutParams lp = child.getLayoutParams();
                int childHeightSpec = lp != null && lp.height >= 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.getMode(heightMeasureSpec)
                        == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), childHeightSpec);
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mRefreshHeader) {
                int headerTop = top - mHeaderHeight + Math.max(mSpinner, 0);
                child.layout(left, headerTop, left + child.getMeasuredWidth(), headerTop + mHeaderHeight);
            } else if (child.getVisibility() != GONE) {
                int childTop = top + mSpinner;
                child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mTouchY;
                if (Math.abs(dy) > mTouchSlop && canStartDrag(dy)) {
                    mDragging = true;
                    mTouchY = ev.getY();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    float dy = event.getY() - mTouchY;
                    if (Math.abs(dy) > mTouchSlop && canStartDrag(dy)) {
                        mDragging = true;
                        mTouchY = event.getY();
                    }
                    return true;
                }
                int offset = (int) ((event.getY() - mTouchY) * DRAG_RATE);
                if (mRefreshing) {
                    offset += mHeaderHeight;
                }
                moveSpinner(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A pull down may start when the content is at its top and refresh is on; a pull up when the content
     * is at its end and load more or over-scroll drag is on.
     */
    private boolean canStartDrag(float dy) {
        if (mRefreshContent == null || mLoading) {
            return false;
        }
        if (dy > 0) {
            return (mEnableRefresh || mEnableOverScrollDrag) && !mRefreshContent.canScrollVertically(-1);
        }
        return !mRefreshing && (mEnableLoadMore || mEnableOverScrollDrag)
                && !mRefreshContent.canScrollVertically(1);
    }

    private void moveSpinner(int spinner) {
        if (!mEnableRefresh && !mEnableOverScrollDrag && spinner > 0) {
            spinner = 0;
        }
        if (spinner < 0 && mEnableLoadMore && mEnableAutoLoadMore && mLoadMoreListener != null
                && -spinner >= mHeaderHeight / 2) {
            // With auto load more the load starts as soon as the pull up is long enough.
            startLoadMore();
            spinner = 0;
        }
        mSpinner = spinner;
        if (!mRefreshing && spinner >= 0 && mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(mEnableRefresh && spinner >= mHeaderHeight
                    ? ClassicsHeader.STATE_RELEASE : ClassicsHeader.STATE_PULLING);
        }
        requestLayout();
    }

    private void onRelease() {
        if (mSpinner >= mHeaderHeight && mEnableRefresh && !mRefreshing) {
            startRefresh(REBOUND_DURATION);
        } else if (mSpinner <= -mHeaderHeight / 2 && mEnableLoadMore && !mLoading) {
            animateSpinner(0, REBOUND_DURATION);
            startLoadMore();
        } else {
            animateSpinner(mRefreshing ? mHeaderHeight : 0, REBOUND_DURATION);
        }
    }

    private void startRefresh(int duration) {
        mRefreshing = true;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(ClassicsHeader.STATE_REFRESHING);
        }
        animateSpinner(mHeaderHeight, duration);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        } else {
            mLoading = false;
        }
    }

    private void animateSpinner(int target, int duration) {
        if (mReboundAnimator != null) {
            mReboundAnimator.cancel();
        }
        mReboundAnimator = ValueAnimator.ofInt(mSpinner, target);
        mReboundAnimator.setDuration(duration);
        mReboundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSpinner = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        mReboundAnimator.start();
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || listener != null;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    /**
     * Shows the result in the header for a moment, then moves the header out of sight.
     */
    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (!mRefreshing) {
            return this;
        }
        mRefreshing = false;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(success ? ClassicsHeader.STATE_FINISH : ClassicsHeader.STATE_FAILED);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing) {
                    animateSpinner(0, REBOUND_DURATION);
                }
            }
        }, FINISH_DELAY);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        return this;
    }

    /**
     * Opens the header and refreshes after the delay, as if the user had pulled.
     *
     * @return false when refresh is off or already running
     */
    @Override
    public boolean autoRefresh(int delayed, final int duration, float dragRate) {
        if (!mEnableRefresh || mRefreshing) {
            return false;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing) {
                    startRefresh(duration > 0 ? duration : REBOUND_DURATION);
                }
            }
        }, delayed);
        return true;
    }

    @NonNull
    @Override
    public ViewGroup getLayout() {
        return this;
    }
}
