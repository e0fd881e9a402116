package com.elnoren.mobile.conferencesw.bean;

/**
 * 分组讨论的小组
 * Group id 0 holds the members not put in any group.
 */
public class LessonGroup {

    public long groupId;
    public String groupName;
    public int stuNum;   //小组人数

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getStuNum() {
        return stuNum;
    }
}
