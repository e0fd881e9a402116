package com.elnoren.libhtmleditor.bean;

import java.util.List;

/**
 * A knowledge (chapter) entry loaded into the editor: its "name" and its "card" list, whose
 * "data" holds the cards with "id" and "description".
 */
public class EditorDataInfo {

    private String name;
    private Card card;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public static class Card {
        private List<CardList> data;

        public List<CardList> getData() {
            return data;
        }

        public void setData(List<CardList> data) {
            this.data = data;
        }
    }

    public static class CardList {
        private String id;
        private String description;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
