package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The discussion entry above a course's task list: the course group's label and, once loaded,
 * how many topics were posted lately. A click goes to the listener.
 */
public class CourseTopicLabel extends FrameLayout {

    public View contentView;
    public ImageView ivLogo;
    public TextView tvLabel;
    public TextView tvTip;
    public OnLabelClickListener clickListener;

    public CourseTopicLabel(Context context) {
        this(context, null);
    }

    public CourseTopicLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_course_task_label, this, true);
        contentView = findViewById(R.id.ll_task_label);
        ivLogo = findViewById(R.id.iv_label_logo);
        tvLabel = findViewById(R.id.tv_label_name);
        tvTip = findViewById(R.id.tv_label_tip);
        tvLabel.setText(R.string.course_topic_label);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
    }

    public void setLogo(int resId) {
        ivLogo.setImageResource(resId);
    }

    public void setOnClickListener(OnLabelClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Shows the count of recent topics; none leaves the tip empty.
     */
    public void setRecentData(GroupRecentData data) {
        if (data != null && data.getNewTopicCount() > 0) {
            tvTip.setText(getResources().getString(R.string.course_topic_recent, data.getNewTopicCount()));
        } else {
            tvTip.setText("");
        }
    }

    public void showLabel() {
        contentView.setVisibility(View.VISIBLE);
    }

    public void hideLabel() {
        contentView.setVisibility(View.GONE);
    }

    public interface OnLabelClickListener {
        void onClick();
    }

    /**
     * The recent activity of the course group (getUserCircleTopicStats); field names inferred.
     */
    public static class GroupRecentData {

        private int newTopicCount;
        private String lastTopicTitle;

        public int getNewTopicCount() {
            return newTopicCount;
        }

        public void setNewTopicCount(int newTopicCount) {
            this.newTopicCount = newTopicCount;
        }

        public String getLastTopicTitle() {
            return lastTopicTitle;
        }

        public void setLastTopicTitle(String lastTopicTitle) {
            this.lastTopicTitle = lastTopicTitle;
        }
    }
}
