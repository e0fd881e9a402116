package app.module.reader.core.util;

import com.elnoren.document.Book;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;

/**
 * Book types the pdz reader opens, and names of the page types of a book: 1 cover, 2 title page, 3 copyright page, 4 preface,
 * 5 contents, 6 body text, 7 appendix, 8 back cover.
 */
public class PageTypeFormatter {

    private static final String[] NAMES = {"封面", "书名页", "版权页", "前言页", "目录页", "正文页", "附录页", "封底"};

    /**
     * The name of the page type, empty for an unknown type.
     */
    public static String getName(int pageType) {
        if (pageType < 1 || pageType > NAMES.length) {
            return "";
        }
        return NAMES[pageType - 1];
    }

    /**
     * True for a file the pdz reader opens: pdz, pdg or pdf, by its extension.
     */
    public static boolean isSupported(String path) {
        int type = getBookType(path);
        return type == Book.Book_Type_Pdz || type == Book.Book_Type_Pdg || type == Book.Book_Type_Pdf;
    }

    /**
     * The book type (see Book.exts) of a file path by its extension, -1 when it has none.
     */
    public static int getBookType(String path) {
        if (path == null) {
            return -1;
        }
        int index = path.lastIndexOf('.');
        return index < 0 ? -1 : Book.getBookType(path.substring(index));
    }

    /**
     * The book type of a shelf book, from its format or else its file path.
     */
    public static int getBookType(CBook book) {
        BookFormat format = book.getFormat();
        if (format != null && format.getExtension() != null) {
            int type = Book.getBookType(format.getExtension());
            if (type >= 0) {
                return type;
            }
        }
        return getBookType(book.getPath());
    }
}
