package app.common.reader.pages;

import com.elnoren.reader.epub.nativeapi.Bookmark;

/**
 * Told when the page number of a bookmark was worked out (bookmark.pageNumber holds it) or could
 * not be.
 */
public interface PageNumberCallback {

    void onPageNumberCalculated(Bookmark bookmark);

    void onPageNumberCalcFailed(Bookmark bookmark);
}
