package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The filter panel of the pusher: a row of filter names, the chosen one highlighted. Choosing one
 * reports its position in the row.
 */
public class LiveFilterView extends HorizontalScrollView {

    public int selectedIndex;
    public boolean landscape;
    public OnFilterChangeListener listener;
    public LinearLayout itemContainer;

    public interface OnFilterChangeListener {
        void onFilterChanged(int position);
    }

    public LiveFilterView(Context context) {
        super(context);
    }

    public LiveFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(boolean landscape, int filterIndex) {
        this.landscape = landscape;
        this.selectedIndex = filterIndex;
        removeAllViews();
        itemContainer = new LinearLayout(getContext());
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemContainer);
        String[] names = getResources().getStringArray(R.array.live_filter_names);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < names.length; i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(names[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = position;
                    updateItems();
                    if (listener != null) {
                        listener.onFilterChanged(position);
                    }
                }
            });
            itemContainer.addView(item);
        }
        updateItems();
    }

    private void updateItems() {
        int normal = landscape ? Color.WHITE : Color.parseColor("#333333");
        int selected = Color.parseColor("#3A8BFF");
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            ((TextView) itemContainer.getChildAt(i)).setTextColor(i == selectedIndex ? selected : normal);
        }
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }
}
