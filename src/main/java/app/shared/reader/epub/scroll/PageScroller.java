package app.shared.reader.epub.scroll;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.widget.DocumentPager;

import java.util.List;

import lib.core.reader.pages.Pager;
import reader.pages.PageAdapter;
import reader.pages.PageResult;

/**
 * Goes to a given epub page: in the page list, or in the page controller of the simulated page
 * turn. A page is found by its chapter and its number in the chapter.
 */
public class PageScroller {

    private final DocumentPager pager;
    private final PageAdapter adapter;
    private Pager pageController;

    public PageScroller(DocumentPager pager, PageAdapter adapter) {
        this.pager = pager;
        this.adapter = adapter;
    }

    public void setPageController(Pager pageController) {
        this.pageController = pageController;
    }

    private static int find(List<PageResult<EpubPage>> pages, EpubPage page) {
        if (pages == null || page == null || page.getPageInfo() == null) {
            return -1;
        }
        for (int i = 0; i < pages.size(); i++) {
            EpubPage item = pages.get(i).getData();
            if (item != null && item.getPageInfo() != null
                    && item.getPageInfo().getChapterIndex() == page.getPageInfo().getChapterIndex()
                    && item.getPageNumber() == page.getPageNumber()) {
                return i;
            }
        }
        return -1;
    }

    public void showPage(EpubPage page) {
        int position = find(adapter.getPages(), page);
        if (position >= 0) {
            pager.scrollToPosition(position);
        }
    }

    public void showControllerPage(EpubPage page) {
        if (pageController == null) {
            return;
        }
        int position = find(pageController.getPageList(), page);
        if (position >= 0) {
            pageController.jumpTo(position);
        }
    }
}
