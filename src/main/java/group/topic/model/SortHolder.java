/*
 * Wraps a single mutable int sortType in one passable object.
 */
package group.topic.model;

public class SortHolder {
    public int sortType;

    public SortHolder(int sortType) {
        this.sortType = sortType;
    }
}
