/*
 * Arranges up to four MeetGridItemView tiles as direct children in a two-column grid with 2dp
 * gaps, below a top offset that includes the status bar height. setData copies the list and layout
 * mode. updateViews then keeps the tile already bound to an equal UserStatusData, gives free tiles
 * to new entries, moves tiles into list order and removes surplus children. onMeasure gives each
 * child a half-width, half-height cell, except that a single child in layout mode 1 fills the
 * content area. onLayout places children row by row from those measured sizes.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;

import app.cache.store.Logger2;
import app.core.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议观看页面的GridView  2、4宫格模式
 */
public class MeetGridView extends LinearLayout{

    public static final String TAG = MeetGridView.class.getSimpleName();

    /**
     * Copy of the last list passed to setData; clearing it never touches the caller's list.
     */
    private List<UserStatusData>    statusDataList;          // 用户列表
    /**
     * Fixed pool of four tiles created once; every child added by updateViews comes from here, so
     * tiles and their bindings persist between updates.
     */
    private List<MeetGridItemView>  itemViews;               // 展示item

    private LinearLayout itemContainer;                      // item容器
    /**
     * Only the value 1 is checked, in onMeasure, for the single-child case.
     */
    private int layoutMode;                                  // 展示模式

    public MeetGridView(Context context) {
        super(context);
        statusDataList = new ArrayList<>();
        itemViews = new ArrayList<>();
        initView();
    }

