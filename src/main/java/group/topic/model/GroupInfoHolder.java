/*
 * Wraps one Group reference in a public, mutable field.
 */
package group.topic.model;

import com.elnoren.mobile.group.Group;

public class GroupInfoHolder {
    public Group group;

    public GroupInfoHolder(Group group) {
        this.group = group;
    }
}
