package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Footer of the teacher class list that points to the course schedule; a tap on the tip goes to
 * the listener.
 */
public class CurriculumTipsFooter extends FrameLayout {

    private TextView tipsView;
    private OnTipsClickListener clickListener;

    public CurriculumTipsFooter(Context context) {
        super(context);
        tipsView = new TextView(context);
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setText(context.getString(R.string.curriculum_tips) + context.getString(R.string.curriculum_tips1));
        tipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTipsClick();
                }
            }
        });
        addView(tipsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setClickListener(OnTipsClickListener listener) {
        this.clickListener = listener;
    }

    public void show() {
        tipsView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        tipsView.setVisibility(View.GONE);
    }

    public interface OnTipsClickListener {

        void onTipsClick();
    }
}
