package app.shared.reader.epub;

import com.elnoren.reader.epub.EpubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter (file) of an epub book in reading order: its index, its page count once laid out
 * and its entries of the page list (a single FILE entry until it is laid out).
 */
public class Chapter {

    private final int index;
    private int pageCount;
    private final List<EpubPage> pages = new ArrayList<>();

    public Chapter(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<EpubPage> getPages() {
        return pages;
    }
}
