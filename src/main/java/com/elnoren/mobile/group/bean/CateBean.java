package com.elnoren.mobile.group.bean;

/**
 * A message category of the validate list (cataid and its display name).
 */
public class CateBean {
    public int cataid;
    public String cataname;

    public int getCataid() {
        return cataid;
    }

    public void setCataid(int cataid) {
        this.cataid = cataid;
    }

    public String getCataname() {
        return cataname;
    }

    public void setCataname(String cataname) {
        this.cataname = cataname;
    }
}
