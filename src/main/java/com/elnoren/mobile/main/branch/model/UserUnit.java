package com.elnoren.mobile.main.branch.model;

import java.util.List;

/**
 * A user's units as the school privacy config answer gives them: the fids, the configured units
 * (with whether college and class are shown) and, for managers, the units in detail.
 */
public class UserUnit {

    private List<Integer> fidList;
    private List<UserUnitItem> configList;
    private List<Unit> fidDetailList;

    public List<Integer> getFidList() {
        return fidList;
    }

    public void setFidList(List<Integer> fidList) {
        this.fidList = fidList;
    }

    public List<UserUnitItem> getConfigList() {
        return configList;
    }

    public void setConfigList(List<UserUnitItem> configList) {
        this.configList = configList;
    }

    public List<Unit> getFidDetailList() {
        return fidDetailList;
    }

    public void setFidDetailList(List<Unit> fidDetailList) {
        this.fidDetailList = fidDetailList;
    }
}
