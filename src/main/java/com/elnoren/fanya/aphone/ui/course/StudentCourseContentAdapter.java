/*
 * RecyclerView adapter that renders course content as two kinds of row. Label rows show a left
 * caption and an optional current score. Detail rows show a description and a needStyle line.
 * getItemViewType maps each Content item type to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder dispatches on the holder class. Taps on a score go through
 * the shared itemClickListener to the ContentClickListener set by setClickListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Content;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class StudentCourseContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 展示类型
    public enum ViewType {
        // label
        ITEM_LABEL,
        // 课程内容
        ITEM_CONTENT,
    }

    public Context context;

    /**
     * This initial list is replaced by the constructor argument, which is stored by reference, so
     * the caller's later changes show up once the adapter is notified.
     */
    public List<Content> contents = new ArrayList();

    public ContentClickListener clickListener;

    public interface ContentClickListener {
        void onContentAction();
    }

    public StudentCourseContentAdapter(Context context, List<Content> contents) {
        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only label items get ITEM_LABEL (ordinal 0); every other item type becomes ITEM_CONTENT
        // (ordinal 1).
        Content content = contents.get(position);
        if (content.getItemType() == Content.ItemType.ITEM_LABEL.ordinal()) {
            return ViewType.ITEM_LABEL.ordinal();
        } else {
            return ViewType.ITEM_CONTENT.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Content content = contents.get(position);
        // Dispatch is by holder class, which matches onCreateViewHolder: label rows get a
        // ScoreViewHolder and all others a ContentViewHolder.
        if (holder instanceof ContentViewHolder) {
            bindDetailItem((ContentViewHolder) holder, content);
        } else if (holder instanceof ScoreViewHolder) {
            bindScoreItem((ScoreViewHolder) holder, content);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.ITEM_LABEL.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_label, parent, false);
            return new ScoreViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_detail_content, parent, false);
            return new ContentViewHolder(view);
        }
    }

    private void bindDetailItem(ContentViewHolder contentViewHolder, Content content) {
        // Each branch sets visibility explicitly because recycled holders keep whatever state the
        // previous row left. An empty describe hides the title without clearing its old text.
        if (StringUtils3.isEmpty(content.getDescribe())) {
            contentViewHolder.titleView.setVisibility(View.GONE);
        } else {
            String describe = content.getDescribe();
            contentViewHolder.titleView.setText(describe);
            contentViewHolder.titleView.setVisibility(View.VISIBLE);
        }
        // The needStyle text is set before the emptiness check, so a hidden subtitle still holds
        // the current value.
        contentViewHolder.subTitleView.setText(content.getNeedStyle());
        if (StringUtils3.isEmpty(content.getNeedStyle())) {
            contentViewHolder.subTitleView.setVisibility(View.GONE);
        } else {
            contentViewHolder.subTitleView.setVisibility(View.VISIBLE);
        }
    }


    private void bindScoreItem(ScoreViewHolder scoreViewHolder, Content content) {
        scoreViewHolder.leftView.setText(content.getLeft());
        // The right side appears only when getRight() is non-empty. Example: a right value of "85"
        // shows the current-score caption and 85 followed by the score string.
        if (StringUtils3.isEmpty(content.getRight())) {
            scoreViewHolder.rightContainer.setVisibility(View.GONE);
        } else {
            scoreViewHolder.rightTextView.setText(context.getResources().getString(R.string.course_current_score));
            scoreViewHolder.scoreView.setText(content.getRight() + context.getResources().getString(R.string.score));
            scoreViewHolder.rightContainer.setVisibility(View.VISIBLE);
            // The shared listener is attached only to the score text. When a recycled row later
            // hides its right side, the listener stays on the view, but the view is gone.
            if (itemClickListener != null) {
                scoreViewHolder.scoreView.setOnClickListener(itemClickListener);
            }
        }
    }

    /**
     * Holds the views of a label row; rightContainer is toggled as one unit, while its caption and
     * score text are filled separately.
     */
    public class ScoreViewHolder extends RecyclerView.ViewHolder {

        public TextView leftView;
        public View rightContainer;
        public TextView rightTextView;
        public TextView scoreView;

        public ScoreViewHolder(View view) {
            super(view);
            leftView = (TextView) view.findViewById(R.id.tv_left);
            rightContainer = view.findViewById(R.id.right_view);
            rightTextView = (TextView) view.findViewById(R.id.tv_right);
            scoreView = (TextView) view.findViewById(R.id.tv_right_2);
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subTitleView;

        public ContentViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        }
    }

    /**
     * One listener instance serves every score row. It carries no position, so onContentAction
     * cannot tell which row was tapped.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (clickListener != null) {
                clickListener.onContentAction();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Can be set or replaced at any time, because the tap handler reads it at click time; a null
     * listener makes score taps do nothing.
     */
    public void setClickListener(ContentClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
