/*
 * Draws a horizontal row of eight small dots as a progress indicator and replays a staggered
 * per-dot animation pass once per second. The constructor calls buildDots, which builds the
 * container, cell and dot hierarchy that startAnimations and stopAnimations later walk by index.
 * start() runs one pass at once and schedules a Timer to repeat it. stopAnimations cancels that
 * Timer and clears each dot's animation.
 */
package com.elnoren.bookshelf.wifi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.swipeback.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 进度动画，一排圆点
 */
public class CirceScaleView extends LinearLayout {
    /**
     * Same value as the framework's MATCH_PARENT constant.
     */
    public static final int MATCH_PARENT = -1;
    /**
     * Cell i sits at child index i, and each cell's only child is its dot; both loops below depend
     * on this layout.
     */
    public LinearLayout dotContainer;
    /**
     * Null until start() first runs.
     */
    public Timer timer;
    public TimerTask timerTask;

    public CirceScaleView(Context context) {
        this(context, null);
    }

    public CirceScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildDots();
    }

    /**
     * The TimerTask calls this on every tick; it forwards to the private startAnimations.
     */
    public static void tickAnimations(final CirceScaleView circeScaleView) {
        circeScaleView.startAnimations();
    }

    /**
     * 构建8个圆点
     */
    private void buildDots() {
        dotContainer = new LinearLayout(getContext());
        dotContainer.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        dotContainer.setOrientation(HORIZONTAL);
        addView(dotContainer);
        // Weight 1 on each of the 8 cells splits the width evenly, and CENTER gravity centres each
        // dot in its cell.
        for (int i = 0; i < 8; i++) {
            LinearLayout innerLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams params = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
            params.weight = 1;
            innerLayout.setLayoutParams(params);
            innerLayout.setGravity(Gravity.CENTER);

            ImageView dotView = new ImageView(getContext());
            // A 2 x 2 size in raw pixels, not scaled for density.
            LayoutParams nextParams = new LayoutParams(2,
                    2);
            dotView.setLayoutParams(nextParams);
            dotView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            dotView.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "circe"));
            innerLayout.addView(dotView);

            // Inserted at index i so that getChildAt(i) returns the i-th cell.
            dotContainer.addView(innerLayout, i);
        }
    }

    private void animateDot(ImageView dot, long startDelay) {
    }

    private void startAnimations() {
        // The casts below only run when exactly eight cells exist, matching what buildDots built.
        if (dotContainer.getChildCount() == 8) {
            for (int i = 0; i < 8; i++) {
                LinearLayout innerLayout = (LinearLayout) dotContainer.getChildAt(i);
                // Dot i gets a delay of i*125 ms, so dot 7 starts at 875 ms, inside the 1000 ms
                // repeat period.
                animateDot((ImageView) innerLayout.getChildAt(0), i * 125);
            }
        }
    }

    /**
     * 结束动画
     */
    public void stopAnimations() {
        if (timer != null) {
            timer.cancel();
        }

        if (dotContainer.getChildCount() == 8) {
            for (int i = 0; i < 8; i++) {
                LinearLayout innerLayout = (LinearLayout) dotContainer.getChildAt(i);
                ImageView dot = (ImageView) innerLayout.getChildAt(0);
                dot.clearAnimation();
            }
        }
    }

    /**
     * 开始动画，之后每秒重复一次
     */
    public void start() {
        // The first pass runs at once, because the Timer's first tick comes only after 1000 ms.
        startAnimations();

        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // This runs on the Timer's own background thread.
                tickAnimations(CirceScaleView.this);
            }

        };

        // Waits 1000 ms, then repeats every 1000 ms until the Timer is cancelled.
        timer.schedule(timerTask, 1000, 1000);
    }

}
