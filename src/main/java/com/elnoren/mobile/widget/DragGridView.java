package com.elnoren.mobile.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose items are reordered by long-pressing one and dragging it onto another place. Header
 * views fill whole rows above the items. Positions given to the listeners are item positions:
 * header rows are not counted.
 */
public class DragGridView extends GridView {

    public interface OnDragListener {
        void onDragStart(int position);

        void onDrop(int from, int to);

        void onDragMove(int from, int to);
    }

    private final List<View> headerViews = new ArrayList<View>();
    private ListAdapter itemAdapter;
    private HeaderAdapter headerAdapter;
    private OnDragListener dragListener;
    private int[] undragablePositions = new int[0];
    private int columns = 1;

    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private View dragView;

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int item = toItemPosition(position);
                if (item < 0 || !isDragable(item)) {
                    return false;
                }
                startDrag(item, view);
                return true;
            }
        });
    }

    /**
     * Adds a view above the items, filling a whole row; add headers before setting the adapter.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    /**
     * Items at these positions can't be picked up nor replaced by a dragged item.
     */
    public void setUndragablePositions(int[] positions) {
        this.undragablePositions = positions == null ? new int[0] : positions;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        if (numColumns > 0) {
            columns = numColumns;
            if (headerAdapter != null) {
                headerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int numColumns = getNumColumns();
        if (numColumns > 0 && numColumns != columns) {
            columns = numColumns;
            if (headerAdapter != null) {
                headerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        itemAdapter = adapter;
        headerAdapter = adapter == null ? null : new HeaderAdapter();
        super.setAdapter(headerAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int item = toItemPosition(position);
                if (item >= 0 && dragFrom == INVALID_POSITION) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    private int headerCellCount() {
        return headerViews.size() * columns;
    }

    private int toItemPosition(int position) {
        if (position == INVALID_POSITION || itemAdapter == null) {
            return INVALID_POSITION;
        }
        int item = position - headerCellCount();
        return item >= 0 && item < itemAdapter.getCount() ? item : INVALID_POSITION;
    }

    private boolean isDragable(int item) {
        for (int p : undragablePositions) {
            if (p == item) {
                return false;
            }
        }
        return true;
    }

    private void startDrag(int item, View view) {
        dragFrom = item;
        dragTo = item;
        dragView = view;
        dragView.setAlpha(0.5f);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (dragListener != null) {
            dragListener.onDragStart(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragFrom != INVALID_POSITION) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int item = toItemPosition(pointToPosition((int) ev.getX(), (int) ev.getY()));
                if (item >= 0 && item != dragTo && isDragable(item)) {
                    dragTo = item;
                    if (dragListener != null) {
                        dragListener.onDragMove(dragFrom, dragTo);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                int from = dragFrom;
                int to = dragTo;
                stopDrag();
                if (from != to && dragListener != null) {
                    dragListener.onDrop(from, to);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void stopDrag() {
        if (dragView != null) {
            dragView.setAlpha(1f);
            dragView = null;
        }
        dragFrom = INVALID_POSITION;
        dragTo = INVALID_POSITION;
    }

    /**
     * Puts each header in the first cell of its own row and leaves the row's other cells empty; the
     * header's holder measures itself to the grid's full width.
     */
    private class HeaderAdapter extends BaseAdapter {

        HeaderAdapter() {
            itemAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return headerCellCount() + itemAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int item = position - headerCellCount();
            return item >= 0 ? itemAdapter.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = position - headerCellCount();
            return item >= 0 ? itemAdapter.getItemId(item) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = position - headerCellCount();
            return item >= 0 && itemAdapter.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            return itemAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int headers = headerCellCount();
            if (position < headers) {
                return position % columns == 0 ? IGNORE_ITEM_VIEW_TYPE : itemAdapter.getViewTypeCount();
            }
            return itemAdapter.getItemViewType(position - headers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headers = headerCellCount();
            if (position >= headers) {
                return itemAdapter.getView(position - headers, convertView, parent);
            }
            if (position % columns != 0) {
                View empty = convertView != null ? convertView : new View(parent.getContext());
                empty.setVisibility(INVISIBLE);
                int height = headerViews.get(position / columns).getMeasuredHeight();
                empty.setMinimumHeight(height);
                return empty;
            }
            View header = headerViews.get(position / columns);
            ViewGroup oldParent = (ViewGroup) header.getParent();
            if (oldParent instanceof FullWidthLayout) {
                return oldParent;
            }
            if (oldParent != null) {
                oldParent.removeView(header);
            }
            FullWidthLayout holder = new FullWidthLayout(parent.getContext());
            holder.addView(header);
            return holder;
        }
    }

    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = DragGridView.this.getMeasuredWidth() - DragGridView.this.getPaddingLeft()
                    - DragGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
