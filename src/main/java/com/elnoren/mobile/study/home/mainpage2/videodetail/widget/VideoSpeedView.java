/*
 * Draws a speed-seek hint: a translucent shape with one curved edge, drawn by ArcView, plus a
 * label with an icon. Both are mirrored according to Direction. setDirection stores the side,
 * redraws the arc, and repositions the label, and init calls it once so the default side is
 * applied before first display. The view's width is forced to half the screen minus 50dp, while
 * its height follows the parent's spec.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.DensityUtils;
import app.core.base.util.DisplayUtils;

public class VideoSpeedView extends RelativeLayout {

    /**
     * Defaults to LEFT, which init applies through setDirection.
     */
    public Direction direction = Direction.LEFT;

    public ArcView arcView;
    public TextView label;

    public VideoSpeedView(Context context) {
        super(context);
        init();
    }

    public VideoSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcView = new ArcView(getContext());
        addView(arcView);

        label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setSingleLine();
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextColor(Color.parseColor("#FFFFFFFF"));
        label.setCompoundDrawablePadding(DisplayUtils.dp2px(getContext(), 5));
        addView(label);

        // Applying the direction here gives the label its text, icon and position before the view
        // is first shown.
        setDirection(direction);
    }

    // 更改箭头方向
    private void updateArcDirection() {
        arcView.setArcDirection(direction);
    }

    // 更新控件的位置以及箭头提示语
    private void updateLabel() {
        // LayoutParams here is the RelativeLayout kind, needed for the alignment rules below.
        LayoutParams lp = (LayoutParams) label.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        // LEFT anchors the label to the left edge with a 20dp margin, using the 3X text and fast
        // icon at the start. The other side mirrors this to the right, with the slow icon at the
        // end.
        if (direction == Direction.LEFT) {
            lp.addRule(CENTER_VERTICAL);
            lp.addRule(ALIGN_PARENT_LEFT);
            lp.leftMargin = DisplayUtils.dp2px(getContext(), 20);
            lp.rightMargin = 0;
            label.setText("3X快进中");
            label.setGravity(Gravity.LEFT);
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_main_video_fast, 0, 0, 0);
        } else {
            lp.addRule(CENTER_VERTICAL);
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.leftMargin = 0;
            lp.rightMargin = DisplayUtils.dp2px(getContext(), 20);
            label.setText("3X快退中");
            label.setGravity(Gravity.RIGHT);
            label.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_main_video_slow, 0);
        }
        label.setLayoutParams(lp);
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        updateArcDirection();
        updateLabel();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On a 1080px-wide screen at density 3, this gives 540 minus 150, a width of 390px.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                        DensityUtils.getScreenWidth(getContext()) / 2 - DisplayUtils.dp2px(getContext(), 50),
                        MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }

    /**
     * Fills a rectangle that leaves arcWidth free on one side and adds a curved bulge into that
     * gap. The curve's midpoint reaches the view edge exactly: for RIGHT, the x at the curve's
     * middle is a quarter of (W minus arc), plus half of (W plus arc), plus a quarter of (W minus
     * arc), which equals W.
     */
    public static class ArcView extends View {
        public Rect bounds = new Rect(0, 0, 0, 0);
        public Path path = new Path();
        public Direction arcDirection = Direction.LEFT;

        public Paint paint;

        /**
         * Field initializers run after the super constructor, so getContext is already available.
         * 40dp is the width of the curved band.
         */
        public int arcWidth = DensityUtils.dp2px(getContext(), 40);

        public ArcView(Context context) {
            this(context, null);
        }

        public ArcView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // Translucent white fill shared by the rectangle and the curve.
            paint.setColor(Color.parseColor("#3EFFFFFF"));
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The path is reset on each draw so curves do not accumulate.
            path.reset();
            if (arcDirection == Direction.RIGHT) {
                bounds.set(0, 0, getMeasuredWidth() - arcWidth, getMeasuredHeight());
                canvas.drawRect(bounds, paint);
                path.moveTo(getMeasuredWidth() - arcWidth, 0);
                // The control point lies arcWidth beyond the edge at half height, so the curve
                // touches the right edge at mid-height.
                path.quadTo(getMeasuredWidth() + arcWidth, getMeasuredHeight() >> 1,
                        getMeasuredWidth() - arcWidth, getMeasuredHeight());
            } else {
                bounds.set(arcWidth, 0, getMeasuredWidth(), getMeasuredHeight());
                canvas.drawRect(bounds, paint);
                path.moveTo(arcWidth, 0);
                path.quadTo(-arcWidth, getMeasuredHeight() >> 1,
                        arcWidth, getMeasuredHeight());
            }
            // Filling an open path closes it with a straight line back to the start, so the region
            // between the curve and the rectangle's edge is painted.
            canvas.drawPath(path, paint);
        }

        public void setArcDirection(Direction arcDirection) {
            this.arcDirection = arcDirection;
            // Invalidating redraws the shape for the new side.
            invalidate();
        }
    }

    public enum Direction {
        LEFT,
        RIGHT;
    }
}
