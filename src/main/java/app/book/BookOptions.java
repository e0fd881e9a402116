package app.book;

/**
 * Option flags handed to the reader engine through ReaderConfig.setOption.
 */
public class BookOptions {
    public static final int READER_OPTION = 1;
}
