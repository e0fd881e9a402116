package lib.core.reader.pages;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.graphics.Rect;

import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.router.reader.bean.CBook;

import java.io.File;
import java.util.Arrays;

import reader.pages.EpubOpener;
import reader.pages.PageResult;
import reader.pages.ReaderSettings;

/**
 * The epub engine's layout jobs: opening the book, applying a layout config, laying out chapters
 * and finding the pages places fall on. Each runs off the main thread; a step the engine fails
 * ends in an error result.
 */
public class PageLoader extends PageHub {

    /** the metadata of the book opened by fetchPageLoad */
    private volatile EpubInfo openedInfo;

    public static final String LAYOUT_FAILED = "排版失败";

    /**
     * The page background of a style (see ReaderConfig.DEFAULT_BACKGROUNDS).
     */
    public static int backgroundOf(int style) {
        return ReaderConfig.getDefaultBackgroundColor(null, style);
    }

    /**
     * Hands the config to the engine; false when a step fails.
     */
    private static boolean applyConfig(ReaderConfig config) {
        EpubDocument document = EpubDocument.get();
        if (config.getTypefaceZh() != null && document.nativeSetFontResource(
                new String[]{config.getTypefaceZh(), config.getTypefaceEn()}) < 0) {
            return false;
        }
        Rect rect = config.getPageRect();
        return document.nativeLayout(config.getPageWidth(), config.getPageHeight(), rect.left, rect.top,
                rect.right, rect.bottom, config.getDensity()) >= 0
                && document.nativeSetTextLevel(config.getTextLevel()) >= 0
                && document.nativeSetBackgroundColor(config.getBackgroundColor()) >= 0;
    }

    /**
     * Opens the settings' book in the engine and prepares it with the settings' config, so pages
     * can be laid out.
     */
    public LiveData<PageResult<Boolean>> fetchPageLoad(final Application application, ReaderSettings settings) {
        final CBook book = settings.getBook();
        return run(settings.getConfig(), new Job<ReaderConfig, Boolean>() {
            @Override
            public PageResult<Boolean> compute(ReaderConfig config) {
                if (book == null || book.getPath() == null) {
                    return PageResult.error(BookRepository.OPEN_FAILED, Boolean.FALSE);
                }
                EpubInfo info = EpubOpener.openEpub(application, new File(book.getPath()), book.getId());
                if (info == null) {
                    return PageResult.error(BookRepository.OPEN_FAILED, Boolean.FALSE);
                }
                openedInfo = info;
                return applyConfig(config) ? PageResult.success(Boolean.TRUE)
                        : PageResult.error(LAYOUT_FAILED, Boolean.FALSE);
            }
        });
    }

    /**
     * Lays out every chapter; the state holds the book's page count.
     */
    public LiveData<PageResult<PageState>> fetchPageState(PageState state) {
        return run(state, new Job<PageState, PageState>() {
            @Override
            public PageResult<PageState> compute(PageState param) {
                int chapters = EpubDocument.get().nativeGetChapterCount();
                if (chapters < 0) {
                    return PageResult.error(LAYOUT_FAILED, param);
                }
                int pages = 0;
                for (int i = 0; i < chapters; i++) {
                    int count = EpubDocument.get().nativeLayoutChapter(i);
                    if (count < 0) {
                        return PageResult.error(LAYOUT_FAILED, param);
                    }
                    pages += count;
                }
                param.setPageCount(pages);
                return PageResult.success(param);
            }
        });
    }

    /**
     * Lays out the chapter of info; pageIndex then holds the index of its last page.
     */
    public LiveData<PageResult<PageInfo>> fetchPageInfo(PageInfo info) {
        return run(info, new Job<PageInfo, PageInfo>() {
            @Override
            public PageResult<PageInfo> compute(PageInfo param) {
                int pages = EpubDocument.get().nativeLayoutChapter(param.getChapterIndex());
                if (pages < 0) {
                    return PageResult.error(LAYOUT_FAILED, param);
                }
                param.setPageIndex(pages - 1);
                return PageResult.success(param);
            }
        });
    }

