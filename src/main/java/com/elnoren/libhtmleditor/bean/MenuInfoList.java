package com.elnoren.libhtmleditor.bean;

/**
 * One entry of the editor page's option menu: the label shown and the option sent back to the
 * page when it is picked.
 */
public class MenuInfoList {
    public String menu;
    public String option;
}
