package lib.core.reader.pages;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.content.Context;
import android.view.View;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.widget.BookPageView;

import java.util.ArrayList;
import java.util.List;

import reader.pages.PageCallback;
import reader.pages.PageResult;
import reader.pages.marks.BookMarkManager;

/**
 * Turns the pages of the epub page list one by one in a BookPageView. Going to the next or
 * previous page draws that page into the animation's next image; a page without its image yet is
 * drawn blank with "加载中" and asked for from the page callback. A cancelled turn goes back to
 * the page before it. The page shown gets its marks, and a ribbon when it is bookmarked and the
 * pull-down header is collapsed; the loading view shows while its image is missing.
 */
public class Pager {

    public interface OnPageChangeListener {
        void onPageChanged(int index);
    }

    public static class Builder {
        private Context context;
        private int startIndex;
        private PageCallback pageCallback;
        private BookPageView pageView;
        private EpubViewModel viewModel;
        private List<PageResult<EpubPage>> pages = new ArrayList<>();
        private List<PageMark> pageMarks;
        private List<PageMark> markedPages;
        private List<BookMarks> bookMarks;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStartIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public Builder setPageCallback(PageCallback pageCallback) {
            this.pageCallback = pageCallback;
            return this;
        }

        public Builder setPageView(BookPageView pageView) {
            this.pageView = pageView;
            return this;
        }

        public Builder setViewModel(EpubViewModel viewModel) {
            this.viewModel = viewModel;
            return this;
        }

        public Builder setPages(List<PageResult<EpubPage>> pages) {
            this.pages = pages;
            return this;
        }

        public Builder setPageMarks(List<PageMark> pageMarks) {
            this.pageMarks = pageMarks;
            return this;
        }

        public Builder setMarkedPages(List<PageMark> markedPages) {
            this.markedPages = markedPages;
            return this;
        }

        public Builder setBookMarks(List<BookMarks> bookMarks) {
            this.bookMarks = bookMarks;
            return this;
        }

        public Pager build() {
            Pager pager = new Pager(pageView, pages, startIndex, pageCallback);
            if (viewModel != null) {
                pager.setBackground(PageLoader.backgroundOf(viewModel.getReaderState().getConfig().getStyle()));
            }
            pager.setPageMarks(pageMarks);
            pager.setMarkedPages(markedPages);
            pager.setBookMarks(bookMarks);
            return pager;
        }
    }

    private final BookPageView view;
    private List<PageResult<EpubPage>> pages;
    private final PageCallback callback;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;
    private int previous = -1;
    private int background = Color.WHITE;
    private boolean dragging;
    private final Paint ribbonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<PageMark> pageMarks = new ArrayList<>();
    private final List<PageMark> markedPages = new ArrayList<>();
    private final List<BookMarks> bookMarks = new ArrayList<>();
    private boolean headerCollapsed = true;
    private View loadingView;
    private OnPageChangeListener onPageChangeListener;

    public Pager(BookPageView view, List<PageResult<EpubPage>> pages, int startIndex, PageCallback callback) {
        this.view = view;
        this.pages = pages;
        this.callback = callback;
        this.current = Math.max(0, Math.min(startIndex, pages.size() - 1));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(16 * view.getResources().getDisplayMetrics().density);
        ribbonPaint.setColor(Color.parseColor("#E53E3E"));
        view.setPageController(this);
    }

    public void setBackground(int background) {
        this.background = background;
    }

    /**
     * The position of the page shown.
     */
    public int getCurrentPage() {
        return current;
    }

    public int getPageCount() {
        return pages.size();
    }

    private EpubPage pageAt(int index) {
        if (index < 0 || index >= pages.size()) {
            return null;
        }
        return pages.get(index).getData();
    }

    /**
     * Draws the page shown again into the shown image.
     */
    public void refreshPage() {
        EpubPage page = pageAt(current);
        view.setEpubPage(page);
        if (view.animation != null) {
            drawPage(view.animation.getCurBitmap(), page == null ? null : page.getBitmap(), false);
        }
        view.postInvalidate();
    }

    public boolean nextPage() {
        return moveTo(current + 1);
    }

    public boolean prePage() {
        return moveTo(current - 1);
    }

    private boolean moveTo(int index) {
        EpubPage page = pageAt(index);
        if (page == null) {
            return false;
        }
        previous = current;
        current = index;
        view.setEpubPage(page);
        drawPage(view.getNextBitmap(), page.getBitmap(), true);
        notifyPageChanged();
        return true;
    }

    /**
     * The turn was cancelled: the page before it is the page shown again.
     */
    public void cancelPage() {
        if (previous >= 0) {
            current = previous;
            previous = -1;
            EpubPage page = pageAt(current);
            view.setEpubPage(page);
            if (loadingView != null) {
                boolean loaded = page != null && page.getBitmap() != null && !page.getBitmap().isRecycled();
                loadingView.setVisibility(loaded ? View.GONE : View.VISIBLE);
            }
            notifyPageChanged();
        }
    }

