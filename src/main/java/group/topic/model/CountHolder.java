/*
 * Wraps a single mutable int count in one passable object.
 */
package group.topic.model;

public class CountHolder {
    public int count;

    public CountHolder(int count) {
        this.count = count;
    }
}
