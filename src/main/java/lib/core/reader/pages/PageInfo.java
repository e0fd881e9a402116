package lib.core.reader.pages;

import com.elnoren.reader.epub.nativeapi.Bookmark;

/**
 * Where a page sits in an epub book: its chapter (chapterIndex) and its place in that chapter
 * (pageIndex), and the place its text starts at (bookmark) once it is drawn.
 */
public class PageInfo {

    public Bookmark bookmark;

    private int chapterIndex;
    private int pageIndex;

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
