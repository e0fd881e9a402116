package com.elnoren.mobile.notify.bean;

/**
 * DRAFT
 */
public class ReaderList {

    private int count_read;
    private int count_noread;
    private int otherReadersCount;

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public int getCount_noread() {
        return count_noread;
    }

    public void setCount_noread(int count_noread) {
        this.count_noread = count_noread;
    }

    public int getOtherReadersCount() {
        return otherReadersCount;
    }

    public void setOtherReadersCount(int otherReadersCount) {
        this.otherReadersCount = otherReadersCount;
    }
}
