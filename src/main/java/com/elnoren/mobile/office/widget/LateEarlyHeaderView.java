/*
 * Shows a date, a late or leave-early count with its number tinted, and an error panel for empty
 * or failed data, and switches its own height between wrapping its content and filling its parent.
 * setCount reads the lateEntry flag to pick its label, so setLateEntry must be called first.
 * initViews gives the view RecyclerView layout params, and updateState later casts them back to
 * that type to change the height.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class LateEarlyHeaderView extends LinearLayout {

    // 是否迟到登记
    public boolean lateEntry;
    public TextView dateText;
    public TextView countText;
    public ASErrorLayout errorLayout;

    public LateEarlyHeaderView(Context context) {
        this(context, null);
    }

    public LateEarlyHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LateEarlyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_late_early_header, this);
        setOrientation(VERTICAL);
        setBackgroundColor(getContext().getResources().getColor(R.color.out_bg));
        // updateState casts getLayoutParams() to RecyclerView.LayoutParams, so the params set here
        // must stay of that type or that cast throws.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        dateText = findViewById(R.id.dateTv);
        countText = findViewById(R.id.countTv);
        errorLayout = findViewById(R.id.errorLayout);
    }

    public LateEarlyHeaderView setDate(String date) {
        dateText.setText(date);
        return this;
    }

    public LateEarlyHeaderView setCount(int count) {
        String text;
        // lateEntry starts false, so unless setLateEntry(true) ran earlier the leave-early label
        // is used.
        if (lateEntry) {
            text = getContext().getResources().getString(R.string.wf_late_count) + " " + count;
        } else {
            text = getContext().getResources().getString(R.string.wf_early_count) + " " + count;
        }
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.elnoren_blue));
        // Start index of the tinted span: text length minus the digits minus one, so the span
        // covers the space and the number. For a 4-character label and count 12, "xxxx 12" has
        // length 7, and 7 - 2 - 1 = 4, so characters 4 to 7 (" 12") are tinted.
        int color = text.length() - String.valueOf(count).length() - 1;
        spannableString.setSpan(colorSpan, color, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        countText.setText(spannableString);
        return this;
    }

    public void setLateEntry(boolean lateEntry) {
        this.lateEntry = lateEntry;
    }

    public void updateState(boolean recordMoreLines, boolean dataEmpty, boolean dataNetError){
        // dataEmpty alone decides whether the error panel shows; dataNetError only picks which
        // message it carries.
        if (dataEmpty){
            if (dataNetError){
                errorLayout.setIconRes(R.drawable.as_nodata_icon).setMessageRes(R.string.wf_data_error).setVisibility(View.VISIBLE);
            }else{
                errorLayout.setIconRes(R.drawable.as_nodata_icon).setMessageRes(R.string.wf_no_data).setVisibility(View.VISIBLE);
            }

        }else{
            errorLayout.setVisibility(View.GONE);
        }

        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) this.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // With few records the header is set to fill its parent's height; otherwise it only wraps
        // its content.
        if (recordMoreLines){
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else{
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The params object is changed in place, and passing it back through setLayoutParams is
        // what makes the new size take effect on the next layout.
        setLayoutParams(layoutParams);

    }
}
