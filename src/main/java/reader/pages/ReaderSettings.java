package reader.pages;

import com.elnoren.reader.db.Preference;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.router.reader.bean.CBook;

import app.shared.reader.epub.DocumentEvent;
import lib.core.reader.pages.BookPayload;

import java.util.ArrayList;
import java.util.List;

import lib.core.reader.pages.PageState;
import lib.core.reader.pages.ReaderConfig;

/**
 * The state of the epub book being read: the book, the reading position, the layout config in use
 * and the one waiting to be applied, the user's saved preference, the chapters' page counts, the
 * table of contents and the bookmarks whose page numbers are known.
 */
public class ReaderSettings {

    /** the table of contents of the book */
    public static class CatalogInfo {
        private final List<Catalog> catalogs = new ArrayList<>();

        public List<Catalog> getCatalogs() {
            return catalogs;
        }

        public void setCatalogs(List<Catalog> list) {
            catalogs.clear();
            if (list != null) {
                catalogs.addAll(list);
            }
        }
    }

    private CBook book;
    private Bookmark bookmark = new Bookmark();
    private ReaderConfig config = new ReaderConfig();
    private ReaderConfig pendingConfig;
    private Preference preference;
    private PageState pageState;
    private final CatalogInfo catalogInfo = new CatalogInfo();
    private final List<Integer> chapterPageCounts = new ArrayList<>();
    private final List<Bookmark> resolvedBookmarks = new ArrayList<>();
    private BookPayload content;
    private boolean paginated;
    private boolean paginationStarted;
    private DocumentEvent event = DocumentEvent.idle();
    private final DocumentEvent downloadEvent = new DocumentEvent(DocumentEvent.TYPE_PROGRESS, null);
    private boolean loaded;
    private boolean loadFailed;
    private boolean refreshPending;

    /**
     * The chapters and table of contents of the open book; null before it is open.
     */
    public BookPayload getContent() {
        return content;
    }

    public void setContent(BookPayload content) {
        this.content = content;
    }

    /**
     * True once every chapter is laid out, so page numbers are final.
     */
    public boolean isPaginated() {
        return paginated;
    }

    public void setPaginated(boolean paginated) {
        this.paginated = paginated;
    }

    public boolean isPaginationStarted() {
        return paginationStarted;
    }

    public void setPaginationStarted(boolean paginationStarted) {
        this.paginationStarted = paginationStarted;
    }

    /**
     * The last event of the engine about the document.
     */
    public DocumentEvent getEvent() {
        return event;
    }

    public void setEvent(DocumentEvent event) {
        this.event = event;
    }

    /**
     * How much of the book is there, while it is still coming.
     */
    public DocumentEvent getDownloadEvent() {
        return downloadEvent;
    }

    /**
     * True once opening the book ended, whether or not it failed.
     */
    public boolean isBookLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    /**
     * True when the chapters must be read again once the book is open.
     */
    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    public CBook getBook() {
        return book;
    }

    public void setBook(CBook book) {
        this.book = book;
    }

    /**
     * The reading position; a position at the start of the book until one is known.
     */
    public Bookmark getBookmark() {
        return bookmark;
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark == null ? new Bookmark() : bookmark;
    }

    /**
     * The reading position the table of contents highlights.
     */
    public Bookmark getCurrentBookmark() {
        return bookmark;
    }

    public ReaderConfig getConfig() {
        return config;
    }

    public void setConfig(ReaderConfig config) {
        this.config = config;
    }

    public ReaderConfig getPendingConfig() {
        return pendingConfig;
    }

    public void setPendingConfig(ReaderConfig pendingConfig) {
        this.pendingConfig = pendingConfig;
    }

    public Preference getPreference() {
        return preference;
    }

    public void setPreference(Preference preference) {
        this.preference = preference;
    }

    public PageState getPageState() {
        return pageState;
    }

    public void setPageState(PageState pageState) {
        this.pageState = pageState;
    }

    public CatalogInfo getCatalogInfo() {
        return catalogInfo;
    }

    /**
     * Reading is analysed for books of the shelf; a file opened from outside the app (source 2)
     * is not.
     */
    public boolean isAnalyzable() {
        return book != null && book.getSource() != 2;
    }

    /**
     * While a new layout config waits to be applied, no page is loaded or drawn, as its pages
     * would change.
     */
    public boolean isReadingLocked() {
        return pendingConfig != null;
    }

    public List<Integer> getChapterPageCounts() {
        return chapterPageCounts;
    }

    /**
     * Sets the page count of a chapter once it is laid out.
     */
    public void setChapterPageCount(int chapterIndex, int pageCount) {
        while (chapterPageCounts.size() <= chapterIndex) {
            chapterPageCounts.add(0);
        }
        chapterPageCounts.set(chapterIndex, pageCount);
    }

    /**
     * The pages of all chapters laid out so far.
     */
    public int getPageCount() {
        int count = 0;
        for (Integer pages : chapterPageCounts) {
            count += pages;
        }
        return count;
    }

    /**
     * The position in the whole book of the page the bookmark is on: the pages of the chapters
     * before it plus its page number (counted from 1); its chapter's first page while the number
     * is not known.
     */
    public int getPageIndex(Bookmark bookmark) {
        int index = 0;
        for (int i = 0; i < bookmark.fileId && i < chapterPageCounts.size(); i++) {
            index += chapterPageCounts.get(i);
        }
        return bookmark.pageNumber > 0 ? index + bookmark.pageNumber - 1 : index;
    }

    /**
     * The table of contents entry the position falls in: the last one starting at or before it.
     */
    public Catalog getCatalog(Bookmark position) {
        if (position == null) {
            return null;
        }
        Catalog found = null;
        for (Catalog catalog : catalogInfo.getCatalogs()) {
            Bookmark start = catalog.bookmark;
            if (start == null) {
                continue;
            }
            if (compare(start, position) <= 0) {
                found = catalog;
            } else {
                break;
            }
        }
        return found;
    }

    private static int compare(Bookmark a, Bookmark b) {
        if (a.fileId != b.fileId) {
            return a.fileId < b.fileId ? -1 : 1;
        }
        if (a.contentId != b.contentId) {
            return a.contentId < b.contentId ? -1 : 1;
        }
        return a.offset == b.offset ? 0 : (a.offset < b.offset ? -1 : 1);
    }

    /**
     * The bookmark at the same place whose page number is known, or null.
     */
    public Bookmark findBookmark(Bookmark bookmark) {
        for (Bookmark resolved : resolvedBookmarks) {
            if (resolved.location(bookmark)) {
                return resolved;
            }
        }
        return null;
    }

    public void addResolvedBookmark(Bookmark bookmark) {
        Bookmark old = findBookmark(bookmark);
        if (old != null) {
            resolvedBookmarks.remove(old);
        }
        resolvedBookmarks.add(bookmark);
    }

    /**
     * A new layout changes every page number, so the known ones are dropped with the chapters'
     * page counts.
     */
    public void clearLayout() {
        resolvedBookmarks.clear();
        chapterPageCounts.clear();
        pageState = null;
    }
}
