package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 章节列表头部：任务点完成进度
 */
public class CourseKnowledgeHeader extends LinearLayout {

    public TextView progressText;
    public ProgressBar progressBar;

    public CourseKnowledgeHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        progressText = new TextView(context);
        progressText.setTextColor(Color.parseColor("#333333"));
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        progressText.setGravity(Gravity.CENTER_VERTICAL);
        addView(progressText);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 已完成 finished 个，共 total 个任务点
     */
    public void setJobProgress(int finished, int total) {
        progressText.setText(getResources().getString(R.string.knowledge_job_progress, finished, total));
        progressBar.setMax(total);
        progressBar.setProgress(finished);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
