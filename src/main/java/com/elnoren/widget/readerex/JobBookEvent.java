package com.elnoren.widget.readerex;

import app.core.reader.common.BookReaderInfo;

/**
 * Posted on the default EventBus when the reader reaches a page of a book that may be a course
 * job; it carries the reader's info on the book.
 */
public class JobBookEvent {

    public BookReaderInfo bookReaderInfo;

    public JobBookEvent(BookReaderInfo bookReaderInfo) {
        this.bookReaderInfo = bookReaderInfo;
    }

    public BookReaderInfo getBookReaderInfo() {
        return bookReaderInfo;
    }
}
