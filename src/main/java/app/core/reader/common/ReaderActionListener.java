package app.core.reader.common;

/**
 * Implemented by the reader screen that hosts the reader panels; the panels read the state of the
 * open book from it.
 */
public interface ReaderActionListener {

    BookReaderInfo getBookReaderInfo();
}
