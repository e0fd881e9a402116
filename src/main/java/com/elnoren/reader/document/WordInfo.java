package com.elnoren.reader.document;

/**
 * A word position in a book's text: the content block it is in and its offset there.
 */
public class WordInfo {

    public int contentID;
    public int offset;

    public WordInfo() {
    }

    public WordInfo(int contentID, int offset) {
        this.contentID = contentID;
        this.offset = offset;
    }
}
