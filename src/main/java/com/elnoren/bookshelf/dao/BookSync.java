package com.elnoren.bookshelf.dao;

/**
 * One change of the user's shelf waiting to be sent to the server: the user, the book's source and
 * key, the operation (0 delete, 1 add) and the book's details as text.
 */
public class BookSync {

    public String uid;
    public int source;
    public int operate;
    public String key;
    public String content;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
