package app.shared.reader.epub;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;

import java.util.ArrayList;
import java.util.List;

import lib.core.reader.pages.BookPayload;
import reader.pages.PageAdapter;
import reader.pages.PageResult;
import reader.pages.ReaderSettings;

/**
 * Builds the epub page list from the chapters of the open book, and finds where to show it:
 * the target bookmark, else the target catalog entry, else the reading position. The result is
 * the list and that index, or null while the book has no content.
 */
public class PageDataLoader {

    private final EpubViewModel viewModel;
    private Bookmark targetBookmark;
    private Catalog targetCatalog;

    public PageDataLoader(EpubViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setTarget(Bookmark bookmark, Catalog catalog) {
        this.targetBookmark = bookmark;
        this.targetCatalog = catalog;
    }

    public Object[] loadPages() {
        return build(null);
    }

    /**
     * Like loadPages, keeping the drawn state of pages the adapter already shows.
     */
    public Object[] loadPages(PageAdapter adapter) {
        return build(adapter.getPages());
    }

    private Object[] build(List<PageResult<EpubPage>> old) {
        ReaderSettings settings = viewModel.getReaderState();
        BookPayload content = settings.getContent();
        if (content == null) {
            return null;
        }
        Bookmark target = targetBookmark;
        if (target == null && targetCatalog != null) {
            target = targetCatalog.bookmark;
        }
        if (target == null) {
            target = settings.getBookmark();
        }
        List<PageResult<EpubPage>> pages = new ArrayList<>();
        int index = 0;
        for (Chapter chapter : content.getChapters()) {
            for (EpubPage page : chapter.getPages()) {
                PageResult<EpubPage> kept = findOld(old, page);
                if (target != null && chapter.getIndex() == target.fileId
                        && (page.getPageNumber() == Math.max(1, target.pageNumber)
                        || page.getType() == EpubPage.PageType.FILE)) {
                    index = pages.size();
                }
                pages.add(kept != null ? kept : PageResult.success(page));
            }
        }
        return new Object[]{pages, index};
    }

    private static PageResult<EpubPage> findOld(List<PageResult<EpubPage>> old, EpubPage page) {
        if (old == null || page.getType() != EpubPage.PageType.PAGE) {
            return null;
        }
        for (PageResult<EpubPage> result : old) {
            EpubPage item = result == null ? null : result.getData();
            if (item != null && item.getType() == EpubPage.PageType.PAGE && item.getPageInfo() != null
                    && item.getPageInfo().getChapterIndex() == page.getPageInfo().getChapterIndex()
                    && item.getPageNumber() == page.getPageNumber()) {
                return result;
            }
        }
        return null;
    }
}
