package com.elnoren.fanya.common.model;

/**
 * A content card of a chapter; a chapter's cards order by cardorder.
 */
public class Card extends BaseGearBean implements Comparable<Card> {
    public static final long serialVersionUID = 1L;

    public String description;
    public int cardorder;

    @Override
    public int compareTo(Card o) {
        return cardorder == o.cardorder ? 0 : (cardorder > o.cardorder ? 1 : -1);
    }
}
