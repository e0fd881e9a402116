package lib.core.reader.pages.animation;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.elnoren.reader.epub.animation.PageAnimation;

/**
 * The page shown slides off over the next page, which lies still beneath it; turning back, the
 * previous page slides in over the page shown. The moving page casts a shadow on its edge.
 */
public class CoverPageAnimation extends PageAnimation {

    private static final int SHADOW_WIDTH = 30;

    private final boolean clearOnStart;
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x66000000, 0x00000000});

    public CoverPageAnimation(int width, int height, View view, Listener listener, boolean clearOnStart) {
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
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            canvas.drawBitmap(curBitmap, offset, 0, null);
            drawShadow(canvas, (int) (screenWidth + offset));
        } else {
            offset = Math.max(0, Math.min(screenWidth, offset));
            canvas.drawBitmap(curBitmap, 0, 0, null);
            canvas.drawBitmap(nextBitmap, offset - screenWidth, 0, null);
            drawShadow(canvas, (int) offset);
        }
    }

    private void drawShadow(Canvas canvas, int left) {
        shadow.setBounds(left, 0, left + SHADOW_WIDTH, screenHeight);
        shadow.draw(canvas);
    }
}
