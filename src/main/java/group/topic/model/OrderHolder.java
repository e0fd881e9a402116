/*
 * Wraps a single mutable int order in one passable object.
 */
package group.topic.model;

public class OrderHolder {
    public int order;

    public OrderHolder(int order) {
        this.order = order;
    }
}
