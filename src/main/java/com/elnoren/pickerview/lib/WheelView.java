package com.elnoren.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import app.core.widget.adapter.WheelAdapter;
import app.core.widget.listener.OnItemSelectedListener;

/**
 * A scrolling wheel of items, built on the platform NumberPicker. Items are counted from 0
 * (currentItem), whatever the wheel's first value; a label is shown after each item.
 */
public class WheelView extends NumberPicker {

    /**
     * How wide the divider lines around the selected item are drawn.
     */
    public enum DividerType {
        FILL, WRAP
    }

    /**
     * Scroll state of the wheel, with the item shown at that moment.
     */
    public interface OnScrollListener {
        void onScrollChanged(int currentItem);

        void onScrollStarted(int currentItem);

        void onScrollEnded(int currentItem);
    }

    public String label;
    public boolean centerLabel = true;
    public int dividerColor;
    public DividerType dividerType = DividerType.FILL;
    public float lineSpacingMultiplier = 1.6f;
    public int textColorCenter;
    public int textColorOut;
    public int gravity;
    public OnScrollListener scrollListener;
    public WheelAdapter adapter;
    public OnItemSelectedListener itemSelectedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (scrollListener != null) {
                scrollListener.onScrollChanged(newVal - getMinValue());
            }
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(newVal - getMinValue());
            }
        });
        super.setOnScrollListener((view, scrollState) -> {
            if (scrollListener == null) {
                return;
            }
            if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                scrollListener.onScrollEnded(getCurrentItem());
            } else if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                scrollListener.onScrollStarted(getCurrentItem());
            }
        });
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Shows the adapter's items; with a label set, each item is followed by it.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        refreshItems();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    private void refreshItems() {
        if (adapter == null) {
            return;
        }
        int count = Math.max(adapter.getItemsCount(), 1);
        String[] values = new String[count];
        boolean withLabel = label != null && !label.isEmpty() && centerLabel;
        for (int i = 0; i < count; i++) {
            Object item = i < adapter.getItemsCount() ? adapter.getItem(i) : null;
            String text = item == null ? "" : String.valueOf(item);
            values[i] = withLabel ? text + label : text;
        }
        // The displayed values are cleared first, so the new range never exceeds the old array.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(count - 1);
        setDisplayedValues(values);
    }

    /**
     * Told of each newly selected item.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * Item text size in sp.
     */
    public void setTextSize(int textSizeSp) {
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                getResources().getDisplayMetrics()));
    }

    public int getCurrentItem() {
        return getValue() - getMinValue();
    }

    public void setCurrentItem(int currentItem) {
        setValue(getMinValue() + currentItem);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    /**
     * The label follows each item's number; null or empty shows the bare number.
     */
    public void setLabel(String label) {
        this.label = label;
        if (label == null || label.isEmpty() || !centerLabel) {
            setFormatter(null);
        } else {
            setFormatter(value -> value + label);
        }
        refreshItems();
    }

    /**
     * With false no label is shown after the items.
     */
    public void setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        setLabel(label);
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
        setSelectionDividerHeight(dividerType == DividerType.WRAP ? 1 : 2);
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        setTextColor(textColorCenter);
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setPaddingLeft(int paddingLeft) {
        setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int paddingRight) {
        setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom());
    }
}
