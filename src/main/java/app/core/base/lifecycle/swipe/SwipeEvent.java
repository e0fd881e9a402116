package app.core.base.lifecycle.swipe;

import android.app.Activity;

/**
 * A swipe-back gesture on a screen: the screen whose edge was touched and when. Handed to the
 * pages of the screen so they can get ready to leave (put the keyboard away, pause media).
 */
public class SwipeEvent {

    public static final int STATE_EDGE_TOUCHED = 1;

    public final Activity activity;
    public final int state;
    public final long time;

    public SwipeEvent(Activity activity, int state) {
        this.activity = activity;
        this.state = state;
        this.time = System.currentTimeMillis();
    }

    public Activity getActivity() {
        return activity;
    }

    public int getState() {
        return state;
    }

    public long getTime() {
        return time;
    }
}
