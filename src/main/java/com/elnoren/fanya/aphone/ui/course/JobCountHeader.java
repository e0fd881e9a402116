package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header of the teacher's chapter list showing how many task points the course has.
 */
public class JobCountHeader extends LinearLayout {

    private TextView countView;

    public JobCountHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        countView = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        countView.setPadding(padding, padding / 2, padding, padding / 2);
        addView(countView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setJobCount(int jobCount) {
        countView.setText("任务点：" + jobCount + "个");
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
