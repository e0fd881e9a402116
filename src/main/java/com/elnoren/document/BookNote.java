package com.elnoren.document;

/**
 * A note made on a passage of a book: the book and file it is in, where the passage begins and
 * ends (content id and offset of each end), the note kind, its colour, the text written and when
 * it was made.
 */
public class BookNote {

    private String bookId;
    private int fileId;
    private int bContentId;
    private int eContentId;
    private int bOffset;
    private int eOffset;
    private int type;
    private int color;
    private String note;
    private long date;
    private long time;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getbContentId() {
        return bContentId;
    }

    public void setbContentId(int bContentId) {
        this.bContentId = bContentId;
    }

    public int geteContentId() {
        return eContentId;
    }

    public void seteContentId(int eContentId) {
        this.eContentId = eContentId;
    }

    public int getbOffset() {
        return bOffset;
    }

    public void setbOffset(int bOffset) {
        this.bOffset = bOffset;
    }

    public int geteOffset() {
        return eOffset;
    }

    public void seteOffset(int eOffset) {
        this.eOffset = eOffset;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
