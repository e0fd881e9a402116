package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A course as the chapter detail page loads it: its own fields, the class it is opened in (clazz)
 * or its classes (clazzList), and its chapters.
 */
public class Course2 {

    public String id;
    public String name;
    public String imageurl;
    public String teacherfactor;
    public String bbsid;
    public String bulletformat;
    public int mappingcourseid;
    public int role;
    public Clazz2 clazz;
    public ArrayList<Clazz2> clazzList = new ArrayList<>();
    public List<Knowledge2> chapterList = new ArrayList<>();

    public String getCourseId() {
        return id;
    }

    /**
     * Puts the chapters in their own order (see {@link Knowledge2#compareTo}).
     */
    public void sortKnowledge() {
        if (chapterList != null && !chapterList.isEmpty()) {
            Collections.sort(chapterList);
        }
    }
}
