/*
 * Wraps a single mutable int selection in one passable object.
 */
package group.topic.model;

public class SelectionHolder {
    public int selection;

    public SelectionHolder(int selection) {
        this.selection = selection;
    }
}