    /**
     * Applies target in place of source; the result holds both, source first.
     */
    public LiveData<PageResult<Object[]>> fetchSettings(Application application, ReaderSettings settings,
                                                        final ReaderConfig source, ReaderConfig target) {
        return run(target, new Job<ReaderConfig, Object[]>() {
            @Override
            public PageResult<Object[]> compute(ReaderConfig param) {
                Object[] data = new Object[]{source, param};
                return applyConfig(param) ? PageResult.success(data) : PageResult.error(LAYOUT_FAILED, data);
            }
        });
    }

    /**
     * Reads the open book's chapters and table of contents and lays out the chapter of the
     * reading position; the result holds the content (with the metadata) and the reading
     * position with its page number.
     */
    public LiveData<PageResult<Object[]>> fetchChapter(Application application, ReaderSettings settings) {
        final String bookId = settings.getBook() == null ? null : settings.getBook().getId();
        return run(settings.getBookmark().copy(), new Job<Bookmark, Object[]>() {
            @Override
            public PageResult<Object[]> compute(Bookmark bookmark) {
                BookPayload content = new BookPayload(bookId);
                content.metadata = openedInfo;
                Object[] data = new Object[]{content, bookmark};
                content.chapterCount = EpubDocument.get().nativeGetChapterCount();
                if (content.chapterCount < 0) {
                    return PageResult.error(BookRepository.OPEN_FAILED, data);
                }
                Catalog[] catalogs = EpubDocument.get().nativeGetCatalogs();
                if (catalogs != null) {
                    content.catalogs.addAll(Arrays.asList(catalogs));
                }
                content.buildChapters();
                int pages = EpubDocument.get().nativeLayoutChapter(bookmark.fileId);
                if (pages < 0) {
                    return PageResult.error(LAYOUT_FAILED, data);
                }
                content.setChapterPageCount(bookmark.fileId, pages);
                int pageNumber = EpubDocument.get().nativeGetPageNumber(bookmark.fileId, bookmark.contentId,
                        bookmark.offset);
                if (pageNumber > 0) {
                    bookmark.pageNumber = pageNumber;
                }
                return PageResult.success(data);
            }
        });
    }

    /**
     * The page the table of contents entry starts on; the result holds the entry and its
     * bookmark with the page number.
     */
    public LiveData<PageResult<Object[]>> fetchCatalog(Catalog catalog) {
        return run(catalog, new Job<Catalog, Object[]>() {
            @Override
            public PageResult<Object[]> compute(Catalog param) {
                Bookmark bookmark = param.bookmark == null ? new Bookmark() : param.bookmark.copy();
                Object[] data = new Object[]{param, bookmark};
                int pageNumber = EpubDocument.get().nativeGetPageNumber(bookmark.fileId, bookmark.contentId,
                        bookmark.offset);
                if (pageNumber < 0) {
                    return PageResult.error(LAYOUT_FAILED, data);
                }
                bookmark.pageNumber = pageNumber;
                return PageResult.success(data);
            }
        });
    }

    /**
     * The page a bookmark falls on; the result holds the bookmark and the page number.
     */
    public LiveData<PageResult<Object[]>> fetchBookmark(Bookmark bookmark) {
        return run(bookmark.copy(), new Job<Bookmark, Object[]>() {
            @Override
            public PageResult<Object[]> compute(Bookmark param) {
                int pageNumber = EpubDocument.get().nativeGetPageNumber(param.fileId, param.contentId,
                        param.offset);
                if (pageNumber < 0) {
                    return PageResult.error(LAYOUT_FAILED, new Object[]{param});
                }
                return PageResult.success(new Object[]{param, pageNumber});
            }
        });
    }
}
