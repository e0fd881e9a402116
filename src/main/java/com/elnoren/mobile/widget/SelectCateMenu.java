package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.rss.RssCataInfo;

/**
 * A row of category tabs that scrolls sideways; tapping a tab selects it and tells the callback.
 */
public class SelectCateMenu extends HorizontalScrollView {

    public interface CateSelectListener {
        void onCateSelected(String cateId);
    }

    private static final int COLOR_SELECTED = 0xFF0099FF;
    private static final int COLOR_NORMAL = 0xFF333333;

    private final LinearLayout container;
    private CateSelectListener mCallback;

    public SelectCateMenu(Context context) {
        this(context, null);
    }

    public SelectCateMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public LinearLayout getContainer() {
        return container;
    }

    public void setmCallback(CateSelectListener callback) {
        this.mCallback = callback;
    }

    /**
     * Adds a tab for the category; the first tab added starts selected.
     */
    public void addCate(final RssCataInfo cata) {
        final TextView tab = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tab.setPadding(padding, 0, padding, 0);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setText(cata.getCataName());
        tab.setTextColor(container.getChildCount() == 0 ? COLOR_SELECTED : COLOR_NORMAL);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tab);
                if (mCallback != null) {
                    mCallback.onCateSelected(cata.getCataId());
                }
            }
        });
        container.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void select(TextView selected) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(child == selected ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
    }
}
