package app.widget2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider drawable below every row of a vertical list, leaving out the given number of
 * header rows at the top and footer rows at the bottom.
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {

    public Context context;
    public int headerCount;
    public int footerCount;
    public Drawable divider;

    public LineItemDecoration(Context context, int headerCount, int footerCount, Drawable divider) {
        this.context = context;
        this.headerCount = headerCount;
        this.footerCount = footerCount;
        this.divider = divider;
    }

    private boolean hasDivider(RecyclerView parent, int position) {
        if (divider == null || position == RecyclerView.NO_POSITION || parent.getAdapter() == null) {
            return false;
        }
        int itemCount = parent.getAdapter().getItemCount();
        return position >= headerCount && position < itemCount - footerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasDivider(parent, position)) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
