package com.elnoren.reader.epub.nativeapi;

/**
 * A place in an epub book as the engine names it: the chapter file (fileId), the content element
 * in it (contentId) and the character offset in that element. pageNumber is the page the place
 * falls on in the current layout, 0 while it is not known.
 */
public class Bookmark {

    public int fileId;
    public int contentId;
    public int offset;
    public int pageNumber;

    /**
     * True when both name the same place; the page number takes no part.
     */
    public boolean location(Bookmark other) {
        return other != null && fileId == other.fileId && contentId == other.contentId
                && offset == other.offset;
    }

    public Bookmark copy() {
        Bookmark bookmark = new Bookmark();
        bookmark.fileId = fileId;
        bookmark.contentId = contentId;
        bookmark.offset = offset;
        bookmark.pageNumber = pageNumber;
        return bookmark;
    }

    @Override
    public String toString() {
        return "Bookmark{fileId=" + fileId + ", contentId=" + contentId + ", offset=" + offset
                + ", pageNumber=" + pageNumber + '}';
    }
}