    public MeetGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        statusDataList = new ArrayList<>();
        itemViews = new ArrayList<>();
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.meeting_grid_fragment, this);
        itemContainer = (LinearLayout) findViewById(R.id.item);

        // 顶部留出状态栏高度
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getContext()) + itemContainer.getPaddingTop();
        // The status bar height is added to the layout's own top padding; onMeasure and onLayout
        // read this padding back as the grid's top offset.
        itemContainer.setPadding(0, statusBarHeight, 0, itemContainer.getPaddingBottom());
        // init item
        MeetGridItemView item1 = new MeetGridItemView(getContext());
        MeetGridItemView item2 = new MeetGridItemView(getContext());
        MeetGridItemView item3 = new MeetGridItemView(getContext());
        MeetGridItemView item4 = new MeetGridItemView(getContext());

        // Tiles are only pooled here; updateViews adds them as children when data arrives.
        itemViews.add(item1);
        itemViews.add(item2);
        itemViews.add(item3);
        itemViews.add(item4);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        // Layout starts at the left edge, below the top padding.
        final Point pos = new Point(0, itemContainer.getPaddingTop());
        // 只有一个Item的时候
        if (getChildCount() == 1) {
            View child = getChildAt(0);
            child.layout(pos.x, pos.y, pos.x + child.getMeasuredWidth(), pos.y + child.getMeasuredHeight());
            return;
        }
        // 大于1个item的时候
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // 换行的时候
            if (i % 2 == 0) {
                pos.x = 0;
            }
            child.layout(pos.x, pos.y, pos.x + child.getMeasuredWidth(), pos.y + child.getMeasuredHeight());
            pos.x += child.getMeasuredWidth();
            pos.x += DisplayUtils.dp2px(getContext(), 2.0F);

            // 每两个item换行，更新y
            if ((i + 1) >= 2 && (i + 1) % 2 == 0
                    && (i + 1) / 2 > 0) {    //换行
                // The condition above holds exactly for odd i, so y advances after the second tile
                // of each row. Example: with 537px cells and a 6px gap, child 0 spans x 0 to 537,
                // child 1 spans 543 to 1080, and child 2 starts the next row.
                pos.y += child.getMeasuredHeight();
                pos.y += DisplayUtils.dp2px(getContext(), 2.0F);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own measured size; the child measurements below replace
        // those it made.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height available to tiles excludes the top and bottom padding, which include the status
        // bar offset.
        int contentHeight = MeasureSpec.getSize(heightMeasureSpec) - itemContainer.getPaddingTop()
                - itemContainer.getPaddingBottom();

        // With a zero or unspecified size, the children keep the sizes from super.onMeasure.
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        if (getChildCount() == 0) {
            return;
        }
        // 只有一个Item的时候
        if (getChildCount() == 1) {
            View child = getChildAt(0);
            // Layout mode 1 lets a lone tile fill the content area; any other mode keeps it at the
            // size of one grid cell.
            if (layoutMode == 1) {
                child.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
            } else {
                child.measure(
                        MeasureSpec.makeMeasureSpec(
                                (contentWidth - DisplayUtils.dp2px(getContext(), 2.0F)) / 2, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(
                                (contentHeight - DisplayUtils.dp2px(getContext(), 2.0F)) / 2, MeasureSpec.EXACTLY));
            }
        } else if (getChildCount() > 1) {
            // Each cell is half the content minus one gap. Example: contentWidth 1080 with a 6px
            // gap gives (1080 - 6) / 2 = 537px; three children fill three cells of a 2x2 grid.
            final int width = MeasureSpec.makeMeasureSpec(
                    (contentWidth - DisplayUtils.dp2px(getContext(), 2.0F)) / 2, MeasureSpec.EXACTLY);
            final int height = MeasureSpec.makeMeasureSpec(
                    (contentHeight - DisplayUtils.dp2px(getContext(), 2.0F)) / 2, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(width, height);
            }
        }
    }

    public void setData(List<UserStatusData> dataList, int layoutMode) {
        // The list is copied, so later changes by the caller do not affect the tiles until the
        // next setData.
        statusDataList.clear();
        statusDataList.addAll(dataList);
        this.layoutMode = layoutMode;
        updateViews(statusDataList);
    }

    /**
     * 更新展示的item
     */
    private void updateViews(List<UserStatusData> dataList) {
        int size = dataList.size();
        // An empty list hides the grid and leaves the existing children and their bindings as they
        // are.
        if (size <= 0) {
            this.setVisibility(View.GONE);
            return;
        } else {
            this.setVisibility(View.VISIBLE);
        }
        // 需要动态加载的item信息
        MeetGridItemView[] viewCache = new MeetGridItemView[dataList.size()];
        // item 列表
        List<MeetGridItemView> avaViews = new ArrayList<>(itemViews);
        // 1.从已有的列表中按顺序取对应的item，没有就先取空的item
        for (int i = 0; i < size; i++) {
            UserStatusData status = dataList.get(i);
            // Pass 1 reserves each tile already bound to an equal status, so a user keeps the same
            // tile and video surface across updates.
            MeetGridItemView bestView = findReusableView(status);
            viewCache[i] = bestView;
            if (bestView != null) {
                avaViews.remove(bestView);
            }
        }
        // 2.加载展示所有的item
        for (int i = 0; i < size; i++) {
            UserStatusData status = dataList.get(i);
            MeetGridItemView upadateView = viewCache[i];
            if (upadateView == null) {
                // Entries without a match take the first free pool tile. With four pooled tiles,
                // at most four entries can be handled, since remove(0) on an empty list throws.
                upadateView = avaViews.remove(0);
            } else if (i < getChildCount() && (MeetGridItemView) getChildAt(i) == upadateView) {
                // 可以复用
                upadateView.setStatusData(status);
                // A matched tile already at position i only gets its data refreshed and is not
                // re-added.
                continue;
            }
            // 需要重新加载
            if (upadateView != null) {
                Logger2.getLogger().i(TAG, "MeetGridView------upadateDataView22222---------uid===" + status.mUid);
                // New tiles, and matched tiles at a different position, are rebound and moved to
                // index i.
                attachItemView(status, upadateView, i);
            }
        }

        // 移除多余的子view
        if (size < getChildCount()) {
            // Children beyond the list size are removed from the end backwards so the remaining
            // indexes stay valid; removed tiles keep their data and can be matched again later.
            for (int i = getChildCount() - 1; i >= size; i--) {
                removeViewAt(i);
            }
        }
    }

    /**
     * 更新item
     */
    private void attachItemView(UserStatusData data, MeetGridItemView itemView, int i) {
        // Data is bound before re-parenting, so the tile is updated even if it already sits in
        // this grid.
        itemView.setStatusData(data);
        // Try to remove itemView's parent first
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
        // Detaching the tile from this grid can lower the child count, so the index is clamped to
        // the end; for example, with 2 children and i = 3 the tile is added at index 2.
        int childCount = getChildCount();
        int newIndex = i <= childCount ? i : childCount;
        addView(itemView, newIndex);
    }

    /**
     * 查找可以复用的view
     */
    private MeetGridItemView findReusableView(UserStatusData status) {
        // The first tile in pool order whose data equals the status wins, so two equal entries get
        // the same tile; a null status matches the first unbound tile.
        for (MeetGridItemView view : itemViews) {
            if (view.getStatusData() == null && status == null) {
                return view;
            }
            if (view.getStatusData() != null && status != null
                    && status.equals(view.getStatusData())) {
                return view;
            }
        }
        return null;
    }
}
