package com.elnoren.mobile.notify.bean;

/**
 * An outside reader group of a notice (read log): its id, name, icon, how many read it and the
 * sort setting of its entries.
 */
public class ExternalReadListInfo {

    private int id;
    private String name;
    private String icon;
    private int count;
    private String configSort;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getConfigSort() {
        return configSort;
    }

    public void setConfigSort(String configSort) {
        this.configSort = configSort;
    }
}
