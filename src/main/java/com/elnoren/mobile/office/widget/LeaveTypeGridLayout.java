/*
 * A grid that arranges inflated leave-type cells into rows of columnCount. measureGrid works out
 * one shared cell size and stores each child's position in its margins, and onLayout then places
 * the children from those margins. setColumnCount must give a positive value before any measure
 * pass with children, since measureGrid divides by it. setLeaveTypes rebuilds the children from a
 * list and shows either each type's number or its duration. The horizontal gap is defaultSpacing
 * used as raw pixels, while the vertical gap cellSpacing is that same figure scaled by density.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.LeaveTypeBean;

import attendance.statistics.ColorUtils;
import app.image3.CollectionUtils;

import java.util.List;

public class LeaveTypeGridLayout extends LinearLayout {

    public int cellSpacing;
    // 每行显示的个数
    public int columnCount;
    /**
     * Used unscaled as the horizontal gap in pixels; initSpacing derives the density-scaled
     * cellSpacing from it for the vertical gap.
     */
    public final int defaultSpacing = 41;

    // 网格子Item的宽
    public int cellWidth;
    // 网格子Item的高
    public int cellHeight;

    public LeaveTypeGridLayout(Context context) {
        this(context, null);
    }

    public LeaveTypeGridLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeaveTypeGridLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSpacing(attrs);
    }

    private void initSpacing(@Nullable AttributeSet attrs) {
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // For example, density 2.0 turns 41 into 82 px of space between rows.
        cellSpacing = (int) (defaultSpacing * displayMetrics.density);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout runs first; the loop then moves every child, so the positions below
        // override LinearLayout's own.
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            final LayoutParams lp = (LayoutParams) view.getLayoutParams();
            // Each child gets the same cellWidth by cellHeight box, whatever its own measured
            // size.
            view.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + cellWidth, lp.topMargin + cellHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureGrid(widthMeasureSpec, heightMeasureSpec);
    }

    private void measureGrid(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured UNSPECIFIED so their natural sizes are known before the widest and
        // tallest are taken.
        measureChildren(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED));

        int childCount = getChildCount();
        // With no children the method returns early, keeping the size super.onMeasure already set.
        if (childCount <= 0) return;
        // Ceiling division: 6 children in 4 columns gives 6 % 4 = 2, so (6 + 4) / 4 = 2 rows; 8
        // children gives 8 / 4 = 2.
        int rowCount = childCount % columnCount == 0 ? childCount / columnCount : (childCount + columnCount) / columnCount;

        // cellWidth and cellHeight are fields that are not reset between passes, so Math.max keeps
        // the largest size seen in any pass. An UNSPECIFIED width mode leaves cellWidth unchanged.
        if (widthMode == MeasureSpec.AT_MOST) {
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                cellWidth = Math.max(cellWidth, view.getMeasuredWidth());
            }
        } else if (widthMode == MeasureSpec.EXACTLY) {
            // Splits the exact width after the gaps, e.g. width 1000 with 4 columns gives (1000 -
            // 3 * 41) / 4 = 219.
            cellWidth = (widthSize - (columnCount - 1) * defaultSpacing) / columnCount;
        }
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            cellHeight = Math.max(cellHeight, view.getMeasuredHeight());
        }

        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            final LayoutParams lp = (LayoutParams) view.getLayoutParams();
            // The column is i % columnCount and the row is i / columnCount. For i = 5 in 4
            // columns, with cellWidth 219, cellHeight 100 and cellSpacing 82, left is 1 * 260 =
            // 260 and top is 1 * 182 = 182.
            lp.leftMargin = i % columnCount * (cellWidth + defaultSpacing);
            lp.topMargin = i / columnCount * (cellHeight + cellSpacing);
        }

        int gridWith;
        // A single short row is only as wide as its cells, e.g. 2 cells of 219 give 438 + 41 =
        // 479.
        if (childCount < columnCount) {
            gridWith = cellWidth * childCount + (childCount - 1) * defaultSpacing;
        } else {
            gridWith = cellWidth * columnCount + (columnCount - 1) * defaultSpacing;
        }

        // For example, 2 rows of height 100 with 82 between them give 282.
        int gridHeight = cellHeight * rowCount + (rowCount - 1) * cellSpacing;

        // The computed grid width is reported only under AT_MOST; the height is always the grid
        // height, whatever heightMeasureSpec asked for.
        final int resultWidth = widthMode == MeasureSpec.AT_MOST ? gridWith : widthSize;
        final int resultHeight = gridHeight;
        setMeasuredDimension(resultWidth, resultHeight);
    }

    /**
     * 设置每行显示几个Item
     *
     * @return LeaveTypeGridLayout对象引用
     */
    public LeaveTypeGridLayout setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        return this;
    }

    /**
     * Old cells are removed even when the new list is empty. A flag of 0 shows the number, 1 shows
     * the duration, and any other value leaves the number text as inflated. The number's colour
     * comes from the type name.
     */
    public void setLeaveTypes(List<LeaveTypeBean> leaveTypes, int flag) {
        removeAllViews();
        if (CollectionUtils.isEmpty(leaveTypes)) return;
        for (int i = 0; i < leaveTypes.size(); i++) {
            LeaveTypeBean bean = leaveTypes.get(i);
            View view = View.inflate(getContext(), R.layout.item_leave_type_info, null);
            TextView typeText = view.findViewById(R.id.typeTv);
            TextView numberText = view.findViewById(R.id.numberTv);
            numberText.setTextColor(ColorUtils.getTypeColor(bean.getTname()));
            typeText.setText(bean.getTname());
            if (flag == 0) {
                numberText.setText(String.valueOf(bean.getNumber()));
            } else if (flag == 1) {
                numberText.setText(String.valueOf(bean.getDuration()));
            }
            addView(view);
        }
        // Triggers a new measure pass so measureGrid sizes and places the new children.
        requestLayout();
    }
}
