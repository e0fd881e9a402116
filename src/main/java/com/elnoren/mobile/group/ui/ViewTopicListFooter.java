package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 话题列表底部：有更多时显示“加载更多”（点击或滚动到底调用loadMore），加载中显示进度，
 * 没有更多时显示结束文字或整体隐藏。getState()为0时空闲，为1时正在加载。
 */
public class ViewTopicListFooter extends LinearLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;

    public View loadMoreView;// 加载更多
    public ProgressBar progressBar;// 加载进度
    public TextView loadingText;// 加载更多文本
    public TextView endText;// 没有更多文本
    public TopicListFooterListener listener;// 回调
    public boolean hasMore = true;// 是否还有更多
    public int state = STATE_IDLE;// 当前状态

    public ViewTopicListFooter(Context context) {
        this(context, null);
    }

    public ViewTopicListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_topic_list_footer, this, false);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        loadMoreView = contentView.findViewById(R.id.rlLoadMore);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pbFooterLoading);
        loadingText = (TextView) contentView.findViewById(R.id.tvFooterLoading);
        endText = (TextView) contentView.findViewById(R.id.tvFooterEnd);
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (state == STATE_IDLE && hasMore) {
                    loadMore();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        setLoadMoreState(true, false);
    }

    /**
     * 设置加载更多回调监听器
     */
    public void setTopicListFooterListener(TopicListFooterListener listener) {
        this.listener = listener;
    }

    /**
     * 设置没有更多时的提示文字
     */
    public void setNoMoreText(String text) {
        endText.setText(text);
    }

    public void setEndText(String text) {
        setNoMoreText(text);
    }

    public void setNoMoreHint(String text) {
        setNoMoreText(text);
    }

    /**
     * 设置底部状态
     *
     * @param hasMore 是否还有更多，有则显示“加载更多”
     * @param showEnd 没有更多时是否显示结束文字，否则整体隐藏
     */
    public void setLoadMoreState(boolean hasMore, boolean showEnd) {
        this.hasMore = hasMore;
        if (hasMore) {
            loadMoreView.setVisibility(View.VISIBLE);
            endText.setVisibility(View.GONE);
            showIdle();
        } else {
            loadMoreView.setVisibility(View.GONE);
            endText.setVisibility(showEnd ? View.VISIBLE : View.GONE);
        }
    }

    public void setLoadState(boolean hasMore, boolean showEnd) {
        setLoadMoreState(hasMore, showEnd);
    }

    public void updateState(boolean hasMore, boolean showEnd) {
        setLoadMoreState(hasMore, showEnd);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean canLoadMore() {
        return hasMore;
    }

    public boolean isLoadMoreEnabled() {
        return hasMore;
    }

    public int getState() {
        return state;
    }

    /**
     * 开始加载下一页：显示进度并回调监听器
     */
    public void loadMore() {
        state = STATE_LOADING;
        loadMoreView.setVisibility(View.VISIBLE);
        endText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.topic_list_footer_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    public void startLoading() {
        loadMore();
    }

    /**
     * 一页加载结束，回到空闲状态
     */
    public void finishLoading() {
        state = STATE_IDLE;
        showIdle();
    }

    public void loadFinished() {
        finishLoading();
    }

    public void stopLoading() {
        finishLoading();
    }

    private void showIdle() {
        progressBar.setVisibility(View.GONE);
        loadingText.setText(R.string.topic_list_footer_load_more);
    }

    /**
     * 加载更多回调监听器
     */
    public interface TopicListFooterListener {
        /**
         * 加载下一页
         */
        void onLoadMore();
    }
}
