package com.elnoren.mobile.group.widget;

import com.elnoren.mobile.group.Group;

/**
 * A folder entry in a group list: a Group marked as folder whose list holds the groups inside it.
 */
public class GroupFolder extends Group {

    public GroupFolder() {
        setIsFolder(1);
    }
}
