/*
 * Turns taps on a RecyclerView into item clicks. A GestureDetector sees each touch that the
 * RecyclerView offers for interception. On a single tap, it reports the child view under the
 * finger and that child's layout position to the listener.
 */
package d.g.w.player;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureItemTouchListener implements RecyclerView.OnItemTouchListener {
    public GestureDetector detector;
    public RecyclerItemListener listener;

    public GestureItemTouchListener(final RecyclerView recyclerView, final RecyclerItemListener listener) {
        this.listener = listener;
        detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The field is read at tap time, so setListener affects later taps; a tap between
                // items finds no child and reports nothing.
                if (GestureItemTouchListener.this.listener != null) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        GestureItemTouchListener.this.listener.onItemClick(recyclerView, child, recyclerView.getChildLayoutPosition(child));
                    }
                }
                // Returning false means the tap is not intercepted, so child views still receive
                // their touch events.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (detector != null) {
            return detector.onTouchEvent(e);
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public void setDetector(GestureDetector detector) {
        this.detector = detector;
    }

    public void setListener(RecyclerItemListener listener) {
        this.listener = listener;
    }
}
