package com.elnoren.reader.epub.mark;

/**
 * 书签: a bookmark the user set in an epub book, at fileId/contentId/offset, with the text it
 * starts with. operation holds the ordinal of {@link OPERATION} still to be synced.
 */
public class BookMarks {

    public enum OPERATION {
        DEFAULT, MODIFY, DELETE
    }

    private String uuid;
    private String bookId;
    private String userId;
    private String content;
    private int fileId;
    private int contentId;
    private int offset;
    private int operation;
    private long createTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
