package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

/**
 * A class of a course on the chapter detail page: state 1 ended, isfiled 1 archived, isstart
 * whether it has begun; chatid and bbsid name its chat and discussion group.
 */
public class Clazz2 {

    public String id;
    public String name;
    public int state;
    public boolean isstart;
    public int isfiled;
    public String chatid;
    public String bbsid;
    public int studentcount;
    public String invitecode;
}
