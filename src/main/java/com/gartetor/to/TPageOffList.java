package com.gartetor.to;

import java.util.List;

/**
 * One page of a list paged by offset: the items and, in poff, the cursor of the next page.
 */
public class TPageOffList<T> {

    private List<T> list;
    private PagesOffset poff;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public PagesOffset getPoff() {
        return poff;
    }

    public void setPoff(PagesOffset poff) {
        this.poff = poff;
    }
}
