package com.elnoren.mobile.webapp.bean;

import java.util.List;

/**
 * Chapters chosen in the web selector (the "selectInfo" JSON): the course or subject id, the
 * chapter to open first and the chosen chapters.
 */
public class ChapterDetails {

    private String id;
    private int activeIndex;
    private List<ChapterList> chapterList;

    public String getId() {
        return id;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public List<ChapterList> getChapterList() {
        return chapterList;
    }

    public static class ChapterList {
        private String id;

        public String getId() {
            return id;
        }
    }
}
