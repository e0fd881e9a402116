package app.shared.reader.epub;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks and the page marks of an epub book, as loaded.
 */
public class MarkData {

    private final List<BookMarks> bookMarks = new ArrayList<>();
    private final List<PageMark> pageMarks = new ArrayList<>();

    public List<BookMarks> getBookMarks() {
        return bookMarks;
    }

    public List<PageMark> getPageMarks() {
        return pageMarks;
    }
}
