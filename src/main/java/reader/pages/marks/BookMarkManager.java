package reader.pages.marks;

import android.text.TextUtils;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.router.reader.bean.CBook;
import com.google.gson.Gson;

import java.util.List;

/**
 * Finds bookmarks of an epub book: the user's bookmark on a page, and the place the book was
 * asked to open at.
 */
public class BookMarkManager {

    public static final int SUMMARY_LENGTH = 50;

    private static BookMarkManager instance;

    private final Gson gson = new Gson();

    public static synchronized BookMarkManager getInstance() {
        if (instance == null) {
            instance = new BookMarkManager();
        }
        return instance;
    }

    /**
     * The first of the bookmarks whose place is on the page (from its start up to the start of
     * the next page); null when none is, or the page is not drawn yet.
     */
    public BookMarks findMark(EpubPage page, List<BookMarks> bookMarks) {
        if (page == null || page.getStart() == null || bookMarks == null) {
            return null;
        }
        Bookmark start = page.getStart();
        Bookmark end = page.getEnd();
        for (BookMarks mark : bookMarks) {
            if (mark == null || mark.getFileId() != start.fileId) {
                continue;
            }
            if (compare(mark.getContentId(), mark.getOffset(), start.contentId, start.offset) < 0) {
                continue;
            }
            if (end == null || end.fileId != start.fileId
                    || compare(mark.getContentId(), mark.getOffset(), end.contentId, end.offset) < 0) {
                return mark;
            }
        }
        return null;
    }

    private static int compare(int contentId, int offset, int contentId2, int offset2) {
        if (contentId != contentId2) {
            return contentId < contentId2 ? -1 : 1;
        }
        return offset == offset2 ? 0 : (offset < offset2 ? -1 : 1);
    }

    /**
     * The first words of the page, which name a bookmark set on it; empty when the engine has
     * no text for it.
     */
    public String getSummary(EpubPage page) {
        if (page == null || page.getPageInfo() == null) {
            return "";
        }
        String text = EpubDocument.get().nativeGetPageText(page.getPageInfo().getChapterIndex(),
                page.getPageInfo().getPageIndex());
        if (text == null) {
            return "";
        }
        text = text.trim();
        return text.length() > SUMMARY_LENGTH ? text.substring(0, SUMMARY_LENGTH) : text;
    }

    /**
     * The place the book was asked to open at: the bookmark JSON the opener put on the book
     * (for example a note's place); null when there is none.
     */
    public Bookmark findBookmark(EpubViewModel viewModel) {
        CBook book = viewModel.getReaderState().getBook();
        if (book == null || TextUtils.isEmpty(book.getBookMark())) {
            return null;
        }
        try {
            return gson.fromJson(book.getBookMark(), Bookmark.class);
        } catch (Exception e) {
            return null;
        }
    }
}
