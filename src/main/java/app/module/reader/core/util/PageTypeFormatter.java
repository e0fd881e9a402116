package app.module.reader.core.util;

/**
 * Names of the page types of a book: 1 cover, 2 title page, 3 copyright page, 4 preface,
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
}
