package com.elnoren.mobile.group;

/**
 * The order a topic list is sorted in (a row of TopicReplyOrderTable): id and type say which
 * list, orders is the order the user picked and is sent with the list requests.
 */
public class TopicReplyOrder {

    private long id;
    private int type;
    private int orders;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
