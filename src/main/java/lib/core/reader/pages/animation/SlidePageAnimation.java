package lib.core.reader.pages.animation;

import android.graphics.Canvas;
import android.view.View;

import com.elnoren.reader.epub.animation.PageAnimation;

/**
 * The pages move side by side: the page shown slides out as the next slides in.
 */
public class SlidePageAnimation extends PageAnimation {

    private final boolean clearOnStart;

    /**
     * clearOnStart: a new turn starts from the page shown, not from a turn left half done.
     */
    public SlidePageAnimation(int width, int height, View view, Listener listener, boolean clearOnStart) {
        super(width, height, view, listener);
        this.clearOnStart = clearOnStart;
    }

    @Override
    public void setStarted(boolean started) {
        super.setStarted(started);
        if (!started && clearOnStart) {
            direction = Direction.NONE;
        }
    }

    @Override
    protected void drawMove(Canvas canvas) {
        float offset = touchX - startX;
        if (direction == Direction.NEXT) {
            offset = Math.min(0, Math.max(-screenWidth, offset));
            canvas.drawBitmap(curBitmap, offset, 0, null);
            canvas.drawBitmap(nextBitmap, screenWidth + offset, 0, null);
        } else {
            offset = Math.max(0, Math.min(screenWidth, offset));
            canvas.drawBitmap(nextBitmap, offset - screenWidth, 0, null);
            canvas.drawBitmap(curBitmap, offset, 0, null);
        }
    }
}
