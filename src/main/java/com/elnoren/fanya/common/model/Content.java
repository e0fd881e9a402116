package com.elnoren.fanya.common.model;

/**
 * One row of a student's course result page: a label row (left title, right score) or a detail
 * row (describe, needStyle) as the server's subtitle list sends it.
 */
public class Content {

    public enum ItemType {
        ITEM_CONTENT, ITEM_LABEL
    }

    private int itemType;
    private String left;
    private String right;
    private String describe;
    private String needStyle;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getNeedStyle() {
        return needStyle;
    }

    public void setNeedStyle(String needStyle) {
        this.needStyle = needStyle;
    }
}
