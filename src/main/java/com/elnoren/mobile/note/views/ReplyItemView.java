/*
 * Shows one reply's text with a tap-to-toggle "show more" link below it, and stores the expanded
 * state on the bound TopicReply. setTopicReply restores the saved expanded state, then watches the
 * content view's ellipsized LiveData and shows the link only while the text is cut off. Tapping
 * the link calls setShowAll with the opposite of the content view's current state. That call
 * updates the text view, the link label and the TopicReply together.
 */
package com.elnoren.mobile.note.views;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicReply;

import app.common.util.tools.DensityUtil;

public class ReplyItemView extends LinearLayout {
    public ReplyItemTextView contentView;
    public TextView showMoreView;
    public TopicReply topicReply;

    public ReplyItemView(Context context) {
        this(context, null);
    }

    public ReplyItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The content view gets the same attributes as this layout, plus a fixed id from
        // resources.
        contentView = new ReplyItemTextView(getContext(), attrs);
        contentView.setId(R.id.tvReplyContent);
        addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showMoreView = new TextView(getContext());
        showMoreView.setText(R.string.message_tip_show_more);
        showMoreView.setTextColor(0xFF0099FF);
        showMoreView.setTextSize(16);
        // Stays hidden until the ellipsized LiveData reports cut-off text.
        showMoreView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtil.dip2px(getContext(), 10.0F);
        addView(showMoreView, lp);
        showMoreView.setOnClickListener(v -> {
            setShowAll(!contentView.isShowAll());
        });
    }

    /**
     * Keeps the content view, the link label and the bound reply in step; with no reply bound,
     * only the views change.
     */
    public void setShowAll(boolean isShowAll) {
        contentView.setShowAll(isShowAll);
        if (isShowAll) {
            showMoreView.setText(R.string.message_tip_show_less);
        } else {
            showMoreView.setText(R.string.message_tip_show_more);
        }
        if (topicReply != null) {
            topicReply.setShowAll(isShowAll);
        }
    }

    /**
     * The reply must not be null, and the context must be a LifecycleOwner, or the cast throws
     * ClassCastException.
     */
    public void setTopicReply(TopicReply topicReply) {
        this.topicReply = topicReply;
        setShowAll(topicReply.isShowAll());
        // Observers from an earlier binding are removed first, so a view that is bound again does
        // not pile up observers; this removes every observer that the same owner has on this
        // LiveData.
        contentView.getIsEllipsizedLiveData().removeObservers((LifecycleOwner) getContext());
        contentView.getIsEllipsizedLiveData().observe((LifecycleOwner) getContext(), isEllipsized -> {
            if (isEllipsized) {
                showMoreView.setVisibility(VISIBLE);
            } else {
                showMoreView.setVisibility(GONE);
            }
        });
    }
}
