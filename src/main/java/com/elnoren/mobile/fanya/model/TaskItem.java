package com.elnoren.mobile.fanya.model;

import com.elnoren.mobile.webapp.ToolInfo;

//课堂活动面板的一项: 分组标题或工具条目
public class TaskItem {

    //条目类型, 以 ordinal() 存入 type
    public enum ItemType {
        ITEM_TASK, ITEM_LABEL_1, ITEM_LABEL_2, ITEM_LABEL_MORE, ITEM_COMMON_PANEL
    }

    public String title; //标题, 工具条目为工具类型名
    public int type;     //ItemType.ordinal()
    public int icon;     //图标资源id
    public ToolInfo info; //工具配置

    public TaskItem() {
    }

    public TaskItem(String title, int type, int icon) {
        this.title = title;
        this.type = type;
        this.icon = icon;
    }

    public TaskItem(String title, int type, ToolInfo info) {
        this.title = title;
        this.type = type;
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public ToolInfo getInfo() {
        return info;
    }

    public void setInfo(ToolInfo info) {
        this.info = info;
    }
}
