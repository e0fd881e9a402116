package com.elnoren.mobile.group;

/**
 * Where a reply stands in its topic: its record (position) among allCount replies and the id of
 * the root reply it belongs to.
 */
public class ReplyPosition {

    private int record;
    private int allCount;
    private long root_id;

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public long getRoot_id() {
        return root_id;
    }

    public void setRoot_id(long root_id) {
        this.root_id = root_id;
    }
}