    /**
     * A drag that ended asks for the image of the page shown if it is still missing.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        EpubPage page = pageAt(current);
        if (!dragging && page != null && callback != null
                && (page.getBitmap() == null || page.getBitmap().isRecycled())) {
            callback.requestPage(page);
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * True when the page is not the page shown, so its image only waits in the next image.
     */
    public boolean shouldCacheNextPage(EpubPage page) {
        return page != pageAt(current);
    }

    /**
     * Draws the page image into target, or a blank page saying it is loading (and asks for it).
     * A page that is not only waiting (cacheNextPage false) is the page shown, so it is also drawn
     * into the shown image.
     */
    public void drawPage(Bitmap target, Bitmap pageBitmap, boolean cacheNextPage) {
        if (target == null || target.isRecycled()) {
            return;
        }
        Canvas canvas = new Canvas(target);
        canvas.drawColor(background);
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            canvas.drawBitmap(pageBitmap, null, new Rect(0, 0, target.getWidth(), target.getHeight()), null);
            EpubPage shown = pageAt(current);
            if (headerCollapsed && shown != null && shown.getBitmap() == pageBitmap
                    && BookMarkManager.getInstance().findMark(shown, bookMarks) != null) {
                float unit = view.getResources().getDisplayMetrics().density;
                canvas.drawRect(target.getWidth() - 40 * unit, 0, target.getWidth() - 24 * unit, 28 * unit, ribbonPaint);
            }
            if (loadingView != null && shown != null && shown.getBitmap() == pageBitmap) {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            canvas.drawText("加载中", target.getWidth() / 2f, target.getHeight() / 2f, textPaint);
            EpubPage page = pageAt(current);
            if (callback != null && page != null && !dragging) {
                callback.requestPage(page);
            }
        }
        if (!cacheNextPage && view.animation != null && target != view.animation.getCurBitmap()) {
            drawPage(view.animation.getCurBitmap(), pageBitmap, true);
        }
        view.postInvalidate();
    }

    private void notifyPageChanged() {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(current);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public PageResult<EpubPage> getPage(int index) {
        if (index < 0 || index >= pages.size()) {
            return null;
        }
        return pages.get(index);
    }

    public List<PageResult<EpubPage>> getPageList() {
        return pages;
    }

    /**
     * Shows a new page list from index.
     */
    public void setPages(List<PageResult<EpubPage>> list, int index) {
        this.pages = list;
        this.current = Math.max(0, Math.min(index, list.size() - 1));
        this.previous = -1;
    }

    /**
     * Puts a new state of one page into the list; the page shown is drawn again.
     */
    public void replacePage(List<PageResult<EpubPage>> list, int position, PageResult<EpubPage> page) {
        if (position < 0 || position >= list.size()) {
            return;
        }
        list.set(position, page);
        if (list == pages && position == current) {
            refreshPage();
        }
    }

    /**
     * Shows the page at the current position and tells the listener.
     */
    public void display() {
        refresh();
        notifyPageChanged();
    }

    public void refresh() {
        refreshMarks();
        refreshPage();
    }

    /**
     * Goes straight to the page at index.
     */
    public void jumpTo(int index) {
        if (index < 0 || index >= pages.size()) {
            return;
        }
        previous = -1;
        current = index;
        display();
    }

    /**
     * Turns to the page at index: next and previous pages with the page animation, others
     * straight.
     */
    public void turnTo(int index) {
        if (index == current + 1) {
            view.nextPage();
        } else if (index == current - 1) {
            view.prevPage();
        } else {
            jumpTo(index);
        }
    }

    /**
     * True when a page follows the page shown.
     */
    public boolean turnToNext() {
        return current + 1 < pages.size();
    }

    /**
     * True when a page comes before the page shown.
     */
    public boolean turnToPrevious() {
        return current > 0;
    }

    /**
     * Drops every page image, so the pages are drawn again (after a new theme); the page shown is
     * asked for at once.
     */
    public void reloadPages() {
        for (PageResult<EpubPage> result : pages) {
            EpubPage page = result.getData();
            if (page != null && page.getBitmap() != null) {
                Bitmap bitmap = page.getBitmap();
                page.setBitmap(null);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        refreshPage();
    }

    public void setHeaderCollapsed(boolean headerCollapsed) {
        this.headerCollapsed = headerCollapsed;
        refreshPage();
    }

    public void setPageMarks(List<PageMark> marks) {
        pageMarks.clear();
        if (marks != null) {
            pageMarks.addAll(marks);
        }
    }

    public void setMarkedPages(List<PageMark> marks) {
        markedPages.clear();
        if (marks != null) {
            markedPages.addAll(marks);
        }
    }

    public void setBookMarks(List<BookMarks> marks) {
        bookMarks.clear();
        if (marks != null) {
            bookMarks.addAll(marks);
        }
    }

    /**
     * Gives the page view the marks to paint and redraws it.
     */
    public void refreshMarks() {
        view.setMarkList(pageMarks);
        view.setOpenedShareNoteList(markedPages);
        view.postInvalidate();
    }
}
