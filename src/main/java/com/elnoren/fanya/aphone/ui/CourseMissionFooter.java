package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 任务列表底部：折叠了分组时的展开提示，和列表到底的提示
 */
public class CourseMissionFooter extends LinearLayout {

    public TextView expandTipView;
    public TextView endTipView;
    public OnFooterClickListener footerClickListener;

    public CourseMissionFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        expandTipView = buildTip(context, R.string.mission_expand_tip, "#0099FF");
        expandTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerClickListener != null) {
                    footerClickListener.onClick();
                }
            }
        });
        endTipView = buildTip(context, R.string.mission_list_end, "#999999");
        addView(expandTipView);
        addView(endTipView);
        expandTipView.setVisibility(GONE);
        endTipView.setVisibility(GONE);
    }

    private TextView buildTip(Context context, int textRes, String color) {
        TextView tip = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tip.setPadding(padding, padding, padding, padding);
        tip.setGravity(Gravity.CENTER);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tip.setTextColor(Color.parseColor(color));
        tip.setText(textRes);
        return tip;
    }

    public void setFooterClickListener(OnFooterClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    public void showExpandTip() {
        setVisibility(VISIBLE);
        expandTipView.setVisibility(VISIBLE);
    }

    public void hideExpandTip() {
        expandTipView.setVisibility(GONE);
    }

    public void showEndTip() {
        setVisibility(VISIBLE);
        endTipView.setVisibility(VISIBLE);
    }

    public void hideEndTip() {
        endTipView.setVisibility(GONE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public interface OnFooterClickListener {
        void onClick();
    }
}
