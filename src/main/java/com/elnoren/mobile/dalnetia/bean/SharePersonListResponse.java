package com.elnoren.mobile.dalnetia.bean;

import java.util.List;

/**
 * The cloud disk's answer to a list of a share's members (or a user looked up by puid): one page
 * of members and the total count.
 */
public class SharePersonListResponse extends CloudBaseResponse {

    public int totalCount;
    public List<SharePerson> data;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<SharePerson> getData() {
        return data;
    }

    public void setData(List<SharePerson> data) {
        this.data = data;
    }
}
