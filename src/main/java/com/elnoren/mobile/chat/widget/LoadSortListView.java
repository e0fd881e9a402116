package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * A list whose rows can be dragged into a new order by their handle (R.id.iv_drag), with a
 * "load more" footer that can be shown or hidden.
 */
public class LoadSortListView extends FrameLayout {

    private DragSortListView listView;
    private TextView footerView;

    public LoadSortListView(Context context) {
        this(context, null);
    }

    public LoadSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        listView = new DragSortListView(context, null);
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.iv_drag);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        controller.setSortEnabled(true);
        controller.setRemoveEnabled(false);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setText(R.string.cx_android_load_more_view_load_more);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView, null, false);
    }

    public DragSortListView getListView() {
        return listView;
    }

    /**
     * Shows the footer with the given text (the default "load more" text when it is empty), or
     * hides it.
     */
    public void setLoadMore(boolean loadMore, String text) {
        if (loadMore) {
            if (TextUtils.isEmpty(text)) {
                footerView.setText(R.string.cx_android_load_more_view_load_more);
            } else {
                footerView.setText(text);
            }
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the adapter on the list the first time, and afterwards redraws the rows from its data.
     */
    public void updateList(BaseAdapter adapter) {
        if (listView.getInputAdapter() != adapter) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
