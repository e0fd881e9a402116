package app.core.reader.common;

import com.elnoren.reader.document.PageInfo;

/**
 * What the reader knows about the open book: its ssid, its page info (pageNo holds the page count),
 * the page shown now and the reading settings.
 */
public class BookReaderInfo {

    public String ssid;
    public PageInfo pageInfo;
    public int currentPage;
    public BookReaderSettings readerSettings = new BookReaderSettings();
}
