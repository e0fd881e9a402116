package app.shared.reader.epub.touch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.reader.epub.EpubViewModel;

import reader.pages.PageCallback;

/**
 * Marking text on an epub page: a long press starts marking, which locks the page list and shows
 * the float view (a loupe) at the finger; moving follows the finger; lifting it ends marking and
 * frees the list. While marking, taps belong to the marking (they end it) and not to the reader.
 */
public class PageTouchHelper {

    private final EpubViewModel viewModel;
    private ImageView floatView;
    private PageCallback pageCallback;
    private ScrollLockListener scrollLockListener;
    private boolean marking;

    public PageTouchHelper(EpubViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setFloatView(ImageView floatView) {
        this.floatView = floatView;
    }

    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    public void setScrollLockListener(ScrollLockListener scrollLockListener) {
        this.scrollLockListener = scrollLockListener;
    }

    public boolean isMarking() {
        return marking;
    }

    /**
     * True when the touch belongs to marking.
     */
    public boolean onTouchDown(View view, MotionEvent event) {
        if (marking) {
            moveFloatView(view, event);
        }
        return marking;
    }

    public void onTouchMove(View view, MotionEvent event) {
        if (marking) {
            moveFloatView(view, event);
        }
    }

    public void onTouchUp(View view, MotionEvent event) {
        if (marking) {
            endMarking();
        }
    }

    public boolean onSingleTapUp(View view, MotionEvent event) {
        return endMarking();
    }

    public boolean onSingleTapConfirmed(View view, MotionEvent event) {
        return endMarking();
    }

    /**
     * Starts marking at the press; false while the book is not ready for it.
     */
    public boolean onLongPress(View view, MotionEvent event) {
        if (viewModel.getReaderState().isReadingLocked() || viewModel.getReaderState().getBook() == null) {
            return false;
        }
        marking = true;
        if (scrollLockListener != null) {
            scrollLockListener.lockScroll();
        }
        moveFloatView(view, event);
        return true;
    }

    private void moveFloatView(View view, MotionEvent event) {
        if (floatView == null) {
            return;
        }
        floatView.setVisibility(View.VISIBLE);
        floatView.setX(view.getX() + event.getX() - floatView.getWidth() / 2f);
        floatView.setY(view.getY() + event.getY() - floatView.getHeight() * 1.5f);
    }

    private boolean endMarking() {
        if (!marking) {
            return false;
        }
        marking = false;
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
        if (scrollLockListener != null) {
            scrollLockListener.unlockScroll();
        }
        return true;
    }
}
