/*
 * Lays out up to nine member tiles plus an optional "more" tile in centered rows of five, with a
 * 10dp gap between rows. A pool of nine MainMemberItemView tiles is built once. setMemberList
 * clears the children, and showMembers rebinds each tile that already shows an incoming member
 * before it hands free pooled tiles to the rest. onMeasure and onLayout then walk the children in
 * the order they were added, so member order becomes grid order.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnoren.mobile.conferencesw.UserStatusData;

import app.common.util.tools.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MainMemberView extends RelativeLayout {
    /**
     * Members from the last setMemberList call; measuring and layout treat null or empty as
     * nothing to show.
     */
    public List<UserStatusData> statusList;
    public MainMemberMoreItemView moreItemView;
    /**
     * Reused across updates, so a member who stays visible keeps the same tile, along with its
     * observers and loaded picture.
     */
    public List<MainMemberItemView> itemViews = new ArrayList<>();
    public static int maxDisplayCount = 9;
    public static int columnCount = 5;
    public static int rowCount = 2;

    public MainMemberView(Context context) {
        super(context);
        initViews();
    }

    public MainMemberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainMemberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Nine tiles matches maxDisplayCount, the most member tiles setMemberList shows.
        for (int i = 0; i < 9; i++) {
            MainMemberItemView itemView = new MainMemberItemView(getContext());
            itemViews.add(itemView);
        }
        moreItemView = new MainMemberMoreItemView(getContext());
    }

    public boolean isDataEmpty() {
        return statusList == null || statusList.isEmpty();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isDataEmpty()) {
            return;
        }
        int childCount = getChildCount();
        if (childCount <= 0) {
            return;
        }
        Point point = new Point(0, 0);
        int maxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (i % columnCount == 0) {
                // Each row is centered using the width of its first child: width 1000, child 150
                // and 7 children give 125 for row one (five tiles) and 350 for row two (two
                // tiles).
                point.x = (getMeasuredWidth() - childView.getMeasuredWidth() * Math.min(columnCount, childCount - i)) / 2;
            }
            maxHeight = Math.max(maxHeight, childView.getMeasuredHeight());
            childView.layout(point.x, point.y, point.x + childView.getMeasuredWidth(), point.y + childView.getMeasuredHeight());
            point.x += childView.getMeasuredWidth();
            int row = (i + 1) / columnCount;
            // After every fifth child the next row starts below the tallest child of the finished
            // row plus a 10dp gap.
            if ((i + 1) % columnCount == 0 && row > 0) {
                point.y += maxHeight;
                point.y += DensityUtil.dp2px(getContext(), 10);
                maxHeight = 0;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calling super first measures the children, so their heights can be read below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (isDataEmpty()) {
            setMeasuredDimension(totalWidth, 0);
            return;
        }
        // Each child is remeasured to an exact fifth of the total width.
        int onceWidth = totalWidth / columnCount;
        int maxHeight = 0;
        int totalHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int childHeight = childView.getMeasuredHeight();
            maxHeight = Math.max(maxHeight, childHeight);
            int size = MeasureSpec.makeMeasureSpec(onceWidth, MeasureSpec.EXACTLY);
            childView.measure(size, childHeight);
            int row = (i + 1) / columnCount;
            // Height adds the tallest child of each row, with a gap only between rows: 7 children
            // 200 high and a 30px gap give 200 + 30 + 200 = 430, and exactly 5 children give 200.
            if ((i + 1) % columnCount == 0 && row > 0) {
                totalHeight += maxHeight;
                if(childCount>i+1) {
                    totalHeight += DensityUtil.dp2px(getContext(), 10);
                }
                maxHeight = 0;
            } else if (i == childCount - 1) {
                totalHeight += maxHeight;
                maxHeight = 0;
            }
        }
        setMeasuredDimension(totalWidth, totalHeight);
    }

    public void setMemberList(List<UserStatusData> members, int maxCount) {
        statusList = members;
        if (members == null || members.isEmpty()) {
            removeAllViews();
            return;
        }
        removeAllViews();
        int memberCount = members.size();
        // Five or fewer members fit in one row and get no "more" tile. With more members, the
        // first nine at most are shown, plus the "more" tile when maxCount is positive. Example:
        // 12 members with maxCount 12 give nine tiles and the "more" tile, ten children in two
        // rows.
        if (memberCount <= columnCount) {
            showMembers(members, 0);
        } else {
            List<UserStatusData> subMember = members.subList(0, memberCount >= maxDisplayCount ? maxDisplayCount : memberCount);
            showMembers(subMember, maxCount);
        }

    }

    private void showMembers(List<UserStatusData> members, int maxCount) {
        int size = members.size();
        // deleteViews[i] holds the tile that already shows members[i], if any.
        MainMemberItemView[] deleteViews = new MainMemberItemView[size];
        List<MainMemberItemView> cacheViews = new ArrayList<>(itemViews);
        // The first pass claims tiles that already show an incoming member and removes them from
        // the free list, so the second pass cannot give them to someone else.
        for (int i = 0; i < size; i++) {
            MainMemberItemView view = findItemView(members.get(i));
            if (view != null) {
                deleteViews[i] = view;
                cacheViews.remove(view);
            }
        }
        for (int i = 0; i < size; i++) {
            UserStatusData data = members.get(i);
            MainMemberItemView itemView = deleteViews[i];
            if (itemView != null) {
                bindItem(data, itemView);
            } else {
                // A member without a tile takes the first unclaimed pooled tile.
                MainMemberItemView cacheView = cacheViews.remove(0);
                if (cacheView != null) {
                    bindItem(data, cacheView);
                }
            }
        }
        if (maxCount > 0) {
            showMoreItem(maxCount);
        }
    }

    private void showMoreItem(int maxCount) {
        // Detached from any parent and added last, so it is placed after all member tiles.
        moreItemView.setMember(maxCount);
        if (moreItemView.getParent() != null) {
            ((ViewGroup) moreItemView.getParent()).removeView(moreItemView);
        }
        addView(moreItemView);
    }

    private void bindItem(UserStatusData data, MainMemberItemView itemView) {
        // Children are added in member order, which is the order onLayout places them in the grid.
        itemView.setStatusData(data);
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
        addView(itemView);

    }

    private MainMemberItemView findItemView(UserStatusData data) {
        for (MainMemberItemView itemView : itemViews) {
            // Matching relies on UserStatusData.equals; tiles with no bound member never match.
            if (itemView.getUserStatusData() == null || data == null) {
                continue;
            }
            if (itemView.getUserStatusData().equals(data)) {
                return itemView;
            }
        }
        return null;
    }

}
