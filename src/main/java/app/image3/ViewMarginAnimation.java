/*
 * Animates a view's bottom margin inside a LinearLayout from its current value to 0, or to minus
 * its height when reversed. Each frame it requests a layout and tells an optional listener the new
 * margin. A run that ends at a nonzero margin hides the view with GONE.
 */
package app.image3;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import app.util2.Logger2;

public class ViewMarginAnimation extends Animation {

    public static final String TAG = ViewMarginAnimation.class.getSimpleName();
    public View view = null;
    public LinearLayout.LayoutParams layoutParams = null;
    public int startMargin = 0;
    public int endMargin = 0;

    public MarginListener listener;

    public ViewMarginAnimation(View view) {
        configure(view, 500, false);
    }

    public ViewMarginAnimation(View view, boolean isReverse) {
        configure(view, 500, isReverse);
    }

    public ViewMarginAnimation(View view, int duraiton, boolean isReverse) {
        configure(view, duraiton, isReverse);
    }

    private void configure(View view, int duration, boolean isReverse) {
        setDuration(duration);
        this.view = view;
        // The cast requires the view to already have LinearLayout.LayoutParams; any other params
        // throw ClassCastException here.
        layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        startMargin = layoutParams.bottomMargin;
        // getHeight is 0 before the view is laid out, which makes the reverse target 0 as well, so
        // the view is not hidden at the end.
        endMargin = isReverse ? 0-view.getHeight() : 0;
        Logger2.debug(TAG, "mStart:" + startMargin + ", mEnd:" + endMargin);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // The margin moves in a straight line between the two values: from -200 to 0 at time
            // 0.5 it is -100. The int cast truncates, so the last frame sets endMargin exactly.
            layoutParams.bottomMargin = startMargin + (int) (((endMargin - startMargin) * interpolatedTime));
            view.requestLayout();
        } else {
            layoutParams.bottomMargin = endMargin;
            view.requestLayout();
            if (endMargin != 0)
                view.setVisibility(View.GONE);
        }

        if (listener != null)
            listener.onMarginChanged(layoutParams.bottomMargin);
    }

    public MarginListener getListener() {
        return listener;
    }

    public void setListener(MarginListener listener) {
        this.listener = listener;
    }

    public interface MarginListener {
        void onMarginChanged(int margin);
    }

}
