package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.DensityUtils;

/**
 * Footer row of the embedded group search: after the local matches it offers to search the
 * server for more groups. A tap is handled by the list's click listener.
 */
public class FooterLoadTrigger extends TextView {

    public FooterLoadTrigger(Context context) {
        super(context);
        int padding = DensityUtils.dp2px(context, 14);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF0099FF);
        setTextSize(14);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the prompt again, as for a new keyword.
     */
    public void reset() {
        setText(R.string.group_search_more_online);
        setVisibility(View.VISIBLE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
