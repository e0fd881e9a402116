package com.elnoren.mobile.group;

import com.elnoren.mobile.note.NoteBook;

/**
 * A place the user forwarded something to, kept to offer it again first. targetType: 1 group
 * forward, 2 note, 3 chat, 4 resource, 5 group share, 6 cloud folder; id is the target's id and
 * json the target itself. group and noteBook are read back from json when the list is shown.
 * topSign pins the entry, orderNumber orders the entries.
 */
public class ForwardHistory {

    private String userId;
    private int targetType;
    private String id;
    private String json;
    private long updateTime;
    private int topSign;
    private int orderNumber;
    private transient Group group;
    private transient NoteBook noteBook;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }
}
