package com.elnoren.mobile.resource;

/**
 * A content card of a chapter ("card" fields: id, title, cardorder, knowledgeid).
 */
public class Card {

    private int id;
    private String title;
    private int cardorder;
    private int knowledgeid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCardorder() {
        return cardorder;
    }

    public void setCardorder(int cardorder) {
        this.cardorder = cardorder;
    }

    public int getKnowledgeid() {
        return knowledgeid;
    }

    public void setKnowledgeid(int knowledgeid) {
        this.knowledgeid = knowledgeid;
    }
}
