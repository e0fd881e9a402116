package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import java.util.List;

/**
 * A chapter (knowledge node) of a course on the chapter detail page: layer 1 is a unit, deeper
 * layers are chapters; label is its number ("1.2"), cardList its cards. The counters come from the
 * node statistics answer. Chapters sort by indexorder.
 */
public class Knowledge2 implements Comparable<Knowledge2> {

    public String id;
    public String name;
    public String label;
    public int layer;
    public int indexorder;
    public long createtime;
    public long lastmodifytime;
    public List<KnowledgeCard> cardList;
    public int jobUnfinishedCount = 0;
    public int clickcount = 0;
    public int openlock = 0;

    @Override
    public int compareTo(Knowledge2 o) {
        return indexorder == o.indexorder ? 0 : (indexorder > o.indexorder ? 1 : -1);
    }
}
