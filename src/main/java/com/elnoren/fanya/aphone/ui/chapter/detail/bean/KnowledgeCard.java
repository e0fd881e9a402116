package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

/**
 * One card (page) of a chapter as the chapter's "card" data lists it: its id, its position in the
 * chapter, its title (empty for an untitled card, which then shows the chapter's title
 * knowledgeTitile) and its HTML description.
 */
public class KnowledgeCard {

    public String id;
    public int position;
    public String title;
    public String knowledgeTitile;
    public String description;
}
