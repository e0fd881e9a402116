/*
 * Adds spacing around grid cells of view type 0 in a RecyclerView laid out by a GridLayoutManager;
 * cells of other types, or under any other layout manager, get no offsets.
 */
package app.home.grid;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int bottomOffset;
    public int sideOffset;

    /**
     * RecyclerView item的布局为网格布局，为item addItemDecoration
     *
     * @param spanCount    网格布局的列数
     * @param bottomOffset item的下方间距
     * @param sideOffset   item左右的边距
     */
    public GridSpacingDecoration(int spanCount, int bottomOffset, int sideOffset) {
        this.spanCount = spanCount;
        this.bottomOffset = bottomOffset;
        this.sideOffset = sideOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int viewType = adapter.getItemViewType(position);
        // Matches EducationAdapter's type for Education cells, so with that adapter the stage
        // headers stay unspaced.
        if (viewType == 0) {
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
                GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
                // The column index comes from the span lookup. With spanCount 3 and sideOffset 8,
                // columns 0, 1 and 2 get left/right of 8/0, 8/8 and 0/8, and any index above 1 is
                // treated like the last column.
                int index = spanSizeLookup.getSpanIndex(position, spanCount);
                if (index == 0) {
                    outRect.left = sideOffset;
                    outRect.right = 0;
                } else if (index == 1) {
                    outRect.right = outRect.left = sideOffset;
                } else {
                    outRect.left = 0;
                    outRect.right = sideOffset;
                }
                outRect.bottom = bottomOffset;
            }
        }
    }
}
