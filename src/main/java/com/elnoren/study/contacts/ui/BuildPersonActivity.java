package com.elnoren.study.contacts.ui;

/**
 * Flags shared by the contact screens that add people to teams and departments. A screen that
 * changes the people sets a flag; the list that shows them reloads on its next resume and clears it.
 */
public class BuildPersonActivity {

    public static boolean personSaved = false; // 人员已保存，需刷新
    public static boolean showMembers = true;  // 团队头部是否显示成员
    public static boolean refreshOnResume = false;
    public static boolean reloadOnResume = false;
    public static boolean contactsChanged = false;
    public static boolean personsChanged = false;
    public static boolean needRefresh = false;
}
