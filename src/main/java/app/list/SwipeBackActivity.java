/*
 * Wraps every layout set by id in a SwipeBackLayout, so a swipe gesture can close the screen
 * through onBackPressed. canSwipeBack decides whether the gesture is allowed and returns false in
 * this class.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;

import com.gartetor.widget.SwipeBackLayout;

public class SwipeBackActivity extends KeyboardAwareActivity {
    public SwipeBackLayout swipeBackLayout;

    /**
     * swipeBackLayout is created in setContentView(int), so this method and setGestureEnabled need
     * that call to have run first.
     */
    public void setEdgeOrientation(int orientation) {
        swipeBackLayout.setEdgeOrientation(orientation);
    }

    public void setGestureEnabled(boolean enabled) {
        swipeBackLayout.setEnableGesture(enabled);
    }

    /**
     * sets content view
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent and then wrapped. The wrapped view goes through the View
        // overload of setContentView, so this method does not call itself.
        View v = LayoutInflater.from(this).inflate(layoutResID, null);

        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.init();
        swipeBackLayout.setOnGestureCallback(new SwipeBackLayout.OnGestureCallback() {
            @Override
            public boolean allowGesture() {
                return canSwipeBack();
            }
        });
        swipeBackLayout
                .setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {

                    @Override
                    public void onSwipeBack() {
                        onBackPressed();
                    }


                });

        setContentView(swipeBackLayout.wrap(v));

    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public boolean canSwipeBack() {
        return false;
    }

}
