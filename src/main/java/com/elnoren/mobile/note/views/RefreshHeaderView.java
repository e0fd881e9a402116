/*
 * Pull-to-refresh header that turns touch moves into the states PULL, RELEASE, REFRESHING and
 * FINISHED, and updates its arrow, spinner and tip text for each. The caller passes each
 * MotionEvent to onTouchEvent, together with whether its content is at the top. A drag counts as
 * one third of the finger travel, and passing the header's measured height arms RELEASE. Lifting
 * the finger in RELEASE enters REFRESHING and calls the OnRefreshListener; updateLastUpdated
 * stamps the time and returns to the finished state. applyState is the one place that maps the
 * current state onto the views and pullDistance.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.Logger2;

import java.util.Date;

public class RefreshHeaderView extends FrameLayout {

    public static final String TAG = "RefreshHeaderView";

    //松开刷新
    public static final int STATE_RELEASE = 0;
    //下拉刷新
    public static final int STATE_PULL = 1;
    //正在刷新
    public static final int STATE_REFRESHING = 2;
    //刷新结果
    public static final int STATE_FINISHED = 3;
    //未唤起
    public static final int STATE_UNUSED = 4;
    /**
     * Has the same value as STATE_FINISHED, so the two names mean one state and a check against
     * either one matches the other.
     */
    public static final int STATE_DONE = 3;

    /**
     * Header offset taken from the state: a third of the finger travel while pulling or armed,
     * headerHeight while refreshing, and 0 once finished.
     */
    public int pullDistance;
    /**
     * Y position where the current gesture started counting; it is only meaningful while
     * touchRecorded is true.
     */
    public int touchStartY;

    /**
     * Natural header height from measureView; it is both the drag threshold and the offset while
     * refreshing.
     */
    public int headerHeight;
    public TextView tipsTextView;
    public TextView lastUpdatedTextView;

    public ImageView arrowImageView;
    public ProgressBar progressBar;
    public RotateAnimation flipUpAnimation;
    public RotateAnimation flipDownAnimation;
    public int state;
    /**
     * Set once a start point is taken on a down or move at the top; onRelease clears it so the
     * next gesture records its own start.
     */
    public boolean touchRecorded;
    public View headerView;

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public OnRefreshListener refreshListener;

    public RefreshHeaderView(@NonNull Context context) {
        super(context);
        inflateHeader();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateHeader();
    }

    public RefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateHeader();
    }

    /**
     * 初始化headerView
     */
    private void inflateHeader() {
        // With a non-null root the inflater attaches the layout to this view and returns the root,
        // so headerView is this FrameLayout itself.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header1, this);
        bindViews();
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        arrowImageView = headerView.findViewById(R.id.head_arrowImageView);
        progressBar = headerView.findViewById(R.id.head_progressBar);
        tipsTextView = headerView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = headerView
                .findViewById(R.id.head_lastUpdatedTextView);

        // Measured before layout so that headerHeight is known when the first move arrives.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        pullDistance = 0;
        headerView.invalidate();

        // Rotates the arrow from 0 to 180 degrees about its centre in 250 ms, and fillAfter keeps
        // it turned; flipDownAnimation below turns it back in 200 ms.
        flipUpAnimation = new RotateAnimation(0, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);
        // Starts finished (STATE_DONE equals STATE_FINISHED), so the first move with downward
        // travel goes to PULL.
        state = STATE_DONE;
    }

    /**
     * 通知刷新
     */
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * 测量下拉视图大小
     */
    public void measureView(View child) {
        // The header has no layout params while it is still being built, so a match-parent width
        // and a wrap-content height are assumed.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        // A fixed height is measured exactly; otherwise UNSPECIFIED lets the content report its
        // full height with no limit.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 更新加载文本的时间
     */
    public void updateLastUpdated() {
        // Does nothing if already finished, so repeated calls keep the first timestamp; from
        // REFRESHING it switches to finished and applies the finished look.
        if (state != STATE_DONE) {
            state = STATE_DONE;
            lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
            applyState();
        }
    }

    /**
     * 松开刷新的手势处理
     */
    public void onRelease() {
        // REFRESHING and UNUSED ignore a release. PULL collapses to finished without a refresh,
        // and RELEASE starts the refresh and notifies the listener; because PULL becomes FINISHED,
        // one release takes at most one of the two branches.
        if (state != STATE_REFRESHING && state != STATE_UNUSED) {
            if (state == STATE_PULL) {
                state = STATE_FINISHED;
                applyState();
                Logger2.getInstance().d(TAG, "由下拉刷新状态，到done状态");
            }
            if (state == STATE_RELEASE) {
                state = STATE_REFRESHING;
                applyState();
                notifyRefresh();
                Logger2.getInstance().d(TAG, "由松开刷新状态，到done状态");
            }
        }
        // Clearing these here makes every up or cancel end the gesture, whatever the state.
        touchRecorded = false;
        flipPending = false;
    }

    public boolean flipPending;

    /**
     * Always returns false, so this method never marks the event consumed; isTop decides whether a
     * gesture may record its start point.
     */
    public boolean onTouchEvent(MotionEvent ev, boolean isTop) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first down at the top records a start; if the down happens away from
                // the top, the first move at the top records it instead.
                if (isTop && !touchRecorded) {
                    touchRecorded = true;
                    touchStartY = (int) ev.getY();
                    Logger2.getInstance().d(TAG, "在down时候记录当前位置‘");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentY = (int) ev.getY();
                if (!touchRecorded && isTop) {
                    Logger2.getInstance().d(TAG, "在move时候记录下位置");
                    touchRecorded = true;
                    touchStartY = currentY;
                }
                // 不在刷新中且已记录起点时，更新下拉状态
                if (state != STATE_REFRESHING
                        && touchRecorded && state != STATE_UNUSED) {

                    if (state == STATE_RELEASE) {
                        // Example with headerHeight 60: a travel of 150 gives 50 < 60, so an armed
                        // drag that slides back to 150 returns to PULL, and flipPending, still set
                        // from arming, makes applyState turn the arrow back down.
                        if (((currentY - touchStartY)/3 < headerHeight)
                                && (currentY - touchStartY) > 0) {
                            // 拖动高度不足头部高度，回到下拉刷新状态
                            state = STATE_PULL;
                            applyState();
                            Logger2.getInstance().d(TAG, "由松开刷新状态转变到下拉刷新状态");
                        } else if (currentY - touchStartY <= 0) {
                            //位移差小于等于0
                            state = STATE_FINISHED;// 一下子推到顶了
                            applyState();
                            Logger2.getInstance().d(TAG, "由松开刷新状态转变到done状态");
                        }
                    }

                    if (state == STATE_PULL) {
                        // Integer division: with headerHeight 60, a travel of 179 gives 59 and
                        // stays in PULL, while 180 gives 60 and arms RELEASE.
                        if ((currentY - touchStartY) / 3 >= headerHeight) {
                            state = STATE_RELEASE;
                            // Records that the arrow was flipped up, so a later return to PULL
                            // plays the flip-down animation.
                            flipPending = true;
                            applyState();
                            Logger2.getInstance().d(TAG, "由done或者下拉刷新状态转变到松开刷新");
                        } else if (currentY - touchStartY <= 0) {
                            state = STATE_FINISHED;
                            applyState();
                            Logger2.getInstance().d(TAG, "由DOne或者下拉刷新状态转变到done状态");
                        }
                    }
                    if (state == STATE_FINISHED) {
                        // Any downward travel from the start point reopens the pull, so the header
                        // can be pulled again within the same gesture.
                        if (currentY - touchStartY > 0) {
                            state = STATE_PULL;
                            applyState();
                        }
                    }
                    // Finished states return before pullDistance is touched, which keeps the 0
                    // that applyState set.
                    switch (state) {
                        case STATE_REFRESHING:
                        case STATE_FINISHED:
                            return false;
                        default:
                            break;
                    }

                    if (state == STATE_PULL || state == STATE_RELEASE) {
                        // Same one-third scaling as the threshold; for example, a travel of 90
                        // gives 30.
                        pullDistance = (currentY - touchStartY) / 3;
                    }
                }
            default:
                break;
        }
        return false;
    }

    /**
     * 根据不同的下拉状态，实现不同的方法
     */
    public void applyState() {
        // Each case clears the arrow animation and sets the spinner's visibility, so the views
        // reflect only the current state; pullDistance is set here only for FINISHED and
        // REFRESHING.
        switch (state) {
            case STATE_FINISHED:
                pullDistance = 0;
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.refresh_completed);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                Logger2.getInstance().d(TAG, "当前状态，done");
                break;
            case STATE_REFRESHING:
                // Holds the header at its full height while the refresh runs.
                pullDistance = headerHeight;
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_refreshing_label2));
                Logger2.getInstance().d(TAG, "当前状态,正在刷新...");
                break;
            case STATE_PULL:
                arrowImageView.setImageResource(R.drawable.icon_refresh);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                //从松开刷新状态退回时反转箭头
                if (flipPending) {
                    // Cleared before animating, so a second applyState in PULL does not replay the
                    // flip.
                    flipPending = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(flipDownAnimation);
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                } else {
                    tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_pull_label));
                }
                Logger2.getInstance().d(TAG, "当前状态，下拉刷新");
                break;
            case STATE_RELEASE:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                // Turns the arrow 180 degrees and, through fillAfter, leaves it there.
                arrowImageView.startAnimation(flipUpAnimation);
                tipsTextView.setText(getContext().getString(R.string.pull_to_refresh_release_label2));
                Logger2.getInstance().d(TAG, "当前状态，松开刷新");
                break;
        }
    }

    /**
     * onRefresh is called each time a release in the armed state starts a refresh.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
