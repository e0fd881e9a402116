package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of square cells (images of a topic plus an add cell), filled from a GridAdapter. Rows
 * hold a fixed number of cells; the view is as tall as its rows. Cells are reused on refresh.
 */
public class TopicGridView extends ViewGroup {

    private static final int COLUMNS = 4;

    private GridAdapter adapter;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private int spacing;
    private final List<View> cells = new ArrayList<>();

    public TopicGridView(Context context) {
        this(context, null);
    }

    public TopicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdpter(GridAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void notifyDataChanged() {
        refresh();
    }

    /**
     * Rebuilds the cells from the adapter, handing each cell its previous view to reuse.
     */
    public void refresh() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < cells.size() ? cells.get(i) : null;
            final View cell = adapter.getView(convertView, i);
            if (i < cells.size()) {
                cells.set(i, cell);
            } else {
                cells.add(cell);
            }
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemLongClickListener != null && itemLongClickListener.onItemLongClick(v, position);
                }
            });
            addView(cell);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellSize = (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(cellSize, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int height = getPaddingTop() + getPaddingBottom() + rows * cellSize + Math.max(rows - 1, 0) * spacing;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = i / COLUMNS;
            int column = i % COLUMNS;
            int size = child.getMeasuredWidth();
            int left = getPaddingLeft() + column * (size + spacing);
            int top = getPaddingTop() + row * (size + spacing);
            child.layout(left, top, left + size, top + size);
        }
    }

    public interface GridAdapter {

        int getCount();

        View getView(View convertView, int position);
    }

    public interface ItemClickListener {

        void onItemClick(View view, int position);
    }

    public interface ItemLongClickListener {

        boolean onItemLongClick(View view, int position);
    }
}
