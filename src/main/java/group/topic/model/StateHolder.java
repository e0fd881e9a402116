/*
 * Wraps a single mutable int state in one passable object.
 */
package group.topic.model;

public class StateHolder {
    public int state;

    public StateHolder(int state) {
        this.state = state;
    }
}
