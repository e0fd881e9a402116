package com.elnoren.mobile.messagecenter;

import java.io.Serializable;

/**
 * A message-center tab: category id and name, whether it needs a login, the unit it belongs to
 * and its paging.
 */
public class MessageCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public int needLogin;
    public String unitId;
    public int page;
    public int pageSize;
    public int totalCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
