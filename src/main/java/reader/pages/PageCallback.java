package reader.pages;

import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.nativeapi.Bookmark;

/**
 * What the epub page views ask of the reader screen: pages to draw and the names and progress
 * shown around them, the touches on a page, and going to a page or a place.
 */
public interface PageCallback {

    /**
     * True while the page list lays out, when it must not be changed.
     */
    boolean isComputingLayout();

    void onSingleTapUp(View view, MotionEvent event);

    /**
     * Shows the page (for example the page a mark is on).
     */
    void onLocatePage(EpubPage page);

    void onGotoBookmark(Bookmark bookmark);

    boolean onScroll(View view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    /**
     * The page has no image (or a FILE entry needs its chapter laid out).
     */
    void requestPage(EpubPage page);

    /**
     * The page left the screen; what is kept for it may be released. Nothing is kept per page
     * unless an implementation says so.
     */
    default void onPageRecycled(EpubPage page) {
    }

    String getChapterName(EpubPage page);

    boolean isPaginated();

    /**
     * How far the book is paginated, in percent.
     */
    float getPaginationProgress();

    void onTouchDown(View view, MotionEvent event);

    void onTouchMove(View view, MotionEvent event);

    void onTouchUp(View view, MotionEvent event);

    void onSingleTap(View view, MotionEvent event);

    /**
     * A double tap counts as a tap unless an implementation tells them apart.
     */
    default void onDoubleTap(View view, MotionEvent event) {
        onSingleTap(view, event);
    }

    boolean onLongPress(View view, MotionEvent event);
}
