package com.elnoren.mobile.rss;

/**
 * An area (province, city ...) that newspapers are grouped by.
 */
public class NPAreaInfo {

    private int areaId;
    private String areaName;

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
