package lib.core.reader.pages;

/**
 * The key of a page render that is under way: the chapter and the page number in it.
 */
public class ReplyLoaderCallback {

    private final int chapterIndex;
    private final int pageNumber;

    public ReplyLoaderCallback(int chapterIndex, int pageNumber) {
        this.chapterIndex = chapterIndex;
        this.pageNumber = pageNumber;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
