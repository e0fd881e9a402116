/*
 * Gives scrolling code one fling and position API over two platform scrollers. create returns a
 * Scroller-backed implementation below GINGERBREAD and an OverScroller-backed one otherwise, and
 * both forward each call to the wrapped object. Callers start a fling, then on each frame call
 * computeScrollOffset and read getCurrX and getCurrY while it returns true; forceFinished stops
 * the fling early.
 */
package app.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

public abstract class ScrollerCompat {
    public abstract boolean computeScrollOffset();
    public abstract int getCurrX();
    public abstract int getCurrY();
    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
    public abstract void forceFinished(boolean finished);

    public static ScrollerCompat create(Context context) {
        // Example: SDK_INT 8 is below GINGERBREAD (9) and gets LegacyScrollerCompat, while 9 and
        // above get OverScrollerCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return new LegacyScrollerCompat(context);
        } else {
            return new OverScrollerCompat(context);
        }
    }

    public static class LegacyScrollerCompat extends ScrollerCompat {
        public Scroller it;

        public LegacyScrollerCompat(Context context) {
            it = new Scroller(context);
        }

        @Override
        public boolean computeScrollOffset() {
            return it.computeScrollOffset();
        }

        @Override
        public int getCurrX() {
            return it.getCurrX();
        }
        @Override
        public int getCurrY() {
            return it.getCurrY();
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX,
                          int overY) {
            // Scroller has no overscroll fling, so overX and overY are dropped and the position
            // stays within the min and max bounds.
            it.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        @Override
        public void forceFinished(boolean finished) {
            it.forceFinished(finished);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static class OverScrollerCompat extends ScrollerCompat {
        public OverScroller it;

        public OverScrollerCompat(Context context) {
            it = new OverScroller(context);
        }

        @Override
        public boolean computeScrollOffset() {
            return it.computeScrollOffset();
        }

        @Override
        public int getCurrX() {
            return it.getCurrX();
        }

        @Override
        public int getCurrY() {
            return it.getCurrY();
        }

        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX,
                          int overY) {
            // OverScroller can run past the bounds by up to overX and overY before it springs
            // back.
            it.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
        }

        @Override
        public void forceFinished(boolean finished) {
            it.forceFinished(finished);
        }
    }

}
