/*
 * Pairs one page of items of type T with a PagesOffset paging position, and is Serializable.
 * getList and setList read and write the datas field.
 */
package com.elnoren.mobile.group.bean;

import com.gartetor.to.PagesOffset;

import java.io.Serializable;
import java.util.List;

public class TPageOffTopicList  <T> implements Serializable {
    public List<T> datas;
    public PagesOffset poff;

    public List<T> getList() {
        return datas;
    }
    public void setList(List<T> datas) {
        this.datas = datas;
    }
    public PagesOffset getPoff() {
        return poff;
    }
    public void setPoff(PagesOffset poff) {
        this.poff = poff;
    }
}
