/*
 * Moves a view that sits in its own WindowManager window upward when the soft keyboard would cover
 * it, then puts it back after the keyboard hides. register subscribes to keyboard changes from
 * ActivityMonitor. A shown keyboard shifts the window's y position at once, while a hidden
 * keyboard schedules a restore on the main-thread handler. shiftedBy records the offset applied,
 * so a restore undoes it only once. unregister drops both the subscription and any pending
 * restore, and the view's layout params must be WindowManager.LayoutParams because they are cast.
 */
package app.keyboard;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.base.lifecycle.ActivityMonitor;
import app.list.KeyboardUtils;
import app.core.base.util.DisplayUtils;

public class SoftInputShifter {
    public View anchorView;
    /**
     * Gap in pixels kept between the view's bottom and the keyboard's top; it defaults to 20 dp.
     */
    public int margin;
    public Handler handler;
    public WindowManager windowManager;
    /**
     * Pixels the window was raised; zero means nothing to undo.
     */
    public int shiftedBy;
    public ShiftListener shiftListener;
    public KeyboardUtils.FullScreenListener keyboardCallback = new KeyboardUtils.FullScreenListener() {
        @Override
        public boolean onKeyboardChanged(Activity activity, boolean visible, int keyboardHeight) {
            SoftInputShifter.this.onKeyboardChanged(activity, visible, keyboardHeight);
            return false;
        }
    };
    public Runnable restoreRunnable = new Runnable() {
        @Override
        public void run() {
            SoftInputShifter.this.restorePosition();
        }
    };

    public SoftInputShifter(WindowManager windowManager, View targetView) {
        this.windowManager = windowManager;
        this.anchorView = targetView;
        this.margin = DisplayUtils.dpToPx(this.anchorView.getContext(), 20.0F);
        // Bound to the main looper, so the restore runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void register() {
        ActivityMonitor.getInstance().addListener(this.keyboardCallback);
    }

    public void unregister() {
        // A null token removes every pending callback, including a scheduled restore.
        this.handler.removeCallbacksAndMessages(null);
        ActivityMonitor.getInstance().removeListener(this.keyboardCallback);
    }

    private void onKeyboardChanged(Activity activity, boolean visible, int keyboardHeight) {
        if (visible) {
            // Cancels a pending restore, so a keyboard that hides and quickly reappears leaves the
            // view raised.
            this.handler.removeCallbacks(this.restoreRunnable);
            if (this.shiftListener != null) {
                this.shiftListener.beforeShift(activity, this, visible, keyboardHeight);
            }
            int[] location = new int[2];
            this.anchorView.getLocationOnScreen(location);
            // For example, a top of 1500 and a height of 300 give a bottom of 1800; a 2000 px
            // screen with an 800 px keyboard gives a visibleBottom of 1200.
            int bottom = location[1] + this.anchorView.getHeight();
            int visibleBottom = DisplayUtils.getScreenHeight(this.anchorView.getContext()) - keyboardHeight;
            // Move the window up so the view ends above the keyboard plus the margin
            if (bottom > visibleBottom) {
                // Continuing the example with a 60 px margin, the offset is 600 + 60 = 660 and y
                // becomes 1500 - 660 = 840.
                int offset = (bottom - visibleBottom) + this.margin;
                ViewGroup.LayoutParams layoutParams = this.anchorView.getLayoutParams();
                WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) layoutParams;
                windowParams.y = location[1] - offset;
                this.windowManager.updateViewLayout(this.anchorView, layoutParams);
                this.shiftedBy = offset;
            }
            if (this.shiftListener != null) {
                this.shiftListener.afterShift(activity, this, visible, keyboardHeight);
                return;
            }
            return;
        }
        // The restore is delayed 200 ms. A keyboard that reappears within that time cancels the
        // pending restore, so the view stays raised.
        postRestore(200L);
    }

    private void postRestore(long delayMillis) {
        // Removing first keeps at most one restore pending, timed from the latest hide.
        this.handler.removeCallbacks(this.restoreRunnable);
        this.handler.postDelayed(this.restoreRunnable, delayMillis);
    }

    private void restorePosition() {
        // Skipped when nothing was shifted or clearShift ran, so an extra hide event does nothing.
        if (this.shiftedBy > 0) {
            int[] location = new int[2];
            this.anchorView.getLocationOnScreen(location);
            ViewGroup.LayoutParams layoutParams = this.anchorView.getLayoutParams();
            WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) layoutParams;
            // Adds the saved offset to the current screen top and subtracts the status bar height:
            // with a top of 840, a shift of 660 and a 72 px bar, y becomes 1428.
            windowParams.y = (location[1] + this.shiftedBy) - DisplayUtils.getStatusBarHeight(this.anchorView.getContext());
            this.windowManager.updateViewLayout(this.anchorView, layoutParams);
            this.shiftedBy = 0;
        }
    }

    /**
     * Forgets the offset, so any pending or later restore leaves the window where it is.
     */
    public void clearShift() {
        this.shiftedBy = 0;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setShiftListener(ShiftListener shiftListener) {
        this.shiftListener = shiftListener;
    }

    /**
     * Both callbacks fire only when the keyboard is shown, beforeShift before the view is measured
     * and afterShift after any move; hide events call neither.
     */
    public interface ShiftListener {
        void afterShift(Activity activity, SoftInputShifter softInputShifter, boolean visible, int keyboardHeight);

        void beforeShift(Activity activity, SoftInputShifter softInputShifter, boolean visible, int keyboardHeight);
    }
}
