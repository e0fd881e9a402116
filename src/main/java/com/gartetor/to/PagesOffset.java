package com.gartetor.to;

import java.io.Serializable;

/**
 * Offset paging of a server list: the last item's sort values ("lastValue", "lastAuxValue") to
 * send for the next page, and "lastPage", which is 1 on the last page.
 */
public class PagesOffset implements Serializable {

    private String lastValue;
    private String lastAuxValue;
    private int lastPage;

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public String getLastAuxValue() {
        return lastAuxValue;
    }

    public void setLastAuxValue(String lastAuxValue) {
        this.lastAuxValue = lastAuxValue;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }
}
