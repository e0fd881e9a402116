package com.elnoren.mobile.resource;

import com.google.gson.annotations.SerializedName;

/**
 * One node of a subject's knowledge tree, as returned by the course "knowledge" fields. Layer 1 is
 * a top-level unit; parentnodeid points at the node one layer up.
 */
public class Chapter {

    private int id;
    private String name;
    private String label;
    private int layer;
    private int parentnodeid;
    @SerializedName(value = "indexorder", alternate = {"indexOrder"})
    private int indexorder;
    private int status;
    private CardData card;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getParentnodeid() {
        return parentnodeid;
    }

    public void setParentnodeid(int parentnodeid) {
        this.parentnodeid = parentnodeid;
    }

    public int getIndexorder() {
        return indexorder;
    }

    public void setIndexorder(int indexorder) {
        this.indexorder = indexorder;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public CardData getCard() {
        return card;
    }

    public void setCard(CardData card) {
        this.card = card;
    }
}
