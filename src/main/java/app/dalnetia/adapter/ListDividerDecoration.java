/*
 * Spaces out and paints dividers around RecyclerView items using one drawable. getItemOffsets
 * reserves the drawable's intrinsic height below each item. For grid and staggered grid layouts it
 * also splits the horizontal space by span position, with extra outer padding on the first and
 * last span. onDraw then paints the drawable as a strip below each attached child and another to
 * its right, placed from the child's bounds and margins. Other layout managers get only the bottom
 * space.
 */
package app.dalnetia.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import app.core.base.util.DisplayUtils;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Its intrinsic width and height set both the reserved gaps and the size of the painted
     * strips.
     */
    public Drawable divider;
    public Context context;

    public ListDividerDecoration(Context context, @DrawableRes int resId) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        /*
		在item之间插入空白，行距即分隔线尺寸,等同于divider高度
		 */
        outRect.bottom = divider.getIntrinsicHeight();
        // The bottom gap is set before these checks, so items with no adapter position and the
        // first item still get it. Only their left and right offsets stay zero.
        int pos = parent.getChildAdapterPosition(view);
        if (pos == -1) {
            return;
        }
        if (pos == 0) {
            // 第一个item不处理
            return;
        }
        // Example: with a divider 10 px wide and 2 dp equal to 4 px, a 3-span grid gives span 0
        // left 14 and right 5, span 1 left 5 and right 5, and span 2 left 5 and right 14. Inner
        // gaps then total 10 px and the outer edges get 14 px.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager)parent.getLayoutManager();
            int spanCount = gridLayoutManager.getSpanCount();
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            int spanSize = spanSizeLookup.getSpanSize(pos);
            int spanIndex = spanSizeLookup.getSpanIndex(pos, spanCount);
            // The last-span test comes first, so when the span count is 1 the single column gets
            // the last-span offsets.
            if (spanIndex == spanCount - 1) {
                // 最后一个span
                outRect.left = divider.getIntrinsicWidth() / 2;
                outRect.right = divider.getIntrinsicWidth() + DisplayUtils.dp2px(context, 2);
            } else if (spanIndex == 0) {
                // 第一个span
                outRect.left = divider.getIntrinsicWidth() + DisplayUtils.dp2px(context, 2);
                outRect.right = divider.getIntrinsicWidth() / 2;
            } else {
                // 某个span, 每个span两边各自留出分隔线的空间
                outRect.left = divider.getIntrinsicWidth() / 2;
                outRect.right = divider.getIntrinsicWidth() / 2;
            }

        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)parent.getLayoutManager();
            // A staggered grid takes the span from the child's layout params, because spans there
            // are not fixed by adapter position.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
            int spanCount = staggeredGridLayoutManager.getSpanCount();
            int spanIndex = layoutParams.getSpanIndex();
            // Same offsets as the grid branch, worked the same way.
            if (spanIndex == spanCount - 1) {
                // 最后一个span
                outRect.left = divider.getIntrinsicWidth() / 2;
                outRect.right = divider.getIntrinsicWidth() + DisplayUtils.dp2px(context, 2);
            } else if (spanIndex == 0) {
                // 第一个span
                outRect.left = divider.getIntrinsicWidth() + DisplayUtils.dp2px(context, 2);
                outRect.right = divider.getIntrinsicWidth() / 2;
            } else {
                // 某个span, 每个span两边各自留出分隔线的空间
                outRect.left = divider.getIntrinsicWidth() / 2;
                outRect.right = divider.getIntrinsicWidth() / 2;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Runs before the items are drawn, so both strips are painted beneath the item views.
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // The strip extends past the child's right edge by the divider width, so it meets the
            // vertical strip and fills the corner.
            final int right = child.getRight() + divider.getIntrinsicWidth() + params.rightMargin;
            // Starts at the edge of the child's bottom margin, inside the gap reserved by
            // getItemOffsets.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
    private void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // The vertical strip starts at the child's right margin edge and is exactly one
            // divider width wide.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
