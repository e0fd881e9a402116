/*
 * Movement method that lets ClickableSpans in a TextView react to taps. It maps the touch point to
 * a text offset and, on finger-up, clicks the first span found there. getInstance hands out one
 * shared instance, created under a class lock with a second null check inside it.
 */
package notice.popup;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanClickMovement extends BaseMovementMethod {
	
	 public static SpanClickMovement instance;
	
	 public static SpanClickMovement getInstance() {
		if (instance == null) {
			synchronized (SpanClickMovement.class) {
				if (instance == null) {
					instance = new SpanClickMovement();
				}
			}
		}
		 
        return instance;
    }
	
	/**
	 * Always returns true, so the TextView treats every touch as handled, whether or not it hit a
	 * span.
	 */
	@Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The touch point is made relative to the text by removing padding and adding scroll;
            // x 120 with 16 px left padding and no scroll gives 104.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                // DOWN and UP both look up a span, but only UP clicks it; when several spans cover
                // the offset, only the first receives onClick.
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                }
            }
        }
        return true;
    }

}
