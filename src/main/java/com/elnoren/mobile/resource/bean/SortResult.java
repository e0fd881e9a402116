package com.elnoren.mobile.resource.bean;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Answer of a subscription reorder: the resources whose new order the server accepted.
 */
public class SortResult {

    private List<Resource> successList;

    public List<Resource> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<Resource> successList) {
        this.successList = successList;
    }
}
