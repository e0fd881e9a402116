package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An ExpandableListView refreshed by pulling it down from its top: the header shows "pull", "release" and
 * then "refreshing" while the OnRefreshListener loads; onRefreshComplete hides it again.
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_PULL = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_REFRESHING = 3;

    public LinearLayout headerView;
    public ProgressBar headerProgress;
    public TextView headerText;
    public TextView updateTimeView;
    public OnRefreshListener onRefreshListener;
    public boolean pullRefreshEnabled = true;
    public int refreshState = STATE_IDLE;
    public int headerHeight;
    public float downY = -1;
    public boolean headerReady;

    public PullToRefreshExpandableListView(Context context) {
        super(context);
        addRefreshHeader();
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addRefreshHeader();
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addRefreshHeader();
    }

    public void init() {
        addRefreshHeader();
    }

    /**
     * Adds the refresh header once. The constructors call this rather than the overridable init(),
     * which subclasses use for their own setup.
     */
    private void addRefreshHeader() {
        if (headerReady) {
            return;
        }
        headerReady = true;
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (56 * density);
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        int size = (int) (20 * density);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
        progressParams.rightMargin = (int) (8 * density);
        headerView.addView(headerProgress, progressParams);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerText.setTextColor(0xFF999999);
        texts.addView(headerText);
        updateTimeView = new TextView(context);
        updateTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        updateTimeView.setTextColor(0xFFAAAAAA);
        updateTimeView.setVisibility(GONE);
        texts.addView(updateTimeView);
        headerView.addView(texts);
        addHeaderView(headerView, null, false);
        setHeaderPadding(-headerHeight);
        updateHeader();
    }

    public void initRefresh() {
        init();
    }

    public void setupHeader() {
        init();
    }

    public void setupRefresh() {
        init();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshState == STATE_REFRESHING;
    }

    /**
     * Shows the header as refreshing and calls the listener, as a pull does.
     */
    public void startRefresh() {
        if (isRefreshing()) {
            return;
        }
        setSelection(0);
        setRefreshState(STATE_REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void refresh() {
        startRefresh();
    }

    /**
     * The refresh finished: hides the header and notes the time.
     */
    public void onRefreshComplete() {
        if (updateTimeView != null) {
            String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
            updateTimeView.setText(getResources().getString(R.string.pull_to_refresh_updated, time));
        }
        setRefreshState(STATE_IDLE);
    }

    public void showUpdateTime(boolean show) {
        updateTimeView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRefreshState(int state) {
        refreshState = state;
        if (state == STATE_REFRESHING) {
            setHeaderPadding(0);
        } else if (state == STATE_IDLE) {
            setHeaderPadding(-headerHeight);
        }
        updateHeader();
    }

    private void updateHeader() {
        switch (refreshState) {
            case STATE_RELEASE:
                headerProgress.setVisibility(GONE);
                headerText.setText(R.string.pull_to_refresh_release);
                break;
            case STATE_REFRESHING:
                headerProgress.setVisibility(VISIBLE);
                headerText.setText(R.string.pull_to_refresh_refreshing);
                break;
            default:
                headerProgress.setVisibility(GONE);
                headerText.setText(R.string.pull_to_refresh_pull);
                break;
        }
    }

    private void setHeaderPadding(int top) {
        headerView.setPadding(0, top, 0, 0);
        headerView.setMinimumHeight(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullRefreshEnabled || isRefreshing() || headerView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0 && getFirstVisiblePosition() == 0) {
                    downY = ev.getY();
                }
                if (downY >= 0) {
                    // Half of the finger's way moves the header, so the pull feels heavy.
                    int pulled = (int) ((ev.getY() - downY) / 2);
                    if (pulled > 0) {
                        setHeaderPadding(pulled - headerHeight);
                        int state = pulled >= headerHeight ? STATE_RELEASE : STATE_PULL;
                        if (state != refreshState) {
                            refreshState = state;
                            updateHeader();
                        }
                    } else if (refreshState != STATE_IDLE) {
                        setRefreshState(STATE_IDLE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (refreshState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else if (refreshState == STATE_PULL || refreshState == STATE_RELEASE) {
                    setRefreshState(STATE_IDLE);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
