/*
 * Shows one small filled dot per banner page in a horizontal row and marks the dot for the current
 * page. setIndicatorCount rebuilds the dots from the size and margin fields as they are at that
 * call, so those setters must run first to take effect. setSelectIndicator then sets the selected
 * flag on each child. Each dot reads the two color strings from its enclosing row every time it
 * draws, so color changes appear on the next redraw.
 */
package com.elnoren.mobile.study.home.homepage.ui.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.util2.DensityUtils;

/**
 * 轮播图的Indicator
 */
public class BannerIndicators extends LinearLayout {

    // 默认选中颜色
    public String selectedColor = "#3D97D6";
    // 默认未选中颜色
    public String normalColor = "#FFFFFF";

    // 小圆点宽高、边距
    public float indicatorWidth = 5;
    public float indicatorHeight = 5;
    public float indicatorMargin = 10;

    public BannerIndicators(Context context) {
        this(context, null);
    }

    public BannerIndicators(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicators(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setSelectedColor(String selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(String normalColor) {
        this.normalColor = normalColor;
    }

    public void setIndicatorWidth(float indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    public void setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setIndicatorMargin(float indicatorMargin) {
        this.indicatorMargin = indicatorMargin;
    }

    /**
     * 设置指示器数量
     *
     * @param count imags的数量
     */
    public void setIndicatorCount(int count) {
        // With zero or one page the row is hidden and existing dots are left in place, so no
        // indicator shows for a banner that cannot page.
        if (count <= 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            // Old dots are dropped so repeated calls do not stack. Sizes are converted from dp to
            // pixels here, e.g. 5 dp at density 2 gives 10 px.
            removeAllViews();
            for (int i = 0; i < count; i++) {
                IndicatorView view = new IndicatorView(getContext());
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.width = DensityUtils.dip2px(getContext(), indicatorWidth);
                layoutParams.height = DensityUtils.dip2px(getContext(), indicatorHeight);
                // Every dot, including the first, gets the left margin.
                layoutParams.leftMargin = DensityUtils.dip2px(getContext(), indicatorMargin);
                view.setLayoutParams(layoutParams);
                // The first dot starts selected, matching page 0.
                view.setSelected(i == 0);
                addView(view);
            }
        }
    }

    /**
     * 设置选中状态
     *
     * @param currentPosition 当前显示Item的Position
     */
    public void setSelectIndicator(int currentPosition) {
        // A position outside 0..childCount-1 leaves every dot unselected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(currentPosition == i);
        }
        requestLayout();
    }

    /**
     * Non-static so each dot can read the outer row's color fields when drawing.
     */
    public class IndicatorView extends View {

        public Paint paint = new Paint();

        public IndicatorView(Context context) {
            super(context);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }

        /**
         * 当前选中状态颜色
         *
         * @return 当前颜色
         */
        private int getCurrentColor() {
            // Color.parseColor throws IllegalArgumentException if the stored string cannot be
            // parsed, and that failure happens inside draw.
            if (isSelected()) {
                return Color.parseColor(selectedColor);
            } else {
                return Color.parseColor(normalColor);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            paint.setColor(getCurrentColor());
            canvas.save();
            // The radius comes from the width only, so the height only sets the vertical center of
            // the circle.
            canvas.drawCircle(1f * getMeasuredWidth() / 2, 1f * getMeasuredHeight() / 2, 1f * getMeasuredWidth() / 2, paint);
            canvas.restore();
        }
    }
}
