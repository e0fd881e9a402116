package lib.core.reader.pages.animation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.elnoren.reader.epub.animation.PageAnimation;

/**
 * The simulated page turn: the page shown folds back at the finger, its turned part showing its
 * back (the page mirrored and dimmed) over the next page, with shadows along the fold.
 */
public class DefaultPageAnimation extends PageAnimation implements RefreshablePageAnimation {

    private final boolean clearOnStart;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private GradientDrawable foldShadow;
    private GradientDrawable backShadow;

    public DefaultPageAnimation(int width, int height, View view, Listener listener, boolean clearOnStart) {
        super(width, height, view, listener);
        this.clearOnStart = clearOnStart;
        backPaint.setAlpha(160);
        refresh();
    }

    @Override
    public void setStarted(boolean started) {
        super.setStarted(started);
        if (!started && clearOnStart) {
            direction = Direction.NONE;
        }
    }

    /**
     * Builds the fold shadows again for the page size.
     */
    @Override
    public void refresh() {
        foldShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0x55000000, 0x00000000});
        backShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{0x44000000, 0x00000000});
    }

    @Override
    protected void drawMove(Canvas canvas) {
        float offset = touchX - startX;
        float fold;
        if (direction == Direction.NEXT) {
            offset = Math.min(0, Math.max(-screenWidth, offset));
            // the fold line lies halfway between the page edge and the finger
            fold = screenWidth + offset / 2;
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            drawFolded(canvas, curBitmap, fold, -offset / 2);
        } else {
            offset = Math.max(0, Math.min(screenWidth, offset));
            // turning back, the previous page unfolds from the left edge up to the finger
            fold = offset;
            canvas.drawBitmap(curBitmap, 0, 0, null);
            drawFolded(canvas, nextBitmap, fold, (screenWidth - offset) / 2);
        }
    }

    /**
     * Draws page up to the fold, and its back folded over to the left of the fold.
     */
    private void drawFolded(Canvas canvas, android.graphics.Bitmap page, float fold, float backWidth) {
        int foldX = (int) fold;
        canvas.save();
        canvas.clipRect(0, 0, foldX, screenHeight);
        canvas.drawBitmap(page, 0, 0, null);
        canvas.restore();
        int backLeft = (int) Math.max(0, fold - backWidth);
        canvas.save();
        canvas.clipRect(backLeft, 0, foldX, screenHeight);
        matrix.reset();
        matrix.setScale(-1, 1);
        matrix.postTranslate(2 * fold, 0);
        canvas.drawBitmap(page, matrix, backPaint);
        canvas.restore();
        backShadow.setBounds(backLeft, 0, foldX, screenHeight);
        backShadow.draw(canvas);
        foldShadow.setBounds(foldX, 0, foldX + 30, screenHeight);
        foldShadow.draw(canvas);
    }
}
