package com.elnoren.mobile.note.bean;

/**
 * 回收站中资源的数量;大于0时笔记本列表末尾显示回收站
 */
public class NoteRecyclebinResouceCount {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
