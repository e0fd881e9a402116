package com.elnoren.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A bookshelf grid that can carry header views above its cells (a search bar, for example).
 */
public class GridView extends LinearLayout {

    private final LinearLayout headerLayout;
    private final android.widget.GridView grid;

    public GridView(Context context) {
        this(context, null);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(VERTICAL);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new android.widget.GridView(context);
        grid.setNumColumns(3);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void addHeaderView(View view) {
        headerLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        grid.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return grid.getAdapter();
    }

    public void setNumColumns(int numColumns) {
        grid.setNumColumns(numColumns);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        grid.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        grid.setOnItemLongClickListener(listener);
    }
}
