package com.gartetor.to;

import java.util.List;

/**
 * One page of a list: the items with the paging fields ("page", "pageSize", "pageCount",
 * "allCount") or, for offset paging, the last item's sort values ("lastValue", "lastAuxValue").
 * A department page also carries "type" (2 when the fid asked for is a unit) and that unit's "serviceId".
 */
public class TList<T> {

    private List<T> list;
    private int page;
    private int pageSize;
    private int pageCount;
    private int allCount;
    private int lastPage;
    private String lastValue;
    private String lastAuxValue;
    private int type;
    private String serviceId;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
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

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
