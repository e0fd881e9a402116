package com.elnoren.mobile.resource;

import java.util.List;

/**
 * The "card" object of a chapter: its cards in the data array.
 */
public class CardData {

    private List<Card> data;

    public List<Card> getData() {
        return data;
    }

    public void setData(List<Card> data) {
        this.data = data;
    }
}
