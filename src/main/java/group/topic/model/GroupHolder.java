/*
 * Wraps one Group reference in a public, mutable field.
 */
package group.topic.model;

import com.elnoren.mobile.group.Group;

public class GroupHolder {
    public Group group;

    public GroupHolder(Group group) {
        this.group = group;
    }
}
