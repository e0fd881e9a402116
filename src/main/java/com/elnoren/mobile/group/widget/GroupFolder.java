package com.elnoren.mobile.group.widget;

import com.elnoren.mobile.group.Group;

import java.util.List;

/**
 * A folder entry in a group list: a Group marked as folder whose list holds the groups inside it.
 */
public class GroupFolder extends Group {

    public GroupFolder() {
        setIsFolder(1);
    }

    public GroupFolder(long id, int isFolder, String name, Integer sort, List<Group> list) {
        setId(String.valueOf(id));
        setIsFolder(isFolder);
        setName(name);
        if (sort != null) {
            setSort(sort);
        }
        setList(list);
    }
}
