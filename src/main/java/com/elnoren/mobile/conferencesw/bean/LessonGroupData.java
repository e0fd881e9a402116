package com.elnoren.mobile.conferencesw.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组讨论详情（小组列表）
 */
public class LessonGroupData {

    public List<LessonGroup> groups = new ArrayList<>();

    public List<LessonGroup> getGroups() {
        return groups;
    }
}
